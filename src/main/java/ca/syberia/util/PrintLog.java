/*
 * Formats each report as one line (a severity letter, a GMT timestamp, the source and the message)
 * and prints it to standard output; subclasses override report(String) to send it elsewhere. The
 * Object overload reduces the object to its simple class name. The String overload pads the name,
 * adds the error number and passes the result to the timed overload with localSource. Each stage
 * drops messages below the verbosity.
 */
package ca.syberia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PrintLog implements ErrorLog
{
    static final String PAD_STRING = "................";
    
    static final int PAD_LENGTH = PAD_STRING.length();
    
    private int verbosity = Log.INFO;
    
    private String localSource = "";
    
    private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public PrintLog()
    {
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    /**
    The report method that actually formats the output.
    */
    
    protected void report(String formattedMessage)
    {
        System.out.println(formattedMessage);
    }
    
    private String getPaddedName(String name)
    {
        StringBuffer buff = new StringBuffer();
        
        buff.append(name);
        buff.append(PAD_STRING);
        // Truncates the name plus dots to 16 characters. For example, "Foo" becomes
        // "Foo............." and longer names are cut to 16 characters.
        buff.setLength(PAD_LENGTH);
        
        return buff.toString();
    }
    
    private String getClassName(Object obj)
    {
        String className = obj.getClass().getName();
        
        // For a class with no package, lastIndexOf returns -1, so the +1 keeps the whole name;
        // "a.b.Cls" gives "Cls".
        return className.substring(
            className.lastIndexOf('.')+1, className.length());
    }
    
    public void report(Object obj, int errNum, int severity, String message)
    {
        if (severity < Log.DEBUG || severity > Log.FATAL)
        {
            throw new IndexOutOfBoundsException("illegal log severity: " + severity);
        }
        
        if (severity >= verbosity)
        {
            report(getClassName(obj), errNum, severity, message);
        }
    }
    
    public void report(String name, int errNum, int severity, String message)
    {
        if (severity < Log.DEBUG || severity > Log.FATAL)
        {
            throw new IndexOutOfBoundsException("illegal log severity: " + severity);
        }
        
        if (severity >= verbosity)
        {
            report(severity, System.currentTimeMillis(), localSource, getPaddedName(name) + "(" + errNum + ") " + message);
        }
    }
    
    public synchronized void report(int severity, long time, String source, String message)
    {
        if (severity < Log.DEBUG || severity > Log.FATAL)
        {
            // Unlike the other overloads, an out-of-range severity is kept rather than rejected.
            // UNKNOWN exceeds every allowed verbosity, so such reports always print with the label
            // 'X'.
            severity = Log.UNKNOWN;
        }
        
        if (severity >= verbosity)
        {
            report(Log.severityLabel[severity] + " " +
                dateFormatter.format(new Date(time)) + " " + source + " " + message);
        }
    }
    
    /**
    Sets the local source for reporting simple single source messages.
    */
    
    public void setSource(String source)
    {
        this.localSource = source;   
    }
    
    /**
    Sets the level of severity for the log.
    @exception IndexOutOfBoundsException
        Generated if the new setting is invalid.
    */
    
    public void setVerbosity(int severity)
    {
        if (severity < Log.DEBUG || severity > Log.FATAL)
        {
            throw new IndexOutOfBoundsException("Invalid log verbosity setting");
        }
        
        if (verbosity != severity)
        {
            verbosity = severity;
            // Reports through the global Log rather than this instance. The notice appears only if
            // a log is installed there and that log's verbosity admits INFO.
            Log.report(this, 1, Log.INFO, "Log verbosity set to " + Log.verbosityName[verbosity]);
        }
    }
    
    /**
    Returns the current log verbosity.
    */
    
    public int getVerbosity()
    {
        return verbosity;
    }
}
