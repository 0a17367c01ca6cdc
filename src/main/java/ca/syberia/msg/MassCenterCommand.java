/*
 * A channel command that adds a duration after the ChannelCommand fields, as a 4-byte big-endian
 * float. writeTo and readFrom both find the float by skipping super.getDataLength() bytes.
 */
package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

public class MassCenterCommand extends ChannelCommand implements Packable {
  
  public static final int MSG_TYPE = 141;
  public static final int FLOAT_SIZE = 4;
  
  private float duration;
  
  public MassCenterCommand(int[] chnlKeys, String password, float dur) {
    super(chnlKeys, password);
    duration = dur;
  }
  
  public MassCenterCommand(byte[] buffer, int offset, int length) throws InvalidInputException {
    readFrom(buffer, offset, length);
  }
  
  public int getDataType() {
    return MSG_TYPE;
  }
  
  public int getDataLength() {
    return super.getDataLength() + FLOAT_SIZE;
  }
  
  public void writeTo(byte[] buffer, int offset) {
    super.writeTo(buffer, offset);
    offset += super.getDataLength();
    BigEndian.writeFloat(buffer, offset, duration);
  }
  
  public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
     super.readFrom(buffer, offset, length);
     offset += super.getDataLength();
     // The check is against the array's end, not the length argument. For example, with
     // buffer.length 20 and the superclass fields ending at 16, 4 bytes remain and the float is
     // read; if they end at 17, it throws.
     if ((buffer.length - offset) >= FLOAT_SIZE) {
       duration = BigEndian.readFloat(buffer, offset);
     }
     else {
       throw new InvalidInputException("readFrom: insufficient data.");
     }
  }
  
  public float getDuration() {
    return duration;
  }
}
