/*
 * Checks start-up: launching shows the splash canvas, which gives way to the game canvas on the
 * menu, state 0, with the cursor on the first item, 126.
 */
package mine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void theSplashGivesWayToTheMenuWithTheCursorOnTheFirstItem() {
        Phone.launch();
        Phone.waitFor(() -> Phone.current() instanceof SplashCanvas);
        Phone.waitFor(() -> Phone.current() == Phone.midlet.game);
        // The canvas can show before the cursor is set, so this waits for a non-zero spriteState.
        Phone.waitFor(() -> MineCanvas.spriteState != 0);
        assertEquals(0, MineCanvas.screenState);
        assertEquals(126, MineCanvas.spriteState);
    }
}
