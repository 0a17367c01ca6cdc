/*
 * Represents one serial port map record of type 0x29. It ties an index byte and a port byte to a
 * minutes count and an hrd_id, each of the last two stored as a 16-bit little-endian value in the
 * 17-byte SohBundle array. The index has no offset constant of its own; it lives at
 * OFFSET_TO_PORT-1, which is byte 5, directly after the four time bytes. Bundles are built by the
 * factory from raw buffers, converted from another bundle already of type 0x29, or filled from
 * live values with the current time. getCsvData and the column methods decode the same four fields
 * in the same order after the two time columns.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
* SOH Bundle type 0x29 - SohSerialPortMap
* <p>
* <TABLE BORDER>
* <TR><TD>Offset</TD><TD>Len</TD><TD>Type</TD><TD>Contents</TD></TR>
* <TR><TD>$00</TD><TD>1</TD><TD>byte</TD><TD>Type = 0x29</TD></TR>
* <TR><TD>$01</TD><TD>4</TD><TD>long</TD><TD>Secs since 1970, GMT</TD></TR>
* <TR><TD>$05</TD><TD>1</TD><TD>byte</TD><TD>Index</TD></TR>
* <TR><TD>$06</TD><TD>1</TD><TD>byte</TD><TD>Port number</TD></TR>
* <TR><TD>$07</TD><TD>2</TD><TD>short</TD><TD>Minutes since last transmission</TD></TR>
* <TR><TD>$09</TD><TD>2</TD><TD>short</TD><TD>hrd_id</TD></TR>
* <TR><TD>$0b</TD><TD>6</TD><TD>unused</TD><TD>zeroed</TD></TR>
* </TABLE>
*/
public class SerialPortMapBundle extends SohBundle
{
    /**
     * SohBundleFactory files the prototype under this value, read back from byte 0.
     */
    public static final int   BUNDLE_TYPE      = 0x29;

    static final int OFFSET_TO_MINUTES      =  7;
    static final int OFFSET_TO_HRD          =  9;
    /**
     * Byte 6. Byte 5, just before it, holds the index, and bytes 11 to 16 stay zero.
     */
    static final int OFFSET_TO_PORT   	    =  6;
    
	// Initialized by the SohBundleFactory to be the prototype bundle.
	public SohBundle createBundle() { return new SerialPortMapBundle(); }

    public SerialPortMapBundle()
    {
        super(BUNDLE_TYPE);
    }

    public SerialPortMapBundle(byte[] bytes, int offset)
    {
        // After copying 17 bytes from offset, the type byte is forced to 0x29, so a mismatched
        // source type is not rejected; too short a buffer throws.
        super(bytes, offset, BUNDLE_TYPE);
    }
    
    public SerialPortMapBundle(SohBundle rhs) throws InvalidInputException
    {
        // Unlike the byte-array constructor, this one throws InvalidInputException when rhs is not
        // already type 0x29.
        super(rhs, BUNDLE_TYPE);
    }

    public SerialPortMapBundle(int index, int tcpPort, int minutes, int hrdId)
    {
        super(BUNDLE_TYPE, (int)(System.currentTimeMillis()/1000));
        // Index and port keep only their low 8 bits.
        guts[OFFSET_TO_PORT-1] = (byte) index;
        guts[OFFSET_TO_PORT] = (byte) tcpPort;
        // The (short) casts keep the low 16 bits, so minutes of 70000 are stored as 4464 (70000 -
        // 65536).
        LittleEndian.writeShort(guts, OFFSET_TO_MINUTES, (short) minutes);
        LittleEndian.writeShort(guts, OFFSET_TO_HRD,     (short) hrdId);
    }

    public int getIndex()
    {
        // Reads byte 5. As with the port, values above 127 come back negative because the byte is
        // sign-extended.
        return guts[OFFSET_TO_PORT-1];
    }
    
    public int getPort()
    {
        return guts[OFFSET_TO_PORT];
    }

    public void setPort(int portNumber)
    {
    	if(emptyBundle())
    		return;
        // Rebuilds guts as a new array in which only byte 6 changes, to the low 8 bits of
        // portNumber; the index at byte 5 is copied unchanged.
        Integer il = new Integer(portNumber);
    	byte[] gut = new byte[SohBundle.BSIZE];
        for(int i=0; i<SohBundle.BSIZE; i++)
        {
            if(i != OFFSET_TO_PORT)
                gut[i] = guts[i];
            else
                gut[i] = il.byteValue();
        }
        guts = gut;
    }
    
    public boolean hasPort(){ return true; }

	/**
	 * Two bytes at offset 7, decoded on every call.
	 */
	public int getMinutes() { return LittleEndian.readShort(guts, OFFSET_TO_MINUTES); }

	public int getHrdId() { return LittleEndian.readShort(guts, OFFSET_TO_HRD); }

    /**
     * Used by SohBundleFactory for buffers whose first byte is 0x29.
     */
    public SohBundle createBundle(byte[] bytes, int offset) 
    {
        return new SerialPortMapBundle(bytes, offset);
    }

	public String getCsvName()
	{
		return "spm";
	}

	public String getCsvTitle()
	{
		return "RM4 serial port map for Instrument";
	}

	/**
	 * Fields follow the column order: the two time fields, then index and port at width 3, then
	 * minutes and hrd_id at width 6.
	 */
	public String getCsvData()
	{
		StringBuffer sb = new StringBuffer(getCsvDateString());
		Format f = new Format("%3d");
        // separate each word by commas
		sb.append("," + f.form(this.getIndex()));
		sb.append("," + f.form(this.getPort()));
		f = new Format("%6d");
		sb.append("," + f.form(this.getMinutes()));
		sb.append("," + f.form(this.getHrdId()));
		return sb.toString();
	}
		
	//////////////////////////
	// Column data interface

    public static final int TIME_IN_SECONDS_COL = 0;
	public static final int FORMATTED_TIME_COL  = 1;
	public static final int INDEX_COL           = 2;
	public static final int PORT_COL  			= 3;
    public static final int MINUTES_COL         = 4;
    public static final int HRD_ID_COL          = 5;
    /**
     * Six columns, numbered 0 to 5. Each switch below must cover all of them for the header and
     * lookup loops in SohBundle.
     */
    private static final int NUMBER_OF_COLUMNS  = 6;
    
	/**
	 * Index, port, minutes and hrd_id all come back as Integer, matching SohBundle.INTEGER in
	 * getDataTypeByIndex; indexes outside 0 to 5 give null.
	 */
	public Object getReadingByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return new Long(getLongSeconds());
		case FORMATTED_TIME_COL:
			return csvDateFormat.format(getLongSeconds());
		case INDEX_COL:
			return new Integer(getIndex());
		case PORT_COL:
			return new Integer(getPort());
		case MINUTES_COL:
			return new Integer(getMinutes());
		case HRD_ID_COL:
			return new Integer(getHrdId());
		default:
			return null;
		}
	}

	/**
	 * getIndexOfReadingHeader matches this text ignoring case and surrounding spaces, so "hrdid"
	 * finds column 5.
	 */
	public String getReadingHeaderByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return "Time(longsecs)";
		case FORMATTED_TIME_COL:
			return "Time(date-time)";
		case INDEX_COL:
			return "Index";
		case PORT_COL:
			return "Port";
		case MINUTES_COL:
			return "MinutesSinceLast";
		case HRD_ID_COL:
			return "HrdID";
		default:
			return "";
		}
	}

	// Types defined in SohBundle
	public String getDataTypeByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return SohBundle.TIME;
		case FORMATTED_TIME_COL:
			return SohBundle.FORMATTED_TIME;
		case INDEX_COL:
			return SohBundle.INTEGER;
		case PORT_COL:
			return SohBundle.INTEGER;
		case MINUTES_COL:
			return SohBundle.INTEGER;
		case HRD_ID_COL:
			return SohBundle.INTEGER;
		default:
			return "";
		}
	}

	/**
	 * Every column is integral, so there are zero decimal places throughout.
	 */
	public int getPrecisionByIndex(int col)
    {        
        return 0;
    }
	
	public int getColumnCount()
	{
		return NUMBER_OF_COLUMNS;
	}
	
	public String getName()
	{
		return "Serial Port Map";
	}
	
}
