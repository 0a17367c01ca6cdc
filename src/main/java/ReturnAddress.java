/*
 * Holds where to reach one instrument: an address and port, plus whether they may change.
 * setAddress updates only dynamic entries, and only when the port or address differs, returning
 * true just in that case so callers can tell a real change. The address and port getters and
 * setAddress all share the object's lock.
 */
import java.net.InetAddress;

public class ReturnAddress
{
	private int instrumentID;
	private InetAddress inetAddress;
	private int inetPort;
	private boolean dynamic;

	//-- constructor
	public ReturnAddress( int ID, InetAddress addr, int port, boolean ifDynamic)
	{
		instrumentID = ID;
		inetAddress  = addr;
		inetPort = port;
		dynamic = ifDynamic;
	}

	//-- public methods
	public int getInstrumentID()
	{ return instrumentID; }

	public synchronized InetAddress getInetAddress()
	{ return inetAddress; }

	public synchronized int getInetPort()
	{ return inetPort; }

	public String getHostAddress()
	{ return getInetAddress().getHostAddress(); }

	public boolean isDynamic()
	{ return dynamic; }

	public synchronized boolean setAddress( InetAddress addr, int port )
	{
		if ( dynamic && ( inetPort != port || !inetAddress.equals(addr) ) )
		{
			inetAddress = addr;
			inetPort = port;

			return true;
		}
		else
			return false;
	}
} //end class ReturnAddress
