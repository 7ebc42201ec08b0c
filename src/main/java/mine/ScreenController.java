package mine;

/**
 * Created with the game canvas and disabled when the game exits; it keeps the state it is given.
 */
public class ScreenController {

    private boolean enabled = true;

    public ScreenController() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
