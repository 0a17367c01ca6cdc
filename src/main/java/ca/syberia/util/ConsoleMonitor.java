package ca.syberia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 Reads lines typed on the console (standard input) in a daemon thread of its
 own and queues them for the program to pick up.
 */

public class ConsoleMonitor implements Runnable
{
	private static StringQueue inputQueue = null;

	private ConsoleMonitor() {}

	/**
	 @return the queue of console lines; the reading thread starts with the first call.
	 */
	public static synchronized StringQueue getInputQueue()
	{
		if (inputQueue == null)
		{
			inputQueue = new StringQueue();
			Thread reader = new Thread(new ConsoleMonitor(), "ConsoleMonitor");
			reader.setDaemon(true);
			reader.start();
		}
		return inputQueue;
	}

	public void run()
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				inputQueue.put(line.trim());
			}
		}
		catch (IOException e)
		{
			Log.report(this, 1, Log.WARNING, "Console input lost: " + e.getMessage());
		}
	}
}
