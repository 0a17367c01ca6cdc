/*
 * Serves one client: the constructor wraps the socket in a DSConnection with INITIAL_TIMEOUT as
 * its receive timeout, and builds a DSSubscription and a DSRequestBroker that share it. open
 * starts the broker thread, which handles the client's requests while this thread delivers data.
 * Data packets for subscribed channels are queued and forwarded by process; triggers and events
 * wait in their own queues until tick drains them. tick also ends this thread once the broker
 * thread has died.
 */
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Log;
import ca.syberia.util.QueueImpl;

import java.io.IOException;
import java.net.Socket;

/**
 * Each subscriber runs in a thread. It handles the delivery of data and events
 * to the client, as well as the handling of requests from the client.
 */
public class DSSubscriber
	extends BufferedConsumer
	implements NmxPacketHandler, TriggerHandler, EventHandler
{
	static final int INITIAL_TIMEOUT = 1000 * 30;

	private static final int RETX_THRESHOLD = 2;
	private static final int RETX_LIMIT     = 50;

	private DSRequestBroker	broker;
	private DSSubscription  subscription;
	private QueueImpl		triggerQueue = new QueueImpl();
	private QueueImpl		eventQueue   = new QueueImpl();

	public DSSubscriber(Socket client, StationDatabase stndb, NmxBufferTable nmxBufferTable, NmxPacketSource retxSource, MsgHandler cmdHandler)
		throws IOException
	{
		super("DSSubscriber",1000);
		DSConnection connection = new DSConnection(client);
		connection.setTimeout(INITIAL_TIMEOUT);
		subscription = new DSSubscription(connection,stndb,nmxBufferTable,retxSource,this);
		broker	   = new DSRequestBroker(connection,subscription,cmdHandler);
	}

	protected void open()
	{
		setPriority(Thread.NORM_PRIORITY-1);
		Log.report(this,5,Log.INFO,"starting with priority "+getPriority());
		broker.start();
	}

	protected void close()
	{
		Log.report(this,8,Log.INFO,"closing subscription "+subscription);
	}

	protected void process(Object item)
	{
		subscription.put((NmxPacket)item);
		checkForRetx();
	}

	private void sendTriggers()
	{
		while (triggerQueue.size() > 0)
		{
			try
			{
				// Null results are skipped; the loop ends only when the queue reports size zero,
				// and any exception is logged without stopping the drain.
				TriggerPacket p = (TriggerPacket)triggerQueue.get(1);
				if (p != null)
				{
					subscription.put(p);
				}
			}
			catch (InterruptedException ie) {}
			catch (Exception any)
			{
				Log.report(this, 4, Log.ERROR, "Exception in sendTriggers(): "+any);
			}
		}
	}

	private void sendEvents()
	{
		while (eventQueue.size() > 0)
		{
			try
			{
				EventPacket p = (EventPacket)eventQueue.get(1);
				if (p != null)
				{
					subscription.put(p);
				}
			}
			catch (InterruptedException ie) {}
			catch (Exception any)
			{
				Log.report(this, 4, Log.ERROR, "Exception in sendEvents(): "+any);
			}
		}
	}

	private void checkForRetx()
	{
		// When fewer than RETX_THRESHOLD (2) packets are waiting, the live stream is idle enough
		// to let the subscription make a retransmission request with RETX_LIMIT (50) as the
		// amount; this thread then pauses for RETX_LIMIT as well.
		if (getQsize() < RETX_THRESHOLD)
		{
			subscription.allowRetxRequest(RETX_LIMIT);
			sleep(RETX_LIMIT);
		}
	}

	protected void tick()
	{
		// The broker's run loop ends when the connection shuts down, so a dead broker means the
		// client is gone and this thread stops too.
		if (broker.isAlive())
		{
			sendTriggers();
			sendEvents();
			checkForRetx();
			subscription.tick();
		}
		else
		{
			stayAlive = false;
		}
	}

	public void put(NmxPacket p)
	{
		// Filtering here keeps packets for unsubscribed channels out of this subscriber's queue.
		if (subscription.contains(p.getKey()))
		{
			append(p);
		}
	}

	public void put(TriggerPacket p)
	{
		if (subscription.wantsTriggers())
		{
			triggerQueue.put(p);
		}
	}

	public void put(EventPacket p)
	{
		if (subscription.wantsEvents())
		{
			eventQueue.put(p);
		}
	}

	public void stop(boolean wait)
	{
		// Stopping the broker first sends the client a termination message and closes the
		// connection before this thread is stopped.
		broker.stop(false);
		super.stop(wait);
	}

	public String toString()
	{
		return subscription.toString();
	}
}
