package ca.syberia.naqs.stndb;

import java.io.File;
import java.io.IOException;

/**
 * This class implements a channel configuration for one channel of
 * an instrument of a station in the Station Database [StationDB].
 *
 */

public
abstract class BaseChannelConfig
  implements ChannelConfig
{
  static final int  DATA_PACKET = 1;
  static final int  SOH_PACKET = 2;

  /**
   * Every channel reports the same append and insert sizes and always allows its ring buffer to
   * wrap. These values do not depend on the station, the instrument or the packet length.
   */
  static final int APPEND_BUFF_SIZE = 4200;
  static final int INSERT_BUFF_SIZE = 4200;
  static final boolean ALWAYS_WRAP = true;

  /** Base configuration of the station. */
  protected StationConfig station;

  /** Base configuration of the instrument. */
  protected InstrumentConfig instrument;


  /**
   * Construct a channel configuration.
   *
   * @param theStation    configuration for the station.
   * @param theInstrument configuration for the instrument.
   * @throws IOException if any configuration element is null.
   */

  public BaseChannelConfig
    (StationConfig theStation, InstrumentConfig theInstrument) throws IOException
  {
    station   = theStation;
    instrument = theInstrument;
    // The getters below use station and instrument without checking them. Checking here, once both
    // are assigned, means no instance can exist with either one null.
    validate();
  }


  /**
   * Validate completeness of the configuration.
   * @throws IOException if any required element is missing.
   */

  private void validate() throws IOException {
    if (station == null) {
      throw new IOException("null station in ChannelConfig");
    }
    if (instrument == null) {
      throw new IOException("null instrument in ChannelConfig");
    }
  }


  /** Return the standard station name. */
  public String getStationName() {
    return station.getStationName();
  }

  /** Return the description of the station. */
  public String getDescription() {
    return station.getDescription();
  }

  /** Return the latitude. */
  public double getLatitude() {
    return station.getLatitude();
  }

  /** Return the longitude. */
  public double getLongitude() {
    return station.getLongitude();
  }

  /** Return the elevation. */
  public double getElevation() {
    return station.getElevation();
  }


  /** Return the standard network name. */
  public String getNetworkID() {
    return station.getNetworkID();
  }


  /** Return unique instrument ID. */
  public int getInstrumentID() {
    return instrument.getInstrumentID();
  }

  /** Return the memory (disk) capacity in kilobytes. */
  public int getMemoryKb() {
    return instrument.getMemoryKb();
  }

  /** Return the request interval in seconds. */
  public int getRequestInterval() {
    return instrument.getRequestInterval();
  }


  /** Return the recommended wrap-allowance record append size. */
  public int getAppendSize() {
    return APPEND_BUFF_SIZE;
  }

  /** Return the recommended wrap-allowance record insert size. */
  public int getInsertSize() {
    return INSERT_BUFF_SIZE;
  }

  /** Return whether the server's ring buffer can wrap. */
  public boolean canWrap() {
    return ALWAYS_WRAP;
  }

  /**
   * Return the maximum number of packets permitted in the backlog.
   * This is based on the memory (disk) capacity of the instrument's
   * server.
   */
  public int getMaxBacklog() {
    // memoryKb is widened to long before multiplying by 1024, so large capacities do not overflow
    // int. The result is then capped at Integer.MAX_VALUE. Example: 4096 KB with 512-byte packets
    // gives 4096*1024/512 = 8192 packets. A packet length of zero throws ArithmeticException.
    return (int) Math.min((long) getMemoryKb() * 1024 / getPacketLength(), Integer.MAX_VALUE);
  }


  /**
   * Convert the station and channel names to a dotted notation
   * which is most readable and used in the station database.
   */
  public String getDottedName() {
    StringBuffer name = new StringBuffer();
    name.append(getStationName());
    name.append('.');
    name.append(getChannelName());
    return name.toString();
  }


  /** Return the ring buffer name of an R-type channel. */
  public String getRingBufferName() {
    StringBuffer name = new StringBuffer();
    // The name is 'R' followed by the dotted name. Example: station "ABC" and channel "HHZ" give
    // "RABC.HHZ".
    name.append('R');
    name.append(getDottedName());
    return name.toString();
  }


  /** Return the pathname to the ring buffer for this channel. */
  public String getChannelPathName() {
    // If the ring buffer path is null, File uses the name alone. A relative result is resolved
    // against the current working directory.
    File file = new File(getRingBufferPath(), getRingBufferName());
    return file.getAbsolutePath();
  }


}
