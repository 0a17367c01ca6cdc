package ca.syberia.net;

import ca.syberia.util.Log;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;

/**
 * A MulticastSocket bound to a port that it keeps trying to bind while the
 * port is still held (as by a program that has just stopped), for up to a
 * given time.
 */
public class PersistentMulticastSocket extends MulticastSocket
{
    private static final int RETRY_INTERVAL = 1000;   // milliseconds

    /**
     * @param port         the UDP port to bind.
     * @param bindTimeout  milliseconds to keep trying while the port is in use.
     * @param reuseAddress whether to set SO_REUSEADDR before binding.
     */
    public PersistentMulticastSocket(int port, int bindTimeout, boolean reuseAddress)
        throws IOException
    {
        // Created unbound, because SO_REUSEADDR has effect only when set before bind.
        super((SocketAddress)null);
        setReuseAddress(reuseAddress);
        // With a bindTimeout of 0 or less, the first BindException is thrown at once. Otherwise
        // attempts run every RETRY_INTERVAL until one fails at or past the deadline.
        long giveUpTime = System.currentTimeMillis() + bindTimeout;
        while (true) {
            try {
                bind(new InetSocketAddress(port));
                return;
            }
            catch (BindException be) {
                if (System.currentTimeMillis() >= giveUpTime) {
                    // Closed before rethrowing, so a failed constructor leaves no open socket.
                    close();
                    throw be;
                }
                Log.report(this, 1, Log.WARNING, "port " + port + " in use, retrying");
                try {
                    Thread.sleep(RETRY_INTERVAL);
                }
                catch (InterruptedException ie) {
                    // An interrupt ends the retries with the last BindException.
                    close();
                    throw be;
                }
            }
        }
    }
}
