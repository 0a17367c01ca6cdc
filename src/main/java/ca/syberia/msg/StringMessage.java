package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;

/** Base class of the text replies: the content is the bytes of the text.
*/
public abstract class StringMessage implements Packable {

  /** The message body. */
  private String message;

  /** Construct a StringMessage with the specified message body.
  @param message Message body.
  */
  public StringMessage(String message)
  {
    this.message = message;
  }

  /** Construct a StringMessage from a byte array.
  @param buffer The byte array (packet buffer).
  @param offset The starting offset within the array.
  @param length The number of bytes of the text.
  */
  public StringMessage(byte[] buffer, int offset, int length)
  {
    message = BigEndian.readString(buffer, offset, length);
  }

  public int getDataLength()
  {
    return message.getBytes().length;
  }

  public void writeTo(byte[] buffer, int offset)
  {
    BigEndian.writeString(buffer, offset, message, getDataLength());
  }

  /** Get the message body.
  @return The message body.
  */
  public String getMessage()
  {
    return message;
  }

  public String toString()
  {
    return message;
  }
}
