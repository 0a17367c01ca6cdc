/*
 * Drains a queue of command packets on a consumer thread and sends each one as a UDP datagram to
 * the return address that the address table holds for the packet's instrument. Packets enter
 * through put, and the base class hands them to process one at a time. process wraps each packet,
 * sends it, then sleeps for the send delay. Retransmission requests are dropped while they are
 * disabled. A send counter and the time of the last reset feed the status reports, and
 * reportSummary logs them and then resets them.
 */
import ca.syberia.packet.HrdCommandHandler;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.packet.ReTxRequestPacket;
import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class PacketSender extends BufferedConsumer implements HrdCommandHandler
{
	private ReturnAddressTable rat;
	PacketWrapper pw;
	DatagramSocket ds;

	private int sendDelay;
	private boolean retxEnabled = true;
	private String lastReportTime;
	private int sendCount;
	private NmxDateFormat dateFormat = new NmxDateFormat("yyyy/MM/dd_HH:mm:ss");

	public PacketSender( DatagramSocket socket, ReturnAddressTable raTable)
	{
		super("PacketSender", 1000 );
		rat = raTable;
		ds = socket;
		pw = new InternetPacketWrapper();
		sendDelay = 0;
		resetStatus();
	}

	public synchronized void setSocket( DatagramSocket socket )
	{ ds = socket; }

	/**
	 * Synchronized with setSocket, so a send never runs while the socket is being swapped. The
	 * counter is bumped before sending, so sends that then fail are counted too.
	 */
	public synchronized void send( DatagramPacket dp ) throws IOException
	{
		++sendCount;
		ds.send( dp ); 
	}

	protected void open()
	{
		setPriority( 8 );
		Log.report( this, 5, Log.INFO, "starting with priority " + getPriority() );
	}

	protected void close()
	{ Log.report( this, 6, Log.VERBOSE, "quitting..." ); }

	protected void process(Object obj)
	{
		// Checked before the cast, so retransmission requests are skipped without being logged or
		// sent while they are disabled.
		if ( !isRetxEnabled() && obj instanceof ReTxRequestPacket )
			return;

		HrdCommandPacket packet = (HrdCommandPacket)obj;
		Log.report( this, 7, Log.VERBOSE, "" + packet );

		ReturnAddress radd = rat.lookup( packet.getInstrumentID() );
		if ( radd != null )
		{
			byte[] message = pw.makeWrappedPacket( packet );
			try
			{
				send( new DatagramPacket(
					message, message.length, radd.getInetAddress(), radd.getInetPort() ) );
				// Sleeps only after a successful send, which throttles how fast the queue drains.
				Thread.sleep( getSendDelay() );
			}
			catch ( IOException ioe )
			{
				Log.report( this, 8, Log.WARNING, 
					ioe.getMessage() + " for " + packet );
			}
			catch ( InterruptedException ie )
			{ /* ignore but no throw */ }
		}
		else
			Log.report( this, 9, Log.WARNING, 
				"No address for " + packet );
	}

	public void put( HrdCommandPacket packet )
	{ append(packet) ; }

	public void setSendDelay(int millis)
	{
		if ( millis < 0 )
			millis = 0;
		sendDelay = millis;
	}

	public int getSendDelay()
	{ return sendDelay; }
		
	public void setRetxEnabled(boolean enabled)
	{
		retxEnabled = enabled;
		Log.report( this, 6, Log.INFO, 
				"ReTx request transmission " + 
				(retxEnabled ? "enabled" : "disabled") );
	}
		
	public boolean isRetxEnabled()
	{ return retxEnabled; }

	protected void reportStatus()
	{
		Log.report( this, 0, Log.INFO,
			"Packets sent since " + lastReportTime + ": " + sendCount );

		int queueSize = getQsize();
		if ( queueSize > 0 )
			Log.report( this, 0, Log.INFO, "Packets queued: " + queueSize );
	}

	public void reportStatus( String hint )
	{
		if ( hint.equals("TX") || hint.equals("ALL") || hint.equals("SUMMARY") )
			reportStatus();
	}

	protected void resetStatus()
	{
		// Records the reset time in whole seconds, which is the unit passed to the formatter.
		lastReportTime = dateFormat.format( System.currentTimeMillis()/1000 );
		sendCount = 0;
	}

	public synchronized void reportSummary()
	{
		reportStatus();
		resetStatus();
	}
}
