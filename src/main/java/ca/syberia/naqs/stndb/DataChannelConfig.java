package ca.syberia.naqs.stndb;

import ca.syberia.packet.NmxPacket;

import java.io.IOException;

/**
 * This class implements a data channel configuration for one channel
 * of an instrument of a station in the Station Database [StationDB].
 *
 */

public 
class DataChannelConfig extends BaseChannelConfig {
  static final int MAX_ENABLE = 3;
  static final int MAX_RELAY = 6;
      
  ChannelPrototype prototype;

  /**
   * A null override means the value comes from the prototype, or from the sensor for the fields
   * below. Each setter installs an override, and no method clears it back to null.
   */
  Double azimuth  = null;
  Double dip      = null;
  Double depth    = null;
  Integer ringBufferSize   = null;
  String ringBufferPath    = null;
  String responseFile      = null;

  Double sensitivity       = null;
  Double sensitivityFreq   = null;
  Double calCoilResistance = null;
  Double calCoilConstant   = null;


  /**
   * Construct a channel configuration from a prototype.
   *
   * @param theStation    configuration for the station.
   * @param theInstrument configuration for the instrument.
   * @param theChannelPrototype channel prototype.
   * @throws IOException if prototype is null.
   */

  public DataChannelConfig
    (StationConfig    theStation,
     InstrumentConfig theInstrument,
     ChannelPrototype theChannelPrototype) throws IOException
  {
    super(theStation, theInstrument);
    prototype = theChannelPrototype;
    // The superclass constructor has already rejected a null station or instrument, so those
    // errors are reported before a null prototype.
    validate();
  }


  /**
   * Validate completeness of the configuration.
   * @throws IOException if the prototype is missing.
   */

  private void validate() throws IOException {
    if (prototype == null) {
      throw new IOException("null prototype in DataChannelConfig");
    }
  }


  /** Return the 3-letter channel name. */
  public String getChannelName() {
    return prototype.getChannelName();
  }

  /** Return this channel's component number, one of 1, 2, 3 or 4. */
  public int getChannel() {
    return prototype.getComponent();
  }

  /** Return bundles per packet for this channel. */
  public int getBundlesPerPacket() {
    return prototype.getBundlesPerPacket();
  }

  /** Return length of packets from this channel (in bytes). */
  public int getPacketLength() {
    // One bundle more than the data bundles is counted. Example: 15 bundles per packet gives a
    // length of 16 × BUNDLE_LENGTH. The bundle count comes from the channel prototype.
    return NmxPacket.BUNDLE_LENGTH * (1+getBundlesPerPacket());
  }


  /** Return the channel type (data vs. state-of-health). */
  public int getType() {
    return DATA_PACKET;
  }
  

  /** Return file tag for the NMX Retrieval Utility. */
  public int getFileTag() {
    return 43;
  }

  
  /** Return this channel's azimuth from north in degrees. */
  public double getAzimuth() {
    if (azimuth != null) {
      return azimuth.doubleValue();
    }
    return prototype.getAzimuth();
  }


  /**
   * Return the dip of this channel in degrees from horizontal, where
   * -90 represents upwards.
   */
  public double getDip() {
    if (dip != null) {
      return dip.doubleValue();
    }
    return prototype.getDip();
  }


  /** Return the depth of this channel below the surface. */
  public double getDepth() {
    if (depth != null) {
      return depth.doubleValue();
    }
    return prototype.getDepth();
  }


  /** Return the ring buffer size in bytes. */
  public int getRingBufferSize() {
    if (ringBufferSize != null) {
      return ringBufferSize.intValue();
    }
    return prototype.getRingBufferSize();
  }


  /** Return the pathname to the ring buffer directory. */
  public String getRingBufferPath() {
    if (ringBufferPath != null) {
      return ringBufferPath;
    }
    return prototype.getRingBufferPath();
  }


  /** Return the name of the response file. */
  public String getResponseFile() {
    if (responseFile != null) {
      return responseFile;
    }
    return prototype.getResponseFile();
  }


  /** Return the sensor configuration. */
  private SensorConfig getSensor() {
    return prototype.getSensor();
  }


  /** Return the sensor model name. */
  public String getSensorType() {
    return getSensor().getModel();
  }

  /** Return the sensitivity units (could be any arbitrary string). */
  public String getSensitivityUnits() {
    return getSensor().getSensitivityUnits();
  }

  /** Return calibration units (could be any arbitrary string). */
  public String getCalibrationUnits() {
    return getSensor().getCalibrationUnits();
  }

  /** Return the calibration source number. */
  public int getCalibrationSource() {
    return getSensor().getCalibrationSource();
  }


  /** Convert sensor input value to range 0 to MAX for this channel. */
  private int getChannelValOf(int sensorVal, int maxVal) {
    int channel = getChannel();

    // A sensor value of 0 means "use this channel's number", as long as that number is within
    // range. Otherwise any value from 0 to maxVal passes through, and anything else becomes 0.
    // Example with maxVal 3: 0 on channel 2 gives 2; 0 on channel 4 gives 0; 3 gives 3; 5 gives 0.
    if (sensorVal == 0 && channel <= maxVal) {
      return channel;
    }
    if (sensorVal >= 0 && sensorVal <= maxVal) {
      return sensorVal;
    }

    return 0;
  }


  /**
   * Convert sensor input value to range 0 to MAX plus channel
   * for this channel.
   */
  private int getChannelRelayValOf(int sensorVal, int maxVal) {
    int channel = getChannel();

    // A sensor value of 8 means "channel number plus 8". Example: channel 2 with maxVal 6 gives
    // 10. Because 8 exceeds MAX_RELAY, any case not handled here ends up as 0.
    if (sensorVal == 8 && channel <= maxVal) {
      return channel+8;
    }
    return getChannelValOf(sensorVal, maxVal);
  }


  /** Return the MCU calibration enable signal control. */
  public int getCalEnable() {
    int sensorVal = getSensor().getCalEnable();
    return getChannelValOf(sensorVal,MAX_ENABLE);
  }

  /** Return the MCU calibration relay control. */
  public int getCalRelay() {
    int sensorVal = getSensor().getCalRelay();
    return getChannelRelayValOf(sensorVal,MAX_RELAY);
  }

  /** Return the MCU mass-center enable signal control. */
  public int getMassCenterEnable() {
    int sensorVal = getSensor().getMassCenterEnable();
    return getChannelValOf(sensorVal,MAX_ENABLE);
  }

  /** Return the mass-center recovery duration in seconds. */
  public double getMassCenterDuration() {
    return getSensor().getMassCenterDuration();
  }


  /**
   * Return the nominal sensitivity of this channel in the
   * given units per count.
   */
  public double getSensitivity() {
    // An override set on this channel takes precedence over the sensor's nominal value. The same
    // rule applies to the three getters that follow.
    if (sensitivity != null) {
      return sensitivity.doubleValue();
    }
    return getSensor().getSensitivity();
  }

  /**
   * Return the frequency (in Hz) at which the nominal sensitivity
   * and response is valid.
   */
  public double getSensitivityFreq() {
    if (sensitivityFreq != null) {
      return sensitivityFreq.doubleValue();
    }
    return getSensor().getSensitivityFreq();
  }

  /** Return the coil resistance for calibrating this channel. */
  public double getCalCoilResistance() {
    if (calCoilResistance != null) {
      return calCoilResistance.doubleValue();
    }
    return getSensor().getCalCoilResistance();
  }

  /**
   * Return the coil constant (defined as force per incoming
   * voltage) for calibrating this channel.
   */
  public double getCalCoilConstant() {
    if (calCoilConstant != null) {
      return calCoilConstant.doubleValue();
    }
    return getSensor().getCalCoilConstant();
  }


  /** Return the type of packet, always "X" here. */
  public String getFormat() {
    return "X";
  }
  
  
  /** Return the key (ID code) of this channel. */
  public int getKey() {
    // The key subtracts 1 from the component, so components 1 to 4 map to channel indexes 0 to 3
    // within the instrument.
    return NmxPacket.getKeyOf
      (DATA_PACKET, getChannel()-1, getInstrumentID());
  }
  
  
  /** Explicitly set nominal azimuth. */
  public void setAzimuth(double val) {
    azimuth = new Double(val);
  }

  
  /** Explicitly set nominal dip below horizontal. */
  public void setDip(double val) {
    dip = new Double(val);
  }


  /** Explicitly set nominal depth below surface. */
  public void setDepth(double val) {
    depth = new Double(val);
  }

  
  /** Explicitly set ring buffer size. */
  public void setRingBufferSize(int val) {
    ringBufferSize = new Integer(val);
  }

  
  /** Explicitly set ring buffer path. */
  public void setRingBufferPath(String name) {
    ringBufferPath = name;
  }

  
  /** Explicitly set response file. */
  public void setResponseFile(String name) {
    responseFile = name;
  }


  /** Explicitly set sensitivity value. */
  public void setSensitivity(double val) {
    sensitivity = new Double(val);
  }

  
  /** Explicitly set nominal sensitivity frequency. */
  public void setSensitivityFreq(double val) {
    sensitivityFreq = new Double(val);
  }

  
  /** Explicitly set calibration coil resistance. */
  public void setCalCoilResistance(double val) {
    calCoilResistance = new Double(val);
  }

  
  /** Explicitly set calibration coil constant. */
  public void setCalCoilConstant(double val) {
    calCoilConstant = new Double(val);
  }


}
