package ca.syberia.acq;

import ca.syberia.util.Runner;
import ca.syberia.util.Stoppable;

/**
 The software watchdog of the acquisition host, and the monitor that stops
 the program cleanly when the JVM is asked to end (Ctrl-C, kill).

 No watchdog program or device exists on this host: isOpen() is false and
 hitWatchdog() does nothing.
 */

public class Watchdog
{
	private static Watchdog watchdog = null;

	/** what the shutdown monitor stops; the latest one started */
	private volatile Stoppable target = null;

	private Watchdog() {}

	public static synchronized Watchdog getWatchdog()
	{
		if (watchdog == null)
		{
			watchdog = new Watchdog();
		}
		return watchdog;
	}

	/**
	 @return true when a watchdog program or device is in use.
	 */
	public boolean isOpen()
	{
		return false;
	}

	/**
	 Tell the watchdog that the program is alive.
	 */
	public void hitWatchdog()
	{
		// no watchdog to tell (see isOpen)
	}

	/**
	 Stop the program when the JVM is asked to end; a Runner is waited for
	 until its thread has ended.
	 @param program the program to stop; replaces one given before.
	 */
	public synchronized void startShutdownMonitor(Stoppable program)
	{
		if (target == null)
		{
			Runtime.getRuntime().addShutdownHook(new Thread("ShutdownMonitor")
			{
				public void run()
				{
					Stoppable stopping = target;
					stopping.stop();
					if (stopping instanceof Runner)
					{
						try
						{
							((Runner)stopping).join();
						}
						catch (InterruptedException e) {}
					}
				}
			});
		}
		target = program;
	}
}
