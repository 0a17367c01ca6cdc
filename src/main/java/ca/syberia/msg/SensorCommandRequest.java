/*
 * Both writeTo and readFrom find the packet field by skipping super.getDataLength() bytes after
 * the CommandRequest fields. So that length must match exactly what the superclass wrote or read.
 * The array given to the first constructor is kept as is and returned by getCommandPacketBytes.
 */
package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * A command for the sensors of one instrument: the CommandRequest fields
 * (identifier, user, instrument, channel names), then the int32 length
 * and the bytes of the HRD command packet to send to the instrument.
 */
public class SensorCommandRequest extends CommandRequest implements Packable
{
    public static final int MSG_TYPE = 142;

    private byte[] commandPacket;

    public SensorCommandRequest(String _identifier,
                                String _username,
                                String _instrument,
                                String[] _channels,
                                byte[] _commandPacket)
    {
        super(_identifier, _username, _instrument, _channels);
        commandPacket = _commandPacket;
    }

    public SensorCommandRequest(byte[] buffer, int offset, int length) throws InvalidInputException
    {
        super(buffer, offset, length);
    }

    public int getDataType()
    {
        return MSG_TYPE;
    }

    public int getDataLength()
    {
        // For example, 40 bytes of superclass fields plus a 10-byte packet give 40 + 4 + 10 = 54.
        // commandPacket must be non-null before this or writeTo is called.
        return super.getDataLength() + INT_SIZE + commandPacket.length;
    }

    public void writeTo(byte[] buffer, int offset)
    {
        super.writeTo(buffer, offset);
        offset += super.getDataLength();
        BigEndian.writeInt(buffer, offset, commandPacket.length);
        System.arraycopy(commandPacket, 0, buffer, offset + INT_SIZE, commandPacket.length);
    }

    public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException
    {
        super.readFrom(buffer, offset, length);
        offset += super.getDataLength();
        // All space checks here are against the array's end, not the length argument.
        if(buffer.length - offset < INT_SIZE)
            throw new InvalidInputException("readFrom: insufficient data.");
        int packetLength = BigEndian.readInt(buffer, offset);
        offset += INT_SIZE;
        // This rejects a negative length from a corrupt word and a length that runs past the
        // array, so arraycopy gets valid bounds. For example, with buffer.length 60 and offset 50,
        // 10 is accepted and 11 is rejected.
        if(packetLength < 0 || buffer.length - offset < packetLength)
            throw new InvalidInputException("readFrom: insufficient data.");
        // A new array keeps the packet apart from the message buffer that it was read from.
        commandPacket = new byte[packetLength];
        System.arraycopy(buffer, offset, commandPacket, 0, packetLength);
    }

    public byte[] getCommandPacketBytes()
    {
        return commandPacket;
    }
}
