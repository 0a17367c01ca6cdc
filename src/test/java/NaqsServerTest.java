/*
 * Runs the server and its tools as separate java processes in a scratch directory from
 * ServerFiles, and judges them by the log files they write. Each test starts a process and drives
 * it through its console, a remote command file, the kill tool or UDP. It then polls a log for
 * expected text and destroys the process in a finally block, so a failed assertion leaves nothing
 * running.
 */
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.test.NmxPacketMaker;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * NaqsServer run as its users run it: started in a directory holding Naqs.ini
 * and Naqs.stn, driven from its console and by NmxKill; and CheckIncoming.
 */
public class NaqsServerTest extends TestCase
{
    /**
     * The server's log name includes the current date in yyyyMMdd form; the formatter is given
     * seconds, not milliseconds.
     */
    private String log = "Naqs_" + new ca.syberia.util.NmxDateFormat("yyyyMMdd")
        .format(System.currentTimeMillis() / 1000) + ".log";

    /** Jobs 1, 11, 12 and 16: start, console commands, remote restart, NmxKill. */
    public void testStartConsoleRestartAndKill() throws Exception
    {
        ServerFiles files = new ServerFiles();
        Process naqs = files.start("NaqsServer");
        try {
            // Startup is done once the ringbuffers line appears. The back-reference \1 in the
            // regex requires the opened count to equal the total.
            String text = files.waitFor(log, "ringbuffers.");
            assertTrue(text.contains("* NaqsServer Data Acquisition System"));
            assertTrue(text.matches("(?s).*opened (\\d+) of \\1 ringbuffers.*"));

            OutputStream console = naqs.getOutputStream();
            // Three lines go to the server's standard input. The last is invalid, and its error
            // message marks the point by which all three have been handled.
            console.write("retx off\nREPORT CHANNELS\nXYZ\n".getBytes());
            console.flush();
            files.waitFor(log, "Invalid console input: XYZ");
            text = files.read(log);
            assertTrue(text.contains("ReTx request transmission disabled"));
            assertTrue(text.contains("STN02.BHZ.......(0) P:0 M:0"));

            // Writing restart into the command file triggers a remote restart. The loop then polls
            // up to 100 times at 100 ms for an "opened" line after the restart message, which
            // shows a second start.
            files.write("NaqsServer.rcf", "restart");
            text = files.waitFor(log, "Restart via remote command");
            int restart = text.indexOf("Restart via remote command");
            for (int tries = 0; files.read(log).indexOf("opened ", restart) < 0 && tries < 100; tries++) {
                Thread.sleep(100);
            }
            assertTrue("no second start", files.read(log).indexOf("opened ", restart) > 0);

            // The kill tool must exit with 0, and the server must end within 30 seconds and log
            // the remote shutdown.
            assertEquals(0, files.start("NmxKill", "NaqsServer").waitFor());
            assertTrue("NaqsServer did not stop", naqs.waitFor(30, TimeUnit.SECONDS));
            assertTrue(files.read(log).contains("Shutdown via remote command"));
        }
        finally {
            naqs.destroy();
        }
    }

    /** Job 1: a missing ini file is reported in NaqsInit.log. */
    public void testMissingIniFileIsReported() throws Exception
    {
        ServerFiles files = new ServerFiles();
        // With no ini file the server is expected to exit on its own within 30 seconds and name
        // the missing file in the init log.
        assertTrue(files.start("NaqsServer", "missing.ini").waitFor(30, TimeUnit.SECONDS));
        assertTrue(files.read("NaqsInit.log").contains("NaqsServer ini file not found: missing.ini"));
    }

    /** Job 14: a subsystem that dies (DSServer, its port taken) ends NaqsServer, with no restart so soon. */
    public void testDeadSubsystemEndsServer() throws Exception
    {
        ServerFiles files = new ServerFiles();
        // Binding the datastream port first makes that subsystem fail to start.
        ServerSocket taken = new ServerSocket(files.dsPort);
        Process naqs = files.start("NaqsServer");
        try {
            assertTrue("NaqsServer did not end", naqs.waitFor(30, TimeUnit.SECONDS));
            String text = files.read(log);
            assertTrue(text.contains("Cannot start service"));
            assertTrue(text.contains("DSServer is not running OK"));
            assertTrue(text.contains("Thread died... quitting."));
            // Splitting on the banner yields one more piece than there are banners, hence the
            // minus one. A count of one shows there was no restart.
            assertEquals(1, text.split("NaqsServer Data Acquisition System").length - 1);
        }
        finally {
            naqs.destroy();
            taken.close();
        }
    }

    /** Job 15: CheckIncoming logs each packet it receives, decoded, and the counts. */
    public void testCheckIncomingLogsPackets() throws Exception
    {
        ServerFiles files = new ServerFiles();
        // The receiver is given the UDP port after p:, and sr.log is polled until it announces
        // that port.
        Process check = files.start("CheckIncoming", "p:" + files.udpPort, "r:1");
        DatagramSocket socket = new DatagramSocket();
        try {
            files.waitFor("sr.log", "starting receiver on port " + files.udpPort);
            // Instrument 9 << 11 | 101, channel 2, 100 sps, sequence 7 and five samples. The
            // logged name is expected to end in 101-2:7, and the counts in the frame's length.
            byte[] frame = new InternetPacketWrapper().makeWrappedPacket(
                NmxPacketMaker.makeDataPacket(9 << 11 | 101, 2, 100, 7, 1.0e9, new int[] {1, 2, 3, 4, 5}, 1));
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), files.udpPort));
            files.waitFor("sr.log", "n Trident-101-2:7,");
            String text = files.waitFor("sr.log", "Packets = 1, 1, Bytes = " + frame.length + ", " + frame.length);
            assertTrue(text.contains("  5 s @ 100 sps"));
        }
        finally {
            socket.close();
            check.destroy();
        }
    }
}
