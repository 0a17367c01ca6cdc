package ca.syberia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * PrintLog that also appends each written line to a file. Standard output still gets every line
 * through super.report.
 */
public class FileLog extends PrintLog
{
    private PrintWriter log;
    
    private String logPath = null;
    
    private String logFile = null;
    
    protected FileLog()
    {
        log = null;
    }
    
    /**
    Opens a file log.
    */
    
    public FileLog(String pathname, String filename)
        throws java.io.IOException
    {
        this();
        init(pathname, filename);
    }
    
    /**
    Opens a file log in the current path.
    */
    
    public FileLog(String filename)
        throws java.io.IOException
    {
        this();
        init(".", filename);
    }
    
    protected void init(String pathname, String filename)
        throws java.io.IOException
    {
        // Any previously open writer is closed before the fields are replaced.
        close();
        logPath = pathname;
        logFile = filename;
        log = open(logPath, logFile);
    }
    
    /**
    Closes the file log.
    */
    
    public void close()
    {
        if (log != null)
        {
            log.close();
        }
        
        log = null;
    }
    
    public void finalize()
    {
        close();
    }
    
    private PrintWriter open(String pathname, String filename)
        throws java.io.IOException
    {
        //ensure that log path exists
        
        File path = new File(pathname);
        // The result of mkdirs is ignored. If the directory cannot be created, the FileWriter
        // below throws IOException.
        path.mkdirs();
        
        //open log file
        
        File file = new File(pathname, filename);
        // The file is opened in append mode, so reopening an existing log keeps its earlier
        // content.
        PrintWriter writer = new PrintWriter(
            new FileWriter(file.getPath(), true));
        
        return writer;
    }
    
    /**
    Change the log file.
    This method will open the file filename.
    If this succeeds, filename becomes the new log file.
    @param pathname Directory of the log file.
    @param filename File name of the log.
    @param isTest Controls whether the file really gets opened.
        If true, a test open is tried and the file is closed immediately.
    @throws java.io.IOException Exception if the file cannot be opened.
    */
    
    public synchronized void reopen(String pathname, String filename, boolean isTest)
        throws java.io.IOException
    {
        // The new file is opened before the current one is closed. A failure therefore throws with
        // the existing log still in place.
        PrintWriter writer = open(pathname, filename);

        if (isTest)
        {
            writer.close();
        }
        else
        {
            close();
            logPath = pathname;
            logFile = filename;
            log = writer;
        }
    }
    
    /**
    Move the log file to the next available extension.
    */
    
    public synchronized void move()
        throws java.io.IOException
    {
        // The writer is closed first, so the file is not held open while it is renamed.
        close();
        
        File file = new File(logPath, logFile);
        Format fmt = new Format("_%03d");
        int maxExtension = 1000;
        int extension = maxExtension;
        
        // Tries suffixes _001 through _999. On the first successful rename the bound drops to that
        // extension, so the loop ends. If every attempt fails, extension stays at 1000.
        for (int ext = 1; ext < extension; ext += 1)
        {
            File dest = new File(logPath, logFile + fmt.form(ext));
            
            if (!dest.exists() && file.renameTo(dest))
            {
                extension = ext;
            }
        }
        
        // A fresh file under the original name is opened whether or not the rename worked.
        log = open(logPath, logFile);
        
        if (extension < maxExtension)
        {
            report(this, 0, Log.INFO, "Moved log to " + logFile + fmt.form(extension));
        }
        else
        {
            report(this, 0, Log.WARNING, "Could not move log");
        }
    }
    
    /**
     * Synchronized so lines from concurrent threads are not interleaved in the file. The flush
     * after each line keeps the file current.
     */
    protected synchronized void report(String formattedMessage)
    {
        super.report(formattedMessage);
        
        if (log != null)
        {
            log.println(formattedMessage);
            log.flush();
        }
    }
}
