package ca.syberia.util;

/**
 A thread safe FIFO queue of lines of text.
 */

public class StringQueue extends QueueImpl
{
	/**
	 Take the oldest line, waiting up to timeout milliseconds for one.
	 @return the line, or null when none came in time.
	 */
	public String get(int timeout)
		throws InterruptedException
	{
		return (String)super.get(timeout);
	}
}
