/*
 * Tracks whether a component is still reporting, moving it up through numbered states as ticks
 * pass without a ping. ping puts it in state 0 and latches it until reset. Each test call counts a
 * tick and moves to the next state once the ticks exceed the current state's timeout, with one
 * state per timeout at most. Monitors order by name.
 */
import java.util.Arrays;

public class StateMonitor implements Comparable{
    private String name;
    private int[] timeouts;
    private int maxState;
    private int state;
    private int ticksSincePing;
    private boolean latched;

    public StateMonitor(String componentName, int[] timeoutsInSec) {
        name = componentName;
        if (timeoutsInSec == null || timeoutsInSec.length < 1) {            
            timeoutsInSec = new int[1];
            timeoutsInSec[0] = Integer.MAX_VALUE;
        }
        // The array is copied before sorting, so the caller's order is kept. Null or empty input
        // gives one timeout that is never exceeded.
        timeouts = (int[])timeoutsInSec.clone();
        Arrays.sort(timeouts);
        maxState = timeouts.length;
        state = 1;
        ticksSincePing = 0;
        latched = false;
    }
    
    public StateMonitor(String componentName, int timeout) {
        this(componentName, new int[] {timeout});
            
    }
    
    public int ping() {
        int previous = state;
        ticksSincePing = 0;
        latched = true;
        state = 0;
        return previous;
    }
    
    public int test() {
        ticksSincePing++;
        int previous = state;
        // With timeouts {5, 30}, after a ping the sixth test moves state 0 to 1 and the 31st moves
        // 1 to 2, where it stays. The previous state is returned so a caller can spot a change.
        if (state < maxState && ticksSincePing > timeouts[state]) {
            state++;
        } 
        return previous;
    }
    
    public boolean isOnline() {
        if (state == 0) {   
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isLatched() {
        return latched;
    }
    
    public void reset() {
        latched = false;
    }
    
    public int getState() {
        return state;    
    }
    
    /**
     * Returns the timeout that led into statenum, such as timeouts[1] for state 2; state 0 and
     * out-of-range numbers give 0.
     */
    public int getTimeout(int statenum) {
        if (statenum > 0 && statenum <= maxState) {
            return timeouts[statenum-1];
        }
        return 0;
    }
    
    public int getTimeout() {
        return getTimeout(state);    
    }
    
    public String getName() {
        return name;    
    }
    
    public String toString() {
        return name +": S = " + state + ", L = " + latched +  ", T = " + ticksSincePing;
    }

    public int compareTo(Object obj) {
        // A non-StateMonitor argument or a null name gives -1 instead of an exception.
        try {
            return name.compareTo(((StateMonitor)obj).getName());
        } catch (Exception e) {
            return -1;
        }
    }
}
