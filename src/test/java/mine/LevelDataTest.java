/*
 * Checks every level's map against the rules the game plays by: an 8 by 8 grid with one start (2)
 * and one mine (3), and a walk that covers every grass cell before reaching the mine in exactly
 * the level's step limit. solve finds such a walk by backtracking search, and Phone.clearLevel
 * presses its keys to play levels in GameTest.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LevelDataTest {

    /**
     * The three arrays give the directions in the order up, down, left, right, and entry d of each
     * belongs together.
     */
    private static final int[] ROW_STEP = {-1, 1, 0, 0};
    private static final int[] COL_STEP = {0, 0, -1, 1};
    private static final int[] KEYS = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};

    @Test
    public void everyLevelIsEightByEightAndSolvableWithinItsSteps() {
        assertEquals(10, LevelData.levelCount);
        for (int level = 0; level < LevelData.levelCount; level++) {
            int[][] map = LevelData.maps[level];
            int starts = 0;
            int mines = 0;
            assertEquals(8, map.length);
            for (int[] row : map) {
                assertEquals(8, row.length);
                for (int cell : row) {
                    starts += cell == 2 ? 1 : 0;
                    mines += cell == 3 ? 1 : 0;
                }
            }
            assertEquals("starts on level " + (level + 1), 1, starts);
            assertEquals("mines on level " + (level + 1), 1, mines);
            int[] keys = solve(map);
            assertNotNull("no walk on level " + (level + 1), keys);
            // The walk takes one key per grass cell plus one onto the mine, so stepLimits must
            // equal grass + 1. For example, 20 grass cells need a limit of 21.
            assertEquals("steps on level " + (level + 1), LevelData.stepLimits[level], keys.length);
        }
    }

    /**
     * The keys of a walk from the 2 onto every 0 once, never diagonally, and then onto the 3, or
     * null when there is none.
     */
    static int[] solve(int[][] map) {
        int[][] grid = new int[8][];
        int grass = 0;
        int row = 0;
        int col = 0;
        for (int r = 0; r < 8; r++) {
            // Each row is cloned so that walk's marks never change LevelData.maps.
            grid[r] = map[r].clone();
            for (int c = 0; c < 8; c++) {
                grass += map[r][c] == 0 ? 1 : 0;
                if (map[r][c] == 2) {
                    row = r;
                    col = c;
                }
            }
        }
        // keys.length - 1 equals the number of grass cells, which is the step at which the mine
        // may be entered.
        int[] keys = new int[grass + 1];
        return walk(grid, row, col, 0, keys) ? keys : null;
    }

    /**
     * Searches depth-first: it marks each entered grass cell -1 and restores it to 0 on
     * backtracking, so a failed branch leaves the grid as it found it. keys[step] is overwritten
     * by later tries, so only a successful path leaves it complete.
     */
    private static boolean walk(int[][] grid, int row, int col, int step, int[] keys) {
        for (int d = 0; d < 4; d++) {
            int r = row + ROW_STEP[d];
            int c = col + COL_STEP[d];
            if (r < 0 || r > 7 || c < 0 || c > 7) {
                continue;
            }
            keys[step] = KEYS[d];
            // The mine ends the walk only at the last step, once all grass is walked. Before that
            // it blocks like walked cells, the start and any other value.
            if (grid[r][c] == 3 && step == keys.length - 1) {
                return true;
            }
            if (grid[r][c] == 0) {
                grid[r][c] = -1;
                if (walk(grid, r, c, step + 1, keys)) {
                    return true;
                }
                grid[r][c] = 0;
            }
        }
        return false;
    }
}
