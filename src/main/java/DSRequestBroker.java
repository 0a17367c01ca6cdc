/*
 * Reads messages from one client connection on a daemon thread and dispatches them until stayAlive
 * is cleared. A ConnectMessage must come first and is answered with the channel list; any other
 * message before it refuses the connection. After that, pending notices are ignored, a
 * TerminateMessage ends the session, and every other message goes to the subscription and then to
 * cmdHandler. Every exit path goes through shutdown, which closes the connection and ends the
 * loop.
 */
import ca.syberia.msg.ConnectMessage;
import ca.syberia.msg.RequestPending;
import ca.syberia.msg.TerminateMessage;
import ca.syberia.packet.Packable;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.Log;
import ca.syberia.util.Runner;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Handles requests and other events from a Datastream connection.
 */
public class DSRequestBroker extends Runner
{
	static final byte NORMAL_SHUTDOWN	= 1;
	static final byte ERROR_SHUTDOWN	= 2;
	static final byte TIMEOUT_SHUTDOWN	= 3;

	private DSConnection	 connection;
	private DSSubscription	subscription;
	private MsgHandler	   cmdHandler;

	public DSRequestBroker(DSConnection conn, DSSubscription sub, MsgHandler cmd)
	{
		connection   = conn;
		subscription = sub;
		cmdHandler   = cmd;
		setDaemon(true);
	}

	/**
	 * Sends a TerminateMessage only when a message is given, so silent closes (refusal, client
	 * terminate, lost link) send nothing to the client.
	 */
	private void shutdown(byte type, String message)
	{
		if (message != null)
		{
			connection.send(new TerminateMessage(type,message));
		}
		connection.close();
		stayAlive = false;
	}

	public void stop(boolean wait)
	{
		shutdown(ERROR_SHUTDOWN,"NaqsServer has stopped.");
		super.stop(wait);
	}

	private void refuseConnection(String message)
	{
		Log.report(this,21,Log.WARNING,"Connection refused from "+connection+" ("+message+")");
		shutdown(ERROR_SHUTDOWN,null);
	}

	public void run()
	{
		boolean connected = false;

		try
		{
			while (stayAlive)
			{
				Packable p = connection.receive();
				if (p instanceof ConnectMessage)
				{
					connected = true;
					subscription.sendChannelList();
				}
				else if (!connected)
				{
					refuseConnection("Invalid Connect Message");
				}
				else if (p instanceof RequestPending)
				{
					// nothing to do for a pending notice
				}
				else if (p instanceof TerminateMessage)
				{
					Log.report(this,1,Log.INFO,"Client terminated connection: "+connection);
					shutdown(NORMAL_SHUTDOWN,null);
				}
				else
				{
					// Replaces the receive timeout that DSSubscriber set on the connection; only a
					// real request does this, so a client sending only connect and pending notices
					// can still time out.
					connection.setTimeout(0);
					subscription.processRequest(p);
					cmdHandler.handleMessage(p,connection);
				}
			}
		}
		catch (InterruptedIOException receiveTimeout)
		{
			// InterruptedIOException is caught before IOException because it is a subclass; in the
			// other order a timeout would be reported as a lost connection.
			Log.report(this,2,Log.INFO,"Request timeout occured for "+connection);
			shutdown(TIMEOUT_SHUTDOWN,"No request made: connection timed out.");
		}
		catch (InvalidInputException inputException)
		{
			Log.report(this,3,Log.INFO,"Invalid request format from "+connection);
			shutdown(ERROR_SHUTDOWN,"Invalid request format.");
		}
		catch (IOException recvException)
		{
			Log.report(this,4,Log.INFO,"Lost connection to "+connection+".");
			shutdown(NORMAL_SHUTDOWN,null);
		}
	}
}
