package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * A state of health packet: the header, then 17-byte bundles, each starting
 * with its bundle type.
 */
public class SohPacket extends NmxPacket
{
    protected SohPacket(byte[] buf, int offset, int length, int oldestSequence)
        throws InvalidInputException
    {
        super(buf, offset, length, oldestSequence);
        if (length % BUNDLE_LENGTH != 0) {
            throw new InvalidInputException("SOH packet length " + length + " is not a number of bundles");
        }
    }

    /**
     * @return the number of bundles after the header.
     */
    public int getNumBundles()
    {
        return bytes.length / BUNDLE_LENGTH - 1;
    }

    /**
     * @param index 0 to getNumBundles() - 1.
     * @return the 17 bytes of the bundle.
     */
    public byte[] getBundle(int index)
    {
        byte[] bundle = new byte[BUNDLE_LENGTH];
        System.arraycopy(bytes, (index + 1) * BUNDLE_LENGTH, bundle, 0, BUNDLE_LENGTH);
        return bundle;
    }
}
