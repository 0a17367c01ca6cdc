package ca.syberia.packet;

import ca.syberia.util.BigEndian;

/**
 * The frame used on the UDP port and on Datastream connections: a 12-byte
 * header of signature, type and content length (int32 each, big-endian),
 * then the content.
 */
public class InternetPacketWrapper implements PacketWrapper
{
    public static final int SIGNATURE = 0x7ABCDE0F;
    public static final int HEADER_LENGTH = 12;

    public boolean isValidPacket(byte[] buffer, int length)
    {
        if (length < HEADER_LENGTH || BigEndian.readInt(buffer, 0) != SIGNATURE) {
            return false;
        }
        int dataLength = getDataLength(buffer);
        return dataLength >= 0 && dataLength <= length - HEADER_LENGTH;
    }

    public int getDataType(byte[] buffer)
    {
        return BigEndian.readInt(buffer, 4);
    }

    public int getDataLength(byte[] buffer)
    {
        return BigEndian.readInt(buffer, 8);
    }

    public int getDataOffset()
    {
        return HEADER_LENGTH;
    }

    public byte[] makeWrappedPacket(Packable packet)
    {
        int dataLength = packet.getDataLength();
        byte[] frame = new byte[HEADER_LENGTH + dataLength];
        BigEndian.writeInt(frame, 0, SIGNATURE);
        BigEndian.writeInt(frame, 4, packet.getDataType());
        BigEndian.writeInt(frame, 8, dataLength);
        packet.writeTo(frame, HEADER_LENGTH);
        return frame;
    }
}
