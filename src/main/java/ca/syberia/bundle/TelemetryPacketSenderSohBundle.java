/*
 * Holds a type 58 bundle of packet sender counters and presents it for table display and CSV
 * output. The values live in the inherited byte array guts, little-endian: a port byte at 5,
 * 3-byte counters for bad, good and total packets at 6, 9 and 12, and a 2-byte lost count at 15.
 * An instance is built empty, parsed from raw bytes, converted from another bundle, or filled from
 * live counts and stamped with the current time. The seven column constants index the table
 * methods.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
* TelemetryPacketSenderSohBundle
* 0-3	time
* 5	portnum	byte port number
* 6-8	BadPkts	3 unsigned bytes bad packet counter
* 9-11	GoodPkts	3 x unsigned byte good packet counter
* 12-14	TxPkts	3 x unsigned byte total packet counter
* 15-16	LostPkts	16 bit integer	lost packet counter
 */
public class TelemetryPacketSenderSohBundle extends SohBundle {

	public static final int BUNDLE_TYPE = 58;

	static final int OFFSET_TO_PORTNUM = 5 ;
	static final int OFFSET_TO_BADPKT = 6 ;
	static final int OFFSET_TO_GOODPKT= 9 ;
	/**
	 * Here offset 12 holds a 3-byte counter and 15 a 2-byte one.
	 */
	static final int OFFSET_TO_TXPKT= 12 ;
	static final int OFFSET_TO_LOSTPKT= 15 ;

	private static final int NUMBER_OF_COLUMNS = 7;
    public static final int TIME_IN_SECONDS_COL = 0;
    public static final int FORMATTED_TIME_COL  = 1;
    public static final int PORT_COL  = 2;
    public static final int BAD_PKTS_COL  = 3;
    public static final int GOOD_PKTS_COL  = 4;
    public static final int LOST_PKTS_COL  = 5;
    public static final int TX_PKTS_COL  = 6;
    
	public TelemetryPacketSenderSohBundle()	{
		super(BUNDLE_TYPE);
	}

    /** Constructs a telemetry bundle  */
	public TelemetryPacketSenderSohBundle( byte[] buffer,int index){
		super(buffer,index,BUNDLE_TYPE);
	}

	public TelemetryPacketSenderSohBundle( SohBundle bundle) throws InvalidInputException{
		super( bundle, BUNDLE_TYPE);
	}

	/**
	 * The arguments come in the order bad, good, lost, tx, but the bytes are laid out as bad,
	 * good, tx, lost. The time stamp is currentTimeMillis divided by 1000, in whole seconds.
	 * lostPackets is cast to short, so 70000 is stored as 4464, and the port keeps only its low 8
	 * bits.
	 */
	public TelemetryPacketSenderSohBundle(int portNum, int badPackets, int goodPackets, int lostPackets, int txPackets){
		super(BUNDLE_TYPE, (int) (System.currentTimeMillis() / 1000));
		guts[OFFSET_TO_PORTNUM] = (byte) (portNum );
		LittleEndian.writeInt24(guts, OFFSET_TO_BADPKT, badPackets);
		LittleEndian.writeInt24(guts, OFFSET_TO_GOODPKT, goodPackets);
		LittleEndian.writeInt24(guts, OFFSET_TO_TXPKT, txPackets);
		LittleEndian.writeShort(guts, OFFSET_TO_LOSTPKT, (short) lostPackets);
	}

	/**
	 * Returns a new empty bundle of this type through the type-only constructor; none of this
	 * instance's bytes are copied.
	 */
	public SohBundle createBundle(){
		return new TelemetryPacketSenderSohBundle();
	}

	/**
	 * The byte is sign-extended, so a stored port of 200 reads back as -56.
	 */
	public int getPort() {
		return (int) guts[OFFSET_TO_PORTNUM];
	}

	/**
	 * Does nothing on an empty bundle. Otherwise it copies guts into a new BSIZE array, replacing
	 * only the port byte with the low 8 bits of port (300 becomes 44), and swaps that array into
	 * guts.
	 */
	public void setPort(int port){
        if(emptyBundle())
            return;
            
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

    public boolean hasPort(){
        return true;
    }

	public int getBadPackets(){
		return LittleEndian.readUInt24(guts, OFFSET_TO_BADPKT);
	}

	public int getGoodPackets(){
		return LittleEndian.readUInt24(guts, OFFSET_TO_GOODPKT);
	}

	public int getLostPackets(){
		// Reads the 2-byte field at 15 that the count constructor wrote from lostPackets.
		return LittleEndian.readShort(guts, OFFSET_TO_LOSTPKT);
	}

	public int getReTxPackets(){
		// Reads the 3-byte counter at 12 that the count constructor wrote from txPackets.
		return LittleEndian.readUInt24(guts, OFFSET_TO_TXPKT);
	}

	/**
	 * Parses the given bytes as this type, unlike the no-argument createBundle, which gives an
	 * empty bundle.
	 */
	public SohBundle createBundle(byte[] bytes, int index){
		return new TelemetryPacketSenderSohBundle(bytes, index);
	}
    //  for CSV Output
    public String getCsvName(){    return "tps";}
    public String getCsvTitle(){   return "Packet sender status for Instrument ";}
    /**
     * Builds one CSV row: the date string, the port at width 3, then bad, good, lost and tx counts
     * at width 8, joined by commas. For example, port 1 with counts 0, 20, 3 and 23 appends ",  1,
     * 0,      20,       3,      23".
     */
    public String getCsvData(){    
        StringBuffer sb = new StringBuffer(getCsvDateString());
        Format f = new Format("%3d");
        sb.append(","+f.form(getPort()));
        f = new Format("%8d");
        sb.append(","+f.form(getBadPackets()));
        sb.append(","+f.form(getGoodPackets()));
        sb.append(","+f.form(getLostPackets()));
        sb.append(","+f.form(getReTxPackets()));
        return sb.toString();
    }

    /**
     * Column 5 is the lost count from offset 15 and column 6 is the tx count from offset 12. An
     * unknown index gives null.
     */
    public Object getReadingByIndex(int index){
        switch(index){
            case TIME_IN_SECONDS_COL: return new Long( getLongSeconds());
            case FORMATTED_TIME_COL:  return csvDateFormat.format(getLongSeconds());
            case PORT_COL:  return new Integer( getPort());
            case BAD_PKTS_COL:  return new Integer( getBadPackets());
            case GOOD_PKTS_COL:  return new Integer( getGoodPackets());
            case LOST_PKTS_COL:  return new Integer( getLostPackets());
            case TX_PKTS_COL:  return new Integer( getReTxPackets());
            default: return null;
        }
    }
    public String getDataTypeByIndex(int index){
        switch(index){
            case TIME_IN_SECONDS_COL: return "time";
            case FORMATTED_TIME_COL:  return "formattedTime";
            case PORT_COL:  return "integer";
            case BAD_PKTS_COL:  return "integer";
            case GOOD_PKTS_COL:  return "integer";
            case LOST_PKTS_COL:  return "integer";
            case TX_PKTS_COL:  return "integer";
            default: return "";
        }
    }

    /**
     * Every column, and any other index, has precision 0, because each column is a time or an
     * integer.
     */
    public int getPrecisionByIndex(int index){
        switch(index){
            case TIME_IN_SECONDS_COL: return 0;
            case FORMATTED_TIME_COL: return 0;
            case PORT_COL: return 0;
            case BAD_PKTS_COL: return 0;
            case GOOD_PKTS_COL: return 0;
            case LOST_PKTS_COL: return 0;
            case TX_PKTS_COL: return 0;
            default: return 0;
        }
    }

    /**
     * Every header but the first starts with a space; an index outside 0 to 6 gives an empty
     * string.
     */
    public String getReadingHeaderByIndex(int index){
        switch(index){
            case TIME_IN_SECONDS_COL: return "Time(longsecs)";
            case FORMATTED_TIME_COL:  return " Time(date-time)";
            case PORT_COL:  return " Port";
            case BAD_PKTS_COL:  return " BadPackets";
            case GOOD_PKTS_COL:  return " GoodPackets";
            case LOST_PKTS_COL:  return " LostPackets";
            case TX_PKTS_COL:  return " TxPackets";
            default: return "";
        }
    }

    public boolean isColorColumn(int col){ return false; }    
    public int getColumnCount(){ return NUMBER_OF_COLUMNS; }
    public String getName(){ return "NMXP Transmit Errors"; }
}
