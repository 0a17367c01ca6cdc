package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.NmxDateFormat;

/**
 * A trigger on one channel, as the Datastream sends it (message type 5).
 * Big-endian, as every Datastream message:
 * <pre>
 * offset 0   int32   trigger id (detector type)
 * offset 4   16 bytes station and channel name, padded with zero bytes
 * offset 20  float64 start time (seconds since 1970)
 * offset 28  float32 duration (seconds)
 * </pre>
 * Subclasses append their own fields.
 */
public class TriggerPacket implements Packable
{
    public static final int MSG_TYPE = 5;
    public static final int NAME_LENGTH = 16;
    public static final int LENGTH = 32;
    private static final int TRIGGER_ID_OFFSET = 0;
    private static final int NAME_OFFSET = 4;
    private static final int START_OFFSET = 20;
    private static final int DURATION_OFFSET = 28;

    private static NmxDateFormat dateFormat = new NmxDateFormat();

    private String stnID;
    private int triggerID;
    private double startTime;
    private float duration;

    protected TriggerPacket(String stnID, int triggerID, double startTime, float duration)
    {
        this.stnID = stnID;
        this.triggerID = triggerID;
        this.startTime = startTime;
        this.duration = duration;
    }

    public TriggerPacket(byte[] buf, int offset, int length) throws InvalidInputException
    {
        if (length < LENGTH || buf.length - offset < LENGTH)
            throw new InvalidInputException("trigger of " + length + " bytes, needs " + LENGTH);
        triggerID = BigEndian.readInt(buf, offset + TRIGGER_ID_OFFSET);
        stnID = BigEndian.readString(buf, offset + NAME_OFFSET, NAME_LENGTH);
        startTime = BigEndian.readDouble(buf, offset + START_OFFSET);
        duration = BigEndian.readFloat(buf, offset + DURATION_OFFSET);
    }

    public int getDataType()
    {
        return MSG_TYPE;
    }

    public int getDataLength()
    {
        return LENGTH;
    }

    public void writeTo(byte[] buf, int offset)
    {
        BigEndian.writeInt(buf, offset + TRIGGER_ID_OFFSET, triggerID);
        BigEndian.writeString(buf, offset + NAME_OFFSET, stnID, NAME_LENGTH);
        BigEndian.writeDouble(buf, offset + START_OFFSET, startTime);
        BigEndian.writeFloat(buf, offset + DURATION_OFFSET, duration);
    }

    /**
     * @return the station and channel name of the triggered channel.
     */
    public String getStnID()
    {
        return stnID;
    }

    public int getTriggerID()
    {
        return triggerID;
    }

    public double getStartTime()
    {
        return startTime;
    }

    public float getDuration()
    {
        return duration;
    }

    public String toString()
    {
        return "Trigger " + stnID + "-" + triggerID + " " + dateFormat.format(startTime)
            + " duration " + duration;
    }
}
