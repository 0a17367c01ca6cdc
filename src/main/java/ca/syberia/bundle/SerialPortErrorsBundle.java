/*
 * Represents one serial port error record of type 0x2b: a port number byte at offset 5 and two
 * 32-bit little-endian counters, overruns at offset 6 and frame errors at offset 10, inside the
 * 17-byte array held by SohBundle. Instances are built in three ways: from raw bytes by the
 * factory, from another bundle already of this type, or from live values stamped with the current
 * time. Every getter decodes guts on each call, so getCsvData and the column methods always read
 * the current bytes. The column methods must agree index for index with getColumnCount for the
 * base class header and lookup loops to work.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
* SOH Bundle type 0x2b - SohSerialPortErrors
* <p>
* <TABLE BORDER>
* <TR><TD>Offset</TD><TD>Len</TD><TD>Type</TD><TD>Contents</TD></TR>
* <TR><TD>$00</TD><TD>1</TD><TD>byte</TD><TD>Type = 0x2b</TD></TR>
* <TR><TD>$01</TD><TD>4</TD><TD>long</TD><TD>Secs since 1970, GMT</TD></TR>
* <TR><TD>$05</TD><TD>1</TD><TD>byte</TD><TD>Port number</TD></TR>
* <TR><TD>$06</TD><TD>4</TD><TD>long</TD><TD>OverRuns</TD></TR>
* <TR><TD>$0a</TD><TD>4</TD><TD>long</TD><TD>Frame Errors</TD></TR>
* <TR><TD>$0e</TD><TD>3</TD><TD>unused</TD><TD>zeroed</TD></TR>
* </TABLE>
*/
public class SerialPortErrorsBundle extends SohBundle
{
    public static final int   BUNDLE_TYPE      = 0x2b;

    static final int OFFSET_TO_PORTNUM      =  5;
    static final int OFFSET_TO_OVERRUN      =  6;
    static final int OFFSET_TO_FRAMERR      = 10;
    
	// Initialized by the SohBundleFactory to be the prototype bundle.
	public SohBundle createBundle() { return new SerialPortErrorsBundle(); }    

    public SerialPortErrorsBundle()
    {
        // Only the type byte is set; time, port and both counters stay zero.
        super(BUNDLE_TYPE);
    }

    public SerialPortErrorsBundle(byte[] bytes, int offset)
    {
        // Copies 17 bytes from offset and then forces the type byte to 0x2b, whatever the source
        // held; throws if fewer than 17 bytes remain.
        super(bytes, offset, BUNDLE_TYPE);
    }
    
    public SerialPortErrorsBundle(SohBundle rhs) throws InvalidInputException
    {
        // Throws InvalidInputException unless rhs already carries type 0x2b.
        super(rhs, BUNDLE_TYPE);
    }

    public SerialPortErrorsBundle(int portNumber, int overruns, int frameErrors)
    {
        // Time is whole seconds since 1970, narrowed to int; bytes 14 to 16 keep their zero fill.
        super(BUNDLE_TYPE, (int)(System.currentTimeMillis()/1000));
        // Only the low 8 bits of portNumber are kept, so 258 is stored as 2.
        guts[OFFSET_TO_PORTNUM] = (byte) portNumber;
        LittleEndian.writeInt(guts, OFFSET_TO_OVERRUN, overruns);
        LittleEndian.writeInt(guts, OFFSET_TO_FRAMERR, frameErrors);
    }

    public int getPort()
    {
        // The stored byte is sign-extended, so ports 0 to 127 read back as written and a stored
        // 200 reads back as -56.
        return guts[OFFSET_TO_PORTNUM];
    }
    
    public void setPort(int portNumber)
    {
    	// An all-zero bundle is left untouched.
    	if(emptyBundle())
    		return;
        // byteValue keeps the low 8 bits, the same truncation as the constructor; a fresh array
        // then replaces guts, with every other byte copied across unchanged.
        Integer il = new Integer(portNumber);
    	byte[] gut = new byte[SohBundle.BSIZE];
        for(int i=0; i<SohBundle.BSIZE; i++)
        {
            if(i != OFFSET_TO_PORTNUM)
                gut[i] = guts[i];
            else
                gut[i] = il.byteValue();
        }
        guts = gut;
    }
    
    public boolean hasPort(){ return true; }

	/**
	 * Decoded from the four bytes at offset 6 on every call; nothing is cached.
	 */
	public long getOverrunErrors() { return LittleEndian.readUInt(guts, OFFSET_TO_OVERRUN); }

	public long getFrameErrors() { return LittleEndian.readUInt(guts, OFFSET_TO_FRAMERR); }

    /**
     * SohBundleFactory calls this on the registered prototype when a buffer's first byte is 0x2b.
     */
    public SohBundle createBundle(byte[] bytes, int offset) 
    {
        return new SerialPortErrorsBundle(bytes, offset);
    }

	public String getCsvName()
	{
		return "spe";
	}

	public String getCsvTitle()
	{
		return "RM4 serial port errors for Instrument: ";
	}

	/**
	 * Emits the same five fields, in the same order, as the column headers: the two time fields
	 * from getCsvDateString, the port at width 3, then both counters at width 6.
	 */
	public String getCsvData()
	{
		StringBuffer sb = new StringBuffer(getCsvDateString());
		Format f = new Format("%3d");
        // separate each word by commas
		sb.append("," + f.form(this.getPort()));
		f = new Format("%6d");
		sb.append("," + f.form(this.getOverrunErrors()));
		sb.append("," + f.form(this.getFrameErrors()));
		return sb.toString();
	}
		
	//////////////////////////
	// Column data interface

    public static final int TIME_IN_SECONDS_COL = 0;
	public static final int FORMATTED_TIME_COL  = 1;
	public static final int PORT_COL  			= 2;
    public static final int OVERRUNS_COL       	= 3;
    public static final int FRAME_ERRORS_COL 	= 4;
    /**
     * Must equal the number of cases handled below, because getCsvHeader and
     * getIndexOfReadingHeader in SohBundle loop from 0 to this count minus one.
     */
    private static final int NUMBER_OF_COLUMNS  = 5;
    
	/**
	 * The boxed classes match getDataTypeByIndex: Long for time and the counters, Integer for the
	 * port, String for the formatted time. Any other index gives null.
	 */
	public Object getReadingByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return new Long(getLongSeconds());
		case FORMATTED_TIME_COL:
			return csvDateFormat.format(getLongSeconds());
		case PORT_COL:
			return new Integer(getPort());
		case OVERRUNS_COL:
			return new Long(getOverrunErrors());
		case FRAME_ERRORS_COL:
			return new Long(getFrameErrors());
		default:
			return null;
		}
	}

	/**
	 * Unknown indexes give an empty string, which getIndexOfReadingHeader never matches against a
	 * non-blank header.
	 */
	public String getReadingHeaderByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return "Time(longsecs)";
		case FORMATTED_TIME_COL:
			return "Time(date-time)";
		case PORT_COL:
			return "Port";
		case OVERRUNS_COL:
			return "OverRuns";
		case FRAME_ERRORS_COL:
			return "FrameErrors";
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
		case PORT_COL:
			return SohBundle.INTEGER;
		case OVERRUNS_COL:
			return SohBundle.LONG;
		case FRAME_ERRORS_COL:
			return SohBundle.LONG;
		default:
			return "";
		}
	}

	/**
	 * All five columns are whole numbers, so no decimal places are reported.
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
		return "Serial Port Error";
	}
	
}
