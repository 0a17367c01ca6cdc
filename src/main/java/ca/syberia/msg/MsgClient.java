package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.Log;
import ca.syberia.util.Runner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The client side of a Datastream connection: sends requests to the
 * server and hands every message it receives to its consumers.
 */
public class MsgClient extends Runner
{
    private static final byte NORMAL_SHUTDOWN = 1;

    private ClientSocket socket;
    private Vector consumers = new Vector();

    public MsgClient()
    {
	super("MsgClient");
	setDaemon(true);
    }

    public void connectTo(String host, int port, boolean callback)
	throws IOException
    {
	// Until connectTo has run, socket is null, so send, run and stop must not be called before it.
	socket = new ClientSocket(InetAddress.getByName(host), port, callback);
	socket.reconnect();
    }

    public void addSubscriber(MsgConsumer consumer)
    {
	consumers.addElement(consumer);
    }

    public void send(Packable msg)
    {
	try {
	    socket.send(msg);
	}
	catch (IOException e) {
	    Log.report(this, 1, Log.WARNING, "cannot send " + msg + ": " + e.getMessage());
	}
    }

    /**
     * Sends Connect, then receives until stopped or disconnected.
     */
    public void run()
    {
	send(new ConnectMessage());
	while (stayAlive) {
	    // InterruptedIOException is an IOException, so its catch must stay before the IOException
	    // one, or a read timeout would end the loop.
	    try {
		Packable msg = socket.receive();
		if (msg != null) {
		    Enumeration e = consumers.elements();
		    while (e.hasMoreElements())
			((MsgConsumer)e.nextElement()).put(msg);
		}
	    }
	    catch (InterruptedIOException timeout) {
		// nothing received within the read timeout
	    }
	    catch (InvalidInputException e) {
		Log.report(this, 2, Log.WARNING, "invalid message: " + e.getMessage());
	    }
	    catch (IOException e) {
		// Any other IOException ends the loop for good; no reconnect is tried here.
		Log.report(this, 3, Log.WARNING, "connection lost: " + e.getMessage());
		stayAlive = false;
	    }
	}
    }

    /**
     * Sends TerminateSubscription, waits for the receiving thread to end
     * and closes the connection.
     */
    public void stop()
    {
	// Terminate goes out before the receive thread is stopped and the socket closed; a failed send
	// is only logged.
	send(new TerminateMessage(NORMAL_SHUTDOWN, "Client closed the connection."));
	super.stop(true);
	socket.close();
    }
}
