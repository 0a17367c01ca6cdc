/*
 * A sensor command request sent with type 143 to cancel a command. All serialization is passed
 * unchanged to SensorCommandRequest, so its wire layout matches the parent's except for the type
 * ID. Its equals also requires the other object to be a CancelCommandRequest.
 */
package ca.syberia.msg;

import ca.syberia.util.InvalidInputException;

public class CancelCommandRequest extends SensorCommandRequest {

  public static final int MSG_TYPE = 143;
  public static final int LONG_SIZE = 8;
  public static final int INT_SIZE = 4;
  public static final int BYTE_SIZE = 1;
  public static final int CHAN_SIZE = 3;


  public CancelCommandRequest(String _identifier,
                                String _username,
                                String _instrument,
                                String[] _channels,
                                byte[] _commandPacket) 
  {
    super(_identifier, _username, _instrument, _channels, _commandPacket);
  }

  public CancelCommandRequest(byte[] buffer, int offset, int length) throws InvalidInputException
  {
    super(buffer, offset, length);
  }

  public int getDataLength()
  {
    // No extra fields are added, so the length is the parent's length.
    return super.getDataLength();
  }
  
  public int getDataType()
  {
    return MSG_TYPE;
  }

  public void writeTo(byte[] buffer, int offset) 
  {
    super.writeTo( buffer, offset);
  }

  public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException
  {
    super.readFrom( buffer, offset, length );
  }

  public String toString() {
    return "CancelCommandRequest: " + " for instrument: " +
                       getInstrument() +
                       "by user: " +
                       getUsername();
  }
  
  public boolean equals(Object obj) {
    // A plain SensorCommandRequest with the same fields is never equal to this object, because the
    // type check comes before the parent comparison.
    if (obj instanceof CancelCommandRequest) {
      return super.equals(obj);
    }
    return false;
  }
  
}
