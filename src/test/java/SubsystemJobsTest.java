/*
 * Builds the server's subsystem graph afresh for each test in a temporary directory and drives it
 * as an instrument would. setUp copies the configuration into ServerFiles' directory and redirects
 * the log, event and ring buffer paths there. It opens a loopback UDP socket to play the
 * instrument, creates and wires the subsystems, starts them and waits until the log mentions its
 * ring buffers. Tests send wrapped packets from that socket to the server's UDP port, or hand
 * packets straight to the DetectionManager. They then poll the ring buffer, the log file, the
 * alert port or the received vector for the outcome. tearDown stops the subsystems, clears the
 * global log and alert sender, and removes naqsaddr.ini only when the test created it.
 */
import ca.syberia.alert.Alert;
import ca.syberia.alert.AlertSender;
import ca.syberia.naqs.stndb.SimpleStationDatabase;
import ca.syberia.packet.DoDRequestPacket;
import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.HrdCommandFactory;
import ca.syberia.packet.Instrument;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.Packable;
import ca.syberia.packet.ReTxRequestPacket;
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.packet.test.NmxPacketMaker;
import ca.syberia.util.Log;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Random;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * NaqsServer's subsystems created, wired and started as NaqsServer.init() and
 * open() do (the Datastream server left out: a collector stands where its
 * trigger and event handlers are subscribed), fed by UDP on ports of this
 * machine, with a socket at the instrument address of Naqs.stn.
 */
public class SubsystemJobsTest extends TestCase
{
    private static final int STN01 = Instrument.getIDOf(9, 101);   // Trident 101
    /**
     * The key of STN01's channel 0, used to query the ring buffer and to match the retransmission
     * request.
     */
    private static final int STN01_BHZ = NmxPacket.getKeyOf(1, 0, STN01);

    private ServerFiles files;
    private NaqsLog log;
    private AlertSender alertSender;
    private NetworkInterface networkInterface;
    private ArchiveManager archiveManager;
    private DetectionManager detectionManager;
    private EventAssociator associator;
    private SohMonitor sohMonitor;
    private DatagramSocket instrument;
    /**
     * JUnit 3 builds a new instance for each test method, so this is read before each setUp; it
     * tells tearDown whether the address file already existed.
     */
    private boolean hadAddressFile = new File("naqsaddr.ini").exists();
    /**
     * One wrapper both frames outgoing packets and checks and unwraps the frames that come back.
     */
    private InternetPacketWrapper wrapper = new InternetPacketWrapper();
    /**
     * Trigger and event packets arrive on subsystem threads; Vector's synchronized methods let the
     * test read the vector while they are added.
     */
    private Vector received = new Vector();

    public void setUp() throws Exception
    {
        files = new ServerFiles();
        String dir = files.dir.getPath();
        // Log and event output go into the temporary directory instead of the working directory.
        files.write("Naqs.ini", files.read("Naqs.ini").replace("LogPath = .", "LogPath = " + dir)
            .replace("EventPath = data", "EventPath = " + dir + "/data"));
        // Every ring buffer path written as "rbf/..." is moved under the temporary directory.
        files.write("Naqs.stn", files.read("Naqs.stn").replace("= rbf/", "= " + dir + "/rbf/"));
        NaqsServerConfig cfg = new NaqsServerConfig();
        cfg.load(files.file("Naqs.ini").getPath());
        SimpleStationDatabase stndb = new SimpleStationDatabase(files.file("Naqs.stn").getPath());
        // The socket is bound to the instrument port on loopback, so requests the server sends to
        // the instrument reach it; the five-second timeout makes a missing reply fail the test
        // instead of hanging.
        instrument = new DatagramSocket(files.instrumentPort, InetAddress.getByName("127.0.0.1"));
        instrument.setSoTimeout(5000);

        log = new NaqsLog(cfg.getNaqsLogConfig());
        log.setSource(stndb.getNetworkTag());
        Log.installLog(log);
        alertSender = new AlertSender(cfg.getAlertSenderConfig());
        Alert.install(alertSender);
        networkInterface = new NetworkInterface(cfg.getNetworkInterfaceConfig(), stndb);
        archiveManager = new ArchiveManager(cfg.getArchiveManagerConfig(), stndb);
        detectionManager = new DetectionManager(cfg.getDetectionManagerConfig(), stndb);
        associator = new EventAssociator(cfg.getEventAssociatorConfig(), stndb);
        sohMonitor = new SohMonitor(cfg.getSohMonitorConfig());
        HrdCommandManager hrdCommandMgr = new HrdCommandManager(cfg.getCalibratorConfig(), stndb);
        RemoteLogger remoteLogger = new RemoteLogger();

        // Data flows from the network interface to the archive manager, and on to the detection
        // manager and the SOH monitor; triggers go to the associator and the collector, and the
        // associator's events go to the collector.
        networkInterface.addNmxSubscriber(archiveManager);
        networkInterface.addNmxSubscriber(remoteLogger);
        networkInterface.addNmxSubscriber(hrdCommandMgr);
        networkInterface.addCmdSubscriber(archiveManager);
        archiveManager.addNmxpSubscriber(detectionManager);
        archiveManager.addNmxpSubscriber(sohMonitor);
        // Gaps the archive manager finds are requested from the instrument through the network
        // interface.
        archiveManager.setReTxHandler(networkInterface);
        hrdCommandMgr.setHandler(networkInterface);
        associator.addEventSubscriber(new EventHandler() {
            public void put(EventPacket packet) { received.addElement(packet); }
        });
        sohMonitor.addSohSubscriber(hrdCommandMgr);
        detectionManager.addTriggerSubscriber(associator);
        detectionManager.addTriggerSubscriber(new TriggerHandler() {
            public void put(TriggerPacket packet) { received.addElement(packet); }
        });

        alertSender.start();
        networkInterface.start();
        archiveManager.start();
        detectionManager.start();
        associator.start();
        sohMonitor.start();
        // Tests begin only once the log reports the ring buffers, so no packet is sent before that
        // point.
        waitForLog("ringbuffers.");
    }

    public void tearDown()
    {
        networkInterface.stop();
        archiveManager.stop();
        detectionManager.stop();
        associator.stop();
        sohMonitor.stop();
        alertSender.stop();
        instrument.close();
        // The logger and the alert sender are global; clearing them keeps a later test from using
        // this test's closed log.
        Alert.install(null);
        Log.installLog(null);
        log.close();
        // An address file that existed before the test is kept; one the server wrote during this
        // test is removed.
        if (!hadAddressFile) {
            new File("naqsaddr.ini").delete();
        }
    }

    private void send(Packable packet) throws Exception
    {
        // The packet is sent from the instrument socket, so the server sees the instrument's
        // address and port as its source, the same pair it writes to naqsaddr.ini.
        byte[] frame = wrapper.makeWrappedPacket(packet);
        instrument.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), files.udpPort));
    }

    private NmxPacket dataPacket(int sequence, double time, int flags)
    {
        // Each packet holds two samples, the sequence number and 1, at 20 samples/s in 15 bundles.
        NmxPacket packet = NmxPacketMaker.makeDataPacket(STN01, 0, 20, sequence, time, new int[] {sequence, 1}, 15);
        // The flags are ORed into the first stored byte, marking the packet as retransmitted or
        // data-on-demand.
        packet.getStorableBytes()[0] |= flags;
        packet.setOldestSequence(10);
        return packet;
    }

    /** @return the number of packets of STN01.BHZ the ring buffer holds from first to last, once it holds count */
    private int storedPackets(int first, int last, int count) throws Exception
    {
        NmxPacketHandler ignore = new NmxPacketHandler() { public void put(NmxPacket packet) {} };
        int stored = 0;
        // Polls every 100 ms for up to five seconds and stops once count packets are held; it
        // returns the last count, so an assertion shows how many were filed.
        for (int tries = 0; tries < 50 && stored < count; tries++) {
            Thread.sleep(100);
            stored = archiveManager.requestPackets(STN01_BHZ, first, last, ignore);
        }
        return stored;
    }

    /** @return the NAQS log once it holds the text */
    private String waitForLog(String text) throws Exception
    {
        // The first file ending in .log is taken as the NAQS log, and files.waitFor returns its
        // text once that text appears.
        for (String name : files.dir.list()) {
            if (name.endsWith(".log")) {
                return files.waitFor(name, text);
            }
        }
        throw new AssertionError("no NAQS log");
    }

    /** Jobs 2 and 3: received packets are filed; a left-out one is requested from the instrument, and filed when resent. */
    public void testLeftOutPacketIsRequestedAndFiled() throws Exception
    {
        // The long division drops the milliseconds before the value becomes a double, so the
        // packet times are whole seconds.
        double now = System.currentTimeMillis() / 1000;
        send(dataPacket(10, now, 0));
        send(dataPacket(11, now + 1, 0));
        // Sequence 12 is left out, so the server sees a gap between 11 and 13.
        send(dataPacket(13, now + 3, 0));
        DatagramPacket frame = new DatagramPacket(new byte[100], 100);
        // Blocks for up to five seconds waiting for the retransmission request the server sends
        // back to the instrument address.
        instrument.receive(frame);
        assertTrue(wrapper.isValidPacket(frame.getData(), frame.getLength()));
        // The request is parsed from the frame's data, starting after the wrapper header.
        ReTxRequestPacket request = (ReTxRequestPacket)HrdCommandFactory.makePacket(frame.getData(),
            wrapper.getDataOffset(), wrapper.getDataLength(frame.getData()));
        assertEquals(STN01_BHZ, request.getKey());
        assertEquals(12, request.getFirst());
        assertEquals(12, request.getLast());
        assertEquals(3, storedPackets(10, 13, 3));

        // The resent packet 12 carries the retransmission flag and fills the gap, making four
        // packets.
        send(dataPacket(12, now + 2, NmxPacket.RETX_FLAG));
        assertEquals(4, storedPackets(10, 13, 4));
        // The server recorded the instrument's name together with the loopback address and the
        // port it sent from.
        assertTrue(files.read("naqsaddr.ini").contains("Trident-101 = 127.0.0.1:" + files.instrumentPort));
    }

    /** Job 4: a DoD request by UDP reaches its channel's ring buffer, whose DoD manager takes the DoD packets
     *  that follow; they are filed, and a gap among them is not requested at once as other gaps are. */
    public void testDataOnDemandRequestTakesDoDPackets() throws Exception
    {
        // Verbose logging writes the "Received from" lines that the test waits on.
        log.setVerbosity(Log.VERBOSE);
        int now = (int)(System.currentTimeMillis() / 1000);
        send(new DoDRequestPacket(now, STN01_BHZ, now - 100, now - 90, 600));
        waitForLog("for: STN01.BHZ");
        send(dataPacket(10, now - 100, NmxPacket.DOD_FLAG));
        send(dataPacket(11, now - 99, NmxPacket.DOD_FLAG));
        send(dataPacket(13, now - 97, NmxPacket.DOD_FLAG));
        // Once sequence 13 is logged, all three packets have been received, so the ring buffer
        // check does not race them.
        waitForLog("Received from: STN01.BHZ " + (now - 97) + " seq: 13");
        assertEquals(3, storedPackets(10, 13, 3));
        // No request for the missing packet 12 may arrive within one second; the timeout is the
        // passing outcome.
        instrument.setSoTimeout(1000);
        try {
            instrument.receive(new DatagramPacket(new byte[100], 100));
            fail("gap among DoD packets requested at once");
        }
        catch (SocketTimeoutException expected) {}
    }

    /** Job 10: an instrument's log packet is written into the NAQS log under the instrument's name. */
    public void testInstrumentLogPacketIsLogged() throws Exception
    {
        send(NmxPacketMaker.makeLogPacket(STN01, "GPS time locked", Log.WARNING));
        // The logged line carries the instrument's name, Trident-101, before the text.
        assertTrue(waitForLog("GPS time locked").contains(" Trident-101 GPS time locked"));
    }

    /** Jobs 5 and 6: a sudden rise on both BHZ channels gives triggers, and an event written to the
     *  .elf file, handed to the event subscribers and sent as an alert. */
    public void testAmplitudeRiseMakesTriggersAndEvent() throws Exception
    {
        // Listens on the alert port on loopback, waiting up to 20 s for each datagram.
        DatagramSocket alerts = new DatagramSocket(files.alertPort, InetAddress.getByName("127.0.0.1"));
        alerts.setSoTimeout(20000);
        // 20 sps; the rise 47 s ago: its triggers are still kept for association (coincidence
        // window + completion delay, 50 s), and the event closes a few seconds later
        double start = System.currentTimeMillis() / 1000 - 167;
        // A fixed seed makes the noise, and so the triggers, the same on every run.
        Random random = new Random(7);
        for (int second = 0; second < 155; second++) {
            for (int serial = 101; serial <= 102; serial++) {
                int[] samples = new int[20];
                for (int i = 0; i < 20; i++) {
                    // Gaussian noise with a spread of 100 counts, raised twentyfold to 2000 for
                    // five seconds on both stations.
                    samples[i] = (int)((second >= 120 && second < 125 ? 2000 : 100) * random.nextGaussian());
                }
                // Packets go straight to the detection manager, skipping UDP and the ring buffer;
                // their sequences run from 1.
                detectionManager.put(NmxPacketMaker.makeDataPacket(Instrument.getIDOf(9, serial), 0, 20,
                                                                   second + 1, start + second, samples, 15));
            }
        }
        String alert = "";
        DatagramPacket packet = new DatagramPacket(new byte[1000], 1000);
        try {
            // Other alerts may come first; only one starting with "NaqsEvent" ends the loop, and
            // receive throws if 20 s pass without a datagram.
            while (!alert.startsWith("NaqsEvent")) {
                alerts.receive(packet);
                alert = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            }
        }
        finally {
            alerts.close();
        }
        assertTrue(alert, alert.contains("Number of triggers: 2"));
        assertTrue(alert, alert.contains("STN01.BHZ") && alert.contains("STN02.BHZ"));

        String stations = "";
        EventPacket event = null;
        // Polls for up to five seconds until the last event packet in received has type 2; each
        // pass rescans the whole vector, so stations may name a trigger more than once, which the
        // contains checks allow.
        for (int tries = 0; tries < 50 && (event == null || event.getEventType() != 2); tries++) {
            Thread.sleep(100);
            for (int i = 0; i < received.size(); i++) {
                if (received.elementAt(i) instanceof EventPacket) {
                    event = (EventPacket)received.elementAt(i);
                }
                else if (((StaLtaTrigger)received.elementAt(i)).getPhase() == 0) {
                    StaLtaTrigger trigger = (StaLtaTrigger)received.elementAt(i);
                    assertEquals(start + 120, trigger.getStartTime(), 1.0);
                    stations += trigger.getStnID() + " ";
                }
            }
        }
        assertTrue(stations, stations.contains("STN01.BHZ") && stations.contains("STN02.BHZ"));
        assertEquals(2, event.getEventType());
        assertEquals(start + 120, event.getStart(), 1.0);
        // The first file in the event directory is taken as the .elf file.
        File[] elf = new File(files.dir, "data").listFiles();
        String text = files.read("data/" + elf[0].getName());
        assertTrue(text, text.contains("   E        "));
        assertTrue(text, text.contains(" STN01.BHZ-1 ") && text.contains(" STN02.BHZ-1 "));
    }
}
