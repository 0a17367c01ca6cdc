package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.InvalidInputException;

/**
 * Turns the content of a wrapped packet back into its message.
 */
public interface MessageDecoder
{
    /**
     * @param type the type number the wrapper carries.
     * @param length the number of content bytes.
     * @param bytes the content (may be null when length is 0).
     * @exception InvalidInputException for an unknown type or a
     * content too short for its type.
     */
    public Packable decodeMessage(int type, int length, byte[] bytes)
	throws InvalidInputException;
}
