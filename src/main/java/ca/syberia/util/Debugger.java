package ca.syberia.util;

/**
 A destination for debug messages.
 @see Log#installDebugConsole
 */

public interface Debugger
{
	public void report(Object source, String message);

	public void report(String text);
}
