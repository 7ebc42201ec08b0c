/*
 * Runs a small 8x8 grid game on a Nokia full-screen canvas. keyPressed turns key codes into one
 * waiting pendingKey value, and paint draws whichever screen screenState names from public static
 * state: the grid, the player and mine positions, score, time and LevelData lives. resetLevel and
 * loseLife copy a level map into grid and start a new run() watcher and a new CountdownThread. The
 * watcher repaints whenever timeLeft changes and calls loseLife when it reaches 0, while nextLevel
 * plays the win animation, adds bonuses and moves to the next level or the cleared screen. The
 * five best scores live in the record store "mine": loadScores reads them, and saveScore, called
 * from paint on the cleared and game-over screens, rewrites them.
 */
package mine;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that resetLevel and loseLife can start run() on a new Thread as the time
 * watcher for each level attempt.
 */
public class MineCanvas extends FullCanvas implements Runnable {

    /**
     * Holds one of the SCREEN_ values 0 to 14 below. paint branches on it, and run stops watching
     * once it becomes SCREEN_LEVEL_TITLE.
     */
    public static int screenState;
    /**
     * On the menu it is the highlighted entry, 126 to 130, which sets the cursor row. During play
     * it picks the player frame, or the explosion frame when it is 121 to 125.
     */
    public static int spriteState;
    public static int currentLevel;
    /**
     * paint writes this from the grid cell holding 2 while it scans, and the sprite drawing later
     * in the same paint reads it.
     */
    public static int playerRow;
    public static int playerCol;
    /**
     * Private, so only this class changes it: resetGame sets it to 0, nextLevel adds the bonuses,
     * and saveScore compares it with topScores.
     */
    private static int score;
    public static int steps;
    /**
     * Loaded from LevelData.timeLimits. run repaints when it changes and treats 0 or below as time
     * running out.
     */
    public static int timeLeft;
    public static final int SCREEN_GAME_OVER = 8;
    public static final int SCREEN_MENU = 0;
    public static final int SCREEN_LOADING = 1;
    public static final int SCREEN_PLAYING = 2;
    public static final int SCREEN_HELP = 3;
    public static final int SCREEN_EXPLOSION = 10;
    public static final int SCREEN_CLEARED = 11;
    public static final int SCREEN_QUIT_CONFIRM = 12;
    public static final int SCREEN_QUIT_CANCEL = 13;
    public static final int SCREEN_PAUSE = 14;
    /**
     * Cell codes for the current level, copied from LevelData.maps. paint finds the player at the
     * 2 cell and the mine at the 3 cell, and isSolved looks for 0 cells.
     */
    public static int[][] grid = new int[8][8];
    /**
     * Loaded from LevelData.stepLimits for the current level by resetLevel and loseLife.
     */
    public static int stepLimit;
    public static int[] stepDirections = new int[65];
    public static final int SPRITE_DOWN_STEP = 110;
    public static final int SPRITE_DOWN = 111;
    public static final int SPRITE_UP_STEP = 112;
    public static final int SCREEN_ABOUT = 4;
    public static final int SCREEN_SETTINGS = 5;
    public static final int SCREEN_LIVES = 9;
    public static final int SPRITE_LEFT_STEP = 114;
    public static final int SPRITE_LEFT = 115;
    public static final int SPRITE_UP = 113;
    public static final int SPRITE_RIGHT_STEP = 116;
    public static final int SPRITE_RIGHT = 117;
    public static final int SPRITE_IDLE = 120;
    public static final int SPRITE_BURST_1 = 121;
    public static final int SPRITE_BURST_2 = 122;
    public static final int SPRITE_BURST_3 = 123;
    public static final int SPRITE_BURST_4 = 124;
    public static final int SPRITE_BURST_5 = 125;
    public static final int SPRITE_MENU_START = 126;
    public static final int SPRITE_MENU_RANKING = 127;
    public static final int SPRITE_MENU_HELP = 128;
    public static final int SPRITE_MENU_ABOUT = 129;
    public static final int SPRITE_MENU_EXIT = 130;
    public static final int SCREEN_RANKING = 6;
    public static final int SCREEN_LEVEL_TITLE = 7;
    public static final int SPRITE_WIN_A = 118;
    public static final int SPRITE_WIN_B = 119;
    /**
     * The five best scores in descending order, with index 0 the highest. loadScores and saveScore
     * fill it, and slots without a record read as 0.
     */
    public static long[] topScores = new long[5];
    /**
     * resetLevel clears it whenever a level starts or restarts.
     */
    public static volatile boolean paused = false;
    /**
     * One translated key waiting to be handled, where 0 means none. keyPressed drops new presses
     * until it is back to 0.
     */
    public static volatile int pendingKey;
    /**
     * paint writes this from the cell holding 3, and the explosion frames are placed relative to
     * it.
     */
    public static int mineRow;
    public static int mineCol;
    private Image menuCursor;
    private Image mineIcon;
    private Image background;
    private Image walkFrame1a;
    private Image walkFrame1b;
    private Image walkFrame2a;
    private Image walkFrame2b;
    private Image walkFrame3a;
    private Image walkFrame3b;
    private Image walkFrame4a;
    private Image walkFrame4b;
    private Image heroIcon;
    private Image playerIcon;
    private Image winFrame1;
    private Image winFrame2;
    private Image burstFrame1;
    private Image burstFrame2;
    private Image burstFrame3;
    private Image burstFrame4;
    private Image burstFrame5;
    private Image floorTile;
    private Image walkedTile;
    private Image crateTile;
    private Image questionIcon;
    private Image crossIcon;
    /**
     * -1 means no save has been placed for this game yet. 0 to 4 is the slot saveScore put the
     * score in, and -6 marks a failed store access. -6 stops paint from retrying the save and from
     * drawing the table.
     */
    private static int rank;
    /**
     * A fresh thread is created each time a level starts or restarts. nextLevel sets its state to
     * 1 before the win animation.
     */
    public static CountdownThread countdown;
    private static Renl2MIDlet midlet;
    public static GameController worker;
    private static ScreenController controller;

    /**
     * Starts the worker thread before the images are loaded. All images load inside one try block,
     * so if one fails, the images after it keep their default null and only a message is printed.
     */
    MineCanvas(Renl2MIDlet renl2MIDlet) {
        midlet = renl2MIDlet;
        rank = -1;
        controller = new ScreenController();
        pendingKey = 0;
        worker = new GameController(this, renl2MIDlet);
        worker.start();
        try {
            background = Image.createImage("/png/background.png");
            questionIcon = Image.createImage("/png/wenhao.png");
            crossIcon = Image.createImage("/png/chahao.png");
            floorTile = Image.createImage("/png/d1.png");
            walkedTile = Image.createImage("/png/d2.png");
            crateTile = Image.createImage("/png/d3.png");
            walkFrame1a = Image.createImage("/png/dong1a.png");
            walkFrame1b = Image.createImage("/png/dong1b.png");
            walkFrame2a = Image.createImage("/png/dong2a.png");
            walkFrame2b = Image.createImage("/png/dong2b.png");
            walkFrame3a = Image.createImage("/png/dong3a.png");
            walkFrame3b = Image.createImage("/png/dong3b.png");
            walkFrame4a = Image.createImage("/png/dong4a.png");
            walkFrame4b = Image.createImage("/png/dong4b.png");
            menuCursor = Image.createImage("/png/lei1.png");
            mineIcon = Image.createImage("/png/lei2.png");
            winFrame1 = Image.createImage("/png/shengli1.png");
            winFrame2 = Image.createImage("/png/shengli2.png");
            burstFrame1 = Image.createImage("/png/bao1.png");
            burstFrame2 = Image.createImage("/png/bao2.png");
            burstFrame3 = Image.createImage("/png/bao3.png");
            burstFrame4 = Image.createImage("/png/bao4.png");
            burstFrame5 = Image.createImage("/png/bao5.png");
            heroIcon = Image.createImage("/png/sm.png");
            playerIcon = Image.createImage("/png/sw.png");
        } catch (IOException exception) {
            System.out.println("can't create background");
        }
    }

    /**
     * Reads the stored top five, then inserts score at the first slot holding a lower value.
     * Example: with {900, 500, 300, 0, 0} and score 400, slots 0 and 1 are not lower, slot 2 is,
     * and the table becomes {900, 500, 400, 300, 0} with rank 2. If no slot is lower, nothing is
     * written and rank stays -1.
     */
    public void saveScore() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("mine", true);
            byte[] data = new byte[16];
            // Record IDs start at 1, so the next ID minus one is the count of records added to
            // this store. Reading stops at 5 even if there are more.
            int numOfRecord = store.getNextRecordID();
            numOfRecord--;
            // Clearing first is needed because decoding ORs nibbles into each slot. Slots with no
            // record stay 0.
            for (int i = 0; i < 5; i++) {
                topScores[i] = 0;
            }
            rank = -1;
            for (int i = 0; i < numOfRecord && i < 5; i++) {
                store.getRecord(i + 1, data, 0);
                for (int j = 0; j < 16; j++) {
                    // Puts nibble j back at bits 4j. Example: bytes 12, 2, 1, 0... give 12 + 2·16
                    // + 1·256 = 300.
                    topScores[i] |= data[j] << j * 4;
                }
            }
            for (int i = 0; i < 5; i++) {
                // A stored score equal to the new one keeps its place above it.
                if (topScores[i] >= score) {
                    continue;
                }
                // The store must be closed before deleteRecordStore, which fails on an open store.
                // Recreating it numbers records from 1 again, so record i + 1 holds slot i on the
                // next read.
                store.closeRecordStore();
                store = null;
                RecordStore.deleteRecordStore("mine");
                store = RecordStore.openRecordStore("mine", true);
                // Shifts the lower slots down one place, from the bottom up, so slot 4's old value
                // falls off. In the example, slot 3 moves to 4 and slot 2 moves to 3.
                for (int j = 4; j > i; j--) {
                    topScores[j] = topScores[j - 1];
                }
                topScores[i] = score;
                numOfRecord++;
                rank = i;
                // each score is stored as 16 nibbles, one per byte
                for (int j = 0; j < 5; j++) {
                    for (int k = 0; k < 16; k++) {
                        // The lowest nibble comes first. Example: 300 (0x12C) is stored as 12, 2,
                        // 1 followed by zeros.
                        data[k] = (byte) (topScores[j] >> k * 4 & 0xf);
                    }
                    store.addRecord(data, 0, 16);
                }
                break;
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            // -6 is neither -1 nor 0 to 4, so paint neither saves again nor draws the ranking
            // table.
            rank = -6;
        }
    }

    /**
     * Sets the worker's finished flag and paints once more before disabling the controller.
     * notifyDestroyed comes last, after those two.
     */
    public void exitGame() {
        worker.finished = true;
        repaint();
        serviceRepaints();
        controller.setEnabled(false);
        midlet.notifyDestroyed();
    }

    /**
     * Uses the same decoding as saveScore but leaves rank unchanged. If opening the store fails,
     * topScores keeps its previous values and only a message is printed.
     */
    public void loadScores() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("mine", true);
            byte[] data = new byte[16];
            int numOfRecord = store.getNextRecordID();
            numOfRecord--;
            for (int i = 0; i < 5; i++) {
                topScores[i] = 0;
            }
            for (int i = 0; i < numOfRecord && i < 5; i++) {
                store.getRecord(i + 1, data, 0);
                for (int j = 0; j < 16; j++) {
                    topScores[i] |= data[j] << j * 4;
                }
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("FT");
        }

    }

    /**
     * Only records the key and does no game logic. Key codes not listed leave pendingKey at 0. If
     * 11 is still waiting, a press of 6 is dropped rather than queued.
     */
    protected void keyPressed(int n) {
        if (pendingKey != 0) {
            return;
        }
        switch (n) {
            // -6 and -7 are the left and right soft keys, -5 the select key, -1 to -4 the arrow
            // keys; the digits 2, 4, 6 and 8 give each direction a keypad alternative.
            case -7:
                pendingKey = 2;
                break;
            case -6:
                pendingKey = 1;
                break;
            case -5:
                pendingKey = 3;
                break;
            case -4:
            case KEY_NUM6:
                pendingKey = 14;
                break;
            case -3:
            case KEY_NUM4:
                pendingKey = 13;
                break;
            case -2:
            case KEY_NUM8:
                pendingKey = 12;
                break;
            case -1:
            case KEY_NUM2:
                pendingKey = 11;
                break;
        }
    }


    /**
     * Restores the starting state for a new game and shows the menu with entry 126 highlighted.
     * Setting rank to -1 lets the next cleared or game-over screen save the score.
     */
    public void resetGame() {
        LevelData.reset();
        LevelData.lives = 3;
        currentLevel = 0;
        score = 0;
        rank = -1;
        screenState = SCREEN_MENU;
        spriteState = 126;
        repaint();
        serviceRepaints();
    }

    /**
     * Begins the game that resetGame prepared the way nextLevel begins a level: the title for 3 s,
     * which also stops a watcher left running by an earlier game, then the level itself.
     */
    public void startGame() {
        screenState = SCREEN_LEVEL_TITLE;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException ex) {
            System.out.println("can't stop thread");
        }
        resetLevel();
    }

    /**
     * Queues a repaint without waiting for it, unlike most methods here, which follow repaint with
     * serviceRepaints.
     */
    public void refreshDisplay() {
        repaint();
    }


    /**
     * Sprites are chosen by raw numbers that must match the SPRITE_ constants; anchor
     * 20 is TOP | LEFT.
     */
    protected void paint(Graphics g) {
        // Green for the 40-pixel band at the top and black below it. Each screen block then draws
        // over this.
        g.setColor(0, 255, 0);
        g.fillRect(0, 0, 176, 40);
        g.setColor(0, 0, 0);
        g.fillRect(0, 40, 176, 208);
        // The board is drawn during the explosion as well as during play, so the burst frames
        // appear on top of it.
        if (screenState == SCREEN_PLAYING || screenState == SCREEN_EXPLOSION) {
            g.drawImage(heroIcon, 8, 12, 20);
            // Shows one less than LevelData.lives, so 3 lives show as 2.
            g.drawString(" " + (LevelData.lives - 1), 29, 14, 20);
            g.drawString("\u5f97\u5206 :" + score, 65, 14, 20);
            g.drawString("\u65f6\u95f4:" + timeLeft, 125, 14, 20);
            g.drawImage(questionIcon, 168, 190, 20);
            g.drawImage(crossIcon, 0, 190, 20);
            // Cell (row, col) is drawn at x = 8 + 20·col and y = 44 + 20·row. For example, row 7,
            // col 7 lands at (148, 184).
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    if (grid[row][col] == 0) {
                        g.drawImage(floorTile, 8 + col * 20, 40 + 4 + row * 20, 20);
                    }
                    // Cell value 1 draws crateTile, 2 and -1 draw walkedTile, 0 draws floorTile
                    // and 3 draws floorTile with the mine icon.
                    if (grid[row][col] == 1) {
                        g.drawImage(crateTile, 8 + col * 20, 40 + 4 + row * 20, 20);
                    }
                    if (grid[row][col] == 2) {
                        g.drawImage(walkedTile, 8 + col * 20, 40 + 4 + row * 20, 20);
                        // If no cell holds 2, the position from the previous paint stays. If
                        // several cells hold 2, the last one in row-major order wins.
                        playerRow = row;
                        playerCol = col;
                    }
                    if (grid[row][col] == 3) {
                        g.drawImage(floorTile, 8 + col * 20, 40 + 4 + row * 20, 20);
                        g.drawImage(mineIcon, 8 + col * 20, 40 + 4 + row * 20, 20);
                        mineRow = row;
                        mineCol = col;
                    }
                    if (grid[row][col] == -1) {
                        g.drawImage(walkedTile, 8 + col * 20, 40 + 4 + row * 20, 20);
                    }

                }

            }
            // The sprite is drawn after the scan so that it uses this pass's position. 120 and 111
            // share one frame. The step frames sit 10 px, half a cell, off their cell: 112 lower,
            // 110 higher, 116 to the left and 114 to the right.
            switch (spriteState) {
                case 113: {
                    g.drawImage(walkFrame1a, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 112: {
                    g.drawImage(walkFrame1b, 8 + playerCol * 20, 50 + 4 + playerRow * 20, 20);
                    break;
                }
                case 120: {
                    g.drawImage(walkFrame2a, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 111: {
                    g.drawImage(walkFrame2a, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 110: {
                    g.drawImage(walkFrame2b, 8 + playerCol * 20, 30 + 4 + playerRow * 20, 20);
                    break;
                }
                case 117: {
                    g.drawImage(walkFrame3a, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 116: {
                    g.drawImage(walkFrame3b, 8 + playerCol * 20 - 10, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 115: {
                    g.drawImage(walkFrame4a, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 114: {
                    g.drawImage(walkFrame4b, 8 + playerCol * 20 + 10, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 118: {
                    g.drawImage(winFrame2, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 119: {
                    g.drawImage(winFrame1, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                // Each explosion frame covers the mine cell with a floor tile and draws the burst
                // 7 px left of and 15 px above that cell. The player icon is drawn last, on top.
                case 121: {
                    g.drawImage(floorTile, 8 + mineCol * 20, 40 + 4 + mineRow * 20, 20);
                    g.drawImage(burstFrame1, 8 + mineCol * 20 - 7, 40 + 4 + mineRow * 20 - 15, 20);
                    g.drawImage(playerIcon, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;

                }
                case 122: {
                    g.drawImage(floorTile, 8 + mineCol * 20, 40 + 4 + mineRow * 20, 20);
                    g.drawImage(burstFrame2, 8 + mineCol * 20 - 7, 40 + 4 + mineRow * 20 - 15, 20);
                    g.drawImage(playerIcon, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;

                }
                case 123: {
                    g.drawImage(floorTile, 8 + mineCol * 20, 40 + 4 + mineRow * 20, 20);
                    g.drawImage(burstFrame3, 8 + mineCol * 20 - 7, 40 + 4 + mineRow * 20 - 15, 20);
                    g.drawImage(playerIcon, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 124: {
                    g.drawImage(floorTile, 8 + mineCol * 20, 40 + 4 + mineRow * 20, 20);
                    g.drawImage(burstFrame4, 8 + mineCol * 20 - 7, 40 + 4 + mineRow * 20 - 15, 20);
                    g.drawImage(playerIcon, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;
                }
                case 125: {
                    g.drawImage(floorTile, 8 + mineCol * 20, 40 + 4 + mineRow * 20, 20);
                    g.drawImage(burstFrame5, 8 + mineCol * 20 - 7, 40 + 4 + mineRow * 20 - 15, 20);
                    g.drawImage(playerIcon, 8 + playerCol * 20, 40 + 4 + playerRow * 20, 20);
                    break;

                }
            }
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("\u9000\u51fa", 15, 185, 20);
        }
        // Shows currentLevel + 1, so level index 0 appears as 1.
        if (screenState == SCREEN_LEVEL_TITLE) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(102, 0, 102);
            g.fillRect(60, 93, 66, 35);
            g.setColor(255, 255, 255);
            g.drawRect(62, 95, 61, 30);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(255, 255, 255);
            g.drawString("\u7b2c " + (currentLevel + 1) + " \u5173", 75, 105, 20);
        }
        // Shows the full LevelData.lives, which loseLife has already lowered by this point.
        if (screenState == SCREEN_LIVES) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(heroIcon, 60, 90, 20);
            g.setColor(255, 255, 255);
            g.drawRect(50, 80, 75, 35);
            g.drawString("X" + LevelData.lives, 90, 90, 20);
        }
        if (screenState == SCREEN_PAUSE) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(102, 0, 102);
            g.fillRect(60, 63, 66, 35);
            g.setColor(255, 255, 255);
            g.drawRect(62, 65, 61, 30);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(255, 255, 255);
            g.drawString(" \u6682\u505c ", 75, 75, 20);
        }
        // QUIT_CONFIRM and QUIT_CANCEL draw the same box and differ only in which option string is
        // yellow: the one at x 41 here, and the one at x 120 in the next block.
        if (screenState == SCREEN_QUIT_CONFIRM) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(102, 0, 102);
            g.fillRect(34, 84, 116, 59);
            g.setColor(255, 255, 255);
            g.drawRect(36, 86, 111, 54);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("\u9000\u51fa\u6e38\u620f\u5417\uff1f", 60, 91, 20);
            g.drawString("\u53d6\u6d88", 120, 126, 20);
            g.setColor(255, 255, 0);
            g.drawString("\u786e\u5b9a", 41, 126, 20);
        }
        if (screenState == SCREEN_QUIT_CANCEL) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(102, 0, 102);
            g.fillRect(34, 84, 116, 59);
            g.setColor(255, 255, 255);
            g.drawRect(36, 86, 111, 54);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("\u9000\u51fa\u6e38\u620f\u5417\uff1f", 60, 91, 20);
            g.drawString("\u786e\u5b9a", 41, 126, 20);
            g.setColor(255, 255, 0);
            g.drawString("\u53d6\u6d88", 120, 126, 20);
        }
        // The five rows are drawn at y = 70 + 18·i, from 70 down to 142.
        if (screenState == SCREEN_RANKING) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(background, 0, 0, 20);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(102, 0, 102);
            g.fillRect(28, 28, 120, 132);
            g.setColor(255, 255, 255);
            g.drawRect(28, 28, 120, 132);
            g.setColor(255, 255, 255);
            g.drawString("\u6392\u884c\u699c", 70, 33, 20);
            g.drawString("\u540d\u6b21        \u5206\u6570", 40, 28 + 25, 20);
            for (int i = 0; i < 5; i ++) {
                g.drawString(" " + (i + 1) + "             " + topScores[i], 50, 40 + 30 + i * 18, 20);
            }
        }
        // saveScore runs inside paint, after a 500 ms pause, while rank is -1 as resetGame leaves
        // it, so a repaint does not insert a placed score again; the ranking table is drawn only
        // when rank is 0 to 4, with that row in red.
        if (screenState == SCREEN_CLEARED) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(102, 0, 102);
            g.fillRect(54, 90, 70, 32);
            g.setColor(255, 255, 255);
            g.drawRect(56, 93, 66, 26);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("\u606d\u559c\u60a8\u901a\u5173", 65, 99, 20);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                System.out.println("can't stop thread");
            }

            if (rank == -1) {
                saveScore();
            }
            if (rank >= 0 && rank < 5) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(102, 0, 102);
                g.fillRect(30, 25, 116, 137);
                g.setColor(255, 255, 255);
                g.drawRect(33, 28, 110, 132);
                g.setColor(255, 255, 255);
                g.drawString("\u6392\u884c\u699c", 70, 33, 20);
                g.drawString("\u540d\u6b21           \u5206\u6570", 40, 28 + 25, 20);
                for (int i = 0; i < 5; i ++) {
                    g.setColor(255, 255, 255);
                    if (i == rank) {
                        g.setColor(255, 0, 0);
                    }
                    g.drawString(" " + (i + 1) + "             " + topScores[i], 50, 40 + 30 + i * 18, 20);
                }
            }
        }
        // Follows the same flow as the cleared screen: a 500 ms pause, then saveScore while rank
        // is -1, then the table with the placed row in red. A score that places nowhere leaves
        // only the message showing.
        if (screenState == SCREEN_GAME_OVER) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(102, 0, 102);
            g.setColor(102, 0, 102);
            g.fillRect(54, 90, 70, 32);
            g.setColor(255, 255, 255);
            g.drawRect(56, 93, 64, 26);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("\u6e38\u620f\u7ed3\u675f", 65, 99, 20);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                System.out.println("can't stop thread");
            }
            if (rank == -1) {
                saveScore();
            }
            if (rank >= 0 && rank < 5) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(102, 0, 102);
                g.fillRect(30, 25, 116, 137);
                g.setColor(255, 255, 255);
                g.drawRect(33, 28, 110, 132);
                g.setColor(255, 255, 255);
                g.drawString("\u6392\u884c\u699c", 75, 33, 20);
                g.drawString("\u540d\u6b21            \u5206\u6570", 40, 28 + 25, 20);
                for (int i = 0; i < 5; i ++) {
                    g.setColor(255, 255, 255);
                    if (i == rank) {
                        g.setColor(255, 0, 0);
                    }
                    g.drawString(" " + (i + 1) + "             " + topScores[i], 50, 40 + 30 + i * 18, 20);
                }
            }

        }
        // The cursor sits at y = 94 + 17·(spriteState − 126): 126 gives 94 and 130 gives 162. Any
        // other spriteState draws no cursor.
        if (screenState == SCREEN_MENU) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(background, 0, 0, 20);
            switch (spriteState) {
                case 126: {
                    g.drawImage(menuCursor, 97, 94, 20);
                    break;
                }
                case 127: {
                    g.drawImage(menuCursor, 97, 94 + 17, 20);
                    break;
                }
                case 128: {
                    g.drawImage(menuCursor, 97, 94 + 17 * 2, 20);
                    break;
                }
                case 129: {
                    g.drawImage(menuCursor, 97, 94 + 17 * 3, 20);
                    break;
                }
                case 130: {
                    g.drawImage(menuCursor, 97, 94 + 17 * 4, 20);
                    break;
                }
            }
        }
    }

    /**
     * Runs on the calling thread and blocks it. The win animation is five rounds of frame 118 then
     * frame 119, each shown for 200 ms, so 2 s in total. After that it either starts the next
     * level or, after the level at index levelCount − 1, shows the cleared screen.
     */
    public void nextLevel() {
        countdown.state = 1;
        for (int i = 1; i < 6; i++) {
            spriteState = 118;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(200L);
            } catch (InterruptedException ex) {
                System.out.println("can't stop thread");
            }
            spriteState = 119;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(200L);
            } catch (InterruptedException ex) {
                System.out.println("can't stop thread");
            }
        }
        // With levelCount 10, finishing index 8 moves on to 9, and finishing index 9 goes to the
        // cleared screen.
        if (currentLevel < LevelData.levelCount - 1) {
            System.gc();
            // Setting the title state before the 3 s wait makes the running watcher leave its
            // loop. currentLevel rises before the repaint so the title shows the new number.
            screenState = SCREEN_LEVEL_TITLE;
            currentLevel++;
            // Counts the whole scorePerLife steps reached before the bonuses. Example: with
            // scorePerLife 1000, a score of 900 rising to 2100 gives 2 − 0 = 2 extra lives.
            int livesBefore = score / LevelData.scorePerLife;
            score += LevelData.levelBonus;
            // The time bonus is paid per unit of timeLeft, so time still on the clock adds to the
            // score.
            score += LevelData.timeBonus * timeLeft;
            // one extra life for each completed score step
            int extraLives = score / LevelData.scorePerLife - livesBefore;
            LevelData.lives += extraLives;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException ex) {
                System.out.println("can't stop thread");
            }
            resetLevel();
        } else {
            screenState = SCREEN_CLEARED;
            repaint();
            serviceRepaints();
            System.gc();
        }
    }

    /**
     * When lives is 1 it shows game over and returns without lowering lives or starting a watcher
     * or countdown. Otherwise it plays burst frames 121 to 124 for 120 ms each and holds 125 for 2
     * s. It then shows the lives screen for 3 s before restarting the level.
     */
    public void loseLife() {
        if (LevelData.lives == 1) {
            screenState = SCREEN_GAME_OVER;
            repaint();
            serviceRepaints();
            return;
        }
        LevelData.lives--;
        // Steps start again from 0 for the retried level.
        steps = 0;
        screenState = SCREEN_EXPLOSION;
        spriteState = 121;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(120L);
        } catch (InterruptedException ex) {
            System.out.println("can't stop thread");
        }
        spriteState = 122;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(120L);
        } catch (InterruptedException ex) {
            System.out.println("can't stop thread");
        }
        spriteState = 123;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(120L);
        } catch (InterruptedException ex) {
            System.out.println("can't stop thread");
        }
        spriteState = 124;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(120L);
        } catch (InterruptedException ex) {
            System.out.println("can't stop thread");
        }
        spriteState = 125;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException ex) {
            System.out.println("can't stop thread");
        }
        System.gc();
        screenState = SCREEN_LIVES;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException ex) {
            System.out.println("can't stop thread");
        }

        // Copied cell by cell, as in resetLevel, so the retry starts from the stored map rather
        // than the board as it was left.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                grid[row][col] = LevelData.maps[currentLevel][row][col];
            }
        }
        stepLimit = LevelData.stepLimits[currentLevel];
        timeLeft = LevelData.timeLimits[currentLevel];
        // The new watcher starts before this method returns. When run calls loseLife, the old
        // watcher breaks out right after, so only one keeps running.
        new Thread(this).start();
        countdown = new CountdownThread();
        countdown.start();
        screenState = SCREEN_PLAYING;
        spriteState = 120;
        repaint();
        serviceRepaints();
    }

    /**
     * Polls timeLeft and repaints only when it differs from the last value seen. The loop ends
     * when a level title is shown. It also ends when time reaches 0 or below: it clamps timeLeft
     * to 0 so the HUD never shows a negative value, then calls loseLife.
     */
    public void run() {
        int lastTime = timeLeft;
        while (true) {
            synchronized (this) {
                if (timeLeft != lastTime) {
                    lastTime = timeLeft;
                    repaint();
                    serviceRepaints();
                }
            }
            if (screenState == SCREEN_LEVEL_TITLE) {
                break;
            }
            if (timeLeft <= 0) {
                timeLeft = 0;
                loseLife();
                break;
            }
        }
    }

    /**
     * Returns true only when no cell holds 0. Crates (1), walked cells (2, -1) and the mine (3)
     * don't block it. A single 0 anywhere gives false, and all 64 cells are scanned regardless.
     */
    public boolean isSolved() {
        boolean solved = true;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (grid[row][col] == 0) {
                    solved = false;
                }
            }
        }
        return solved;
    }

    /**
     * Reloads the current level's map, step limit and time, restarts both threads, and clears the
     * paused flag.
     */
    public void resetLevel() {
        // Copied cell by cell so that moves made on grid later never change LevelData.maps.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                grid[row][col] = LevelData.maps[currentLevel][row][col];
            }
        }
        steps = 0;
        stepLimit = LevelData.stepLimits[currentLevel];
        timeLeft = LevelData.timeLimits[currentLevel];
        screenState = SCREEN_PLAYING;
        // A new watcher is started on every call. Any earlier one must already have left its loop,
        // through the title state or time running out, or two would watch timeLeft.
        new Thread(this).start();
        countdown = new CountdownThread();
        countdown.start();
        MineCanvas.paused = false;
        spriteState = 120;
        repaint();
    }
}
