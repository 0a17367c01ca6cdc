import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * NaqsServer run as its users run it: started in a directory holding Naqs.ini
 * and Naqs.stn, driven from its console and by NmxKill.
 */
public class NaqsServerTest extends TestCase
{
    /** Jobs 1, 11, 12 and 16: start, console commands, remote restart, NmxKill. */
    public void testStartConsoleRestartAndKill() throws Exception
    {
        ServerFiles files = new ServerFiles();
        String log = "Naqs_" + new ca.syberia.util.NmxDateFormat("yyyyMMdd")
            .format(System.currentTimeMillis() / 1000) + ".log";
        Process naqs = files.start("NaqsServer");
        try {
            String text = files.waitFor(log, "ringbuffers.");
            assertTrue(text.contains("* NaqsServer Data Acquisition System"));
            assertTrue(text.matches("(?s).*opened (\\d+) of \\1 ringbuffers.*"));

            OutputStream console = naqs.getOutputStream();
            console.write("retx off\nREPORT CHANNELS\nXYZ\n".getBytes());
            console.flush();
            files.waitFor(log, "Invalid console input: XYZ");
            text = files.read(log);
            assertTrue(text.contains("ReTx request transmission disabled"));
            assertTrue(text.contains("STN02.BHZ.......(0) P:0 M:0"));

            files.write("NaqsServer.rcf", "restart");
            text = files.waitFor(log, "Restart via remote command");
            int restart = text.indexOf("Restart via remote command");
            for (int tries = 0; files.read(log).indexOf("opened ", restart) < 0 && tries < 100; tries++) {
                Thread.sleep(100);
            }
            assertTrue("no second start", files.read(log).indexOf("opened ", restart) > 0);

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
        assertTrue(files.start("NaqsServer", "missing.ini").waitFor(30, TimeUnit.SECONDS));
        assertTrue(files.read("NaqsInit.log").contains("NaqsServer ini file not found: missing.ini"));
    }
}
