/*
 * Runs a Datastream server end to end over loopback. setUp builds a DSServer from the Naqs.ini and
 * Naqs.stn that ServerFiles provides, starts it, connects a MsgClient whose subscriber pushes
 * every message into one shared queue, and waits for a ChannelList. Tests send requests through
 * the client, put packets, triggers, events and log packets straight into the server's handlers,
 * and take replies with next(), which drops messages of other kinds. Plain sockets and read()
 * cover frames the client cannot send or messages it cannot show, and tearDown stops the client,
 * then the server, waiting for its thread.
 */
import ca.syberia.msg.CalibrationCommand;
import ca.syberia.msg.CalibrationEventMessage;
import ca.syberia.msg.CalibrationResult;
import ca.syberia.msg.CancelCommandRequest;
import ca.syberia.msg.ChannelList;
import ca.syberia.msg.CommandResult;
import ca.syberia.msg.ConnectMessage;
import ca.syberia.msg.DataAddRequest;
import ca.syberia.msg.DefaultMessageDecoder;
import ca.syberia.msg.EventAddRequest;
import ca.syberia.msg.MsgClient;
import ca.syberia.msg.MsgConsumer;
import ca.syberia.msg.SensorCommandRequest;
import ca.syberia.msg.TerminateMessage;
import ca.syberia.msg.TriggerAddRequest;
import ca.syberia.naqs.stndb.SimpleStationDatabase;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.Packable;
import ca.syberia.packet.SWCalibrationCommandPacket;
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.packet.test.NmxPacketMaker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The Datastream service: a DSServer built and wired as NaqsServer.init()
 * builds it, on a free port, with MsgClient and StreamTest as its clients.
 */
public class DatastreamTest extends TestCase
{
    private ServerFiles files;
    private DSServer dsServer;
    private HrdCommandManager hrdCommandMgr;
    private MsgClient client;
    /**
     * Filled on the client's receiving thread and drained by the test thread; the blocking queue
     * handles that hand-off between the two threads.
     */
    private LinkedBlockingQueue received = new LinkedBlockingQueue();
    private ChannelList channels;
    /**
     * Each fed packet takes the next sequence number and starts at 1.0e9 + sequence seconds; a
     * packet of 100 samples at 100 samples/s lasts one second, so sequence 5 starts where sequence
     * 4 ends.
     */
    private int sequence = 1;

    protected void setUp() throws Exception
    {
        files = new ServerFiles();
        NaqsServerConfig cfg = new NaqsServerConfig();
        cfg.load(files.file("Naqs.ini").getPath());
        SimpleStationDatabase stndb = new SimpleStationDatabase(files.file("Naqs.stn").getPath());
        ArchiveManager archiveManager = new ArchiveManager(cfg.getArchiveManagerConfig(), stndb);
        // Kept in a field so the calibration test can put log packets into it directly.
        hrdCommandMgr = new HrdCommandManager(cfg.getCalibratorConfig(), stndb);
        dsServer = new DSServer(cfg.getDatastreamConfig(), stndb, archiveManager, hrdCommandMgr);
        dsServer.start();
        client = new MsgClient();
        connect(client, files.dsPort);
        client.addSubscriber(new MsgConsumer() {
            public void put(Packable p) { received.add(p); }
        });
        client.start();
        // setUp fails unless a channel list arrives within 10 s; the tests look up channel keys in
        // it.
        channels = (ChannelList) next(ChannelList.class);
    }

    protected void tearDown()
    {
        client.stop();
        // Waiting for the server's thread to end keeps one test's server from running on into the
        // next.
        dsServer.stop(true);
    }

    /** connects the client directly to the port, waiting up to 10 s for it to open */
    private static void connect(MsgClient client, int port) throws Exception
    {
        // Retries every 100 ms, since the server may not have opened its port when start()
        // returns; the assertion fails the test once 10 s have passed without a connection.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
            try {
                client.connectTo("localhost", port, false);
                return;
            }
            catch (IOException notYet) {
                assertTrue("Datastream port never opened", System.currentTimeMillis() < end);
            }
        }
    }

    /** @return the next message of the type the client receives within 10 s */
    private Packable next(Class type) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // The 100 ms poll lets the loop recheck the deadline; a null from an empty poll fails
            // isInstance and is skipped, and messages of other types are removed from the queue
            // for good.
            Object p = received.poll(100, TimeUnit.MILLISECONDS);
            if (type.isInstance(p)) {
                return (Packable) p;
            }
        }
        throw new AssertionError("no " + type.getName() + " received");
    }

    /** @return the next message that a plain socket reads */
    private static Packable read(Socket socket) throws IOException
    {
        // A frame is a signature int, which is read and ignored, a type int, a body length int and
        // the body, all big endian as DataInputStream reads them.
        DataInputStream in = new DataInputStream(socket.getInputStream());
        in.readInt();
        int type = in.readInt();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        // A fresh decoder turns the type and body into the matching message class.
        return new DefaultMessageDecoder().decodeMessage(type, body.length, body);
    }

    /** hands dsServer the next second of 100 samples/s of the channel, as ArchiveManager does */
    private void feed(String channel)
    {
        // The key is split back into station id and channel for the packet; the samples are a sine
        // of amplitude 1000 so the data are not constant.
        int key = channels.getKeyOf(channel);
        int[] samples = new int[100];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (int) (1000 * Math.sin(i / 5.0));
        }
        // Put straight into the server's packet handler, skipping any acquisition.
        dsServer.getNmxPacketHandler().put(NmxPacketMaker.makeDataPacket(ChannelKey.getIDOf(key),
            ChannelKey.getChannelOf(key), 100, sequence, 1.0e9 + sequence, samples, 15));
    }

    /** Job 8: the channel list, raw and resampled time series, triggers and events. */
    public void testSubscriptionsDeliverPackets() throws Exception
    {
        assertTrue(channels.contains("STN02.BHE") && channels.contains("STN01.WXS") && channels.contains("STN02.SOH"));
        int bhz = channels.getKeyOf("STN01.BHZ");
        int bhn = channels.getKeyOf("STN01.BHN");
        client.send(new TriggerAddRequest(new int[] {}));
        client.send(new EventAddRequest(new int[] {}));
        // The two requests differ only in their rate arguments: as the assertions below show, -1,
        // -1 brings raw NmxPackets for BHZ and 0, 20 brings DecompDataPackets at 20 samples/s for
        // BHN.
        client.send(new DataAddRequest(new int[] {bhz}, -1, -1, false));
        client.send(new DataAddRequest(new int[] {bhn}, 0, 20, false));
        NmxPacket raw = null;
        DecompDataPacket decomp = null;
        // Each pass feeds one more second of both channels and polls for up to 100 ms; the loop
        // ends once both kinds have arrived or after 15 s.
        for (long end = System.currentTimeMillis() + 15000; (raw == null || decomp == null)
                 && System.currentTimeMillis() < end; sequence++) {
            feed("STN01.BHZ");
            feed("STN01.BHN");
            Object p = received.poll(100, TimeUnit.MILLISECONDS);
            raw = p instanceof NmxPacket ? (NmxPacket) p : raw;
            decomp = p instanceof DecompDataPacket ? (DecompDataPacket) p : decomp;
        }
        assertTrue("no raw or no resampled data", raw != null && decomp != null);
        assertEquals(bhz, raw.getKey());
        assertEquals(bhn, decomp.getKey());
        assertEquals(20, decomp.getSampleRate());
        // Resampling 100 samples/s to 20 turns each one-second packet of 100 samples into 20.
        assertEquals(20, decomp.getNumSamples());

        // The empty key arrays of the trigger and event requests above subscribed this client, so
        // these go out to it; next() skips any data packets still queued ahead of them.
        dsServer.getTriggerHandler().put(new StaLtaTrigger("STN01.BHZ", 1, 1.0e9, 5.0f, 1, 1, 9, 100, 1, 1, 0));
        dsServer.getEventHandler().put(new EventPacket(1, 1, 1.0e9, 20.0, new String[] {"STN01.BHZ", "STN02.BHZ"}));
        assertEquals("STN01.BHZ", ((TriggerPacket) next(TriggerPacket.class)).getStnID());
        assertEquals(1.0e9, ((EventPacket) next(EventPacket.class)).getStart(), 0.001);
    }

    /** Job 8: a calibration the instrument reports started reaches its client, and a cancel is confirmed. */
    public void testCalibrationEventAndCancel() throws Exception
    {
        // The station id of STN02.BHZ; the command's time is now, in seconds.
        int id = ChannelKey.getIDOf(channels.getKeyOf("STN02.BHZ"));
        byte[] command = new SWCalibrationCommandPacket((int) (System.currentTimeMillis() / 1000), id,
            (byte) 1, (byte) 1, (byte) 1, (byte) 0, 4.0f, 0f, 0f, 0f, 120.0f, "demo", 3.0f).toBytes();
        String[] bhz = {"BHZ"};
        // "demo" is the calibration identifier that the log text below repeats between id tags.
        client.send(new SensorCommandRequest("demo", "user", "STN02", bhz, command));
        assertTrue(((CommandResult) next(CommandResult.class)).getMessage().startsWith("Calibration command sent."));
        // A log packet as the instrument would send it; the manager must match its identifier to
        // the pending command and report the start to the client.
        hrdCommandMgr.put(NmxPacketMaker.makeLogPacket(id, "Calibration <id>demo</id> started.", 1));
        CalibrationEventMessage started = (CalibrationEventMessage) next(CalibrationEventMessage.class);
        assertEquals("demo", started.getIdentifier());
        assertTrue(started.isStartMessage());
        // The cancel names the same identifier, station and channel as the command it ends.
        client.send(new CancelCommandRequest("demo", "user", "STN02", bhz, command));
        assertEquals("Calibration Cancelled", ((CommandResult) next(CommandResult.class)).getMessage());
    }

    /**
     * Jobs 8 and 9: a wrong calibration password is refused; a bad request,
     * one whose header gives a length no request has, and a connection that
     * sends nothing for 30 s, are ended with a TerminateMessage. The timeout
     * is fixed (DSSubscriber.INITIAL_TIMEOUT), so this test takes 30 s.
     */
    public void testRefusalsAndTermination() throws Exception
    {
        // Opened first and never written to, so its 30 s timeout runs while the rest of the test
        // goes on.
        Socket silent = new Socket("localhost", files.dsPort);
        Socket tooLong = new Socket("localhost", files.dsPort);
        try {
            tooLong.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(tooLong.getOutputStream());
            // Two frame headers: a ConnectMessage with an empty body, then a DataAddRequest that
            // claims Integer.MAX_VALUE body bytes and sends none.
            int[] header = {InternetPacketWrapper.SIGNATURE, ConnectMessage.MSG_TYPE, 0,
                InternetPacketWrapper.SIGNATURE, DataAddRequest.MSG_TYPE, Integer.MAX_VALUE};
            for (int i = 0; i < header.length; i++) {
                out.writeInt(header[i]);
            }
            // The connect is answered with a channel list before the bad length ends the
            // connection.
            assertTrue(read(tooLong) instanceof ChannelList);
            assertEquals("Invalid request format.", ((TerminateMessage) read(tooLong)).getMessage());

            // The password "wrong" must be refused with a CalibrationResult while the connection
            // stays open.
            client.send(new CalibrationCommand(new int[] {channels.getKeyOf("STN01.BHZ")}, "wrong", 1.0, 1.0, 60));
            assertEquals("Error: Invalid password", ((CalibrationResult) next(CalibrationResult.class)).getMessage());
            // A message of type 99 with an empty body, a type the server has no request for.
            client.send(new Packable() {
                public int getDataType() { return 99; }
                public int getDataLength() { return 0; }
                public void writeTo(byte[] buffer, int offset) {}
            });
            TerminateMessage end = (TerminateMessage) next(TerminateMessage.class);
            assertEquals("Invalid request format.", end.getMessage());

            // 40 s lets read wait out the server's 30 s timeout; the TerminateMessage must carry
            // reason 3.
            silent.setSoTimeout(40000);
            assertEquals(3, ((TerminateMessage) read(silent)).getReason());
        }
        finally {
            silent.close();
            tooLong.close();
        }
    }

    /** Job 8 with SocketType = Callback: a direct connection is refused, a callback client after it is served. */
    public void testCallbackServerRefusesDirectClient() throws Exception
    {
        // A second server on a free port with the callback setting; it shares the first server's
        // HrdCommandManager.
        NaqsServerConfig cfg = new NaqsServerConfig();
        cfg.load(files.file("Naqs.ini").getPath());
        cfg.getDatastreamConfig().setCallbackSocket(true);
        cfg.getDatastreamConfig().setPort(ServerFiles.freePort());
        SimpleStationDatabase stndb = new SimpleStationDatabase(files.file("Naqs.stn").getPath());
        DSServer callbackServer = new DSServer(cfg.getDatastreamConfig(), stndb,
            new ArchiveManager(cfg.getArchiveManagerConfig(), stndb), hrdCommandMgr);
        callbackServer.start();
        try {
            MsgClient direct = new MsgClient();
            connect(direct, cfg.getDatastreamConfig().getPort());
            direct.start();     // its ConnectMessage is no callback port: the request is closed
            // Returns once the client's thread has ended, after the server closes the direct
            // connection.
            direct.join();
            MsgClient callbackClient = new MsgClient();
            // The true argument asks for a callback connection, the kind this server accepts.
            callbackClient.connectTo("localhost", cfg.getDatastreamConfig().getPort(), true);
            // The setUp channel list was already taken from the shared queue, so next() finds this
            // client's list.
            callbackClient.addSubscriber(new MsgConsumer() {
                public void put(Packable p) { received.add(p); }
            });
            callbackClient.start();
            assertTrue(((ChannelList) next(ChannelList.class)).contains("STN02.BHZ"));
            callbackClient.stop();
        }
        finally {
            callbackServer.stop(true);
        }
    }

    /** Job 17: StreamTest lists the channels, prints subscribed packets, refuses bad names, quits. */
    public void testStreamTestConsole() throws Exception
    {
        // StreamTest runs as its own process, its console output collected in StreamTest.out.
        Process streamTest = files.start("StreamTest", "localhost", "" + files.dsPort);
        try {
            OutputStream console = streamTest.getOutputStream();
            // Sends list every 200 ms, at most 50 times, until the output shows the channel list.
            for (int tries = 0; !files.read("StreamTest.out").contains("STN02.BHE") && tries < 50; tries++) {
                console.write("list\n".getBytes());
                console.flush();
                Thread.sleep(200);
            }
            String out = files.read("StreamTest.out");
            assertTrue(out, out.contains("STN01.BHZ") && out.contains("STN01.WXS") && out.contains("STN02.SOH"));

            // One valid time series channel, one unknown station and one state of health channel,
            // which the assertions below expect refused by name.
            console.write("addts STN01.BHZ -1 -1 0\naddts STN09.BHZ -1 -1 0\naddts STN01.SOH -1 -1 0\n".getBytes());
            console.flush();
            // Feeds a second of BHZ every 100 ms, at most 100 times, until StreamTest prints a
            // received packet.
            for (int tries = 0; !files.read("StreamTest.out").contains("rx ") && tries < 100; tries++, sequence++) {
                feed("STN01.BHZ");
                Thread.sleep(100);
            }
            console.write("quit\n".getBytes());
            console.flush();
            assertTrue("StreamTest did not quit", streamTest.waitFor(10, TimeUnit.SECONDS));
            out = files.read("StreamTest.out");
            assertTrue(out, out.contains("channel not found: STN09.BHZ"));
            assertTrue(out, out.contains("not a time series channel: STN01.SOH"));
            assertTrue(out, out.contains("100 s @ 100 sps"));
            assertTrue(out, out.contains("quitting... goodbye"));
        }
        finally {
            // Ends the process even when an assertion failed before quit was sent.
            streamTest.destroy();
        }
    }
}
