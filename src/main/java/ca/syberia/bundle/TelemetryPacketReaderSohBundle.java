/*
 * Holds a type 42 bundle of packet reader counters and presents it for table display and CSV
 * output. The values live in the inherited byte array guts, little-endian: a port byte at 5, three
 * 3-byte counters at 6, 9 and 12, and a 2-byte count at 15. An instance is built empty, parsed
 * from raw bytes, converted from another bundle, or filled from live counts and stamped with the
 * current time. The column constants index the table methods, which all switch over the same seven
 * columns.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
* TelemetryPacketReaderSohBundle
* 0-3	time
* 5	byte	portnum	
* 6-8	3 x unsigned byte	BadPkts	
* 9-11	3 x unsigned byte	GoodPkts	
* 12-14	3 x unsigned byte	LostPkts	
* 15-16	short integer	TxPkts	
 */
public class TelemetryPacketReaderSohBundle extends SohBundle {

	public static final int BUNDLE_TYPE = 42;
	
	static final int OFFSET_TO_PORTNUM = 5 ;
	static final int OFFSET_TO_BADPKT = 6 ;
	/**
	 * The three 3-byte counters sit back to back at 6, 9 and 12, ending just before the 2-byte
	 * field at 15.
	 */
	static final int OFFSET_TO_GOODPKT= 9 ;
	static final int OFFSET_TO_LOSTPKT= 12 ;
	static final int OFFSET_TO_RETX= 15 ;

	private static final int NUMBER_OF_COLUMNS = 7;
    public static final int TIME_IN_SECONDS_COL = 0;
    public static final int FORMATTED_TIME_COL  = 1;
    public static final int PORT_COL  = 2;
    public static final int BAD_PACKETS_COL  = 3;
    public static final int GOOD_PACKETS_COL  = 4;
    public static final int LOST_PACKETS_COL  = 5;
    public static final int TX_PACKETS_COL  = 6;
    
	public TelemetryPacketReaderSohBundle()	{
		super(BUNDLE_TYPE);
	}
	
    /** Constructs a telemetry bundle */
	public TelemetryPacketReaderSohBundle( byte[] buffer,int index)	{
		super(buffer,index,BUNDLE_TYPE);
	}

	public TelemetryPacketReaderSohBundle( SohBundle bundle) throws InvalidInputException	{
		super( bundle, BUNDLE_TYPE);
	}

	/**
	 * The time stamp is currentTimeMillis divided by 1000, cast to int, so it is whole seconds.
	 * The port is cast to byte and reTxPackets to short, so only their low bits are kept; for
	 * example 70000 becomes the short 4464.
	 */
	public TelemetryPacketReaderSohBundle(int portNum,
										int badPackets,
										int goodPackets,
										int lostPackets,
										int reTxPackets) {
		super(BUNDLE_TYPE,(int) (System.currentTimeMillis() / 1000));
		guts[OFFSET_TO_PORTNUM] = (byte) (portNum);
		LittleEndian.writeInt24(guts, OFFSET_TO_LOSTPKT, lostPackets);
		LittleEndian.writeInt24(guts, OFFSET_TO_GOODPKT, goodPackets);
		LittleEndian.writeInt24(guts, OFFSET_TO_BADPKT, badPackets);
		LittleEndian.writeShort(guts, OFFSET_TO_RETX, (short) reTxPackets);
	}

	/**
	 * Returns a new empty bundle of this type through the type-only constructor; none of this
	 * instance's bytes are copied.
	 */
	public SohBundle createBundle(){
		return new TelemetryPacketReaderSohBundle();
	}

	/**
	 * The byte is sign-extended, so a stored port from 128 to 255 reads back negative; for example
	 * 200 reads as -56.
	 */
	public int getPort() {
		return (int) guts[OFFSET_TO_PORTNUM];
	}

	/**
	 * Does nothing on an empty bundle. Otherwise it fills a new BSIZE array with every byte of
	 * guts except the port byte, which takes the new value, and then swaps that array into guts.
	 */
	public void setPort(int port){
        if(emptyBundle())
            return;
            
        // byteValue keeps only the low 8 bits, so a port of 300 is stored as 44.
        Integer p = new Integer(port);
		int index;
        byte []bytes = new byte[ SohBundle.BSIZE ];

        for(index = 0;index < SohBundle.BSIZE;index++){
            if( index != OFFSET_TO_PORTNUM)
                bytes[index] = guts[index];
            else
                bytes[index] = p.byteValue();
        }	
		guts = bytes;

	}

	public int getBadPackets(){
		return LittleEndian.readUInt24(guts, OFFSET_TO_BADPKT);
	}

	public int getGoodPackets(){
		return LittleEndian.readUInt24(guts, OFFSET_TO_GOODPKT);
	}

	public int getLostPackets(){
		return LittleEndian.readUInt24(guts, OFFSET_TO_LOSTPKT);
	}

	/**
	 * Reads the same two bytes that the count constructor writes from reTxPackets.
	 */
	public int getReTxPackets(){
		return LittleEndian.readShort(guts, OFFSET_TO_RETX);
	}

	/** Creates a bundle of this type from the given bytes */
	public SohBundle createBundle(byte[] bytes, int index){
		// Parses the given bytes as this type, unlike the no-argument createBundle, which gives an
		// empty bundle.
		return new TelemetryPacketReaderSohBundle(bytes, index);
	}

    public boolean hasPort(){
        return true;
    }

    //  for table display
    public String getName(){ return "NMXP Receive Errors"; }
    /**
     * Seven columns, numbered 0 through 6 to match the *_COL constants.
     */
    public int    getColumnCount(){ return NUMBER_OF_COLUMNS; }
    public boolean isColorColumn(int col){ return false; }    
    /**
     * Every header but the first starts with a space; an index outside 0 to 6 gives an empty
     * string.
     */
    public String getReadingHeaderByIndex(int index){
        switch(index){
            case TIME_IN_SECONDS_COL: return "Time(longsecs)";
            case FORMATTED_TIME_COL:  return " Time(date-time)";
            case PORT_COL:  return " Port";
            case BAD_PACKETS_COL:  return " BadPackets";
            case GOOD_PACKETS_COL:  return " GoodPackets";
            case LOST_PACKETS_COL:  return " LostPackets";
            case TX_PACKETS_COL:  return " TxPackets";
            default: return "";
        }
    }
    
    //  for CSV Output
    public String getCsvName(){    return "prx";}
    public String getCsvTitle(){   return "Packet reader status for Instrument " ;}
    /**
     * Builds one CSV row: the inherited date string, then the port at width 3 and the four
     * counters at width 6, all joined by commas. For example, port 2 with counts 0, 15, 1 and 0
     * appends ",  2,     0,    15,     1,     0" after the date.
     */
    public String getCsvData(){    
        StringBuffer sb = new StringBuffer(getCsvDateString());
        Format f = new Format("%3d");
        sb.append(","+f.form(getPort()));
        f = new Format("%6d");
        sb.append(","+f.form(getBadPackets()));
        sb.append(","+f.form(getGoodPackets()));
        sb.append(","+f.form(getLostPackets()));
        sb.append(","+f.form(getReTxPackets()));
        return sb.toString();
    }

    /**
     * The order matches the headers and data types. The formatted-time column passes the same long
     * seconds value to the inherited csvDateFormat, and an unknown index gives null.
     */
    public Object getReadingByIndex(int index){
        switch(index){
            case TIME_IN_SECONDS_COL: return new Long( getLongSeconds());
            case FORMATTED_TIME_COL:  return csvDateFormat.format(getLongSeconds());
            case PORT_COL:  return new Integer( getPort());
            case BAD_PACKETS_COL:  return new Integer( getBadPackets());
            case GOOD_PACKETS_COL:  return new Integer( getGoodPackets());
            case LOST_PACKETS_COL:  return new Integer( getLostPackets());
            case TX_PACKETS_COL:  return new Integer( getReTxPackets());
            default: return null;
        }
    }
    public String getDataTypeByIndex(int index){
        switch(index){
            case TIME_IN_SECONDS_COL: return "time";
            case FORMATTED_TIME_COL:  return "formattedTime";
            case PORT_COL:  return "integer";
            case BAD_PACKETS_COL:  return "integer";
            case GOOD_PACKETS_COL:  return "integer";
            case LOST_PACKETS_COL:  return "integer";
            case TX_PACKETS_COL:  return "integer";
            default: return "";
        }
    }

    /**
     * Every column, and any other index, has precision 0, because each column holds either a time
     * or an integer.
     */
    public int getPrecisionByIndex(int index){
        switch(index){
            case TIME_IN_SECONDS_COL: return 0;
            case FORMATTED_TIME_COL: return 0;
            case PORT_COL: return 0;
            case BAD_PACKETS_COL: return 0;
            case GOOD_PACKETS_COL: return 0;
            case LOST_PACKETS_COL: return 0;
            case TX_PACKETS_COL: return 0;
            default: return 0;
        }
    }

}
