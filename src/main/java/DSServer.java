/*
 * Listens for client connections and gives each one its own DSSubscriber thread, while fanning
 * incoming packets out to them. put stores each packet in the shared NmxBufferTable and then
 * passes it to the subscriber list; triggers and events are routed straight to that list. run
 * opens the listening socket, then loops: refresh the watchdog, drop dead subscribers, and accept
 * only while fewer than maxConn are active. connectionCount and lastReport feed the status
 * reports.
 */
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.net.CallbackServer;
import ca.syberia.packet.EventHandler;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.util.Runner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

public class DSServer
	extends Runner
	implements NmxPacketHandler
{
	private static final int WDG_LOOP_TIMEOUT = 60;

	private StationDatabase	 stndb;
	private NmxBufferTable	  nmxBufferTable;
	private NmxPacketSource	 retxSource;
	private MsgHandler		 cmdHandler;

	private SubscriberList	subscribers = new SubscriberList();
	private int			   port;
	private int			   maxConn;
	private boolean		   callback = false;
	private ServerSocket	  server;
	private String			lastReport;
	private int			   connectionCount;
	private NmxDateFormat	dateFormat = new NmxDateFormat("yyyy/MM/dd_HH:mm:ss");

	public DSServer(DatastreamConfig config, StationDatabase stndb, NmxPacketSource retx, MsgHandler cmd)
	{
		port		 = config.getPort();
		maxConn	  = config.getMaxConnections();
		callback	 = config.useCallbackSocket();
		this.stndb   = stndb;
		this.retxSource  = retx;
		this.cmdHandler = cmd;
		nmxBufferTable = new NmxBufferTable(config.getDataBufferLength());
		setWdgTimeout(WDG_LOOP_TIMEOUT);
		resetStatus();
	}

	public void put(NmxPacket p)
	{
		// The same NmxBufferTable is handed to every subscriber, which replays from it when a
		// client asks for buffered data.
		nmxBufferTable.put(p);
		subscribers.put(p);
	}

	public NmxPacketHandler getNmxPacketHandler()
	{
		return(this);
	}

	public TriggerHandler getTriggerHandler()
	{
		return(subscribers);
	}

	public EventHandler getEventHandler()
	{
		return(subscribers);
	}

	protected void open()
	{
		setPriority(Thread.NORM_PRIORITY+3);
		try
		{
			if (callback)
				server = new CallbackServer(port,5,0);
			else
				server = new ServerSocket(port,5);
			// The 3-second accept timeout makes accept return regularly, so run can recheck
			// stayAlive and refresh the watchdog instead of blocking on an idle port.
			server.setSoTimeout(1000 * 3);
			Log.report(this,1,Log.INFO,"starting with priority "+getPriority());
			Log.report(this,4,Log.INFO,"listening on port "+server.getLocalPort());
		}
		catch (IOException ioe)
		{
			// Clearing stayAlive makes run skip its loop and go straight to close, which tolerates
			// a null server.
			stayAlive = false;
			Log.report(this,11,Log.FATAL,"Cannot start service: "+ioe.getMessage());
		}
	}

	protected DSSubscriber createSubscriber(Socket client)
	{
		try
		{
			return(new DSSubscriber(client,stndb,nmxBufferTable,retxSource,cmdHandler));
		}
		catch (Exception any)
		{
			Log.report(this,27,Log.ERROR,"Cannot serve connection: "+any);
			return(null);
		}
	}

	protected void handleConnection(Socket client)
	{
		DSSubscriber subscriber = createSubscriber(client);
		if (subscriber != null)
		{
			// The subscriber is started before it is added, and the counter is raised under this
			// object's lock so it stays consistent with the synchronized report methods.
			subscriber.start();
			subscribers.add(subscriber);
			synchronized (this) { connectionCount++; }
			Log.report(this,0,Log.INFO,"Got connection ("+subscribers.size()+") from "+subscriber);
		}
		else
		{
			try
			{
				// A failed subscriber leaves the accepted socket with no owner, so it is closed
				// here.
				client.close();
			}
			catch (IOException discard) { }
		}
	}

	protected void acceptConnection()
	{
		try
		{
			Socket client = server.accept();
			handleConnection(client);
		}
		catch (InterruptedIOException iioe)
		{
			sleep(1000);
		}
		catch (IOException ioe)
		{
			Log.report(this,26,Log.ERROR,"Server error: "+ioe.getMessage());
		}
	}

	protected void close()
	{
		try
		{
			if (server != null)
				server.close();
		}
		catch (IOException ioe)
		{
			Log.report(this, 20, Log.ERROR, "Unable to close server socket.");
		}
		subscribers.closeAll();
	}

	public void run()
	{
		setWdgTimeout(WDG_LOOP_TIMEOUT);
		open();
		while (stayAlive)
		{
			setWdgTimeout(WDG_LOOP_TIMEOUT);
			subscribers.removeDeadSubscribers();
			if (subscribers.size() < maxConn)
			{
				acceptConnection();
			}
			else
			{
				// At the connection limit nothing is accepted; waiting clients stay in the listen
				// backlog until a dead subscriber is removed.
				sleep(1000);
			}
		}
		close();
		Log.report(this,18,Log.INFO,"Stopped.");
	}

	protected synchronized void reportStatus()
	{
		Log.report(this,0,Log.INFO,"New connections since "+lastReport+": "+connectionCount);
		Log.report(this,0,Log.INFO,"Current number of connections: "+subscribers.size());
		subscribers.list();
	}

	protected void resetStatus()
	{
		// Passes whole seconds since the epoch, dropping the milliseconds.
		lastReport = dateFormat.format(System.currentTimeMillis()/1000);
		connectionCount = 0;
	}

	public synchronized void reportSummary()
	{
		// Reporting and resetting under one lock means each connection counted by handleConnection
		// lands in exactly one summary.
		reportStatus();
		resetStatus();
	}

	public void reportStatus(String arg)
	{
		// Only these three keywords print the status; the counter is not reset here, so it keeps
		// growing until the next summary.
		if (arg.equals("ALL") || arg.equals("SUMMARY") || arg.equals("CONNECTIONS"))
		{
			reportStatus();
		}
	}
}
