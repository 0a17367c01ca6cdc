import ca.syberia.msg.CalibrationInfo;

/**
 * A set of channels on a digitizer that were sent mass center commands.
 */
public class MassCenterSet {

  public final static int HRD_CAL = 0;
  public final static int TRIDENT_CAL = 1;
  
  public final static int CURRENT_CAL = 0;
  public final static int VOLTAGE_CAL = 1;
  
  public final static int HRD_VOLTAGE = 0;
  public final static int TRIDENT_VOLTS = 1;
  public final static int TRIDENT_AMPS = 2;
  
  /**
   * ID -1 marks an empty set. The first channel added sets ID, units and source.
   */
  private int ID = -1;
  /**
   * Never changed here, so mass-center packets always carry 0 relay bits.
   */
  private int relayBits = 0;
  private int enableBits = 0;
  /**
   * Starts at 1.0 and only grows, so the duration is never below one.
   */
  private double duration = 1.0;
  private int calUnits = 0;
  private int calSource;
  
  /*-------------------------------------------------------
   * create a set that can accept new channels.
   */
  public MassCenterSet () {}

  /*-------------------------------------------------------
   * create a set that initially contains only the given channel.
   * 
   * @param channel - channel in this set
   */
  public MassCenterSet (CalibrationInfo channel) { add (channel); }

  /*-------------------------------------------------------
   * Adds a channel to the set. Assumes the channel is compatible
   * for inclusion.
   */
  private void add (CalibrationInfo channel)
  {
    if (ID < 0) {
      ID = channel.getInstrumentID();
      calUnits = channel.getCalUnits();
      calSource = channel.getCalSource();
    }  // set parameters if first channel in this set 
    
    int enable = channel.getMassCenterEnable();
    // Enable values 1, 2 and 3 set bits 1, 2 and 4. Any other value shifts to 0 and adds nothing.
    if (enable < 1 || enable > 3) enable = 0;
    enableBits |= (1 << enable) >> 1  ;
    
    double channelDuration = channel.getMassCenterDuration();
    if (duration < channelDuration) duration = channelDuration;
  } 

  /*-------------------------------------------------------
   * Tests whether a channel can be added to this set
   */
  public boolean isCompatible (CalibrationInfo channel)
  {
    // An empty set accepts any channel.
    if (ID >= 0 && channel.getInstrumentID() != ID) return (false);
    if (ID >= 0 && getCalUnits() != channel.getCalUnits()) return (false);
    if (ID >= 0 && getCalSource() != channel.getCalSource()) return (false);
    return (true);
  } 

  /*-------------------------------------------------------
   * Adds the channel to this set if appropriate.
   * 
   * @param channel - channel to add to set
   * @return true if channel was added
   */
  public boolean addChannel (CalibrationInfo channel)
  {
    if (isCompatible (channel)) {
      add (channel);
      return (true);
    }
    return (false);
  } 

  /*-------------------------------------------------------
   * Determines the type of calibration that should occur on
   * this set.
   * @return HRD_VOLTAGE, TRIDENT_VOLTS or TRIDENT_AMPS.
   */
  public int getCalType ()
  {
    if (calSource == TRIDENT_CAL) {
      // Any units other than VOLTAGE_CAL give TRIDENT_AMPS.
      return (calUnits == VOLTAGE_CAL) ? TRIDENT_VOLTS : TRIDENT_AMPS;
    } else {
      return (HRD_VOLTAGE);
    }
  }

  /*-------------------------------------------------------
   * Get amplitude of mass center calibration: 0 for a Trident
   * calibrator, 1 otherwise.
   * 
   * @return amplitude for sending to calibrator.
   */
  public float getAmplitude ()
  {
    if (calSource == TRIDENT_CAL)  return (0.0f);
    return (1.0f);
  }

  /*-------------------------------------------------------
   * Get units of calibrator outputs.
   */
  protected int getCalUnits () { return (calUnits); }

  /*-------------------------------------------------------
   * Get digitizer relay driver value needed to turn on mass center
   */
  protected int getRelayBits () { return (relayBits); }

  /*-------------------------------------------------------
   * Get digitizer enable value needed to turn on mass center
   */
  protected int getEnableBits () { return (enableBits); }

  /*-------------------------------------------------------
   * Get digitizer instrument ID number e.g. WOOD_NET number
   */
  protected int getInstrumentID () { return (ID); }

  /*-------------------------------------------------------
   * Get how long the mass center will be applied
   */
  protected double getDuration () { return (duration); }

  /*-------------------------------------------------------
   * Get source of calibration
   */
  protected int getCalSource () { return (calSource); }

} // MassCenterSet
