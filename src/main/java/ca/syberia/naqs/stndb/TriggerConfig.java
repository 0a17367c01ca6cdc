package ca.syberia.naqs.stndb;

/**
 * This class defines one trigger of the station database: a detector
 * type run on one channel.  The channel key is set once the channel
 * has been found.
 * 
 */

public
class TriggerConfig implements StaLtaDetectorConfig {
  private DetectorType detector;
  private String dottedName;
  private int    key;
  private double triggerRatio;


  /**
   * Construct from the given trigger parameters.
   *
   * @param theDetector detector type of this trigger.
   * @param theDottedName station.channel name of the channel.
   * @param theKey channel key (0 if not yet known).
   * @param theTriggerRatio trigger STA/LTA ratio, or 0 to take the
   *        ratio of the detector type.
   */

  public TriggerConfig
    (DetectorType theDetector,
     String theDottedName,
     int    theKey,
     double theTriggerRatio)
  {
    detector     = theDetector;
    dottedName   = theDottedName;
    key          = theKey;
    triggerRatio = theTriggerRatio;
  }


  /** Set the key of the channel. */
  public void setKey(int theKey) {
    key = theKey;
  }

  /** Return the key of the channel. */
  public int getKey() {
    return key;
  }

  /** Return the station.channel name of the channel. */
  public String getDottedName() {
    return dottedName;
  }

  /** Return the ID of the detector type. */
  public int getTriggerType() {
    return detector.getType();
  }

  /** Return the STC delay in seconds. */
  public int getStcDelay() {
    return detector.getStcDelay();
  }

  /** Return the high-pass filter order. */
  public int getHpOrder() {
    return detector.getHpOrder();
  }

  /** Return the high-pass corner frequency in Hz. */
  public double getHpCornerHz() {
    return detector.getHpCornerHz();
  }

  /** Return the low-pass filter order. */
  public int getLpOrder() {
    return detector.getLpOrder();
  }

  /** Return the low-pass corner frequency in Hz. */
  public double getLpCornerHz() {
    return detector.getLpCornerHz();
  }

  /** Return the STA time constant in seconds. */
  public double getStaConstant() {
    return detector.getStaConstant();
  }

  /** Return the LTA time constant in seconds. */
  public double getLtaConstant() {
    return detector.getLtaConstant();
  }

  /** Return this trigger's ratio, or else that of its detector type. */
  public double getTriggerRatio() {
    if (triggerRatio > 0.0) {
      return triggerRatio;
    }
    return detector.getTriggerRatio();
  }

  /** Return the post-trigger delay in seconds. */
  public double getEarlyReportDelay() {
    return detector.getEarlyReportDelay();
  }


}
