package ca.syberia.packet;

/**
 * Frames the content of a Packable for transport, and reads such frames.
 */
public interface PacketWrapper
{
    /**
     * @return true if the first length bytes of the buffer hold a whole
     *         frame with the right signature.
     */
    public boolean isValidPacket(byte[] buffer, int length);

    public int getDataType(byte[] buffer);

    /**
     * @return the length of the content, as the frame says.
     */
    public int getDataLength(byte[] buffer);

    /**
     * @return the offset of the content in a frame.
     */
    public int getDataOffset();

    /**
     * @return the frame holding the content of the packet.
     */
    public byte[] makeWrappedPacket(Packable packet);
}
