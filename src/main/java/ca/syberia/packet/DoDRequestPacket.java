package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Data on demand: asks for the packets of one channel (the key) between a
 * start and an end time, and for how long the request may be pursued.
 * After the command header:
 * <pre>
 * offset 9   int32 start time (seconds since 1970)
 * offset 13  int32 end time (seconds since 1970)
 * offset 17  int32 maximum time to pursue the request (seconds)
 * </pre>
 */
public class DoDRequestPacket extends HrdCommandPacket
{
    public static final int COMMAND_TYPE = 2;
    public static final int LENGTH = HEADER_LENGTH + 12;
    private static final int START_OFFSET = HEADER_LENGTH;
    private static final int END_OFFSET = HEADER_LENGTH + 4;
    private static final int MAX_OFFSET = HEADER_LENGTH + 8;

    private int startTime;
    private int endTime;
    private int maxTime;

    public DoDRequestPacket(int time, int key, int startTime, int endTime, int maxTime)
    {
        super(time, key, COMMAND_TYPE);
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxTime = maxTime;
    }

    public DoDRequestPacket(byte[] buf, int offset, int length) throws InvalidInputException
    {
        super(buf, offset, length, COMMAND_TYPE, LENGTH);
        startTime = LittleEndian.readInt(buf, offset + START_OFFSET);
        endTime = LittleEndian.readInt(buf, offset + END_OFFSET);
        maxTime = LittleEndian.readInt(buf, offset + MAX_OFFSET);
    }

    public int getDataLength()
    {
        return LENGTH;
    }

    public void writeTo(byte[] buf, int offset)
    {
        super.writeTo(buf, offset);
        LittleEndian.writeInt(buf, offset + START_OFFSET, startTime);
        LittleEndian.writeInt(buf, offset + END_OFFSET, endTime);
        LittleEndian.writeInt(buf, offset + MAX_OFFSET, maxTime);
    }

    public int getStartTime()
    {
        return startTime;
    }

    public int getEndTime()
    {
        return endTime;
    }

    public int getMaxTime()
    {
        return maxTime;
    }

    public String toString()
    {
        return "DoD request " + super.toString() + " for " + startTime + "-" + endTime
            + " max " + maxTime + " s";
    }
}
