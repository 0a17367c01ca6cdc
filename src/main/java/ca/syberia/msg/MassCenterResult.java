package ca.syberia.msg;

import ca.syberia.packet.Packable;

/** Class to hold the string-based reply to a MassCenterCommand, which
could be an error.
*/
public class MassCenterResult extends StringMessage implements Packable {
  
  public static final int MSG_TYPE = 192;

  /** Construct a MassCenterResult with the specified message body.
  @param message Message body.
  */
  public MassCenterResult(String message)
  {
    super(message);
  }

  /** Construct a MassCenterResult from a byte array.
  @param buffer The byte array (packet buffer).
  @param offset The starting offset within the array.
  @param length The number of bytes in the byte array.
  */
  public MassCenterResult(byte[] buffer, int offset, int length)
  {
    super(buffer, offset, length);
  }

  /** Get the packable type ID.
  @return The packable type ID.
  */
  public int getDataType()
  {
    return MSG_TYPE;
  }
}
