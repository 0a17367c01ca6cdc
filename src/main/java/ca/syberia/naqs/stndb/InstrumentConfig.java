package ca.syberia.naqs.stndb;

import ca.syberia.packet.Instrument;

import java.io.IOException;

/**
 * This class defines the configuration parameters of an instrument
 * at a station ([StationDB]).
 * 
 */

public
class InstrumentConfig {
  private InstrumentPrototype prototype;
  private int serialNumber;

  /**
   * A null override means the value comes from the prototype. Each setter installs an override,
   * and nothing resets it to null.
   */
  private Integer memoryKb = null;
  private Integer bundlesPerPacket = null;
  private Integer requestInterval = null;

  private String  sohChannelName = null;
  private Integer sohBufferSize = null;
  private String  sohBufferPath = null;

  private String  inetHostName = null;
  private Integer inetPort = null;


  /**
   * Construct from a prototype.
   *
   * @param thePrototype     prototype defining the instrument configuration.
   * @param theSerialNumber  of the instrument.
   * @throws IOException if prototype is null.
   */

  public InstrumentConfig
    (InstrumentPrototype thePrototype, int theSerialNumber) throws IOException
  {
    prototype       = thePrototype;
    serialNumber    = theSerialNumber;
    // Every getter below reads the prototype, so a null prototype must be rejected before the
    // object is used.
    validate();
  }

  
  /** Validate the configuration. */
  private void validate() throws IOException {
    if (prototype == null) {
      throw new IOException("null prototype in InstrumentConfig");
    }
  }


  /** Explicitly set the memory (disk) capacity. */
  public void setMemoryKb(int val) {
    memoryKb = new Integer(val);
  }

  
  /** Explicitly set bundles in each packet. */
  public void setBundlesPerPacket(int val) {
    bundlesPerPacket = new Integer(val);
  }


  /** Explicitly set the request interval in seconds. */
  public void setRequestInterval(int val) {
    requestInterval = new Integer(val);
  }

  
  /** Explicitly set the bytes in the SOH buffer. */
  public void setSohBufferSize(int val) {
    sohBufferSize = new Integer(val);
  }


  /** Explicitly set the port of access to the instrument. */
  public void setInetPort(int val) {
    inetPort = new Integer(val);
  }

  
  /** Explicitly set the name of the SOH channel. */
  public void setSohChannelName(String name) {
    // Unlike the prototype's default, a name set here is not truncated to three characters.
    sohChannelName = name;
  }
  
  
  /** Explicitly set the path of the SOH ring buffer. */
  public void setSohBufferPath(String name) {
    sohBufferPath = name;
  }
  
  
  /** Explicitly set the host name of access to the instrument. */
  public void setInetHostName(String name) {
    inetHostName = name;
  }
  
  
  /** Return the type of the instrument. */
  public int getType() {
    return prototype.getType();
  }
  
  
  /** Return the model of the instrument. */
  public String getModel() {
    return prototype.getModel();
  }
  
  
  /** Return the serial number of the instrument. */
  public int getSerialNumber() {
    return serialNumber;
  }
  
  
  /** Return the memory (disk) capacity in kilobytes. */
  public int getMemoryKb() {
    if (memoryKb != null) {
      return memoryKb.intValue();
    }
    return prototype.getMemoryKb();
  }

  
  /** Return the bundles transmitted in each packet. */
  public int getBundlesPerPacket() {
    if (bundlesPerPacket != null) {
      return bundlesPerPacket.intValue();
    }
    return prototype.getBundlesPerPacket();
  }


  /** Return the request interval in seconds. */
  public int getRequestInterval() {
    if (requestInterval != null) {
      // The Integer is auto-unboxed. It is known to be non-null at this point.
      return requestInterval;
    }
    return prototype.getRequestInterval();
  }


  /** Return the name of the channel reporting SOH packets. */
  public String getSohChannelName() {
    if (sohChannelName != null) {
      return sohChannelName;
    }
    return prototype.getSohChannelName();
  }
  
  
  /** Return the size (bytes) of the SOH buffer. */
  public int getSohBufferSize() {
    if (sohBufferSize != null) {
      return sohBufferSize.intValue();
    }
    return prototype.getSohBufferSize();
  }
  
  
  /** Return the path to the SOH buffer directory. */
  public String getSohBufferPath() {
    if (sohBufferPath != null) {
      return sohBufferPath;
    }
    return prototype.getSohBufferPath();
  }
  
  
  /** Return the TCP host name of access to the instrument. */
  public String getInetHostName() {
    if (inetHostName != null) {
      return inetHostName;
    }
    return prototype.getInetHostName();
  }
  
  
  /** Return the TCP port of access to the instrument. */
  public int getInetPort() {
    if (inetPort != null) {
      return inetPort.intValue();
    }
    return prototype.getInetPort();
  }
  
  
  /** Return whether the instrument's host name is "Dynamic". */
  public boolean hasDynamicAddress() {
    // The comparison ignores case, so "dynamic" and "DYNAMIC" also match. The host name, whether
    // overridden or from the prototype, must not be null.
    return getInetHostName().equalsIgnoreCase("Dynamic");
  }


  /** Return the unique ID number of this instrument. */
  public int getInstrumentID() {
    // The ID combines model type and serial number. Two configurations with the same model and
    // serial get the same ID and replace each other in InstrumentTable.
    return Instrument.getIDOf(getType(), serialNumber);
  }


}
