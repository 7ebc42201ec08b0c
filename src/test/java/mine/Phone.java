package mine;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, and presses keys with the
 * phone's codes through the canvas's own keyPressed.
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static Renl2MIDlet midlet;

    /** Starts the MIDlet as the host does, and returns once it is running. */
    static synchronized void launch() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "mine.Renl2MIDlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Renl2MIDlet);
            midlet = (Renl2MIDlet) MIDletBridge.getCurrentMIDlet();
        }
    }

    /** Starts the MIDlet and waits for its menu. */
    static void start() {
        launch();
        waitFor(() -> current() == midlet.game && MineCanvas.screenState == 0 && MineCanvas.spriteState != 0);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses a key once the game has taken the last one, and waits until it takes this one. */
    static void press(int keyCode) {
        waitFor(() -> MineCanvas.pendingKey == 0);
        midlet.game.keyPressed(keyCode);
        waitFor(() -> MineCanvas.pendingKey == 0);
    }

    /** Moves the menu cursor down to an item, 126 to 130. */
    static void toItem(int item) {
        for (int i = 0; i < 5 && MineCanvas.spriteState != item; i++) {
            press(DOWN);
        }
        if (MineCanvas.spriteState != item) {
            throw new AssertionError("the cursor never reached " + item);
        }
    }

    /** Starts a game from the menu and waits until its board is painted. */
    static void startGame() {
        toItem(126);
        press(SELECT);
        waitForBoard();
    }

    static void waitForBoard() {
        waitFor(() -> MineCanvas.screenState == 2 && MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] == 2);
    }

    /** Leaves a game through the quit dialog. */
    static void quitGame() {
        press(LEFT_SOFT);
        press(SELECT);
        waitFor(() -> MineCanvas.screenState == 0);
    }

    /**
     * Walks the current level with the keys a solution gives, and returns once the last one, onto
     * the mine, is pressed.
     */
    static void clearLevel() {
        int[] keys = LevelDataTest.solve(LevelData.maps[MineCanvas.currentLevel]);
        for (int i = 0; i < keys.length - 1; i++) {
            press(keys[i]);
        }
        midlet.game.keyPressed(keys[keys.length - 1]);
    }

    static int score() {
        try {
            Field score = MineCanvas.class.getDeclaredField("score");
            score.setAccessible(true);
            return score.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen " + MineCanvas.screenState);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
