import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.util.Log;

import java.util.Enumeration;
import java.util.Vector;

//////////////////////////////////////////
// TriggerTimeTable
//
// Stores trigger times so they can be
// compared.
//////////////////////////////////////////
class TriggerTimeTable
{
  /**
   * Entries are kept ordered by start time. removeMature and associateTrigs both rely on that
   * order.
   */
  private Vector triggers = new Vector(20, 10);
  private int trigsToStart;
  private int coincWindow;
  private int maxTrigAge;

  public TriggerTimeTable(int trigsForEvent, int windowSecs, int maxDelaySecs)
  {
    trigsToStart = trigsForEvent;
    coincWindow = windowSecs;
    // This is how long a trigger is kept, e.g. a 10 s window and 30 s max delay keep triggers for
    // 40 s.
    maxTrigAge = coincWindow + maxDelaySecs;
  }

  public void addTrigger (StaLtaTrigger trig)
  {
    int position = 0;
    // This is in epoch seconds, the same unit as trigger start times.
    long oldestToKeep = (System.currentTimeMillis() / 1000) - maxTrigAge;
    TriggerInfo info = new TriggerInfo(trig);

    Enumeration e = triggers.elements();

    // Loop over all triggers in table, check for match.
    while (e.hasMoreElements())
    {
      TriggerInfo nextTrigger = (TriggerInfo)e.nextElement();
      // A matching incomplete entry means this is the off phase. It completes the existing entry
      // instead of adding a new one.
      if (nextTrigger.equals(info) && !nextTrigger.isComplete())
      {
        nextTrigger.setEnd(trig);
        // A trigger already older than the retention age is dropped as soon as it completes.
        if (nextTrigger.getStartTime() < oldestToKeep)
          triggers.removeElementAt(position);
        Log.report(this, 1, Log.DEBUG,
                   "Added trigger off: " + trig.toString());
        return;    // Don't add on phase if corresponding off found.
      }

      // Insert an on trigger ordered by start time.
      if (info.getStartTime() < nextTrigger.getStartTime() && trig.getPhase() == 0)
      {
        // Only on triggers (phase 0) are inserted, placed before the first entry that starts
        // later.
        triggers.insertElementAt(info, position);
        Log.report(this, 4, Log.DEBUG,
                   "Added " + trig.toString());
        return;
      }
      position++;
    }

    // Add trigger if it's an on and corresponding off not found.
    if (trig.getPhase() == 0)
    {
      triggers.addElement(info);
      Log.report(this, 5, Log.DEBUG,
                 "Added " + trig.toString());
    } else
    {
      Log.report(this, 6, Log.DEBUG,
                 "No corresponding on message.");
    }
  }

  public synchronized void removeMature()
  {
    long oldestToKeep = (System.currentTimeMillis() / 1000) - maxTrigAge;

    // The loop walks a copy so removeElement does not disturb the enumeration. It stops at the
    // first entry young enough to keep, because later entries start no earlier.
    Enumeration e = ((Vector) triggers.clone()).elements();
    while (e.hasMoreElements())
    {
      TriggerInfo info = (TriggerInfo)e.nextElement();
      if (info.getStartTime() < oldestToKeep)
      {
        triggers.removeElement(info);
        Log.report(this, 7, Log.DEBUG,
                   "Removed " + info.toString());
      }
      else
        return;
    }
  }

  private TriggerInfo [] checkForRepeats(int startIndex, int endIndex)
  {
    TriggerInfo retTrigs[];
    // Slot k holds the trigger at table position startIndex + k.
    TriggerInfo coinTrigs[] = new TriggerInfo[endIndex - startIndex + 1];
    int arrayIndex = endIndex - startIndex;
    int repeats = 0;

    // The array is filled from the end backwards. Each complete trigger then nulls entries at
    // higher indexes on its own channel and counts them as repeats. For example, 4 triggers with 2
    // repeats and trigsToStart 3 returns null.
    for (int i = endIndex; i >= startIndex; i--)
    {
      TriggerInfo next = (TriggerInfo)triggers.elementAt(i);

      // Drop later triggers on the same channel if this trigger is complete.
      if (next.isComplete())
      {
        // From the end of the array...
        for (int j = arrayIndex + 1; j <= endIndex - startIndex; j++)
        {
          // If we have a match...
          if (coinTrigs[j] != null && coinTrigs[j].sameChannelAs(next))
          {
            coinTrigs[j] = null;
            repeats++;
          }
        }
      }
      coinTrigs[arrayIndex--] = next;
    }

    // Do any repeated channels put us under the minimum?
    if (coinTrigs.length - repeats < trigsToStart)
    {
      Log.report(this, 10, Log.DEBUG,
                 "Repeated channels in coincidence window.");
      return null;
    }

    // If not, trim down the array and return.
    retTrigs = new TriggerInfo[endIndex - startIndex + 1 - repeats];
    int nextRetTrig = 0;
    for (int i = 0; i < coinTrigs.length; i++)
      if (coinTrigs[i] != null)
        retTrigs[nextRetTrig++] = coinTrigs[i];

    return retTrigs;
  }

  public synchronized TriggerInfo [] associateTrigs()
  {
    int startIndex = 0, endIndex = 0;
    Enumeration e = triggers.elements();
    TriggerInfo startTrig, endTrig;

    while (e.hasMoreElements())
    {
      // Get first potential coincident trigger.
      startTrig = (TriggerInfo)e.nextElement();

      // Move endIndex as far up as we can within coincWindow.
      for (int i = endIndex + 1; i < triggers.size(); i++)
      {
        endTrig = (TriggerInfo)triggers.elementAt(i);
        // The window takes triggers starting up to coincWindow seconds after startTrig. endIndex
        // only moves forward as startIndex advances.
        if (endTrig.getStartTime() > startTrig.getStartTime() + coincWindow)
          break;
        else
          endIndex++;
      }

      // If there are enough triggers in the window...
      if (endIndex - startIndex >= trigsToStart - 1)
      {
        // For example, trigsToStart 3 needs endIndex - startIndex >= 2, i.e. at least three
        // entries in the window.
        TriggerInfo[] retTrigs = checkForRepeats(startIndex, endIndex);

        // On success the whole window is removed, including entries dropped as repeats. Removing
        // at startIndex repeatedly shifts each following entry into that slot.
        if (retTrigs != null)
        {
          // Remove the triggers now that they have been returned.
          for (int i = 0; i < endIndex - startIndex + 1; i++)
            triggers.removeElementAt(startIndex);
          Log.report(this, 8, Log.DEBUG,
                     "Removed " + (endIndex - startIndex + 1) + " triggers.");

          // Return them for association.
          Log.report(this, 9, Log.DEBUG,
                     "Returned " + retTrigs.length + " triggers.");
          return retTrigs;
        }
      }
      // startIndex stays in step with the enumeration, so it always indexes startTrig.
      startIndex++;
    }
    return null;
  }
}
