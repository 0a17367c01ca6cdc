package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.NmxDateFormat;

/**
 * A command that the server sends to an instrument, the content of a
 * wrapped packet of type 2. Every command starts with the same header,
 * little-endian as the instrument's own packets:
 * <pre>
 * offset 0  int32  time the command was made (seconds since 1970)
 * offset 4  uint16 instrument id
 * offset 6  byte   command type (one COMMAND_TYPE of each subclass)
 * offset 7  byte   channel type of the key (ChannelKey types; 0 = whole instrument)
 * offset 8  byte   channel number of the key
 * </pre>
 * followed by the fields of the command. Each subclass writes and reads
 * its own fields after the header.
 */
public abstract class HrdCommandPacket implements Packable
{
    public static final int MSG_TYPE = 2;

    public static final int HEADER_LENGTH = 9;
    public static final int COMMAND_TYPE_OFFSET = 6;
    private static final int TIME_OFFSET = 0;
    private static final int ID_OFFSET = 4;
    private static final int CHANNEL_TYPE_OFFSET = 7;
    private static final int CHANNEL_OFFSET = 8;

    /** channel type of the key of a command for the whole instrument */
    protected static final int WHOLE_INSTRUMENT = 0;

    private static NmxDateFormat dateFormat = new NmxDateFormat();

    private int time;
    private int key;
    private int commandType;

    protected HrdCommandPacket(int time, int key, int commandType)
    {
        this.time = time;
        this.key = key;
        this.commandType = commandType;
    }

    /**
     * Read the header of a command of the given type and length.
     *
     * @throws InvalidInputException if the bytes are shorter than dataLength
     * or hold another command type.
     */
    protected HrdCommandPacket(byte[] buf, int offset, int length, int commandType, int dataLength)
        throws InvalidInputException
    {
        if (length < dataLength || buf.length - offset < dataLength)
            throw new InvalidInputException("command type " + commandType + ": " + length
                + " bytes, needs " + dataLength);
        if (buf[offset + COMMAND_TYPE_OFFSET] != commandType)
            throw new InvalidInputException("command type " + buf[offset + COMMAND_TYPE_OFFSET]
                + " is not " + commandType);
        this.commandType = commandType;
        time = LittleEndian.readInt(buf, offset + TIME_OFFSET);
        key = ChannelKey.getKeyOf(buf[offset + CHANNEL_TYPE_OFFSET] & 0xff,
                                  buf[offset + CHANNEL_OFFSET] & 0xff,
                                  LittleEndian.readUShort(buf, offset + ID_OFFSET));
    }

    public int getDataType()
    {
        return MSG_TYPE;
    }

    /**
     * Write the header; subclasses write their fields after it.
     */
    public void writeTo(byte[] buf, int offset)
    {
        LittleEndian.writeInt(buf, offset + TIME_OFFSET, time);
        LittleEndian.writeShort(buf, offset + ID_OFFSET, (short)getInstrumentID());
        buf[offset + COMMAND_TYPE_OFFSET] = (byte)commandType;
        buf[offset + CHANNEL_TYPE_OFFSET] = (byte)ChannelKey.getTypeOf(key);
        buf[offset + CHANNEL_OFFSET] = (byte)ChannelKey.getChannelOf(key);
    }

    /**
     * @return the command as the bytes that travel in a type 2 frame, and
     * in the Datastream requests that carry a command packet.
     */
    public byte[] toBytes()
    {
        byte[] bytes = new byte[getDataLength()];
        writeTo(bytes, 0);
        return bytes;
    }

    public int getTime()
    {
        return time;
    }

    public int getKey()
    {
        return key;
    }

    public int getInstrumentID()
    {
        return ChannelKey.getIDOf(key);
    }

    public String toString()
    {
        return ChannelKey.getKeyStringOf(key) + " at " + dateFormat.format((long)time);
    }
}
