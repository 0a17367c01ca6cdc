package ca.syberia.naqs.stndb;

/**
 * This class defines station detector parameters that are defined
 * by the station database.  These parameters are independent of the
 * channel used to report the detector state-of-health, and of the
 * particular instance of the detector among all stations.
 * 
 * 
 */
 
public
class DetectorType {
  private String name;
  private int    type;
  private int    stcDelay;
  private int    hpOrder;
  private double hpCornerHz;
  private int    lpOrder;
  private double lpCornerHz;
  private double staConstant;
  private double ltaConstant;
  private double triggerRatio;
  private double earlyReportDelay;


  /**
   * Construct from the given detector parameters.
   *
   * @param theName name of the detector.
   * @param theType detector ID code.
   * @param theStcDelay  delay in seconds for STC detector completion.
   * @param theHpOrder high-pass filter order of a STA/LTA detector.
   * @param theHpCornerHz high-pass filter corner frequency in Hz.
   * @param theLpOrder low-pass filter order of a STA/LTA detector.
   * @param theLpCornerHz low-pass filter corner frequency in Hz.
   * @param theStaConstant STA time constant in seconds.
   * @param theLtaConstant LTA time constant in seconds.
   * @param theTriggerRatio final trigger STA/LTA ratio.
   * @param theEarlyReportDelay post-trigger delay in seconds.
   */
   
  public DetectorType
    (String theName,
     int    theType,
     int    theStcDelay,
     int    theHpOrder,
     double theHpCornerHz,
     int    theLpOrder,
     double theLpCornerHz,
     double theStaConstant,
     double theLtaConstant,
     double theTriggerRatio,
     double theEarlyReportDelay)
  {
    // The name is the DetectorTable key, compared without regard to case. It must not be null for
    // add() to succeed.
    name      = theName;
    // The type is searched for by DetectorTable.get(int). Uniqueness is not enforced here, so
    // duplicates make that lookup depend on enumeration order.
    type      = theType;
    // stcDelay is held in whole seconds, while earlyReportDelay is a double in seconds.
    stcDelay  = theStcDelay;
    // Values are stored exactly as given. Filter orders, corner frequencies, time constants and
    // the trigger ratio are not range-checked, and the object cannot be changed after
    // construction.
    hpOrder   = theHpOrder;
    hpCornerHz= theHpCornerHz;
    lpOrder   = theLpOrder;
    lpCornerHz= theLpCornerHz;
    staConstant    = theStaConstant;
    ltaConstant    = theLtaConstant;
    triggerRatio   = theTriggerRatio;
    earlyReportDelay = theEarlyReportDelay;
  }


  /** Return the name of this detector. */
  public String getName() {
    return name;
  }

  /** Return the ID of this detector. */
  public int getType() {
    return type;
  }

  /** Return the STC delay in seconds. */
  public int getStcDelay() {
    return stcDelay;
  }

  /** Return the high-pass filter order of a STA/LTA detector. */
  public int getHpOrder() {
    return hpOrder;
  }

  /** Return the high-pass corner frequency in Hz. */
  public double getHpCornerHz() {
    return hpCornerHz;
  }

  /** Return the STA/LTA low-pass filter order. */
  public int getLpOrder() {
    return lpOrder;
  }

  /** Return the low-pass corner frequency in Hz. */
  public double getLpCornerHz() {
    return lpCornerHz;
  }

  /** Return the STA time constant in seconds. */
  public double getStaConstant() {
    return staConstant;
  }

  /** Return the LTA time constant in seconds. */
  public double getLtaConstant() {
    return ltaConstant;
  }

  /** Return the final STA/LTA trigger event ratio. */
  public double getTriggerRatio() {
    return triggerRatio;
  }

  /** Return the post-trigger delay seconds after a preliminary trigger. */
  public double getEarlyReportDelay() {
    return earlyReportDelay;
  }


}
