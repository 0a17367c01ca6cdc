/*
 * Abstract base for a channel identified by an integer key; subclasses define equality and packet
 * intake, while the retransmission hooks default to doing nothing.
 */
import ca.syberia.packet.NmxPacket;

public abstract class DSChannel
{
	private int key;
	
	protected DSChannel( int channelKey )
	{ key = channelKey; }
	
	public int getKey()
	{ return( key ); }
	
	public abstract boolean equals( Object channel );
	
	public abstract void put( NmxPacket packet );
	
	public void tick() {}
	
	public int getRetxCount()
	{ return( 0 ); }
	
	public void addRequest( int first, int last )
	{}
	
	public Range getRequestedRange( int maxPackets )
	{ return( null ); }	
	
}
