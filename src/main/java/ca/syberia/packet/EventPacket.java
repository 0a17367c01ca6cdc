/*
 * Holds one event of coincident triggers and converts it to and from the big-endian layout
 * described in the class comment. The byte constructor first checks that the fixed 28-byte part
 * fits, then reads the channel count and checks that all the names fit before it allocates
 * anything. getDataLength and writeTo use the same offset constants as the reader, and the name
 * count is always taken from the array. toString formats the start time through one date formatter
 * that all instances share.
 */
package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.NmxDateFormat;

/**
 * An event made of coincident triggers, as the Datastream sends it
 * (message type 6). Big-endian:
 * <pre>
 * offset 0   int32   event type: the state of the event (0 on, 1 window closed, 2 final)
 * offset 4   int32   trigger type
 * offset 8   float64 start time (seconds since 1970)
 * offset 16  float64 duration (seconds; 0 while unknown)
 * offset 24  int32   number of channels n
 * offset 28  n names of the triggered channels, 16 bytes each, padded with zero bytes
 * </pre>
 */
public class EventPacket implements Packable
{
    public static final int MSG_TYPE = 6;
    private static final int EVENT_TYPE_OFFSET = 0;
    private static final int TRIGGER_TYPE_OFFSET = 4;
    private static final int START_OFFSET = 8;
    private static final int DURATION_OFFSET = 16;
    private static final int COUNT_OFFSET = 24;
    /**
     * The names follow the fixed fields directly, so this equals the size of the fixed part.
     */
    private static final int NAMES_OFFSET = 28;

    private static NmxDateFormat dateFormat = new NmxDateFormat();

    private int eventType;
    private int triggerType;
    private double start;
    private double duration;
    private String[] channelNames;

    public EventPacket(int eventType, int triggerType, double start, double duration, String[] channelNames)
    {
        this.eventType = eventType;
        this.triggerType = triggerType;
        this.start = start;
        this.duration = duration;
        this.channelNames = channelNames;
    }

    public EventPacket(byte[] buf, int offset, int length) throws InvalidInputException
    {
        // Both the declared length and the bytes really left in buf after offset are checked, so
        // reading the fixed fields cannot run past the array.
        if (length < NAMES_OFFSET || buf.length - offset < NAMES_OFFSET)
            throw new InvalidInputException("event of " + length + " bytes is too short");
        eventType = BigEndian.readInt(buf, offset + EVENT_TYPE_OFFSET);
        triggerType = BigEndian.readInt(buf, offset + TRIGGER_TYPE_OFFSET);
        start = BigEndian.readDouble(buf, offset + START_OFFSET);
        duration = BigEndian.readDouble(buf, offset + DURATION_OFFSET);
        int count = BigEndian.readInt(buf, offset + COUNT_OFFSET);
        // The product is computed as a long so that a huge count from the wire cannot overflow.
        // With the 16-byte names of the layout above, three channels need 28 + 48 = 76 bytes.
        long needed = NAMES_OFFSET + (long) count * TriggerPacket.NAME_LENGTH;
        // A negative count is rejected here, before it can reach the array allocation below.
        if (count < 0 || length < needed || buf.length - offset < needed)
            throw new InvalidInputException("event of " + length + " bytes, needs " + needed);
        channelNames = new String[count];
        for (int i = 0; i < count; i++)
            channelNames[i] = BigEndian.readString(buf, offset + NAMES_OFFSET + i * TriggerPacket.NAME_LENGTH,
                                                   TriggerPacket.NAME_LENGTH);
    }

    public int getDataType()
    {
        return MSG_TYPE;
    }

    public int getDataLength()
    {
        // The size depends on the number of names, so a buffer handed to writeTo needs at least
        // this many bytes after offset.
        return NAMES_OFFSET + channelNames.length * TriggerPacket.NAME_LENGTH;
    }

    public void writeTo(byte[] buf, int offset)
    {
        BigEndian.writeInt(buf, offset + EVENT_TYPE_OFFSET, eventType);
        BigEndian.writeInt(buf, offset + TRIGGER_TYPE_OFFSET, triggerType);
        BigEndian.writeDouble(buf, offset + START_OFFSET, start);
        BigEndian.writeDouble(buf, offset + DURATION_OFFSET, duration);
        // The count is written from the array length, so it always matches the number of names
        // written after it.
        BigEndian.writeInt(buf, offset + COUNT_OFFSET, channelNames.length);
        for (int i = 0; i < channelNames.length; i++)
            BigEndian.writeString(buf, offset + NAMES_OFFSET + i * TriggerPacket.NAME_LENGTH,
                                  channelNames[i], TriggerPacket.NAME_LENGTH);
    }

    /**
     * @return the state of the event: 0 on, 1 window closed, 2 final.
     */
    public int getEventType()
    {
        return eventType;
    }

    public double getStart()
    {
        return start;
    }

    public double getDuration()
    {
        return duration;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("Event ").append(eventType).append(" trigger type ")
            .append(triggerType).append(" ").append(dateFormat.format(start))
            .append(" duration ").append(duration).append(":");
        for (int i = 0; i < channelNames.length; i++)
            sb.append(" ").append(channelNames[i]);
        return sb.toString();
    }
}
