package ca.syberia.util;

/**
 Log is a repository for error messages logged by modules of the gannet
 program.

 The organization of the class makes it possible to print warning and error
 messages directly but yet be able to record them permanently by setting up
 a different log destination.

 When an abnormal situation occurs, the offending object should call the
 Log.report() method to post a report about the situation.

 The Log also has a link to a Debugger, which provides an additional layer of
 flexibility for sending debug messages to whatever repository the user
 desires.

 Log severity ranges from debug (least severe) to fatal (most severe).
 The severity of a log write sets its priority. Depending on the severity
 setting of the log itself, the log message will be written or not.

 @see Debugger
 */

public class Log
{
	/**
	 Constants for the message level.
	 These constants set the priority of the log message.
	 At present there are 6 priority levels with DEBUG being the lowest level
	 and FATAL being the highest level. A high priority message (ie. a message
	 with a high priority message level) gets priority treatment.
	 A log message survives internal filtering only if its priority message level
	 is at least the current log verbosity.
	 */

	/**
	 Severity code representing a debug report.
	 */

	public static final int DEBUG = 0;

	/**
	 * Severity code between DEBUG and INFO.
	 */
	public static final int VERBOSE = 1;

	/**
	 Severity code representing an informational report.
	 */

	public static final int INFO = 2;

	/**
	 Severity code representing a warning.
	 These errors are ignorable and not traumatic.
	 */

	public static final int WARNING = 3;

	/**
	 Severity code representing a slight error
	 */

	public static final int ERROR = 4;

	/**
	 Severity code representing a FATAL error.
	 */

	public static final int FATAL = 5;

	/**
	 Severity code representing an unknown error
	 */

	public static final int UNKNOWN = 6;

	/**
	 * Indexed by severity constant, so the order must match DEBUG through UNKNOWN. Its seven
	 * entries include 'X' for UNKNOWN.
	 */
	public static final char[] severityLabel = {'D', 'V', 'I', 'W', 'E', 'F', 'X'};

	/**
	 * Indexed by verbosity, so it has only six entries. UNKNOWN is not a valid verbosity.
	 */
	public static final String[] verbosityName = {"DEBUG", "VERBOSE", "INFO", "WARNING", "ERROR", "FATAL"};

	/**
	 * Until installLog is called, every report call is silently dropped.
	 */
	private static ErrorLog log = null;

	/**
	 * Until installDebugConsole is called, debug calls are silently dropped.
	 */
	private static Debugger debugger = null;

	/**
	 * Forwards to the installed log, which does any filtering.
	 */
	public static void report(Object source, int errNum, int severity, String message)
	{
		if (log != null)
		{
			log.report(source, errNum, severity, message);
		}
	}

	public static void report(String source, int errNum, int severity, String message)
	{
		if (log != null)
		{
			log.report(source, errNum, severity, message);
		}
	}

	public static void report(int severity, long time, String source, String message)
	{
		if (log != null)
		{
			log.report(severity, time, source, message);
		}
	}

	public static void debug(Object source, String message)
	{
		if (debugger != null)
		{
			debugger.report(source, message);
		}
	}

	public static void debug(String text)
	{
		if (debugger != null)
		{
			debugger.report(text);
		}
	}

	/**
	 * Install the passed log as "console log".
	 * 
	 * @param aLog
	 */
	public static void installLog(ErrorLog aLog)
	{
		// Replaces any previous log. Passing null turns reporting off.
		log = aLog;
	}

	/**
	Install the debug console.
	*/

	public static void installDebugConsole(Debugger aDebugger)
	{
		debugger = aDebugger;
	}
}
