/*
 * Counts ticks for a sorted set of StateMonitors. test, called once per tick, reports when either
 * countdown has run out.
 */
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * GroupMonitor collects a set of StateMonitors and signals when the group
 * has reached its minimum or maximum tick timeout.
 */
public class GroupMonitor {

    private int minTimeout = 5;
    private int maxTimeout = 10;
    private int ticksToMin;
    private int ticksToMax;
    private Set monitors = new TreeSet();

    public GroupMonitor(int minTimeoutSec, int maxTimeoutSec) {
        minTimeout = minTimeoutSec;
        maxTimeout = maxTimeoutSec;
    }

    /**
     * Every add restarts the minimum countdown. The maximum countdown starts only when the set
     * goes from empty to one monitor.
     */
    public void add(StateMonitor monitor) {
        monitors.add(monitor);
        ticksToMin = minTimeout;
        if (monitors.size() == 1) {
            ticksToMax = maxTimeout;
        }
    }

    public void remove(StateMonitor monitor) {
        monitors.remove(monitor);
    }

    /**
     * With min 5 and max 10, monitors added at ticks 0 and 3 cause test to return true at tick 8.
     * An empty set never counts down.
     */
    public boolean test() {

        if (monitors.size() > 0) {
            ticksToMin--;
            ticksToMax--;
            if (ticksToMin <=0 || ticksToMax <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy, so callers can change it without altering the group.
     */
    public Set getMonitors() {
        Set set = new TreeSet();
        for (Iterator iter = monitors.iterator(); iter.hasNext();) {
            set.add(iter.next());
        }
        return set;
    }

    public void clear() {
        monitors.clear();
    }
}
