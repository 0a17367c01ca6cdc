package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.NmxDateFormat;

/**
 * An NMX packet: a 17-byte header, little-endian,
 * <pre>
 *   0  type in the low 4 bits; 0x10 data on demand, 0x20 retransmitted
 *   1  seconds since 1970 (4 bytes)
 *   5  sub-seconds in units of 1/10000 s (2 bytes)
 *   7  instrument id (2 bytes)
 *   9  sequence number (4 bytes)
 *  13  depends on the type (4 bytes)
 * </pre>
 * followed by 17-byte bundles. The packet itself is what a ring buffer
 * stores; as a Packable (Datastream "compressed data" message, and the
 * content of a UDP frame of type 1) it travels behind the int32 oldest
 * available sequence number, little-endian.
 */
public class NmxPacket implements Packable
{
    public static final int MSG_TYPE = 1;

    public static final int HEADER_LENGTH = 17;
    public static final int BUNDLE_LENGTH = 17;
    /** length of the oldest sequence number in front of the packet */
    public static final int PREFIX_LENGTH = 4;

    /** packet types */
    public static final int DATA_TYPE = 1;
    public static final int SOH_TYPE = 2;
    public static final int SERIAL_TYPE = 6;
    public static final int FILLER_TYPE = 9;

    public static final int TYPE_MASK = 0x0f;
    public static final int DOD_FLAG = 0x10;
    public static final int RETX_FLAG = 0x20;

    /** header byte 13, bits 0-2: channel of data packets, port of serial packets */
    protected static final int CHANNEL_OFFSET = 13;
    protected static final int CHANNEL_MASK = 0x07;

    private static final NmxDateFormat timeFormat = new NmxDateFormat();

    /** the packet, header and bundles, as stored */
    protected byte[] bytes;

    private int oldestSequence;

    /**
     * Read a packet from its stored form, which runs from offset to the end
     * of the buffer. The oldest available sequence is not stored: it is 0
     * until set.
     */
    public NmxPacket(byte[] stored, int offset)
        throws InvalidInputException
    {
        this(stored, offset, stored.length - offset, 0);
    }

    /**
     * Read a packet of length bytes at offset.
     */
    protected NmxPacket(byte[] buf, int offset, int length, int oldestSequence)
        throws InvalidInputException
    {
        if (length < HEADER_LENGTH || offset + length > buf.length) {
            throw new InvalidInputException("NMX packet too short: " + length + " bytes");
        }
        bytes = new byte[length];
        System.arraycopy(buf, offset, bytes, 0, length);
        this.oldestSequence = oldestSequence;
    }

    /**
     * @return the key of the channel of a packet of this type, channel and
     *         instrument, as ChannelKey builds it.
     */
    public static int getKeyOf(int type, int channel, int instrumentID)
    {
        return ChannelKey.getKeyOf(type, channel, instrumentID);
    }

    /**
     * @return a packet of the same type, channel, instrument and length as
     *         the one given, with time 0 and empty bundles, to hold the
     *         place of a missing packet.
     */
    public static NmxPacket makeNullPacket(NmxPacket packet)
    {
        return new NmxPacket(packet);
    }

    /**
     * Make the null packet of a packet: its type, instrument, sequence and
     * header byte 13 onwards, all else zero.
     */
    private NmxPacket(NmxPacket packet)
    {
        bytes = new byte[packet.bytes.length];
        bytes[0] = (byte)packet.getType();
        System.arraycopy(packet.bytes, 7, bytes, 7, HEADER_LENGTH - 7);
    }

    public int getType()
    {
        return bytes[0] & TYPE_MASK;
    }

    /**
     * @return the channel key: header channel for data and serial packets,
     *         channel 0 for the others.
     */
    public int getKey()
    {
        int type = getType();
        int channel = 0;
        if (type == DATA_TYPE || type == SERIAL_TYPE) {
            channel = bytes[CHANNEL_OFFSET] & CHANNEL_MASK;
        }
        return getKeyOf(type, channel, getInstrumentID());
    }

    public int getInstrumentID()
    {
        return LittleEndian.readUShort(bytes, 7);
    }

    public String getInstrumentName()
    {
        return Instrument.getNameOf(getInstrumentID());
    }

    public int getSequenceNumber()
    {
        return LittleEndian.readInt(bytes, 9);
    }

    public void setSequenceNumber(int sequence)
    {
        LittleEndian.writeInt(bytes, 9, sequence);
    }

    public int getOldestSequence()
    {
        return oldestSequence;
    }

    public void setOldestSequence(int sequence)
    {
        oldestSequence = sequence;
    }

    /**
     * @return whole seconds since 1970 of the packet time.
     */
    public long getLongSeconds()
    {
        return LittleEndian.readUInt(bytes, 1);
    }

    /**
     * @return packet time in seconds since 1970, with the sub-seconds.
     */
    public double getPacketTime()
    {
        return getLongSeconds() + LittleEndian.readUShort(bytes, 5) / 10000.0;
    }

    public boolean isReTx()
    {
        return (bytes[0] & RETX_FLAG) != 0;
    }

    public void setReTx(boolean reTx)
    {
        if (reTx) {
            bytes[0] |= RETX_FLAG;
        }
        else {
            bytes[0] &= ~RETX_FLAG;
        }
    }

    /**
     * @return true if the instrument sent this packet in answer to a data
     *         on demand request.
     */
    public boolean isDoD()
    {
        return (bytes[0] & DOD_FLAG) != 0;
    }

    /**
     * @return the packet as a ring buffer stores it, without the oldest
     *         sequence number.
     */
    public byte[] getStorableBytes()
    {
        return bytes;
    }

    public int getStorableLength()
    {
        return bytes.length;
    }

    // Packable

    public int getDataType()
    {
        return MSG_TYPE;
    }

    public int getDataLength()
    {
        return PREFIX_LENGTH + bytes.length;
    }

    public void writeTo(byte[] buffer, int offset)
    {
        LittleEndian.writeInt(buffer, offset, oldestSequence);
        System.arraycopy(bytes, 0, buffer, offset + PREFIX_LENGTH, bytes.length);
    }

    public String toString()
    {
        return ChannelKey.getKeyStringOf(getKey()) + ":" + getSequenceNumber()
            + "," + getOldestSequence() + " @ " + timeFormat.format(getPacketTime())
            + " " + bytes.length + " bytes";
    }
}
