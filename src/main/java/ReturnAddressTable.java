import ca.syberia.msg.ChannelList;
import ca.syberia.naqs.stndb.InstrumentConfig;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.Instrument;
import ca.syberia.packet.NmxPacket;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class ReturnAddressTable
{
	private static final int DEFAULT_TIMEOUT = 10000;
	private static final int REWRITE_INTERVAL = 3600000;

	private StationDatabase stndb;
	private String filename;
	private int saveTimeout;
	private Hashtable table = new Hashtable();
	private boolean changed = false;
	private long timeOfLastSave;

	public ReturnAddressTable( StationDatabase database, String ratFile, int timeout )
	{
		stndb = database;
		filename = ratFile;
		saveTimeout = (timeout > 0) ? timeout : DEFAULT_TIMEOUT;

		initTable();
		saveTable();
	}

	public ReturnAddressTable( StationDatabase database, String ratFile )
	{ this( database, ratFile, DEFAULT_TIMEOUT ); }

	private Integer keyOf( int ID )
	{ return new Integer( ID ); }

	private ReturnAddress add( ReturnAddress radd )
	{
		changed = true;

		int ID = radd.getInstrumentID();
		return (ReturnAddress)table.put( keyOf(ID), radd );
	}

	private ReturnAddress remove( int ID )
	{
		changed = true;

		return (ReturnAddress)table.remove( keyOf(ID) );
	}

	private void setFixedAddress( int ID, String host, int port )
			throws UnknownHostException
	{
		InetAddress addr = InetAddress.getByName( host );
		add( new ReturnAddress( ID, addr, port, false ) );
	}

	private void initTable()
	{
		Vector instruments = stndb.getInstruments();
		for ( Enumeration e = instruments.elements(); e.hasMoreElements(); )
		{
			InstrumentConfig inst = (InstrumentConfig)e.nextElement();
			if ( !inst.hasDynamicAddress() )
			{
				try
				{
					setFixedAddress( inst.getInstrumentID(), 
						inst.getInetHostName(), inst.getInetPort() );
				}
				catch ( UnknownHostException exc )
				{
					Log.report( this, 2, Log.WARNING, "Unknown host " + 
						inst.getInetHostName() + " for instrument " + 
						inst.getInstrumentID() );
				}
			}
		}
	}

	private boolean timeToSave()
	{
		long now = System.currentTimeMillis();
		int millisSinceSave = (int)((now-timeOfLastSave)&0x7FFFFFFF);
		if ( changed )
		{
			if ( millisSinceSave > saveTimeout )
				return true;
			else
				return false;
		}
		else
		{
			if ( millisSinceSave > REWRITE_INTERVAL )
				return true;
			else
				return false;
		}
	}

	public void updateReturnAddress( int ID, InetAddress addr, int port )
	{
		ReturnAddress rad = lookup( ID );
		if ( rad != null )
		{
			if ( rad.isDynamic() )
				changed |= rad.setAddress( addr, port );
		}
		else
			add( new ReturnAddress( ID, addr, port, true ) );

		//-- check for timeout
		if ( timeToSave() )
			saveTable();
	}

	public ReturnAddress lookup( int ID )
	{ return (ReturnAddress)table.get( keyOf(ID) ); }

	//-- formatted string of all instruments plus dynamic addresses
	private TreeSet getInstrumentSet()
	{
		TreeSet instruments = new TreeSet();
		Enumeration enumeration = table.elements();
		while ( enumeration.hasMoreElements() )
			instruments.add( getRaddString( (ReturnAddress)enumeration.nextElement() ) );

		return instruments;
	}

	//-- formatted string of all channels plus dynamic addresses
	private TreeSet getStationSet()
	{
		ChannelList clist = stndb.getChannelList();
		int[] keys = clist.getChannelKeys( NmxPacket.SOH_TYPE );
		TreeSet stations = new TreeSet();

		for ( int ix = 0; ix < keys.length; ++ix )
		{
			int key = keys[ix];
			int instID = ChannelKey.getIDOf( key );
			ReturnAddress radd = lookup( instID );
			if ( radd != null )
			{
				String channelName = clist.getNameOf( key );
				int dotLoc = channelName.indexOf('.');
				if ( dotLoc > 0 )
					channelName = channelName.substring( 0, dotLoc );

				String entry = channelName + "/" + getRaddString( radd );
				stations.add( entry );
			}
		}

		return stations;
	}

	private void writeEntrySet( PrintWriter pw, String header, TreeSet set )
	{
		pw.println();
		pw.println( "[ " + header + " ]" );
		for ( Iterator iter = set.iterator(); iter.hasNext(); )
			pw.println( iter.next() );
	}

	public void saveTable()
	{
		NmxDateFormat dfmt = new NmxDateFormat( "yyyy/MM/dd HH:mm:ss" );
		long saveTime = System.currentTimeMillis();
		timeOfLastSave = saveTime;
		changed = false;
	
		try
		{
			PrintWriter pw = new PrintWriter( 
				new FileOutputStream( filename ) );

			pw.println( "// NaqsServer return address table" );
			pw.println( "// Creation time:  " + dfmt.format( saveTime/1000 ) );
			pw.println( "// Automatically generated - do not edit" );

			//-- write instruments
			writeEntrySet( pw, "Instruments", getInstrumentSet() );

			//-- write stations
			writeEntrySet( pw, "Stations", getStationSet() );

			pw.close();
			Log.report( this, 1, Log.VERBOSE, 
				"Saved address table to " + filename );

		}
		catch( Exception any )
		{
			Log.report( this, 1, Log.WARNING, 
				"Error saving address table to " + filename );
		}
	}

	private String getRaddString( ReturnAddress radd ) 
	{
		StringBuffer sb = new StringBuffer(
			Instrument.getNameOf( radd.getInstrumentID() ) );

		sb.append( " = " );
		sb.append( radd.getHostAddress() );
		sb.append( ":" );
		sb.append( radd.getInetPort() );
		return sb.toString();
	}
} //end class ReturnAddressTable
