/*
 * Runs the game's input loop on its own thread: it polls the key code MineCanvas stores in the
 * static pendingKey, acts on it according to the static screenState, and clears it. Pause, the two
 * quit screens, game over, cleared, ranking, menu and play each have a block, checked in that
 * fixed order on every pass. During play, keys 11, 12, 13 and 14 move the player up, down, left
 * and right over the static grid, and each step is recorded in stepDirections so key 3 can replay
 * the reverse move. Every visible change is drawn at once with repaint followed by
 * serviceRepaints.
 */
package mine;

import javax.microedition.lcdui.Display;

/**
 * 游戏逻辑线程
 */
public class GameController extends Thread
{
	/**
	 * Set only by the undo key. It tells the end of the loop to leave pendingKey in place, so the
	 * next pass runs the reverse move it was given.
	 */
	boolean moved = false;
	/**
	 * The loop in run keeps going until this is true; in this class only the constructor writes
	 * it.
	 */
	boolean finished = false;
	private MineCanvas game;
	private Renl2MIDlet midlet;

	/**
	 * Built on first use and then reused, so the help form serves both the menu item and key 2
	 * during play.
	 */
	private InfoForm helpForm=null;
	private InfoForm aboutForm=null;

	public GameController(MineCanvas game, Renl2MIDlet midlet)
	{
		super();
		this.midlet = midlet;
		this.game = game;
		finished = false;
	} // constructor


	/**
	 * Each block clears pendingKey after acting, so a block further down that sees a state just
	 * switched to gets key 0 and does nothing in the same pass. For example, key 13 on the cancel
	 * screen switches to the confirm screen, whose block then finds no key.
	 */
	public void run()
	{
		while (!finished)
		{
			if (MineCanvas.pendingKey != 0)
			{
				if (MineCanvas.screenState == MineCanvas.SCREEN_PAUSE)
				{
					// Only keys 1 and 3 resume; any other key is dropped and the pause screen
					// stays.
					if(MineCanvas.pendingKey==1||MineCanvas.pendingKey==3) {
						MineCanvas.screenState = MineCanvas.SCREEN_PLAYING;
						MineCanvas.paused = false;
						// 有按键
						game.repaint();
						// 立即刷新
						game.serviceRepaints();
					}
					MineCanvas.pendingKey = 0;
				}

				if (MineCanvas.screenState == MineCanvas.SCREEN_QUIT_CANCEL)
				{
					switch (MineCanvas.pendingKey)
					{
						case 1:
						case 3:
						MineCanvas.screenState = MineCanvas.SCREEN_PLAYING;
						MineCanvas.paused = false;
						// 有按键
						game.repaint();
						// 立即刷新
						game.serviceRepaints();
						break;
						// Key 13 here and key 14 on the confirm screen switch back and forth
						// between the two quit screens.
						case 13:
						MineCanvas.screenState = MineCanvas.SCREEN_QUIT_CONFIRM;
						game.repaint();
						game.serviceRepaints();
						break;
						default:
						break;
					}
					MineCanvas.pendingKey = 0;
				}

				// Confirming here abandons the game. The menu opens with 126 selected, the game is
				// reset and countdown.state is set to 1.
				if (MineCanvas.screenState == MineCanvas.SCREEN_QUIT_CONFIRM)
				{
					switch (MineCanvas.pendingKey)
					{
						case 1:
						case 3:
						MineCanvas.screenState = MineCanvas.SCREEN_MENU;
						MineCanvas.spriteState = 126;
						game.resetGame();
						// State 1 makes CountdownThread's run return at its next check instead of
						// ticking.
						MineCanvas.countdown.state = 1;
						game.repaint();
						// 立即刷新
						game.serviceRepaints();
						break;
						case 14:
						MineCanvas.screenState = MineCanvas.SCREEN_QUIT_CANCEL;
						game.repaint();
						game.serviceRepaints();
						break;
						default:
						break;
					}
					MineCanvas.pendingKey = 0;
				}

				// Any key on this screen, or on the cleared screen below, resets the game.
				if (MineCanvas.screenState == MineCanvas.SCREEN_GAME_OVER)
				{
					game.resetGame();
					MineCanvas.pendingKey = 0;
				}

				if (MineCanvas.screenState == MineCanvas.SCREEN_CLEARED)
				{
					game.resetGame();
					MineCanvas.pendingKey = 0;
				}

				if (MineCanvas.screenState == MineCanvas.SCREEN_RANKING && (MineCanvas.pendingKey==1||MineCanvas.pendingKey==3))
				{
					MineCanvas.screenState = MineCanvas.SCREEN_MENU;
					// 127 is the ranking item, so the menu comes back with the entry just left
					// still selected.
					MineCanvas.spriteState = 127;
					// 有按键
					game.repaint();
					// 立即刷新
					game.serviceRepaints();
					MineCanvas.pendingKey = 0;
				}


				// main menu; spriteState 126..130 is the selected item
				if (MineCanvas.screenState == MineCanvas.SCREEN_MENU)
				{
					// Keys 1 and 3 activate the selected item; keys 11 and 12 move the selection
					// and wrap at either end.
					switch (MineCanvas.pendingKey)
					{
						case 1:
						case 3:
						if (MineCanvas.spriteState == 126)
						{
							game.startGame();
						}
						else if (MineCanvas.spriteState == 127)
						{
							MineCanvas.screenState = MineCanvas.SCREEN_RANKING;
							// Scores are loaded before the ranking screen is drawn.
							game.loadScores();
							game.repaint();
							game.serviceRepaints();
						}
						else if (MineCanvas.spriteState == 128)
						{
							if (helpForm == null)
							{
								helpForm = new InfoForm(game, midlet, "帮助", true);
							}
							Display.getDisplay(midlet).setCurrent(helpForm);
						}
						else if (MineCanvas.spriteState == 129)
						{
							if (aboutForm == null)
							{
								aboutForm = new InfoForm(game, midlet, "关于", false);
							}
							Display.getDisplay(midlet).setCurrent(aboutForm);
						}
						else if (MineCanvas.spriteState == 130)
						{
							game.exitGame();
						}
						break;
						// Up: each value moves to the one below it, and 126 wraps to 130.
						case 11:
						if (MineCanvas.spriteState == 126)
						{
							MineCanvas.spriteState = 130;
						}
						else if (MineCanvas.spriteState == 127)
						{
							MineCanvas.spriteState = 126;
						}
						else if (MineCanvas.spriteState == 128)
						{
							MineCanvas.spriteState = 127;
						}
						else if (MineCanvas.spriteState == 129)
						{
							MineCanvas.spriteState = 128;
						}
						else if (MineCanvas.spriteState == 130)
						{
							MineCanvas.spriteState = 129;
						}
						game.repaint();
						game.serviceRepaints();
						break;
						// Down: each value moves one higher, so 129 becomes 130 and 130 wraps to
						// 126.
						case 12:
						if (MineCanvas.spriteState == 126)
						{
							MineCanvas.spriteState = 127;
						}
						else if (MineCanvas.spriteState == 127)
						{
							MineCanvas.spriteState = 128;
						}
						else if (MineCanvas.spriteState == 128)
						{
							MineCanvas.spriteState = 129;
						}
						else if (MineCanvas.spriteState == 129)
						{
							MineCanvas.spriteState = 130;
						}
						else if (MineCanvas.spriteState == 130)
						{
							MineCanvas.spriteState = 126;
						}
						game.repaint();
						game.serviceRepaints();
						break;
						default:
						break;
					}
					MineCanvas.pendingKey = 0;
				}

				// in game
				if (MineCanvas.screenState == MineCanvas.SCREEN_PLAYING)
				{
					switch (MineCanvas.pendingKey)
					{
						// Key 1 during play holds the clock and opens the quit dialog on state 12.
						case 1:
						MineCanvas.paused = true;
						MineCanvas.screenState = MineCanvas.SCREEN_QUIT_CONFIRM;
						game.repaint();
						game.serviceRepaints();
						break;
						case 2:
						// Any nonzero state other than 1 holds CountdownThread's clock, so -1
						// stops the ticking while help is shown without ending the thread.
						MineCanvas.countdown.state = -1;
						if (helpForm == null)
						{
							helpForm = new InfoForm(game, midlet, "帮助", true);
						}
						Display.getDisplay(midlet).setCurrent(helpForm);
						break;
						case 3:
						// With no step recorded there is nothing to undo.
						if (MineCanvas.steps == 0)
							break;
						moved = true;
						// step back: handle the reverse of the last step as the next key
						switch (MineCanvas.stepDirections[MineCanvas.steps])
						{
							// The key chosen is the opposite of the recorded move. 110 is written
							// by a move down, so the undo sends key 11 (up); 112 sends 12, 114
							// (left) sends 14, and 116 (right) sends 13.
							case 110:
							MineCanvas.pendingKey = 11;
							break;
							case 112:
							MineCanvas.pendingKey = 12;
							break;
							case 114:
							MineCanvas.pendingKey = 14;
							break;
							case 116:
							MineCanvas.pendingKey = 13;
							break;
						}
						/* end switch */
						break;
						case 13:
						// A left move needs a column to the left, so the index below never goes
						// under 0.
						if (MineCanvas.playerCol > 0)
						{
							// not on left border
							if (MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol - 1] == 0 && MineCanvas.stepLimit > 0)
							{
								// Entering a free cell (0) costs one stepLimit. steps is
								// incremented before the direction is written, so
								// stepDirections[0] is never written.
								MineCanvas.stepLimit--;
								// For example, with steps at 4 this move raises it to 5 and stores
								// 114 at index 5, which is where the undo key will read it.
								MineCanvas.steps++;
								MineCanvas.stepDirections[MineCanvas.steps] = 114;
								// The column changes first, so playerCol + 1 now names the cell
								// just left. That cell is marked -1 as visited, and the new cell
								// takes the player value 2.
								MineCanvas.playerCol--;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol + 1] = -1;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								// Two sprite codes are drawn one after the other as a short
								// animation; the second one stays set afterwards.
								MineCanvas.spriteState = 114;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 115;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								}
							else if (MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol - 1] == -1
								&& MineCanvas.stepDirections[MineCanvas.steps] == 116)
							{
								// Reached when the left cell is already visited and the last
								// recorded step went right (116), so this walks back onto that
								// cell. stepLimit gets its step back, steps drops by one, and the
								// vacated cell returns to 0. There is no stepLimit check here, so
								// retracing still works when stepLimit is zero.
								MineCanvas.stepLimit++;
								MineCanvas.steps--;
								MineCanvas.playerCol--;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol + 1] = 0;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 114;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 115;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								}
							else if (
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol - 1]
								== 3
								&& MineCanvas.stepLimit > 0
								&& game.isSolved())
							{
								// The target cell 3 can be entered only while game.isSolved()
								// holds. The move is recorded and drawn like any other before
								// nextLevel runs.
								MineCanvas.stepLimit--;
								MineCanvas.steps++;
								MineCanvas.stepDirections[MineCanvas.steps] = 114;
								MineCanvas.playerCol--;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol + 1] = -1;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 114;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 115;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								game.nextLevel();
							}
						}
						break;
						case 12:
						// Moving down needs a row below; row 7 is the last one the bounds allow.
						if (MineCanvas.playerRow < 7)
						{
							// not on bottom border
							if (MineCanvas.grid[MineCanvas.playerRow + 1][MineCanvas.playerCol] == 0 && MineCanvas.stepLimit > 0)
							{
								// Same as the left move, using row + 1 and direction 110.
								MineCanvas.stepLimit--;
								MineCanvas.steps++;
								MineCanvas.stepDirections[MineCanvas.steps] = 110;
								MineCanvas.playerRow++;
								MineCanvas.grid[MineCanvas.playerRow - 1][MineCanvas.playerCol] = -1;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 110;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 111;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								}
							else if (MineCanvas.grid[MineCanvas.playerRow + 1][MineCanvas.playerCol] == -1
								&& MineCanvas.stepDirections[MineCanvas.steps] == 112)
							{
								// Walks back down when the last step went up (112).
								MineCanvas.stepLimit++;
								MineCanvas.steps--;
								MineCanvas.playerRow++;
								MineCanvas.grid[MineCanvas.playerRow - 1][MineCanvas.playerCol] = 0;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 110;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 111;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								}
							else if (
								MineCanvas.grid[MineCanvas.playerRow + 1][MineCanvas.playerCol]
								== 3
								&& MineCanvas.stepLimit > 0
								&& game.isSolved())
							{
								// Same goal rule as the left move.
								MineCanvas.stepLimit--;
								MineCanvas.steps++;
								MineCanvas.stepDirections[MineCanvas.steps] = 110;
								MineCanvas.playerRow++;
								MineCanvas.grid[MineCanvas.playerRow - 1][MineCanvas.playerCol] = -1;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 110;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 111;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								game.nextLevel();
							}
						}
						break;
						case 14:
						// Column 7 is the rightmost allowed, so there is no move right from it.
						if (MineCanvas.playerCol < 7)
						{
							// not on right border
							if (MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol + 1] == 0 && MineCanvas.stepLimit > 0)
							{
								MineCanvas.stepLimit--;
								MineCanvas.steps++;
								// 116 marks a move right; the undo key turns it into key 13.
								MineCanvas.stepDirections[MineCanvas.steps] = 116;
								MineCanvas.playerCol++;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol - 1] = -1;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 116;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 117;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								}
							else if (MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol + 1] == -1
								&& MineCanvas.stepDirections[MineCanvas.steps] == 114)
							{
								// Walks back right when the last step went left (114).
								MineCanvas.stepLimit++;
								MineCanvas.steps--;
								MineCanvas.playerCol++;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol - 1] = 0;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 116;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 117;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								}
							else if (
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol + 1]
								== 3
								&& MineCanvas.stepLimit > 0
								&& game.isSolved())
							{
								MineCanvas.stepLimit--;
								MineCanvas.steps++;
								MineCanvas.stepDirections[MineCanvas.steps] = 116;
								MineCanvas.playerCol++;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol - 1] = -1;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 116;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 117;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								game.nextLevel();
							}
						}
						break;
						case 11:
						// Row 0 is the top, so there is no move up from it.
						if (MineCanvas.playerRow > 0)
						{
							// not on top border
							if (MineCanvas.grid[MineCanvas.playerRow - 1][MineCanvas.playerCol] == 0 && MineCanvas.stepLimit > 0)
							{
								MineCanvas.stepLimit--;
								MineCanvas.steps++;
								// 112 marks a move up; the undo key turns it into key 12.
								MineCanvas.stepDirections[MineCanvas.steps] = 112;
								MineCanvas.playerRow--;
								MineCanvas.grid[MineCanvas.playerRow + 1][MineCanvas.playerCol] = -1;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 112;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 113;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								}
							else if (MineCanvas.grid[MineCanvas.playerRow - 1][MineCanvas.playerCol] == -1
								&& MineCanvas.stepDirections[MineCanvas.steps] == 110)
							{
								// Walks back up when the last step went down (110).
								MineCanvas.stepLimit++;
								MineCanvas.steps--;
								MineCanvas.playerRow--;
								MineCanvas.grid[MineCanvas.playerRow + 1][MineCanvas.playerCol] = 0;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 112;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 113;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								}
							else if (
								MineCanvas.grid[MineCanvas.playerRow - 1][MineCanvas.playerCol]
								== 3
								&& MineCanvas.stepLimit > 0
								&& game.isSolved())
							{
								MineCanvas.stepLimit--;
								MineCanvas.steps++;
								MineCanvas.stepDirections[MineCanvas.steps] = 112;
								MineCanvas.playerRow--;
								MineCanvas.grid[MineCanvas.playerRow + 1][MineCanvas.playerCol] = -1;
								MineCanvas.grid[MineCanvas.playerRow][MineCanvas.playerCol] = 2;
								MineCanvas.spriteState = 112;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								MineCanvas.spriteState = 113;
								// 有按键
								game.repaint();
								// 立即刷新
								game.serviceRepaints();
								game.nextLevel();
							}
						}
						break;
						default:
						break;
					}
					/* end switch */
				}
				// With no undo pending, the key is consumed and the loop polls again.
				if (!moved)
				{
					MineCanvas.pendingKey = 0;
					continue;
				}
				// After an undo, pendingKey still holds the reverse key, so the next pass handles
				// it in the play block as a move. Clearing moved here means that key is dropped at
				// the end of that next pass.
				moved = false;
			} 
		}
	}
}
