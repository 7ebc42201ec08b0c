/*
 * Drives the game through Phone's key presses and reads MineCanvas's static fields to check play:
 * the start title and board, the move rules, the clock holding under help, the quit dialog and
 * pause, level clearing and scoring, lost lives, and the two endings that rank a score. The phone
 * is started once for the class and the tests share its state, so each test leaves play through
 * Phone.quitGame or finishes on the menu, where the next test expects to find it.
 */
package mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /**
     * Cell value 2 marks the hunter, so the grid and the player fields must agree on where it
     * stands.
     */
    private static void assertAt(int row, int col) {
        assertEquals(2, MineCanvas.grid[row][col]);
        assertEquals(row, MineCanvas.playerRow);
        assertEquals(col, MineCanvas.playerCol);
    }

    /**
     * Compares the live grid row by row with the level's stored map, which matches only while no
     * cell has been walked since the board was loaded.
     */
    private static void assertBoard(int level) {
        for (int row = 0; row < 8; row++) {
            assertArrayEquals(LevelData.maps[level][row], MineCanvas.grid[row]);
        }
    }

    /** Fails unless the clock stands still for over a second. */
    private static void assertClockHeld() throws InterruptedException {
        Thread.sleep(1100);
        int time = MineCanvas.timeLeft;
        Thread.sleep(1100);
        assertEquals(time, MineCanvas.timeLeft);
    }

    private static void assertClockRuns() {
        int time = MineCanvas.timeLeft;
        // Returns once timeLeft drops below the first reading, and fails after Phone.waitFor's 20
        // second limit if the clock stays held.
        Phone.waitFor(() -> MineCanvas.timeLeft < time);
    }

    @Test
    public void startShowsTheFirstTitleAndThenTheBoard() {
        Phone.toItem(126);
        // Calls keyPressed directly instead of Phone.press, so the test does not wait for the key
        // to be taken and can poll for the title.
        Phone.midlet.game.keyPressed(Phone.SELECT);
        // State 7 is the level title, and currentLevel 0 is the first level.
        Phone.waitFor(() -> MineCanvas.screenState == 7);
        assertEquals(0, MineCanvas.currentLevel);
        Phone.waitForBoard();
        assertBoard(0);
        assertEquals(LevelData.stepLimits[0], MineCanvas.stepLimit);
        assertClockRuns();
        Phone.quitGame();
    }

    @Test
    public void movesAreBlockedByWalkedCellsTheBorderObstaclesAndTheMineAndStepBack() {
        // level 1: the hunter starts at row 7, col 0, obstacles at (6,6), (6,7) and (7,7), the mine at (7,6)
        Phone.startGame();
        int limit = LevelData.stepLimits[0];
        // Moving up to (6,0) marks the start cell -1 as walked and takes one from stepLimit.
        Phone.press(Phone.UP);
        assertAt(6, 0);
        assertEquals(-1, MineCanvas.grid[7][0]);
        assertEquals(limit - 1, MineCanvas.stepLimit);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        // Right to (6,1) and down to (7,1) are allowed, but left onto the walked (7,0) is refused,
        // and so is the next press down, across the bottom border.
        Phone.press(Phone.LEFT);
        assertAt(7, 1);
        Phone.press(Phone.DOWN);
        assertAt(7, 1);

        // SELECT steps back: the hunter returns to (6,1), (7,1) turns back into grass 0, and
        // stepLimit gains one, going from limit - 3 to limit - 2.
        Phone.press(Phone.SELECT);
        assertAt(6, 1);
        assertEquals(0, MineCanvas.grid[7][1]);
        assertEquals(limit - 2, MineCanvas.stepLimit);
        // Moving onto the cell walked just before also steps back, so only the first move is left
        // counted in steps.
        Phone.press(Phone.LEFT);
        assertAt(6, 0);
        assertEquals(0, MineCanvas.grid[6][1]);
        assertEquals(1, MineCanvas.steps);

        // Five presses reach (6,5), and the sixth, onto the obstacle at (6,6), is refused.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertAt(6, 5);
        Phone.press(Phone.DOWN);
        // The mine refuses the hunter while grass is left, so (7,6) keeps value 3. stepLimit is
        // limit - 1, then five moves right and one down, giving limit - 7.
        Phone.press(Phone.RIGHT);
        assertAt(7, 5);
        assertEquals(3, MineCanvas.grid[7][6]);
        assertEquals(limit - 7, MineCanvas.stepLimit);
        Phone.quitGame();
    }

    @Test
    public void helpDuringPlayHoldsTheClockUntilItsOk() throws Exception {
        Phone.startGame();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.current() instanceof InfoForm);
        assertClockHeld();
        InfoForm help = (InfoForm) Phone.current();
        // Fires the form's OK command directly instead of pressing a key.
        help.commandAction(help.okCommand, help);
        Phone.waitFor(() -> Phone.current() == Phone.midlet.game);
        assertClockRuns();
        Phone.quitGame();
    }

    @Test
    public void theQuitDialogHoldsTheClockAndCancelsOrLeaves() throws Exception {
        Phone.startGame();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(12, MineCanvas.screenState);
        assertClockHeld();
        // RIGHT moves the dialog to state 13 and LEFT moves it back to 12. SELECT on 13 cancels
        // back to play (state 2), while SELECT on 12, which Phone.quitGame uses, leaves the game.
        Phone.press(Phone.RIGHT);
        assertEquals(13, MineCanvas.screenState);
        Phone.press(Phone.LEFT);
        assertEquals(12, MineCanvas.screenState);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(2, MineCanvas.screenState);
        assertClockRuns();

        // A second left soft key inside the dialog also leaves, returning to the menu with the
        // cursor on the first item, 126, so no quitGame is needed here.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, MineCanvas.screenState);
        assertEquals(126, MineCanvas.spriteState);
    }

    @Test
    public void pauseHoldsTheClockUntilSelect() throws Exception {
        Phone.startGame();
        // Calls pauseApp as the host would, which shows the pause screen, state 14.
        Phone.midlet.pauseApp();
        assertEquals(14, MineCanvas.screenState);
        assertClockHeld();
        Phone.press(Phone.SELECT);
        assertEquals(2, MineCanvas.screenState);
        assertClockRuns();
        Phone.quitGame();
    }

    @Test
    public void clearingLevelOneScoresItsBonusShowsTheNextTitleAndLoadsLevelTwo() throws Exception {
        Phone.startGame();
        // clearLevel returns without waiting for the game to take the last key, the one onto the
        // mine.
        Phone.clearLevel();
        Phone.waitFor(() -> MineCanvas.screenState == 7 && MineCanvas.currentLevel == 1);
        int timeLeft = MineCanvas.timeLeft;
        // The score must reach the level bonus plus the time bonus for the time left as read on
        // the title. For example, with 50 left it must reach levelBonus + 50 * timeBonus. The wait
        // allows the score to be added after the title appears.
        Phone.waitFor(() -> Phone.score() == LevelData.levelBonus + LevelData.timeBonus * timeLeft);
        assertTrue(timeLeft > 0);
        // Clearing a level costs no life.
        assertEquals(3, LevelData.lives);
        Phone.waitForBoard();
        assertBoard(1);
        assertEquals(LevelData.stepLimits[1], MineCanvas.stepLimit);
        Phone.quitGame();
    }

    @Test
    public void runningOutOfTimeCostsLivesUntilTheGameEndsWithTheScoreRanked() throws Exception {
        Phone.startGame();
        Phone.clearLevel();
        Phone.waitFor(() -> MineCanvas.currentLevel == 1);
        Phone.waitForBoard();
        // The score after level one. Losing lives adds nothing to it, so the game must end with
        // this score.
        int score = Phone.score();
        for (int lives = 2; lives > 0; lives--) {
            // level 2 starts at row 1, col 1 with grass above
            Phone.press(Phone.UP);
            // Setting timeLeft to 1 makes the clock run out, and state 9 is the lost-life screen.
            MineCanvas.timeLeft = 1;
            Phone.waitFor(() -> MineCanvas.screenState == 9);
            assertEquals(lives, LevelData.lives);
            Phone.waitForBoard();
            assertBoard(1);
            // The clock is refilled to the level's limit, and the delta of 2 allows for ticks
            // before the read.
            assertEquals(LevelData.timeLimits[1], MineCanvas.timeLeft, 2);
        }
        // With one life left, running out again ends the game in state 8, and the test expects the
        // score ranked first.
        MineCanvas.timeLeft = 1;
        Phone.waitFor(() -> MineCanvas.screenState == 8);
        Phone.waitFor(() -> MineCanvas.topScores[0] == score);
        repaint();
        Phone.press(Phone.SELECT);
        assertEquals(0, MineCanvas.screenState);
        assertRanked(score);
    }

    @Test
    public void clearingTheTenthLevelCongratulatesAndRanksTheScore() throws Exception {
        // Start begins at the level resetGame left, here the ninth, so that the tenth has a score
        Phone.toItem(126);
        MineCanvas.currentLevel = 8;
        Phone.press(Phone.SELECT);
        Phone.waitForBoard();
        assertBoard(8);
        Phone.clearLevel();
        Phone.waitFor(() -> MineCanvas.screenState == 7 && MineCanvas.currentLevel == 9);
        Phone.waitForBoard();
        assertBoard(9);
        int score = Phone.score();
        Phone.clearLevel();
        // State 11 follows clearing the tenth and last level.
        Phone.waitFor(() -> MineCanvas.screenState == 11);
        // Counting, instead of reading topScores[0], checks that the score is stored exactly once,
        // wherever it ranks.
        Phone.waitFor(() -> count(MineCanvas.topScores, score) == 1);
        repaint();
        Phone.press(Phone.SELECT);
        assertEquals(0, MineCanvas.screenState);
        assertRanked(score);
    }

    /**
     * Gives how many entries equal score, so a score stored twice fails a count of 1 just as one
     * that is missing does.
     */
    private static int count(long[] scores, long score) {
        int count = 0;
        for (long entry : scores) {
            if (entry == score) {
                count++;
            }
        }
        return count;
    }

    /** Paints the screen again, as the system does when something has covered it. */
    private static void repaint() {
        Phone.midlet.game.repaint();
        Phone.midlet.game.serviceRepaints();
    }

    /** Opens the menu's ranking, which reads record store "mine", and finds the score there once. */
    private static void assertRanked(int score) {
        // Item 127 opens the ranking, state 6, and SELECT there returns to the menu with the
        // cursor left on 127.
        Phone.toItem(127);
        Phone.press(Phone.SELECT);
        assertEquals(6, MineCanvas.screenState);
        assertEquals(1, count(MineCanvas.topScores, score));
        Phone.press(Phone.SELECT);
        assertEquals(127, MineCanvas.spriteState);
    }
}
