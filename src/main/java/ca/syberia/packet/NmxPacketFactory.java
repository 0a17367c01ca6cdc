package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Makes the NmxPacket subclass of the packet type.
 */
public class NmxPacketFactory
{
    private NmxPacketFactory() {}

    /**
     * @param buf holds the oldest available sequence number (int32,
     *        little-endian) and then the packet, length bytes in all.
     * @return a DataPacket, SohPacket, LogPacket or plain NmxPacket by the
     *         packet type; null for a filler packet.
     */
    public static NmxPacket makePacket(byte[] buf, int offset, int length)
        throws InvalidInputException
    {
        if (length < NmxPacket.PREFIX_LENGTH || offset + length > buf.length) {
            throw new InvalidInputException("NMX packet too short: " + length + " bytes");
        }
        int oldestSequence = LittleEndian.readInt(buf, offset);
        return makePacket(buf, offset + NmxPacket.PREFIX_LENGTH,
                          length - NmxPacket.PREFIX_LENGTH, oldestSequence);
    }

    /**
     * @param stored the packet as a ring buffer stores it.
     */
    public static NmxPacket makePacket(byte[] stored)
        throws InvalidInputException
    {
        return makePacket(stored, 0, stored.length, 0);
    }

    private static NmxPacket makePacket(byte[] buf, int offset, int length, int oldestSequence)
        throws InvalidInputException
    {
        if (length < 1) {
            throw new InvalidInputException("empty NMX packet");
        }
        switch (buf[offset] & NmxPacket.TYPE_MASK) {
        case NmxPacket.DATA_TYPE:
            return new DataPacket(buf, offset, length, oldestSequence);
        case NmxPacket.SOH_TYPE:
            return new SohPacket(buf, offset, length, oldestSequence);
        case LogPacket.LOG_TYPE:
            return new LogPacket(buf, offset, length, oldestSequence);
        case NmxPacket.FILLER_TYPE:
            return null;
        default:
            return new NmxPacket(buf, offset, length, oldestSequence);
        }
    }
}
