package ca.syberia.util;

/**
 Runs its run() method in a thread of its own.

 A subclass loops in run() while stayAlive is true; stop() clears the flag,
 it does not kill the thread. A subclass that renews its watchdog timeout
 with setWdgTimeout() counts as hung when it fails to renew it in time.
 */

public abstract class Runner implements Runnable
{
	protected volatile boolean stayAlive = true;

	private Thread thread;
	private volatile long wdgDeadline = 0;

	public Runner()
	{
		thread = new Thread(this);
	}

	public Runner(String name)
	{
		thread = new Thread(this, name);
	}

	public abstract void run();

	public void start()
	{
		stayAlive = true;
		thread.start();
	}

	/**
	 Ask the thread to end its loop; does not wait for it.
	 */
	public void stop()
	{
		stop(false);
	}

	/**
	 Ask the thread to end its loop.
	 @param wait true to wait until the thread has ended.
	 */
	public void stop(boolean wait)
	{
		stayAlive = false;
		if (wait && Thread.currentThread() != thread)
		{
			try
			{
				thread.join();
			}
			catch (InterruptedException e) {}
		}
	}

	public void join()
		throws InterruptedException
	{
		thread.join();
	}

	public boolean isAlive()
	{
		return thread.isAlive();
	}

	public void setDaemon(boolean on)
	{
		thread.setDaemon(on);
	}

	public void setPriority(int priority)
	{
		thread.setPriority(priority);
	}

	public int getPriority()
	{
		return thread.getPriority();
	}

	/**
	 Sleep the calling thread; an interrupt only ends the sleep early.
	 */
	public void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {}
	}

	/**
	 Renew the watchdog: the thread must call this again within the given time.
	 @param seconds time allowed until the next renewal.
	 */
	public void setWdgTimeout(int seconds)
	{
		wdgDeadline = System.currentTimeMillis() + seconds * 1000L;
	}

	/**
	 @return false when the thread has died or has not renewed its watchdog timeout in time.
	 */
	public boolean isRunningOk()
	{
		return thread.isAlive()
			&& (wdgDeadline == 0 || System.currentTimeMillis() < wdgDeadline);
	}

}
