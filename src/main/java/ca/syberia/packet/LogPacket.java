package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.Log;
import ca.syberia.util.LittleEndian;

/**
 * An instrument log message. Header byte 13 holds the severity, as the
 * numbers of Log (0 debug to 5 fatal); the text follows the header, ASCII,
 * padded with zero bytes to a whole number of 17-byte bundles.
 */
public class LogPacket extends NmxPacket
{
    public static final int LOG_TYPE = 5;

    public static final int SEVERITY_OFFSET = 13;

    protected LogPacket(byte[] buf, int offset, int length, int oldestSequence)
        throws InvalidInputException
    {
        super(buf, offset, length, oldestSequence);
    }

    public int getSeverity()
    {
        return bytes[SEVERITY_OFFSET];
    }

    /**
     * @return the letter of the severity (Log.severityLabel), 'X' if the
     *         number is none of Log's.
     */
    public char getSeverityChar()
    {
        int severity = getSeverity();
        if (severity < 0 || severity >= Log.severityLabel.length) {
            severity = Log.UNKNOWN;
        }
        return Log.severityLabel[severity];
    }

    public String getMessage()
    {
        return LittleEndian.readString(bytes, HEADER_LENGTH, bytes.length - HEADER_LENGTH);
    }

    public String toString()
    {
        return super.toString() + " " + getSeverityChar() + " " + getMessage();
    }
}
