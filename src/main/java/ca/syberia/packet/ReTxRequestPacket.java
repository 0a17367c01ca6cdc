package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Asks an instrument to send the packets of one channel again, from the
 * first to the last sequence number. After the command header (whose key
 * names the channel type and channel):
 * <pre>
 * offset 9   int32 first sequence number
 * offset 13  int32 last sequence number
 * </pre>
 */
public class ReTxRequestPacket extends HrdCommandPacket
{
    public static final int COMMAND_TYPE = 1;
    public static final int LENGTH = HEADER_LENGTH + 8;
    private static final int FIRST_OFFSET = HEADER_LENGTH;
    private static final int LAST_OFFSET = HEADER_LENGTH + 4;

    private static final int DATA_TYPE = 1;
    private static final int SOH_TYPE = 2;

    private int first;
    private int last;

    /**
     * Request for a data channel, or for the state of health stream.
     *
     * @param channel data channel number as the data packets carry it,
     * or -1 for the state of health packets.
     */
    public ReTxRequestPacket(int time, int instrumentID, int channel, int first, int last)
    {
        this(time, instrumentID, channel < 0 ? SOH_TYPE : DATA_TYPE, Math.max(channel, 0), first, last);
    }

    /**
     * Request for a channel of the given channel type (ChannelKey types).
     */
    public ReTxRequestPacket(int time, int instrumentID, int type, int channel, int first, int last)
    {
        super(time, ChannelKey.getKeyOf(type, channel, instrumentID), COMMAND_TYPE);
        this.first = first;
        this.last = last;
    }

    public ReTxRequestPacket(byte[] buf, int offset, int length) throws InvalidInputException
    {
        super(buf, offset, length, COMMAND_TYPE, LENGTH);
        first = LittleEndian.readInt(buf, offset + FIRST_OFFSET);
        last = LittleEndian.readInt(buf, offset + LAST_OFFSET);
    }

    public int getDataLength()
    {
        return LENGTH;
    }

    public void writeTo(byte[] buf, int offset)
    {
        super.writeTo(buf, offset);
        LittleEndian.writeInt(buf, offset + FIRST_OFFSET, first);
        LittleEndian.writeInt(buf, offset + LAST_OFFSET, last);
    }

    public int getFirst()
    {
        return first;
    }

    public int getLast()
    {
        return last;
    }

    public String toString()
    {
        return "ReTx request " + super.toString() + " seq " + first + "-" + last;
    }
}
