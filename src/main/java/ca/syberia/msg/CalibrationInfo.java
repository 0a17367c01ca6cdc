package ca.syberia.msg;

import ca.syberia.packet.ChannelKey;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/** Packable class to describe the calibration settings for a channel.
*/
public class CalibrationInfo {
  
  /** Number of bytes for an integer field (4). */
  private static final int INT_SIZE = 4;
  /** Number of bytes for a float field (4). */
  private static final int FLOAT_SIZE = 4;
  /** Number of bytes for a byte field (1). */
  private static final int BYTE_SIZE = 1;
  /** Number of bytes for the sensor name string (16). */
  private static final int TYPE_LENGTH = 16;
  /** Number of bytes for the channel name string (12). */
  private static final int NAME_LENGTH = 12;
  
  /** Calibration source - HRD. */
  public static final int HRD_SOURCE = 0;
  /** Calibration source - Trident /RTSQ. */
  public static final int TRIDENT_SOURCE = 1;
  
  /** Current calibration. */
  public static final int CURRENT_CAL = 0;
  /** Voltage calibration. */
  public static final int VOLTAGE_CAL = 1;
  
  /** channel key */
  private int key;

  /** Channel name */
  private String channelName;

  /** Mass center enable flag (0=disabled, 1=enabled). */
  private int mcEnable;

  /** Mass center duration (hours). */
  private double mcDuration = 1.0;

  /** Calibration enable flag (0=disabled, 1=enabled). */
  private int calEnable;

  /** Calibration input relay (low three bits), 0x08 = shared coil */
  private int calRelay;

  /** Calibration units (0=Amps, 1=Volts) */
  private int calUnits;

  /** Coil resistance Ohms */
  private double coilResistance;

  /** Coil constant (gain) (A/s) */
  private double coilConstant;

  /** Sensor model name */
  private String sensorName;

  /** Calibration control (Trident /  HRD system) 0 = HRD system, 1=RT System */
  private int calSource;

  public CalibrationInfo(int theKey,
                         String theName,
                         int theMcEnable,
                         double theMcDuration,
                         int theCalEnable,
                         int theCalRelay,
                         String theCalUnits,
                         double theCoilResistance,
                         double theCoilConstant,
                         String theSensorName,
                         int theCalSource)
  {
    key = theKey;
    channelName = theName;
    mcEnable = theMcEnable;
    mcDuration = theMcDuration;
    calEnable = theCalEnable;
    calRelay = theCalRelay;
    // Any units string other than "Volts", in any case, becomes CURRENT_CAL, including unknown
    // words. A null string throws NullPointerException.
    calUnits = (theCalUnits.equalsIgnoreCase("Volts")?
                VOLTAGE_CAL : CURRENT_CAL);
    coilResistance = theCoilResistance;
    coilConstant = theCoilConstant;
    sensorName = theSensorName;
    calSource = theCalSource;
  }

  public CalibrationInfo(byte[] buffer, int offset, int length)
    throws InvalidInputException
  {
    readFrom(buffer, offset, length);
  }

  /**
   * Fixed 52-byte layout: the key, a 12-byte name and four single-byte flags come first. Coil
   * resistance and constant follow as floats, then a 16-byte sensor name, the mass center duration
   * as a float, and the source as an int. The doubles go out at float precision.
   */
  public void writeTo(byte[] buffer, int offset)
  {
    BigEndian.writeInt(buffer, offset, key);
    offset += INT_SIZE;
    // The name field is fixed-width, and the offset always advances by the full 12 bytes whatever
    // the name's length.
    BigEndian.writeString(buffer, offset, channelName, NAME_LENGTH);
    offset += NAME_LENGTH;
    // Only the low 8 bits of each flag are sent.
    buffer[offset] = (byte) mcEnable;
    offset += BYTE_SIZE;
    buffer[offset] = (byte) calEnable;
    offset += BYTE_SIZE;
    buffer[offset] = (byte) calRelay;
    offset += BYTE_SIZE;
    buffer[offset] = (byte) calUnits;
    offset += BYTE_SIZE;
    BigEndian.writeFloat(buffer, offset, (float) coilResistance);
    offset += FLOAT_SIZE;
    BigEndian.writeFloat(buffer, offset, (float) coilConstant);
    offset += FLOAT_SIZE;
    BigEndian.writeString(buffer, offset, sensorName, TYPE_LENGTH);
    offset += TYPE_LENGTH;
    BigEndian.writeFloat(buffer, offset, (float) mcDuration);
    offset += FLOAT_SIZE;
    BigEndian.writeInt(buffer, offset, calSource);
  }

  public void readFrom(byte[] buffer, int offset, int length)
    throws InvalidInputException
  {
    // Both the array bounds and the caller's length must cover all 52 bytes before any field is
    // read, so a short buffer leaves the object unchanged.
    if (((offset + getDataLength()) <= buffer.length)
        && (getDataLength() <= length)) {
      key = BigEndian.readInt(buffer, offset);
      offset += INT_SIZE;
      channelName = BigEndian.readString(buffer, offset, NAME_LENGTH);
      offset += NAME_LENGTH;
      // Java bytes are signed, so a stored value above 127 reads back negative. getCalRelay masks
      // the relay back to its low three bits.
      mcEnable = buffer[offset];
      offset += BYTE_SIZE;
      calEnable = buffer[offset];
      offset += BYTE_SIZE;
      calRelay = buffer[offset];
      offset += BYTE_SIZE;
      calUnits = buffer[offset];
      offset += BYTE_SIZE;
      coilResistance = BigEndian.readFloat(buffer, offset);
      offset += FLOAT_SIZE;
      coilConstant = BigEndian.readFloat(buffer, offset);
      offset += FLOAT_SIZE;
      sensorName = BigEndian.readString(buffer, offset, TYPE_LENGTH);
      offset += TYPE_LENGTH;
      mcDuration = BigEndian.readFloat(buffer, offset);
      offset += FLOAT_SIZE;
      calSource = BigEndian.readInt(buffer, offset);
    }
    else {
      throw new InvalidInputException("insufficient data in CalibrationInfo.readFrom()");
    }
  }

  /** Get the number of bytes for this packable in its serialized form.
  @return The number of bytes.
  */
  public int getDataLength()
  {
    // 4 + 12 + 4 + 12 + 16 + 4 = 52 bytes, fixed whatever the field contents.
    return (INT_SIZE + NAME_LENGTH + BYTE_SIZE * 4 + FLOAT_SIZE * 3
            + TYPE_LENGTH + INT_SIZE);
  }

  /** Get the key of the channel.
  @return The key.
  */
  public int getKey()
  {
    return key;
  }

  /** Get the channel name.
  @return The channel name.
  */
  public String getChannelName()
  {
    return channelName;
  }

  /** Get the masscenter calibration flag.
  @return The masscenter calibration flag (0=disabled, 1=enabled).
  */
  public int getMassCenterEnable()
  {
    return mcEnable;
  }

  /** Get the masscenter calibration duration.
  @return The masscenter calibration duration in hours.
  */
  public double getMassCenterDuration()
  {
    return mcDuration;
  }

  /** Get the calibration enabled state.
  @return The boolean flag (0=disabled, 1=enabled).
  */
  public int getCalEnable()
  {
    return calEnable;
  }

  /** Get the calibration relay setting.
  @return The calibration relay (low three bits of the relay field).
  */
  public int getCalRelay()
  {
    // Masking leaves 0 to 7, apart from the shared coil bit 0x08 that isSharedCoil reads.
    return (calRelay & 0x07);
  }

  /** Get the state of the shared coil relay.
  @return true if the shared coil bit is set.
  */
  public boolean isSharedCoil() 
  {
    return (((calRelay & 0x08) != 0)? true : false);
  }

  /** Get the calibration cal units flag.
  @return The calibration units flag (0=amps, 1=volts).
  */
  public int getCalUnits()
  {
    return calUnits;
  }

  /** Get the coil resistance.
  @return The coil resistance (ohms).
  */
  public double getCoilResistance()
  {
    return coilResistance;
  }

  /** Get the pond coil constant.
  @return The pond coil constant (calibration unit/velocity in m/s).
  */
  public double getCoilConstant()
  {
    return coilConstant;
  }

  /** Get the sensor name.
  @return The sensor name.
  */
  public String getSensorName()
  {
    return sensorName;
  }

  /** Get the calibration source.
  @return The calibration source (0=HRD system, 1=Trident/RT system).
  */
  public int getCalSource()
  {
    return calSource;
  }

  /** Get the instrument ID.
  @return The instrument ID derived from the channel key.
  */
  public int getInstrumentID()
  {
    // The instrument ID travels inside the key rather than as its own field.
    return ChannelKey.getIDOf(getKey());
  }
}
