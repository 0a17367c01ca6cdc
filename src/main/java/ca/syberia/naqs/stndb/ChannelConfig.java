package ca.syberia.naqs.stndb;

/**
 * This interface defines a channel configuration.  It can be
 * used for either a data or state-of-health channel.
 * 
 * 
 */


public
interface ChannelConfig {
  /** Return the key (ID code) of this channel. */
  public int getKey();
  
  /** Return the channel type (seismic vs. state-of-health). */
  public int getType();
  
  /** Return unique instrument ID. */
  public int getInstrumentID();
  
  /** Return the channel number. */
  public int getChannel();
  
  /** Return length of packets from this channel (in bytes). */
  public int getPacketLength();
  
  /** Return file tag for the NMX Retrieval Utility. */
  public int getFileTag();

  /** Return the standard station name. */
  public String getStationName();

  /** Return the standard 3-letter channel name. */
  public String getChannelName();

  /** Return the station description. */
  public String getDescription();

  /** Return the standard network ID. */
  public String getNetworkID();

  /** Return the type of packet provided by instrument. */
  public String getFormat();

  /** Return the sensor model name. */
  public String getSensorType();

  /** Return the sensitivity units (could be any arbitrary string). */
  public String getSensitivityUnits();

  /** Return calibration units (could be any arbitrary string). */
  public String getCalibrationUnits();

  /**
   * Return the nominal sensitivity of this channel in the
   * given units per count.
   */
  public double getSensitivity();

  /**
   * Return the frequency (in Hz) at which the nominal sensitivity
   * and response is valid.
   */
  public double getSensitivityFreq();

  /** Return the name of the response file. */
  public String getResponseFile();

  /** Return the coil resistance for calibrating this channel. */
  public double getCalCoilResistance();

  /**
   * Return the coil constant (defined as force per incoming
   * voltage) for calibrating this channel.
   */
  public double getCalCoilConstant();

  /** Return the calibration enable signal control. */
  public int getCalEnable();

  /** Return the calibration relay signal control. */
  public int getCalRelay();

  /** Return the mass-center enable signal control. */
  public int getMassCenterEnable();

  /** Return the mass-center recovery duration in seconds. */
  public double getMassCenterDuration();

  /** Return the calibration source number. */
  public int getCalibrationSource();

  /** Return the latitude of this channel. */
  public double getLatitude();

  /** Return the longitude of this channel. */
  public double getLongitude();

  /** Return the elevation of this channel relative to mean sea level. */
  public double getElevation();

  /** Return the depth of this channel below the surface. */
  public double getDepth();

  /** Return this channel's azimuth from north in degrees. */
  public double getAzimuth();

  /**
   * Return the dip of this channel in degrees from horizontal, where
   * -90 represents upwards.
   */
  public double getDip();

  /** Return the pathname to the ring buffer directory. */
  public String getRingBufferPath();

  /** Return the ring buffer name of an R-type channel. */
  public String getRingBufferName();

  /** Return the pathname to the ring buffer for this channel. */
  public String getChannelPathName();

  /**
   * Convert the station and channel names to a dotted notation
   * which is most readable and used in the station database.
   */
  public String getDottedName();

  /** Return the ring buffer size in bytes. */
  public int getRingBufferSize();

  /** Return whether the server's ring buffer can wrap. */
  public boolean canWrap();

  /** Return the recommended wrap-allowance record append size. */
  public int getAppendSize();

  /** Return the recommended wrap-allowance record insert size. */
  public int getInsertSize();

  /**
   * Return the maximum number of packets permitted in the backlog.
   * This is based on the memory (disk) capacity of the instrument's
   * server.
   */
  public int getMaxBacklog();

  /** Return the request interval (in seconds). */
  public int getRequestInterval();


}
