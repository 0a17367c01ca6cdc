package ca.syberia.util;

/**
 * Destination for log reports. Severity arguments use the constants in Log, and setVerbosity sets
 * the level used for filtering.
 */
public interface ErrorLog
{
    /**
    Add a report to the log
    @param source Object causing the error
    @param errNum error number for this error
    @param severity fatality sevirity of the error
    @param message explanatory message
    */
    
    public void report(Object source, int errNum, int severity, String message);
    
    /**
    Add a report to the log
    @param name the name of the object that caused the error
    @param errNum error number of the error
    @param severity fatality severity of the error
    @param message explanatory message
    */
    
    public void report(String name, int errNum, int severity, String message);
    
    /**
    Add a raw report to  the log.
    */
    
    public void report(int severity, long time, String name, String message);
    
    /**
    Set the severity level for messages.
    @param severity one of the sevirity constants in Log
    */
    
    public void setVerbosity(int severity);
}
