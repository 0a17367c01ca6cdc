package ca.syberia.naqs.stndb;

import ca.syberia.packet.Instrument;

import java.io.IOException;

/**
 * This class defines a prototype instrument configuration record
 * of the StationDB.
 * 
 */

public
class InstrumentPrototype {
  /**
   * SOH channel names longer than this are cut to this many characters.
   */
  static final int NAME_LENGTH = 3;
  
  private String typeName;
  private String model;
  private int type;

  private int memoryKb;
  private int bundlesPerPacket;
  private int requestInterval;

  private String  sohChannelName;
  private int sohBufferSize;
  private String  sohBufferPath;

  private String  inetHostName;
  private int inetPort;


  /**
   * Construct an instrument type prototype.
   *
   * @param theTypeName  prototype type description.
   * @param theModel     instrument model name.
   * @param theMemoryKb  memory (disk) capacity in kilobytes.
   * @param theBundlesPerPacket number of bundles per packet nominal.
   * @param theRequestInterval   backfill period in seconds.
   * @param theSohChannelName    default SOH channel name.
   * @param theSohBufferSize     default bytes in SOH buffer.
   * @param theSohBufferPath     default path to SOH buffer.
   * @param theInetHostName      default TCP listener host name.
   * @param theInetPort          default TCP port for access.
   * @throws IOException if model code is invalid.
   */

  public InstrumentPrototype
    (String  theTypeName,
     String  theModel,
     int     theMemoryKb,
     int     theBundlesPerPacket,
     int     theRequestInterval,
     String  theSohChannelName,
     int     theSohBufferSize,
     String  theSohBufferPath,
     String  theInetHostName,
     int     theInetPort) throws IOException
  {
    // An unknown model gives a negative type. In that case the constructor throws before any field
    // is assigned.
    type       = Instrument.getModelOf(theModel);
    if (type   < 0) {
      throw new IOException
        ("Invalid instrument model: "+theModel);
    }

    typeName       = theTypeName;
    // The model name stored is the one returned for the resolved type, not the caller's string, so
    // different spellings that map to the same type produce the same name.
    model          = Instrument.getModelNameOf(type);

    memoryKb          = theMemoryKb;
    bundlesPerPacket  = theBundlesPerPacket;
    requestInterval   = theRequestInterval;
    
    sohChannelName    = theSohChannelName;
    sohBufferSize     = theSohBufferSize;
    sohBufferPath     = theSohBufferPath;
    
    inetHostName      = theInetHostName;
    inetPort          = theInetPort;
    validate();
  }


  /** Validate the prototype. */
  private void validate() throws IOException {
    // The SOH channel name must not be null. A name longer than three characters is truncated, for
    // example "SOHX" becomes "SOH".
    if (sohChannelName.length() > NAME_LENGTH) {
      sohChannelName = sohChannelName.substring(0, NAME_LENGTH);
    }
  }


  /** Return the type name description of the instrument prototype. */
  public String getTypeName() {
    return typeName;
  }


  /** Return the type of instrument. */
  public int getType() {
    return type;
  }


  /** Return the model claimed for an instrument created by this prototype. */
  public String getModel() {
    return model;
  }


  /** Return the memory (disk) capacity in kilobytes. */
  public int getMemoryKb() {
    return memoryKb;
  }


  /** Return the bundles transmitted in each packet. */
  public int getBundlesPerPacket() {
    return bundlesPerPacket;
  }
  
  
  /** Return the request interval in seconds. */
  public int getRequestInterval() {
    return requestInterval;
  }


  /** Return the default defined name of the SOH channel. */
  public String getSohChannelName() {
    return sohChannelName;
  }
  
  
  /** Return the size (bytes) of the SOH ring buffer. */
  public int getSohBufferSize() {
    return sohBufferSize;
  }
  
  
  /** Return the default path to the SOH buffer directory. */
  public String getSohBufferPath() {
    return sohBufferPath;
  }
  
  
  /** Return the default TCP host name for access to the instrument. */
  public String getInetHostName() {
    return inetHostName;
  }
  
  
  /** Return the default TCP port for access to the instrument. */
  public int getInetPort() {
    return inetPort;
  }


}
