/*
 * AlertHostStub: a stand-in for the alert host that NaqsServer's AlertSender
 * reports to (the [AlertSender] Host and Port of Naqs.ini), which cannot be
 * had here. It is not part of NaqsServer: it only prints each alert datagram
 * it receives.
 *
 * Run from the repository root:
 *     java stubs/AlertHostStub.java [port]        (default 32005)
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class AlertHostStub
{
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 32005;
        DatagramSocket socket = new DatagramSocket(port);
        System.out.println("AlertHostStub listening on port " + port);
        byte[] buffer = new byte[8192];
        while (true) {
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            socket.receive(dp);
            System.out.println("alert from " + dp.getAddress().getHostAddress() + ":" + dp.getPort()
                               + "\n" + new String(dp.getData(), 0, dp.getLength()));
        }
    }
}
