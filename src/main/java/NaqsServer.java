/*
 * Runs the acquisition server. main loads a configuration and a station database, builds one
 * server instance, starts its loop thread and joins it, then builds a fresh instance from the
 * files again whenever the finished instance asked for a restart. The constructor sets up logging,
 * the watchdog, the console queue and the subsystems, and subscribes the subsystems to one
 * another; open starts them and close stops them and prints a summary. While running, body checks
 * for a date change, console commands and the action monitor, sleeping 200 ms between passes, and
 * tick hits the watchdog only while every checked subsystem reports healthy. The restart flag can
 * be set by the console, a remote command or a failed health check, and main reads it after join.
 */
import ca.syberia.acq.Watchdog;
import ca.syberia.alert.Alert;
import ca.syberia.alert.AlertSender;
import ca.syberia.naqs.stndb.SimpleStationDatabase;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.util.ConsoleMonitor;
import ca.syberia.util.FileLog;
import ca.syberia.util.Log;
import ca.syberia.util.LoopRunner;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.util.Runner;
import ca.syberia.util.Stoppable;
import ca.syberia.util.StringQueue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This is the main class that runs NaqsServer.
 * In this implementation the main() routine creates an instance of
 * this class, starts it and then waits for it to terminate via a join(),
 * creating a new instance whenever a restart was requested.
 *
 */
public class NaqsServer extends LoopRunner implements Stoppable {

    static final String CONFIG_FILE = "Naqs.cfg";
    /**
     * Default ini path, used by loadIniFile when no first argument is given.
     */
    static final String INI_FILE = "Naqs.ini";
    /**
     * Default station database path, used by loadStndb when no second argument is given.
     */
    static final String STNDB_FILE = "Naqs.stn";
    /**
     * 86,400,000 ms; dividing epoch milliseconds by it gives a day count in UTC, so a new date
     * begins at midnight UTC, not local midnight.
     */
    static final long MILLIS_PER_DAY = 1000L * 60L * 60L * 24L;

    private NaqsServerConfig cfg;
    private StationDatabase stndb;
    private NaqsLog log;
    /**
     * Start time used for uptime reports and for the 120 s restart rule in tick.
     */
    private long naqsStartTime;
    /**
     * Day number from the last date check; reportOnNewDate compares the current day against it.
     */
    private long currentDate;
    private Watchdog wdg;
    private StringQueue console;
    private ActionMonitor actionMonitor;
    /**
     * Read by main after join: true makes main build and start a new instance, and false ends the
     * process.
     */
    private boolean restart = false;
    private NetworkInterface networkInterface;
    private ArchiveManager archiveManager;
    private DetectionManager detectionManager;
    private EventAssociator associator;
    private SohMonitor sohMonitor;
    private DSServer dsServer;
    private HrdCommandManager hrdCommandMgr;
    private RemoteLogger remoteLogger;
    private AlertSender alertSender;

    /**
     * Create an instance of the NaqsServer application.
     *
     * @param config the configuration parameters.
     * @param database station information.
     * @exception java.io.IOException on any I/O error.
     *
     */
    private NaqsServer(NaqsServerConfig config, StationDatabase database) throws IOException {
        super("NaqsServer");
        cfg = config;
        stndb = database;
        naqsStartTime = System.currentTimeMillis();
        actionMonitor = new ActionMonitor("NaqsServer");
        // Seeded with today's day number so the first body pass does not treat startup as a date
        // change.
        currentDate = System.currentTimeMillis()/MILLIS_PER_DAY;

        init();
    }

    private void init() throws IOException {
        // set up logging
        log = new NaqsLog(cfg.getNaqsLogConfig());
        // Log entries are tagged with the network tag from the station database.
        log.setSource(stndb.getNetworkTag());
        Log.installLog(log);
        writeBanner();

        // watchdog timer
        wdg = Watchdog.getWatchdog();
        if (wdg.isOpen()) {
            Log.report(this, 1, Log.INFO, "Using software watchdog.");
        } else {
            Log.report(this, 2, Log.WARNING, "Software watchdog not found.");
        }
        wdg.startShutdownMonitor(this);

        // pick up console I/O
        console = ConsoleMonitor.getInputQueue();

        // create the subsystems
        alertSender = new AlertSender(cfg.getAlertSenderConfig());
        // The alert sender is installed before any other subsystem is constructed, so it is
        // already in place while their constructors run.
        Alert.install(alertSender);
        networkInterface = new NetworkInterface(cfg.getNetworkInterfaceConfig(), stndb);
        archiveManager = new ArchiveManager(cfg.getArchiveManagerConfig(), stndb);
        detectionManager = new DetectionManager(cfg.getDetectionManagerConfig(), stndb);
        associator = new EventAssociator(cfg.getEventAssociatorConfig(), stndb);
        sohMonitor = new SohMonitor(cfg.getSohMonitorConfig());
        hrdCommandMgr = new HrdCommandManager(cfg.getCalibratorConfig(), stndb);
        // Built after the archive manager and command manager, because it takes both as
        // constructor arguments.
        dsServer = new DSServer(cfg.getDatastreamConfig(), stndb, archiveManager, hrdCommandMgr);
        remoteLogger = new RemoteLogger();

        // wire them up
        networkInterface.addNmxSubscriber(archiveManager);
        networkInterface.addNmxSubscriber(remoteLogger);
        networkInterface.addNmxSubscriber(hrdCommandMgr);
        // Commands arriving from the network also reach the archive manager, besides the packet
        // subscribers above.
        networkInterface.addCmdSubscriber(archiveManager);
        // Archive manager output fans out to detection, SOH monitoring and the datastream server.
        archiveManager.addNmxpSubscriber(detectionManager);
        archiveManager.addNmxpSubscriber(sohMonitor);
        archiveManager.addNmxpSubscriber(dsServer);
        // Return paths: retransmit requests from the archive manager and commands from the command
        // manager both go back out through the network interface.
        archiveManager.setReTxHandler(networkInterface);
        hrdCommandMgr.setHandler(networkInterface);
        associator.addEventSubscriber(dsServer.getEventHandler());
        // SOH results feed the command manager.
        sohMonitor.addSohSubscriber(hrdCommandMgr);
        // Triggers go both to the associator, whose events reach the datastream server's event
        // handler, and directly to the datastream trigger handler.
        detectionManager.addTriggerSubscriber(associator);
        detectionManager.addTriggerSubscriber(dsServer.getTriggerHandler());
    }

    private void writeBanner() {
        Log.report(this, 0, Log.INFO, "*********************************************");
        Log.report(this, 0, Log.INFO, "* NaqsServer Data Acquisition System");
        Log.report(this, 0, Log.INFO, "*   version " + NaqsVersion.getVersion());
        Log.report(this, 0, Log.INFO, "* " + NaqsVersion.getCopyright());
        Log.report(this, 0, Log.INFO, "---------------------------------------------");
    }

    protected void open() {
        Log.report(this, 3, Log.INFO, "Starting subsystems...");
        // start the subsystems
        alertSender.start();
        networkInterface.start();
        archiveManager.start();
        detectionManager.start();
        associator.start();
        sohMonitor.start();
        dsServer.start();
    }

    private void reportVersion() {
        Log.report(this, 0, Log.INFO, "NaqsServer version "
                + NaqsVersion.getVersion());
    }

    /**
     * Whole seconds, truncated; for example, 1999 ms of uptime gives 1.
     */
    private long getUptimeSec() {
        return (System.currentTimeMillis() - naqsStartTime) / 1000L;
    }

    private void reportUptime() {
        long uptimeSec = getUptimeSec();
        // Whole days only: 90061 s gives 1 day, and the format call renders the time part with
        // pattern HH:mm:ss.
        long uptimeDays = uptimeSec / 86400;
        NmxDateFormat df = new NmxDateFormat("HH:mm:ss");

        Log.report(this, 0, Log.INFO,
                "Uptime: " + uptimeDays + " days " + df.format(uptimeSec));
    }

    private void reportStatus(String hint) {
        // Version and uptime are printed only for SUMMARY, ALL or UPTIME, but every hint still
        // goes to each subsystem; dsServer.reportStatus takes no hint, so it reports on every
        // call.
        if (hint.equals("SUMMARY") || hint.equals("ALL") || hint.equals("UPTIME")) {
            reportVersion();
            reportUptime();
        }
        networkInterface.reportStatus(hint);
        archiveManager.reportStatus(hint);
        detectionManager.reportStatus(hint);
        associator.reportStatus(hint);
        sohMonitor.reportStatus(hint);
        dsServer.reportStatus();
    }

    private void handleReportCommand(String input) {
        StringTokenizer stok = new StringTokenizer(input);
        // Skips the command word itself; this cannot fail because handleConsole only routes input
        // starting with REPORT. "REPORT" alone reports SUMMARY, and "REPORT ALL UPTIME" calls
        // reportStatus twice, once for each hint.
        stok.nextToken();
        if (stok.hasMoreTokens()) {
            while (stok.hasMoreTokens()) {
                reportStatus(stok.nextToken());
            }
        } else {
            reportStatus("SUMMARY");
        }
    }

    private void handleResetCommand(String input) {
        StringTokenizer stok = new StringTokenizer(input);
        // Same pattern as REPORT: each argument is reset in turn, and a bare "RESET" resets
        // CHANNELS.
        stok.nextToken();
        if (stok.hasMoreTokens()) {
            while (stok.hasMoreTokens()) {
                archiveManager.resetStatus(stok.nextToken());
            }
        } else {
            archiveManager.resetStatus("CHANNELS");
        }
    }

    private void handleMonitorCommand(String input) {
        StringTokenizer stok = new StringTokenizer(input);
        stok.nextToken();
        if (stok.hasMoreTokens()) {
            String channel = stok.nextToken();
            // The interval defaults to ON and tokens past the second are ignored: "MONITOR" gives
            // (CHANNELS, ON), and "MONITOR BHZ 60" gives (BHZ, 60).
            String interval = "ON";
            if (stok.hasMoreTokens()) {
                interval = stok.nextToken();
            }
            archiveManager.monitorChannels(channel, interval);
        } else {
            archiveManager.monitorChannels("CHANNELS", "ON");
        }
    }

    private void handleRetxCommand(String input) {
        StringTokenizer stok = new StringTokenizer(input);
        String token = stok.nextToken();
        boolean setRetx = false;
        // countTokens counts only the tokens left after the command word. Only ON or OFF changes
        // the setting; a bare "RETX" or "RETX MAYBE" just reports the current state.
        if (stok.countTokens() > 0) {
            token = stok.nextToken();
            if (token.equals("ON")) {
                networkInterface.setRetxEnabled(true);
                setRetx = true;
            }
            if (token.equals("OFF")) {
                networkInterface.setRetxEnabled(false);
                setRetx = true;
            }
        }
        if (!setRetx) {
            Log.report(this, 0, Log.INFO, "ReTx request is " + (networkInterface.isRetxEnabled() ? "ON" : "OFF"));
        }
    }

    /**
     * Drains queued console lines and returns false to end the server loop on QUIT, EXIT or
     * RESTART, after setting restart to match.
     */
    private boolean handleConsole() {
        try {
            while (console.size() > 0) {
                String input = console.get(200);
                // A null or empty entry ends this pass; any lines still queued wait for the next
                // body pass.
                if (input == null || input.length() == 0) {
                    break;
                }
                // Upper-casing makes commands case-insensitive and also upper-cases their
                // arguments, such as channel names passed to MONITOR or RESET.
                input = input.toUpperCase();
                if (input.equals("QUIT") ||
                        input.equals("EXIT")) {
                    Log.report(this, 5, Log.INFO, "User exit.");
                    restart = false;
                    return false;
                } else if (input.equals("RESTART")) {
                    Log.report(this, 5, Log.INFO, "User restart.");
                    restart = true;
                    return false;
                } else if (input.startsWith("RETX")) {
                    handleRetxCommand(input);
                } else if (input.startsWith("RESET")) {
                    handleResetCommand(input);
                } else if (input.startsWith("REPORT")) {
                    handleReportCommand(input);
                } else if (input.startsWith("MONITOR")) {
                    handleMonitorCommand(input);
                } else if (input.equals("D")) {
                    log.setVerbosity(Log.DEBUG);
                } else if (input.equals("V")) {
                    log.setVerbosity(Log.VERBOSE);
                } else if (input.equals("I")) {
                    log.setVerbosity(Log.INFO);
                } else if (input.equals("M")) {
                    log.move();
                } else {
                    Log.report(this, 9, Log.WARNING, "Invalid console input: " + input);
                }
            }
        } catch (IOException e) {
            // An IOException from log.move ends this pass with later lines left queued, and the
            // method still returns true, so the server keeps running.
            Log.report(this, 8, Log.ERROR, "Error moving log file: " + e.getMessage());
        } catch (InterruptedException e) {}
        return true;
    }

    /**
     * Polls for remote EXIT or RESTART requests; any other action leaves the loop running.
     */
    private boolean handleActionMonitor() {
        int action = actionMonitor.requiredAction();
        if (action == ActionMonitor.EXIT) {
            Log.report(this, 0, Log.INFO, "Shutdown via remote command");
            restart = false;
            return false;
        } else if (action == ActionMonitor.RESTART) {
            Log.report(this, 0, Log.INFO, "Restart via remote command");
            restart = true;
            return false;
        }
        return true;
    }

    private void reportSummary() {
        reportVersion();
        reportUptime();
        networkInterface.reportSummary();
        detectionManager.reportSummary();
        associator.reportSummary();
        dsServer.reportSummary();
    }

    /**
     * On a new UTC day, the summary is written before the log is reopened, and the version line is
     * written after it.
     */
    private void reportOnNewDate() {
        long newDate = System.currentTimeMillis()/MILLIS_PER_DAY;
        if (newDate != currentDate) {
            currentDate = newDate;
            reportSummary();
            log.reopenOnNewDate();
            reportVersion();
        }
    }

    // Runner implementation
    protected void body() {
        reportOnNewDate();
        // The &= keeps stayAlive false once any pass clears it, and && skips the action monitor on
        // a pass where the console already asked to stop.
        stayAlive &= handleConsole() && handleActionMonitor();
        // Sets the polling pace for date checks, console input and remote actions.
        sleep(200);
    }

    /**
     * While healthy, the watchdog is hit; otherwise the loop stops.
     */
    protected void tick() {
        if (isRunningOk()) {
            wdg.hitWatchdog();
        } else {
            Log.report(this, 6, Log.FATAL, "Thread died... quitting.");
            // A restart follows only after more than 120 s of uptime, so a subsystem that fails
            // within two minutes of starting ends the process instead of restarting again and
            // again.
            restart = getUptimeSec() > 120;
            stayAlive = false;
        }
    }

    protected void close() {
        Log.report(this, 7, Log.INFO, "Stopping all subsystems...");
        // stop all the subsystems
        networkInterface.stop();
        archiveManager.stop();
        detectionManager.stop();
        associator.stop();
        sohMonitor.stop();
        dsServer.stop(true);    // frees the Datastream port for a restart
        alertSender.stop();

        // Written after the subsystems stop, so the totals no longer change while they are
        // printed.
        reportSummary();
    }

    /**
     * Logs the name of a failing subsystem and returns the flag unchanged.
     */
    private boolean isRunningOk(boolean isOk, String name) {
        if (!isOk) {
            Log.report(this, 20, Log.ERROR, name + " is not running OK");
        }
        return isOk;
    }

    private boolean isRunningOk(Runner runner, String name) {
        return isRunningOk(runner.isRunningOk(), name);
    }

    public boolean isRunningOk() {
        boolean isNetworkOk = networkInterface.isRunningOk();
        boolean isOk = true;
        // The &= operator does not short-circuit, so every check runs and every unhealthy
        // subsystem is logged, not just the first.
        isOk &= isRunningOk(alertSender, "AlertSender");
        isOk &= isRunningOk(isNetworkOk, "NetworkInterface");
        isOk &= isRunningOk(archiveManager, "ArchiveManager");
        isOk &= isRunningOk(detectionManager, "DetectionManager");
        isOk &= isRunningOk(sohMonitor, "SohMonitor");
        isOk &= isRunningOk(associator, "Associator");
        isOk &= isRunningOk(dsServer, "DSServer");
        return isOk;
    }

    private NaqsServerConfig getNewConfig() {
        return new NaqsServerConfig();
    }

    /**
     * A first argument replaces the default ini path. FileNotFoundException is caught before its
     * parent IOException so that it gets the message naming the missing file.
     */
    private static NaqsServerConfig loadIniFile(String[] args) throws IOException {
        String cfgSource = INI_FILE;
        if (args.length > 0) {
            cfgSource = args[0];
        }
        try {
            Log.report("NaqsInit", 1, Log.INFO, "loading config from "
                    + cfgSource);
            NaqsServerConfig config = new NaqsServerConfig();
            config.load(cfgSource);
            return config;
        } catch (FileNotFoundException fnfe) {
            throw new IOException("NaqsServer ini file not found: " + cfgSource);
        } catch (IOException e) {
            throw new IOException("Error loading config: " + e.getMessage());
        }
    }

    /**
     * A second argument replaces the default station database path; for example, "NaqsServer
     * my.ini" uses my.ini with Naqs.stn.
     */
    private static StationDatabase loadStndb(String[] args) throws IOException {
        String stnSource = STNDB_FILE;
        if (args.length > 1) {
            stnSource = args[1];
        }
        try {
            Log.report("NaqsInit", 2, Log.INFO, "loading station database from " + stnSource);
            return new SimpleStationDatabase(stnSource);
        } catch (FileNotFoundException fnfe) {
            throw new IOException("Station database file not found: " + stnSource);
        } catch (IOException e) {
            throw new IOException("Error loading station database: " + e.getMessage());
        }
    }

    /**
     * Both files are read again on every restart, so edits to them take effect when the server
     * restarts.
     */
    private static NaqsServer createApp(String[] args) throws IOException {
        NaqsServerConfig config = loadIniFile(args);
        StationDatabase stndb = loadStndb(args);
        return new NaqsServer(config, stndb);
    }

    /**
     * Sleeps and runs the garbage collector twice, then runs pending finalizers before the process
     * exits.
     */
    private static void finalizeOnExit() {
        // give pending finalizers some time to complete before exiting
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {}
        System.gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {}
        System.gc();
        System.runFinalization();
    }

    public static void main(String[] args) {
        // install a default log first, in case the ini file
        // cannot be found and no logging configuration is available.
        try {
            // A failure here only prints a stack trace, and startup continues.
            Log.installLog(new FileLog("NaqsInit.log"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            boolean keepRunning = true;
            while (keepRunning) {
                // Any exception while loading files or building the app leaves the loop and is
                // logged as FATAL.
                NaqsServer naqs = createApp(args);
                naqs.start();
                naqs.join();
                keepRunning = naqs.restart;
            }
        } catch (Exception e) {
            Log.report("NaqsInit", 3, Log.FATAL, e.toString());
        }
        finalizeOnExit();
        // The exit status is 0 whether the loop ended normally or through the caught exception.
        System.exit(0);
    }
}
