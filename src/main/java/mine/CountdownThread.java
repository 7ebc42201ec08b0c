package mine;

public class CountdownThread extends Thread
{
	public int state = 0;

	public CountdownThread()
	{
		setPriority(Thread.MAX_PRIORITY);
	}


	/**
	 * Ticks once a second until timeLeft reaches zero. State 1 ends the thread, and any other
	 * nonzero state holds the clock. While paused is set, the loop spins without sleeping.
	 */
	public void run()
	{
		while (MineCanvas.timeLeft > 0)
			if (MineCanvas.paused)
			{
			}
			else
			{
				try
				{
					Thread.sleep(1000);
				}

				catch (InterruptedException ie)
				{
					System.out.println("can't stop thread");
				}
				synchronized (this)
				{
					if (state == 0)
						MineCanvas.timeLeft -= 1;
					else if (state == 1)
						return;
				}
			}
	} //run
} // class CountdownThread
