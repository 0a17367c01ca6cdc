/*
 * Tracks packet arrivals per instrument and turns them into alerts. The constructor builds one
 * state monitor per instrument found in the station database, and processPacket passes each
 * packet's instrument id to ping. A caller must invoke test periodically to age the monitors,
 * collect instruments that changed state into the two group monitors, and send the startup, group,
 * hourly and daily reports. Packet and retransmission counts build up between daily reports and
 * are cleared after each one. The hashtable and the sorted set hold the same monitor objects, one
 * for lookup by id and one for ordered iteration.
 */
import ca.syberia.alert.Alert;
import ca.syberia.naqs.stndb.ChannelConfig;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.Instrument;
import ca.syberia.packet.NmxPacket;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 *  registers packets as they arrive and detects when an instrument's
 *  data stream has stopped.
 *
 *  keeps track of statistics
 */
public class PacketRxMonitor {
    // CONSTANTS
    public static final int MS_PER_SEC = 1000;
    public static final int MS_PER_MIN = MS_PER_SEC*60;
    public static final int MS_PER_HOUR = MS_PER_MIN*60;
    public static final int MS_PER_DAY = MS_PER_HOUR*24;

    /**
     * Holds five spaces, so pad can align station names of up to five characters.
     */
    public static final String blanks = "     "; // 5 spaces

    public static final int DEFAULT_STARTUP_TIMEOUT = 120; // seconds
    /**
     * Passed to each StateMonitor as its receive timeout.
     */
    public static final int RX_TIMEOUT = 600;
    /**
     * Bounds handed to both group monitors that collect recent changes before an alert is sent.
     */
    public static final int MIN_GROUP_DELAY = 10;  // 10 seconds
    public static final int MAX_GROUP_DELAY = 60;  // 60 seconds
    public static final int PING_INTERVAL = 30; // 30 seconds


    // FIELDS
    private Hashtable table = new Hashtable();  // id ==> StateMonitor
    /**
     * Holds the same monitors as table, kept in TreeSet order so that every report lists them
     * sorted.
     */
    private Set monitors = new TreeSet();
    /**
     * Decremented once per test call. While it is above zero, changes are not grouped and no
     * group, hourly or daily reports are sent.
     */
    private int ticksToStartAlert;  // count seconds to ignore startup
    private int ticksToNextPing;    // count seconds between pings
    private long startTime;         // time when this monitor was constructed
    private long lastReportTime;
    private long lastStatusTime;
    /**
     * Daily reports fire when currentTime divided by this value changes.
     */
    private long reportInterval = MS_PER_DAY;

    // stuff for statistics
    private int packetsReceived;
    private int retxReceived;

    // temporary holding groups while collation of offline stations happens
    private GroupMonitor recentOffline;
    private GroupMonitor recentOnline;

    // CONSTRUCTORS
    /** built with all known instruments in the database set offline
     */
    public PacketRxMonitor(StationDatabase stndb,
                           int startupTimeout) {

        ticksToNextPing = PING_INTERVAL;
        packetsReceived = 0;
        retxReceived = 0;
        startTime = System.currentTimeMillis();
        lastReportTime = startTime;
        lastStatusTime = startTime;
        createMonitors(stndb);
        // A zero or negative timeout skips the startup phase, so no startup report is sent and
        // group alerts begin on the first test call.
        ticksToStartAlert = (startupTimeout > 0) ? startupTimeout : 0;
        recentOffline = new GroupMonitor(MIN_GROUP_DELAY, MAX_GROUP_DELAY);
        recentOnline = new GroupMonitor(MIN_GROUP_DELAY, MAX_GROUP_DELAY);
    }

    public PacketRxMonitor(StationDatabase stndb) {
        this(stndb, DEFAULT_STARTUP_TIMEOUT);
    }

    /** returns enough blanks to make the String given its width.
     *  this is max width for a station name
     */
    private String pad(int width) {
        // Takes the width of a station name. For example, a three-character name gets 5 - 3 = 2
        // blanks, and names of five or more characters get none.
        if(width >= blanks.length())
            return "";

        if(width < 0)
            width = 0;

        return blanks.substring(width);
    }

    /** goes through the stndb and collects list of all instruments configured
     *  to stream.  Creates a StateMonitor to periodically report the
     *  status of the instrument
     */
    private void createMonitors(StationDatabase stndb) {
        Iterator channels = stndb.getChannels().iterator();
        while(channels.hasNext()) {
            Object element = channels.next();
            // Null entries and entries that are not ChannelConfig are skipped.
            if(element == null)
                continue;

            if(element instanceof ChannelConfig) {
                ChannelConfig chan = (ChannelConfig)element;
                int id = chan.getInstrumentID();
                Integer key = new Integer(id);
                // Only the first channel seen for an instrument id creates a monitor; later
                // channels of the same instrument are ignored.
                if(!table.containsKey(key)) {
                    // create new StateMonitor
                    String station = chan.getStationName();
                    // For example, station "ABC" gives "ABC: " followed by two blanks and the
                    // instrument name.
                    String name =  station + ": " +
                                   pad(station.length()) +
                                   Instrument.getNameOf(id);
                    StateMonitor monitor = new StateMonitor(name, RX_TIMEOUT);
                    table.put(key, monitor);
                    monitors.add(monitor);
                }
            }
        }
    }

    // METHODS
    /**
     *  record an event for the given instrument
     */
    protected void ping(int id, boolean retx) {
        StateMonitor monitor = (StateMonitor)table.get(new Integer(id));
        // Packets from instruments that are not in the table are neither counted nor tracked.
        if(monitor != null) {
            packetsReceived++;
            if(retx)
                retxReceived++;

            // A nonzero previous state is taken as the instrument coming back. During startup,
            // such changes are not grouped.
            int prevState = monitor.ping();

            // process state information
            if(prevState != 0 && ticksToStartAlert == 0) {
                // data is just starting, add it to recentOnline
                recentOnline.add(monitor);
                // Removing it from the offline group keeps an instrument that is receiving again
                // out of the next offline list.
                recentOffline.remove(monitor);
            }
        }
    }

    /**
     *  link incoming packets to their Monitor
     */
    public void processPacket(NmxPacket packet) {
        ping(packet.getInstrumentID(), packet.isReTx());
    }

    private String stationList(Set stns) {
        final int maxToShow = 20;
        final int numToShowIfTooMany = maxToShow - 2;

        int numStns = stns.size();
        // At most 20 names are listed. With more, 18 are shown plus a summary line: for example,
        // 25 stations give 18 names and "and 7 others.".
        int numToShow = (numStns <= maxToShow) ? numStns : numToShowIfTooMany;
        if(numToShow < 1)
            return "\n<none>";

        StringBuffer sb = new StringBuffer();
        int count = 0;
        Iterator iter = stns.iterator();
        while(iter.hasNext() && count < numToShow) {
            count++;
            StateMonitor monitor = (StateMonitor)iter.next();
            sb.append("\n" + monitor.getName());
        }
        if(count < numStns) {
            sb.append("\nand " + (numStns - count) + " others.");
        }

        return sb.toString();
    }

    /**
     * Appends four %N placeholders to format and their values to args, each value prefixed with
     * "/", and returns the next free number. Starting at 2, it uses %2 to %5 and returns 6.
     */
    private int reportCurrentStatus(StringBuffer format,
                                    StringBuffer args,
                                    int argnum) {
        // collect online and offline instruments
        Set offline = new TreeSet();
        Set online = new TreeSet();
        Iterator iter = monitors.iterator();
        while(iter.hasNext()) {
            StateMonitor monitor = (StateMonitor)iter.next();
            if(monitor.isOnline())
                online.add(monitor);
            else
                offline.add(monitor);
        }

        // accumulate report
        format.append("Currently receiving from %" + argnum++);
        format.append(" / %" + argnum++ + " instruments.\n");
        format.append("The following instruments are online: %" +
                        argnum++ + "\n");
        format.append("The following instruments are offline: %" +
                        argnum++ + "\n");
        args.append("/" + online.size());
        args.append("/" + (online.size() +  offline.size()));
        args.append("/" + stationList(online));
        args.append("/" + stationList(offline));
        return argnum;
    }

    public void reportOffline() {
        StringBuffer format = new StringBuffer(80);
        format.append("NaqsServer has stopped receiving from %1\n");

        StringBuffer args = new StringBuffer(80);
        args.append("/" + stationList(recentOffline.getMonitors()));
        // %1 is taken by the list of recent offline instruments, so the status placeholders start
        // at 2.
        reportCurrentStatus(format, args, 2);

        Alert.report("InstrumentOffline", 10,
                     format.toString(), args.toString());
    }

    public void reportOnline() {
        StringBuffer format = new StringBuffer(80);
        format.append("NaqsServer has started receiving from %1\n");

        StringBuffer args = new StringBuffer(80);
        args.append("/" + stationList(recentOnline.getMonitors()));
        // Works like reportOffline but uses the recent online group and the InstrumentOnline
        // alert.
        reportCurrentStatus(format, args, 2);

        Alert.report("InstrumentOnline", 10,
                     format.toString(), args.toString());
    }

    public void reportNaqsStatus() {
        StringBuffer format = new StringBuffer(80);
        format.append("NaqsServer hourly status report.\n");

        StringBuffer args = new StringBuffer(80);
        // There is no leading list here, so the status placeholders start at %1.
        reportCurrentStatus(format, args, 1);

        Alert.report("NaqsStatus", 1,
                     format.toString(), args.toString());
    }

    protected void reportStartup() {
        StringBuffer format = new StringBuffer(80);
        format.append("NaqsServer is now running.\n");

        StringBuffer args = new StringBuffer(80);
        reportCurrentStatus(format, args, 1);

        Alert.report("NaqsAlive", 1,
                     format.toString(), args.toString());
    }

    // compute the retx percentage rounded to two decimals
    protected double getReTxPercent() {
        // Guards against division by zero. For example, 3 retransmissions out of 400 packets give
        // round(75.0) * 0.01 = 0.75.
        if(packetsReceived > 0)
            return 0.01* Math.round(10000.0*retxReceived/packetsReceived);
        else
            return 0.0;
    }

    protected String getUptime() {
        long uptime = System.currentTimeMillis() - startTime;
        // Clamped so that a clock set backwards cannot produce negative fields.
        if(uptime < 0)
            uptime = 0;

        // For example, 90061000 ms gives "1d 1h 1m 1s".
        int days = (int)(uptime/MS_PER_DAY);
        int hours = (int)((uptime/MS_PER_HOUR) % 24);
        int mins = (int)((uptime/MS_PER_MIN) % 60);
        int secs = (int)((uptime/MS_PER_SEC) % 60);

        return days + "d " + hours + "h " + mins + "m " + secs + "s";
    }

    public void reportNaqsReport() { // Daily report
        // collect online and offline instruments
        Set offline = new TreeSet();
        Set online = new TreeSet();
        Iterator iter = monitors.iterator();
        while(iter.hasNext()) {
            StateMonitor monitor = (StateMonitor)iter.next();
            // The daily report uses isLatched rather than isOnline, and reset is called on every
            // monitor only after this report is sent.
            if(monitor.isLatched())
                online.add(monitor);
            else
                offline.add(monitor);
        }

        StringBuffer format = new StringBuffer(80);
        format.append("NaqsServer daily status report.\n");
        format.append("Uptime:  %1\n");
        format.append("Packets received today: %2 (retx %3 %%)\n");
        format.append("Received data from %4 / %5 instruments.\n");
        format.append("Received data from the following instruments: %6\n");
        format.append("The following instruments remained offline: %7\n");

        StringBuffer args = new StringBuffer(80);
        args.append("/" + getUptime());
        args.append("/" + packetsReceived);
        args.append("/" + getReTxPercent());
        args.append("/" + online.size());
        args.append("/" + (online.size() + offline.size()));
        args.append("/" + stationList(online));
        args.append("/" + stationList(offline));

        Alert.report("NaqsReport", 1,
                     format.toString(), args.toString());
    }

    /**
     * Used only to end the startup phase early.
     */
    protected int countOnlineMonitors() {
        int count = 0;
        Iterator iter = monitors.iterator();
        while(iter.hasNext()) {
            StateMonitor monitor = (StateMonitor)iter.next();
            if(monitor.isOnline())
                count++;
        }
        return count;
    }

    /**
     *  Resets the daily stats counters back to zero.
     */
    protected void reset() {
        Iterator iter = monitors.iterator();
        while(iter.hasNext()) {
            StateMonitor monitor = (StateMonitor)iter.next();
            monitor.reset();
        }
        packetsReceived = 0;
        retxReceived = 0;
    }

    /**
     *  top-level periodic method should check all the monitors and generate
     *  alerts if boundaries are crossed.
     */
    public void test() {
        long currentTime = System.currentTimeMillis();

        // check the instruments' stateMonitor status
        Iterator iter = monitors.iterator();
        while(iter.hasNext()) {
            StateMonitor monitor = (StateMonitor)iter.next();
            // test returns the state held before this call, so comparing it with getState finds
            // changes made by this call.
            int prevState = monitor.test();

            // handle events
            if(prevState != monitor.getState() && ticksToStartAlert == 0) {
                // instrument has just stopped sending
                recentOffline.add(monitor);
                recentOnline.remove(monitor);
            }
        }

        // send out periodic ping
        if(--ticksToNextPing <= 0) {
            ticksToNextPing = PING_INTERVAL;
            Alert.report("ping", 1, "ping");
        }

        // ignore startup period for the purpose of ?Offline alerts
        if(ticksToStartAlert > 0) {
            --ticksToStartAlert;
            // Startup ends early once every monitor is online. With no monitors at all, both
            // counts are zero, so startup ends on the first call.
            if(ticksToStartAlert == 0 || countOnlineMonitors() == monitors.size()) {
                reportStartup();
                ticksToStartAlert=0;
            }
        }
        else {
            // collate states into groups and generate alerts for groups as needed
            if(recentOffline.test()) {
                // Each group is cleared after its alert, so the next alert lists only newer
                // changes.
                reportOffline();
                recentOffline.clear();
            }

            if(recentOnline.test()) {
                reportOnline();
                recentOnline.clear();
            }

            // report system status (hourly)
            if(currentTime/MS_PER_HOUR != lastStatusTime/MS_PER_HOUR) {
                reportNaqsStatus();
                lastStatusTime = currentTime;
            }

            // report system status and reset status (daily)
            if(currentTime/reportInterval != lastReportTime/reportInterval) {
                // Uses the same bucket comparison by day. reset runs after the report so that the
                // report still carries the day's counts.
                reportNaqsReport();
                lastReportTime = currentTime;
                reset();
            }
        }
    }

    public String toString() {
        // Lists each monitor's own text, one per line, in set order.
        StringBuffer sb = new StringBuffer("monitors:\n");
        Iterator iter = monitors.iterator();
        while(iter.hasNext()) {
            sb.append(iter.next().toString() + "\n");
        }
        return sb.toString();
    }
}
