/*
 * Carries a calibration command for a set of channels: the channel keys and encoded password
 * handled by ChannelCommand, followed by frequency, amplitude and duration as three 4-byte
 * big-endian floats. writeTo and readFrom both let the superclass handle its part first, then move
 * the offset past it by super.getDataLength() before touching the floats. Both sides must
 * therefore lay out the inherited part the same way.
 */
package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

public class CalibrationCommand extends ChannelCommand implements Packable {
  
  public static final int MSG_TYPE = 140;
  public static final int FLOAT_SIZE = 4;
  
  private float frequency;
  private float amplitude;
  private float duration;
  
  /**
   * The double arguments are narrowed to float here, so precision beyond float is lost before
   * serialization.
   */
  public CalibrationCommand(int[] chnlKeys, String password, double freq, double ampl, double dur) {
    super(chnlKeys, password);
    frequency = (float) freq;
    amplitude = (float) ampl;
    duration = (float) dur;
  }
  
  /**
   * The implicit no-argument ChannelCommand constructor runs first, and readFrom then fills every
   * field, inherited ones included.
   */
  public CalibrationCommand(byte[] buffer, int offset, int length) throws InvalidInputException {
    readFrom(buffer, offset, length);
  }
  
  public int getDataType() {
    return MSG_TYPE;
  }
  
  /**
   * Adds 12 bytes for the three floats. For example, an inherited part of N bytes gives N + 12.
   */
  public int getDataLength() {
    return super.getDataLength() + FLOAT_SIZE + FLOAT_SIZE + FLOAT_SIZE;
  }
  
  public void writeTo(byte[] buffer, int offset) {
    super.writeTo(buffer, offset);
    // The superclass length is read after super.writeTo, so it reflects the channels actually
    // written.
    offset += super.getDataLength();
    BigEndian.writeFloat(buffer, offset, frequency); offset += FLOAT_SIZE; 
    BigEndian.writeFloat(buffer, offset, amplitude); offset += FLOAT_SIZE; 
    BigEndian.writeFloat(buffer, offset, duration);
  }
  
  public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
     super.readFrom(buffer, offset, length);
     offset += super.getDataLength();
     // The room is measured to the end of the array rather than against the length argument. Fewer
     // than 12 bytes there throws before any float changes.
     if ((buffer.length - offset) >= 12) {
       frequency = BigEndian.readFloat(buffer, offset); offset += FLOAT_SIZE; 
       amplitude = BigEndian.readFloat(buffer, offset); offset += FLOAT_SIZE; 
       duration = BigEndian.readFloat(buffer, offset);
     }
     else {
       throw new InvalidInputException("readFrom: insufficient data.");
     }
  }
  
  public float getFrequency() {
    return frequency;
  }
  
  public float getAmplitude() {
    return amplitude;
  }
  
  public float getDuration() {
    return duration;
  }
}
