package ca.syberia.util;

/**
 Something that can be asked to stop, such as a running program.
 */

public interface Stoppable
{
	public void stop();
}
