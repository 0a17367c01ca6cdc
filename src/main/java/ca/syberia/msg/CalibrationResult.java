package ca.syberia.msg;

import ca.syberia.packet.Packable;

/** Class to hold command reply messages, which are string-based responses
to calibration commands.  Much like a SensorCommandReply, except that calibration
commands are (somewhat like) interactive, so we always respond to a
CalibrationCommand message with one of these, which could be an error.
*/
public class CalibrationResult extends StringMessage implements Packable {
  
  /**
   * The layout comes entirely from StringMessage; only this type ID separates a result from other
   * string messages.
   */
  public static final int MSG_TYPE = 191;

  /** Construct a CalibrationResult with the specified message body.
  @param message Message body.
  */
  public CalibrationResult(String message)
  {
    super(message);
  }

  /** Construct a CalibrationResult from a byte array.
  @param buffer The byte array (packet buffer).
  @param offset The starting offset within the array.
  @param length The number of bytes in the byte array.
  */
  public CalibrationResult(byte[] buffer, int offset, int length)
  {
    // StringMessage parses the buffer, and this constructor adds no fields or length check of its
    // own.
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
