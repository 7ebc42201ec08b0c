package mine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Renl2MIDlet extends MIDlet
{
	public MineCanvas game = new MineCanvas(this);
	private SplashCanvas splash=new SplashCanvas(this,game);

	public void destroyApp(boolean unconditional)
	{}

	void quitApp()
	{
		// Cleanup runs before notifyDestroyed, because the platform does not call destroyApp after
		// that notification.
		destroyApp(false);
		notifyDestroyed();
	} //quitApp


	public void pauseApp()
	{
		// During play the clock is held and the pause screen shown until select or the left soft
		// key resumes the game.
		if (MineCanvas.screenState == MineCanvas.SCREEN_PLAYING)
		{
			MineCanvas.paused = true;
			MineCanvas.screenState = MineCanvas.SCREEN_PAUSE;
			game.repaint();
		}
	}

	public void startApp()
	{
		// The splash is shown only when nothing is current yet, so resuming after a pause keeps
		// the screen already on display.
		if(Display.getDisplay(this).getCurrent()==null) {
			Display.getDisplay(this).setCurrent(splash);
			splash.startAnimation();
		}
    }
}
