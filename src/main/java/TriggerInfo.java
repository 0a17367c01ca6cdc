/*
 * Holds one STA/LTA trigger as station id, start time and peak ratio, taken when the trigger first
 * arrives. A later setEnd call adds the end time, which is what makes isComplete true. Equality
 * needs both the same name and the exact same start time, while sameChannelAs compares names only.
 */
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.util.NmxDateFormat;

//////////////////////////////////////////
// TriggerInfo
//
// Stores basic trigger information
//////////////////////////////////////////
class TriggerInfo
{
  private double startTime;
  private double endTime = 0.0;
  private double peakRatio;
  private String name;
  private NmxDateFormat format;

  public TriggerInfo(StaLtaTrigger trig)
  {
    name = trig.getStnID();
    startTime = trig.getStartTime();
    peakRatio = trig.getPeakRatio();
    format = new NmxDateFormat("HH:mm:ss.SSS");
  }

  public void setEnd (StaLtaTrigger trig)
  {
    // The end is derived from the duration, so a start of 100.0 with a duration of 2.5 gives
    // 102.5; the peak ratio is replaced by the newer trigger's.
    endTime = startTime + trig.getDuration();
    peakRatio = trig.getPeakRatio();
  }

  public double getStartTime() {return startTime;}
  public double getEndTime() {return endTime;}
  public double getPeakRatio() {return peakRatio;}
  public String getName() {return name;}

  public boolean equals (Object obj)
  {
    // A null or non-TriggerInfo argument throws in the cast or the getName call, and the catch
    // turns that into false.
    try {
      TriggerInfo trig = (TriggerInfo) obj;
      if (trig.getName().equals(name) && trig.getStartTime() == startTime)
        return(true);
      return(false);
    } catch (Exception e) {return(false);}
  }

  public boolean sameChannelAs (TriggerInfo trig)
  {
    try {
      return(trig.getName().equals(name));
    } catch (Exception e) {return(false);}
  }

  public boolean isComplete()
  {
    if (endTime > 0.0)
      return(true);
    return(false);
  }

  public String toString()
  {
    return(new String(name + ": " + format.format(startTime) + "  "
                          + format.format(endTime)));
  }
}
