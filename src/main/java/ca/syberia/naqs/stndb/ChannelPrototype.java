package ca.syberia.naqs.stndb;

import java.io.IOException;

/**
 * This class defines a prototype configuration record of a seismic
 * channel.  The record can construct channel instances.
 * 
 */

public
class ChannelPrototype {
  /**
   * Longer names are cut to this many characters. Shorter names are kept as they are.
   */
  static final int NAME_LENGTH = 3;

  private SensorConfig sensor;
  private String typeName;
  private String channelName;
  private int component;
  private double azimuth;
  private double dip;
  private double depth;
  private int bundlesPerPacket;
  private int ringBufferSize;
  private String ringBufferPath;
  private String responseFile;


  /**
   * Construct a channel prototype.
   *
   * @param theTypeName      description of the channel type.
   * @param theChannelName   3-character channel name.
   * @param theComponent     1, 2, 3, or 4.
   * @param theSensor        configuration of the attached sensor.
   * @param theAzimuth       from geographic north in degrees.
   * @param theDip           below horizontal in degrees.
   * @param theDepth         below Earth surface in meters.
   * @param theBundlesPerPacket    bundles per packet nominal for this channel.
   * @param theRingBufferSize  default size in bytes.
   * @param theRingBufferPath  default ring buffer path.
   * @param theResponseFile    default response file.
   */

  public ChannelPrototype
    (String       theTypeName,
     String       theChannelName,
     int          theComponent,
     SensorConfig theSensor,
     double       theAzimuth,
     double       theDip,
     double       theDepth,
     int          theBundlesPerPacket,
     int          theRingBufferSize,
     String       theRingBufferPath,
     String       theResponseFile) throws IOException
  {
    typeName       = theTypeName;
    channelName    = theChannelName;
    component      = theComponent;
    sensor         = theSensor;
    azimuth        = theAzimuth;
    dip            = theDip;
    depth          = theDepth;

    bundlesPerPacket = theBundlesPerPacket;
    ringBufferSize = theRingBufferSize;
    ringBufferPath = theRingBufferPath;
    responseFile   = theResponseFile;

    // This runs only after every field is assigned, because validate() reads sensor and may
    // rewrite channelName.
    validate();
  }


  /**
   * Validate the prototype.
   * @throws IOException if any required element is missing.
   */

  private void validate() throws IOException {
    // A missing sensor is reported first, before the name is touched. channelName must not be
    // null, since its length is read next.
    if (sensor == null) {
      throw new IOException("null sensor in ChannelPrototype");
    }

    // The name is silently truncated rather than rejected. Example: "HHZE" becomes "HHZ". No range
    // check is made on component here, although DataChannelConfig builds its key from component-1.
    if (channelName.length() > NAME_LENGTH) {
      channelName = channelName.substring(0, NAME_LENGTH);
    }

  }


  /** Return a reference to the configuration of the attached sensor. */
  public SensorConfig getSensor() {
    return sensor;
  }


  /** Return the type name description of the channel prototype. */
  public String getTypeName() {
    return typeName;
  }


  /** Return the 3-letter channel name. */
  public String getChannelName() {
    return channelName;
  }

  /** Return this channel's component number, one of 1, 2, 3 or 4. */
  public int getComponent() {
    return component;
  }

  /** Return this channel's azimuth from north, in degrees. */
  public double getAzimuth() {
    return azimuth;
  }

  /**
   * Return this channel's dip below horizontal, in degrees, with
   * upwards being -90.
   */
  public double getDip() {
    return dip;
  }

  /** Return this channel's depth below the surface, in meters. */
  public double getDepth() {
    return depth;
  }


  /** Return bundles per packet nominal for channels of this type. */
  public int getBundlesPerPacket() {
    return bundlesPerPacket;
  }

  /** Return ring buffer size in bytes for channels of this type. */
  public int getRingBufferSize() {
    return ringBufferSize;
  }

  /** Return default ring buffer path template. */
  public String getRingBufferPath() {
    return ringBufferPath;
  }

  /** Return default response file template. */
  public String getResponseFile() {
    return responseFile;
  }


}
