package ca.syberia.util;

/**
 Shows ErrorDisplay's dialog when run on the event dispatch thread.
 */

public class DisplayInDispatcherThreadRunnable implements Runnable
{
	private String error;
	private String title;

	public DisplayInDispatcherThreadRunnable(String error, String title)
	{
		this.error = error;
		this.title = title;
	}

	public void run()
	{
		ErrorDisplay.display(error, title);
	}
}
