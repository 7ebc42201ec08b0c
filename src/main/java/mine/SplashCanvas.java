/*
 * Shows a full-screen splash image that fades in from black, holds, then fades back to black
 * before handing the display to the game. startAnimation starts a thread on run, which repaints
 * and steps alpha each frame. When the fade-out finishes, run releases the image, makes the game
 * canvas current and resets the game.
 */
package mine;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends FullCanvas implements java.lang.Runnable
{


	public SplashCanvas(Renl2MIDlet midlet,MineCanvas game)
	{
		this.midlet=midlet;
		this.game=game;
		// Starting at 255 with step -18, the overlay is drawn for 15 frames (255 down to 3). alpha
		// then keeps falling as a hold until it passes -1500, which takes 98 steps and ends at
		// -1509.
		alpha = 255;
		step = -STEP;
		
		try {
			loadImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    public void loadImage() {
		try {
			image = Image.createImage("/png/welcome.png");
		} catch (IOException ex) {
			System.out.println(ex.toString() + " in mycreate of cwelcome");
		}
	}
	public void releaseImage() {
        image = null;
	}
	public void paint(Graphics g) {
		g.drawImage(image, 0,0, Graphics.TOP|Graphics.LEFT);
		int[] xPoints = { 0, 176, 176, 0 };
		int[] yPoints = { 0, 0, 208, 208 };
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// alpha << 24 gives black at that opacity; at 0 or below no overlay is drawn, so the image
		// shows plainly.
		if(alpha > 0)
			dg.fillPolygon(xPoints, 0, yPoints, 0, 4, alpha << 24);

	}
	public void run() {
		Thread thisThread = Thread.currentThread();
		try {		
			while (thisThread == animThread) {
				long startTime = System.currentTimeMillis();
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints();
				alpha += step;
				if(alpha < -1500) {
					step = STEP;
					alpha = 0;
				}
				// On the way back up alpha runs 0, 18, … 216, so the fade-out ends on its 12th
				// step.
				if(alpha >= 200 && step > 0) {
					stopAnimation();
					midlet.destroyApp(true);
				}
				if (System.currentTimeMillis() - startTime < 1)
				{
					synchronized(this){
						wait(1);
					}
				}
				else
				{
					Thread.yield();
				}
			}
            releaseImage();
            Display.getDisplay(midlet).setCurrent(game);
            game.resetGame();
		}catch (InterruptedException e) {
		}
	}

	public synchronized void startAnimation() {
		startTime = System.currentTimeMillis();
		animThread = new Thread(this);
		animThread.start();
	}

	public synchronized void stopAnimation() {
		// Clearing animThread makes the loop in run stop after its current pass.
		animThread = null;
	}

	protected volatile Thread animThread = null;
	protected long startTime;

	protected static MineCanvas game;
	protected static Renl2MIDlet midlet;

	private int alpha;
	private short step;
	private Image image;
	public static final short STEP = 18;
}
