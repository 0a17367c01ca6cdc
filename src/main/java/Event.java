/*
 * Groups coincident trigger-on events from several channels into one event and tracks it through
 * the states ON, E1, FINAL and EXPIRED. addTrigger accepts trigger-ons that start within the
 * coincidence window and matches trigger-offs to their starts. The caller polls isMature,
 * isComplete and isExpired, and each one moves the state forward only from its own starting state.
 * Times are in seconds and are compared with the wall clock, so the event advances only while
 * those calls are made. getPacket reports the current state, start, duration and channel names.
 */
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents an event with four possible states:
 * <ul>
 * <li> ON specifies an event with triggers that can still be added.
 * <li> E1 specifies an event with triggers, but no more can be added.
 * <li> FINAL specifies an existing event with all triggers present.
 * <li> EXPIRED specifies a final event past its maximum duration.
 * </ul>
 */
public class Event
{
	/**
	 * Constants
	 */
	public static final int ON = 0;
	public static final int E1 = 1;
	public static final int FINAL = 2;
    public static final int EXPIRED = 3;

	/**
	 * The type of trigger which caused this event to be declared
	 */
    private int triggerType;

    private int coincWindow;
    private int maxDuration;
    /**
     * Window, duration and delay are added to start times and compared with the clock in whole
     * seconds.
     */
    private int maxTrigDelay;

    private int eventState;
    private double startTime;
    private double endTime;
    /**
     * Start of the latest trigger-on in the event; it ensures the window still covers every start
     * when an earlier trigger moves startTime back.
     */
    private double lastStart;
    private Vector triggers;
	private NmxDateFormat format;

	/**
	 * Builds an event from the initial set of triggers, skipping duplicates.
	 */
    public Event(TriggerInfo[] inputTrigs, int detectorType, int windowSecs, int maxDurSecs, int maxDelaySecs)
    {
        triggerType = detectorType;
        coincWindow = windowSecs;
        maxDuration = maxDurSecs;
        maxTrigDelay = maxDelaySecs;

        // inputTrigs must hold at least one element; the first element's start becomes the event
        // start, and the last kept element's start becomes lastStart.
        startTime = inputTrigs[0].getStartTime();
        endTime = 0.0;

        triggers = new Vector(inputTrigs.length, 3);
        for (int i = 0; i < inputTrigs.length; i++)
        {
        	// Duplicates are dropped by TriggerInfo equality, so the first copy is the one kept.
        	if (triggers.indexOf(inputTrigs[i]) < 0)
        		triggers.addElement(inputTrigs[i]);
        }

        eventState = ON;
        lastStart = ((TriggerInfo)triggers.lastElement()).getStartTime();
		format = new NmxDateFormat("HH:mm:ss.SSS");
	}

    /**
     * Matches by channel rather than by trigger object, so a second trigger-on from a channel
     * already in the event is not added again.
     */
    private boolean contains( TriggerInfo info )
    {
        Enumeration e = triggers.elements();
        while( e.hasMoreElements() )
        {
            TriggerInfo nextElement = (TriggerInfo)e.nextElement();
            if( nextElement.sameChannelAs( info ))
            {
                return true;
            }
        }
        return false;
    }

    private boolean addStart( StaLtaTrigger trig ) {
        TriggerInfo info = new TriggerInfo( trig );
        double infoStart = info.getStartTime();
        // A trigger is accepted only if it starts before the current window ends. One starting at
        // or before startTime also needs its own window to reach past lastStart, and then becomes
        // the new start. With startTime 100, window 10 and lastStart 105, a start of 97 gives 107
        // > 105 and moves the start to 97, while a start of 94 gives 104 and is rejected.
        if( infoStart < startTime + coincWindow )
        {
            if( infoStart > startTime )
            {
                if( infoStart > lastStart ) lastStart = infoStart;
            }
            else  // adding trigger before event start time
            {
                if( infoStart + coincWindow > lastStart )
                {
                    startTime = infoStart;
                }
                else
                {
                    return false;
                }
            }

            // A trigger inside the window from a channel already present still counts as accepted,
            // so the caller gets true without a second entry.
            if( !contains(info) )
            {
                triggers.addElement( info );
				Log.report( this, 1, Log.DEBUG, "Added " +
                             info.getName() + "-" + triggerType);
            }
            else
            {
                Log.report( this, 2, Log.DEBUG,
                            info.getName() + "-" + triggerType + " already in event." );
            }
            return true;
        }
        return false;
    }

    private boolean addEnd( StaLtaTrigger trig )
    {
        // The start is found through TriggerInfo equality with a record built from the off
        // trigger; no match means the off trigger does not belong to this event.
        int indexOfStart = triggers.indexOf( new TriggerInfo(trig));
        if ( indexOfStart >= 0 )
        {
            TriggerInfo theTrigger = (TriggerInfo)triggers.elementAt( indexOfStart );
            theTrigger.setEnd( trig );
            triggers.removeElement( theTrigger );
    		Log.report( this, 3, Log.DEBUG, trig.getStnID() +
                		"-" + triggerType + " triggered off.");

            // re-insert in order by end time:
            int position = 0;
            Enumeration e = triggers.elements();
            while( e.hasMoreElements() )
            {
                TriggerInfo nextElement = (TriggerInfo)e.nextElement();
                if( nextElement.getEndTime() > theTrigger.getEndTime() )
                {
                    triggers.insertElementAt( theTrigger, position );
                    return true;
                }
                ++position;
            }
            triggers.addElement( theTrigger );
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean addTrigger( StaLtaTrigger trig )
    {
        // phase 0 marks a trigger-on
        if( trig.getPhase() == 0 )
        {
            return addStart( trig );
        }
        else
        {
            return addEnd( trig );
        }
    }

    public boolean isActive()
    {
        if( eventState == ON ) return true;
        else return false;
    }

    public boolean isMature()
    {
        // ON -> E1

        // don't check if not ON
        if( eventState != ON ) return false;

        // The event matures once the window plus the allowed trigger delay has passed on the wall
        // clock. With start 1000.4, window 10 and delay 5, the rounded limit is 1015, which is
        // passed once the current second exceeds 1015.
        long endOfWindow = Math.round( this.startTime
                                       + this.coincWindow
                                       + this.maxTrigDelay );
        boolean mature = endOfWindow < (System.currentTimeMillis()/1000L);

        if( mature )
        {
            eventState = E1;
            endTime = startTime + coincWindow;
        }

        return mature;
    }

    public boolean isExpired()
    {
        // E1 -> FINAL -> EXPIRED

        // don't check while still ON
        if( eventState < E1 ) return false;

        // From E1, expiry takes two calls past the limit: the first sets FINAL with the end at
        // start plus maxDuration, and the next sets EXPIRED. An event already FINAL through
        // isComplete goes straight to EXPIRED and keeps its trigger end.
        long expiryTime = Math.round( this.startTime
                                     + this.maxDuration );
        boolean expired = expiryTime < (System.currentTimeMillis()/1000L);

        if( expired )
        {
            if( eventState == FINAL ) {
                eventState = EXPIRED;
            } else {
                eventState = FINAL;
                endTime = startTime + maxDuration;
            }
        }

        return expired;
    }

    public boolean isComplete()
    {
        // E1 -> FINAL

        // don't check if not E1
        if( eventState != E1 ) return false;

        // Starts false and stops at the first trigger without an end, so the event completes only
        // when every trigger has ended.
        boolean complete = false;
        Enumeration e = triggers.elements();
        while( e.hasMoreElements() )
        {
            TriggerInfo nextElement = (TriggerInfo)e.nextElement();
            complete = nextElement.isComplete();
            if( complete == false )
            {
                break;
            }
        }
        if( complete )
        {
            eventState = FINAL;
            // The last element holds the latest end time, because addEnd keeps the list in
            // end-time order.
            TriggerInfo theTrigger = (TriggerInfo)
                                     triggers.elementAt( triggers.size()-1 );
            endTime = theTrigger.getEndTime();
        }
        return complete;
    }

    /**
     * Returns a packet describing this event, or null once it has expired
     */
    public EventPacket getPacket()
    {
        if( eventState == EXPIRED ) return null;

        double duration = 0.0;
        // endTime stays 0 while ON, so an event still collecting triggers reports a duration of 0.
        if( endTime > 0.0 )
        {
            duration = endTime - startTime;
        }
        String[] chnlNames = new String[ triggers.size() ];
        int i=0;
        Enumeration e = triggers.elements();
        while( e.hasMoreElements() )
        {
            TriggerInfo nextElement = (TriggerInfo)e.nextElement();
            chnlNames[i] = nextElement.getName();
            ++i;
        }
        return new EventPacket( eventState,
                                triggerType,
                                startTime,
                                duration,
                                chnlNames );
    }


	public int getTriggerCount()
	{
		return triggers.size();
	}

	public double getStartTime()
	{
		return startTime;
	}

	public double getEndTime()
	{
		return endTime;
	}

	public double getDuration()
	{
		return endTime > 0.0 ? endTime - startTime : 0.0;
	}

	public int getEventState()
	{
		return eventState;
	}

	public int getTriggerType()
	{
		return triggerType;
	}

	public double getPeakRatio()
	{
		int numTrigs=0;
		double sum=0.0;
		Enumeration e = triggers.elements();
 	 	while ( e.hasMoreElements() )
		{
			TriggerInfo nextElement =(TriggerInfo)e.nextElement();
			numTrigs++;
			sum += nextElement.getPeakRatio();
		}
		// Clamping the divisor avoids dividing by zero, giving 0 for an empty list.
		if (numTrigs<1) numTrigs = 1;
		return sum / numTrigs;
	}

	public String getStationList()
	{
		int count = 0;
        StringBuffer stations = new StringBuffer();

		Enumeration e = triggers.elements();
		while( e.hasMoreElements() )
		{
			TriggerInfo nextElement = (TriggerInfo)e.nextElement();
			// Names are joined with a comma and a space in the current list order, which addEnd
			// rearranges as triggers end.
			if( count > 0 )
			{
				stations.append( ", " );
			}
			stations.append( nextElement.getName());
			count++;
		}
        return stations.toString();
	}

	public String toString()
	{
        return new String( triggerType + " "
                           + format.format(startTime) );
    }
}
