/*
 * Forwards raw packets to a handler while tracking which sequence numbers still need
 * retransmission. Each arriving packet first discards requests older than its oldest available
 * sequence, then strikes its own number, and only then is passed on. getRequestedRange hands out
 * pending requests from the newest end, at most maxPackets at a time.
 */
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;

public class RawNmxpChannel extends DSChannel
{
	private NmxPacketHandler handler;
	private RequestList requests = new RequestList();

	public RawNmxpChannel( int channelKey, NmxPacketHandler destination )
	{
		super( channelKey );
		handler = destination;
	}

	public boolean equals( Object obj )
	{
		if ( obj instanceof RawNmxpChannel )
		{
			RawNmxpChannel other = (RawNmxpChannel)obj;
			if ( other.getKey() == getKey() )
				return true;
		}
		return false;
	}

	public void put( NmxPacket packet )
	{
		requests.clearBefore( packet.getOldestSequence() );
		requests.remove( packet.getSequenceNumber() );

		handler.put( packet );
	}

	public int getRetxCount()
	{ return requests.packetCount(); }

	public void addRequest( int first, int last )
	{ requests.addRange( first, last ); }

	public Range getRequestedRange( int maxPackets )
	{ return requests.removeLast( maxPackets ); }
}
