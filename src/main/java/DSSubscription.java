/*
 * Holds one client's subscription state: a table from channel key to DSChannel, plus flags for
 * triggers and events. Client requests arrive through processRequest, which adds or replaces
 * channels, removes them, toggles the flags, sends calibration data or records a retransmission
 * range on a channel. Data packets are routed to the channel with the same key, while triggers and
 * events are sent directly on the connection when their flag is set. allowRetxRequest asks
 * retxSource for missing packets for one channel, with results going to retxTarget.
 */
import ca.syberia.acq.fir.FirTable;
import ca.syberia.msg.CalibrationInfoRequest;
import ca.syberia.msg.CalibrationInfoTable;
import ca.syberia.msg.ChannelAddRequest;
import ca.syberia.msg.ChannelList;
import ca.syberia.msg.ChannelRemoveRequest;
import ca.syberia.msg.ChannelRequest;
import ca.syberia.msg.DataAddRequest;
import ca.syberia.msg.EventAddRequest;
import ca.syberia.msg.EventRemoveRequest;
import ca.syberia.msg.NmxpSequenceRequest;
import ca.syberia.msg.TriggerAddRequest;
import ca.syberia.msg.TriggerRemoveRequest;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.Packable;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Manages subscriptions of consumers to NmxpChannels. Decides which channel
 * to request for retransmission of packets. Manages the retransmission of
 * buffered packets.
 */
public class DSSubscription
	implements NmxPacketHandler, TriggerHandler, EventHandler
{
	/**
	 * Because the field is static, every subscription's DecompChannel instances share it.
	 */
	private static FirTable firTable = new FirTable();

	/**
	 * Keys are boxed channel keys from keyOf; values are DSChannel instances and never null,
	 * because addChannel skips null.
	 */
	private Hashtable		table = new Hashtable();
	private DSConnection	connection;
	private StationDatabase stndb;
	private NmxBufferTable  bufferTable;
	private NmxPacketSource retxSource;
	/**
	 * DSSubscriber passes itself as this target.
	 */
	private NmxPacketHandler retxTarget;
	private boolean		 triggersSubscribed = false;
	private boolean		 eventsSubscribed   = false;

	public DSSubscription(DSConnection conn, StationDatabase stndb, NmxBufferTable bufferTable, NmxPacketSource retxSource, NmxPacketHandler retxTarget)
	{
		this.connection   = conn;
		this.stndb		= stndb;
		this.bufferTable  = bufferTable;
		this.retxSource   = retxSource;
		this.retxTarget   = retxTarget;
	}

	private void setTriggersSubscribed(boolean state)
	{
		// Logs only when the flag actually changes; a repeated add or remove request just sets the
		// same value again.
		if (state && ! triggersSubscribed)
		{
			Log.report(this,6,Log.VERBOSE,"subscribing to triggers on "+connection);
		}
		else if (triggersSubscribed && ! state)
		{
			Log.report(this,7,Log.VERBOSE,"unsubscribing triggers on "+connection);
		}
		triggersSubscribed = state;
	}

	private void setEventsSubscribed(boolean state)
	{
		if (state && ! eventsSubscribed)
		{
			Log.report(this,8,Log.VERBOSE,"subscribing to events on "+connection);
		}
		else if (eventsSubscribed && ! state)
		{
			Log.report(this,9,Log.VERBOSE,"unsubscribing events on "+connection);
		}
		eventsSubscribed = state;
	}

	public boolean wantsTriggers()
	{
		return(triggersSubscribed);
	}

	public boolean wantsEvents()
	{
		return(eventsSubscribed);
	}

	private Integer keyOf(int channelKey)
	{
		// A new Integer each time still matches stored keys, because Hashtable compares keys with
		// equals and hashCode.
		return(new Integer(channelKey));
	}

	private void addChannel(int channelKey, DSChannel channel)
	{
		if (channel != null)
		{
			table.put(keyOf(channelKey),channel);
		}
	}

	private void removeChannel(int channelKey)
	{
		table.remove(keyOf(channelKey));
	}

	public boolean contains(int channelKey)
	{
		return(table.containsKey(keyOf(channelKey)));
	}

	public int size()
	{
		return(table.size());
	}

	private DSChannel getChannel(int channelKey)
	{
		return((DSChannel)table.get(keyOf(channelKey)));
	}

	public void put(NmxPacket p)
	{
		DSChannel chan = getChannel(p.getKey());
		if (chan != null)
		{
			chan.put(p);
		}
	}

	public void put(TriggerPacket p)
	{
		if (triggersSubscribed)
			connection.send(p);
	}

	public void put(EventPacket p)
	{
		if (eventsSubscribed)
			connection.send(p);
	}

	public synchronized void tick()
	{
		Iterator iter = table.values().iterator();
		while (iter.hasNext())
		{
			DSChannel chan = (DSChannel)iter.next();
			chan.tick();
		}
	}

	public synchronized void allowRetxRequest(int amount)
	{
		// Starting at 0 means a channel is chosen only if its retransmission count is positive;
		// with counts 3, 7 and 7, the first 7 the iteration reaches wins, since a tie does not
		// replace it.
		int maxUrgency = 0;
		DSChannel retxChan = null;

		Iterator iter = table.values().iterator();
		while (iter.hasNext())
		{
			DSChannel chan = (DSChannel)iter.next();
			int count = chan.getRetxCount();
			if (count > maxUrgency)
			{
				maxUrgency = count;
				retxChan   = chan;
			}
		}

		if (retxChan != null)
		{
			// The channel works out the sequence range from the amount; a null range means there
			// is nothing to request this time.
			Range r = retxChan.getRequestedRange(amount);
			if (r != null)
			{
				retxSource.requestPackets(retxChan.getKey(),r.getStart(),r.getEnd(),retxTarget);
			}
		}
	}

	public void sendChannelList()
	{
		Log.report(this,1,Log.VERBOSE,"sending channel list to "+connection);
		ChannelList chnlst = stndb.getChannelList();
		connection.send(chnlst);
		// Flushing at once sends the list as the connect reply instead of leaving it for later
		// traffic.
		connection.flush();
	}

	private void sendCalibrationInfo()
	{
		Log.report(this,2,Log.VERBOSE,"sending cal info to "+connection);
		CalibrationInfoTable info = stndb.getCalibrationTable();
		connection.send(info);
		connection.flush();
	}

	private int[] getRequestedKeys(ChannelRequest req)
	{
		// An empty channel list in the request means every channel of the request's NmxpType in
		// the station database.
		if (req.getChannelCount() > 0)
		{
			return(req.getChannels());
		}
		else
		{
			ChannelList clist = stndb.getChannelList();
			return(clist.getChannelKeys(req.getNmxpType()));
		}
	}

	private DSChannel makeNmxpChannel(int key, int maxDelay)
	{
		// A negative maxDelay selects a RawNmxpChannel; zero or more builds a StcNmxpChannel with
		// that delay.
		if (maxDelay < 0)
		{
			return(new RawNmxpChannel(key,connection));
		}
		else
		{
			return(new StcNmxpChannel(key,connection,maxDelay));
		}
	}

	private void addNmxpChannels(ChannelAddRequest req)
	{
		int keys[]	   = getRequestedKeys(req);
		int numkeys	  = keys.length;
		int maxDelay	 = req.getMaxDelay();
		boolean wantBuf  = req.wantsBuffers();
		for (int ix = 0; ix < numkeys; ++ix)
		{
			int key  = keys[ix];
			DSChannel cur = getChannel(key);
			DSChannel newChan = makeNmxpChannel(key,maxDelay);
			// An equal existing channel is kept as is, so a repeated request neither resets it nor
			// replays the buffer; otherwise the new channel replaces it.
			if (! newChan.equals(cur))
			{
				addChannel(key,newChan);
				if (wantBuf)
				{
					// Only newly added or replaced channels get buffered packets from the shared
					// table, sent to retxTarget.
					bufferTable.sendTo(retxTarget,key);
				}
			}
		}
		Log.report(this,3,Log.VERBOSE,"added channels, total "+size()+" on "+connection);
	}

	private void addDataChannels(DataAddRequest req)
	{
		int outputType = req.getOutputType();

		// A negative output type turns this into a plain NMXP subscription handled by
		// addNmxpChannels.
		if (outputType >= 0)
		{
			ChannelList clist = stndb.getChannelList();
			int keys[]	   = getRequestedKeys(req);
			int numkeys	  = keys.length;
			int maxDelay	 = req.getMaxDelay();
			boolean wantBuf  = req.wantsBuffers();

			for (int ix = 0; ix < numkeys; ++ix)
			{
				int key	  = keys[ix];
				String name  = clist.getNameOf(key);
				// Keys with no name in the channel list are skipped, so no DecompChannel is made
				// for them.
				if (name != null)
				{
					DSChannel cur = getChannel(key);
					DSChannel newChan = new DecompChannel(key,name,connection,maxDelay,outputType,firTable);
					if (! newChan.equals(cur))
					{
						addChannel(key,newChan);
						if (wantBuf)
						{
							bufferTable.sendTo(retxTarget,key);
						}
					}
				}
			}
			Log.report(this,4,Log.VERBOSE,"added channels, total "+size()+" on "+connection);
		}
		else
		{
			addNmxpChannels(req);
		}
	}

	private void removeChannels(ChannelRequest req)
	{
		int keys[]  = getRequestedKeys(req);
		int numkeys = keys.length;
		for (int ix = 0; ix < numkeys; ++ix)
		{
			// Keys that are not in the table are simply ignored by Hashtable.remove.
			removeChannel(keys[ix]);
		}
		Log.report(this,5,Log.VERBOSE,"unsubscribed channels, total "+size()+" on "+connection);
	}

	private void processChannelRequest(ChannelRequest req)
	{
		// DataAddRequest must be tested before ChannelAddRequest, because it is also passed to
		// addNmxpChannels as a ChannelAddRequest and would otherwise match that branch and skip
		// addDataChannels. Any unmatched request type is ignored.
		if (req instanceof DataAddRequest)
		{
			addDataChannels((DataAddRequest)req);
		}
		else if (req instanceof ChannelAddRequest)
		{
			addNmxpChannels((ChannelAddRequest)req);
		}
		else if (req instanceof ChannelRemoveRequest)
		{
			removeChannels(req);
		}
		else if (req instanceof TriggerAddRequest)
		{
			setTriggersSubscribed(true);
		}
		else if (req instanceof TriggerRemoveRequest)
		{
			setTriggersSubscribed(false);
		}
		else if (req instanceof EventAddRequest)
		{
			setEventsSubscribed(true);
		}
		else if (req instanceof EventRemoveRequest)
		{
			setEventsSubscribed(false);
		}
	}

	private void processRetxRequest(NmxpSequenceRequest req)
	{
		// A retransmission request for a channel that is not in this subscription is ignored.
		DSChannel chan = getChannel(req.getKey());
		if (chan != null)
		{
			chan.addRequest(req.getFirst(),req.getLast());
		}
	}

	public synchronized void processRequest(Packable req)
	{
		if (req instanceof ChannelRequest)
		{
			processChannelRequest((ChannelRequest)req);
		}
		else if (req instanceof CalibrationInfoRequest)
		{
			sendCalibrationInfo();
		}
		else if (req instanceof NmxpSequenceRequest)
		{
			processRetxRequest((NmxpSequenceRequest)req);
		}
	}

	public String toString()
	{
		return(connection.toString());
	}
}
