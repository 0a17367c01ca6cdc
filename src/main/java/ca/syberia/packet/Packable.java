package ca.syberia.packet;

/**
 * Something that can be written into a byte buffer and sent as the content
 * of a wrapped packet: NMX packets, HRD commands and Datastream messages.
 */
public interface Packable
{
    /**
     * @return the type number that the wrapper carries for this content.
     */
    public int getDataType();

    /**
     * @return the number of bytes that writeTo() writes.
     */
    public int getDataLength();

    /**
     * Write the content into the buffer, starting at offset.
     */
    public void writeTo(byte[] buffer, int offset);
}
