/*
 * Checks the alert path over loopback: a UDP socket on a free local port plays the alert host, an
 * AlertSender configured with that host and port is installed and started, and one Alert.report
 * call must arrive as one datagram of the filled text.
 */
import ca.syberia.alert.Alert;
import ca.syberia.alert.AlertSender;
import ca.syberia.alert.AlertSenderConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import junit.framework.TestCase;

/**
 * Job 13: Alert.report fills its format, and the AlertSender sends the text
 * by UDP to the alert host and port of its configuration.
 */
public class AlertTest extends TestCase
{
    public void testReportIsFilledAndSent() throws Exception
    {
        // Port 0 lets the system pick a free port; the 5 s timeout makes receive throw rather than
        // hang when no datagram arrives.
        DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        receiver.setSoTimeout(5000);
        final int port = receiver.getLocalPort();
        AlertSender sender = new AlertSender(new AlertSenderConfig() {
            public String getAlertHost() { return "127.0.0.1"; }
            public int getAlertPort() { return port; }
        });
        DatagramPacket packet = new DatagramPacket(new byte[1000], 1000);
        Alert.install(sender);
        sender.start();
        try {
            // As the assertion below expects, %1 becomes the station and channel from
            // "/ZZ1.BHZ/4", %2 the trailing 4, %p the count 3 and %% one percent sign, while %3
            // stays as written.
            Alert.report("RbfWriteFail", 3, "failure on %1, rc = %2, %3 count = %p (100 %%).", "/ZZ1.BHZ/4");
            receiver.receive(packet);
        }
        finally {
            // Done in finally so a failed receive leaves no sender installed or running for later
            // tests.
            Alert.install(null);
            sender.stop(true);
            receiver.close();
        }
        assertEquals("RbfWriteFail 3\nfailure on ZZ1.BHZ, rc = 4, %3 count = 3 (100 %).",
                     new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
    }
}
