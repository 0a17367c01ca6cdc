/*
 * Holds one 17-byte state-of-health record. Byte 0 is the type, bytes 1 to 4 a little-endian
 * seconds count, and bytes 5 to 16 type-specific data, all in the package-visible guts array that
 * subclasses read and write at fixed offsets. Used directly, it is the catch-all for unrecognized
 * types and shows the payload as four hex words. It also defines the contract subclasses override:
 * the factory calls createBundle on a registered prototype, getCsvData and getCsvHeader build CSV
 * rows, and the column methods (value, header, data type, precision, count) must agree index for
 * index.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.NmxDateFormat;

//=============================================================================
//  Generic SOH bundle
//
//=============================================================================

/**
 * Contains one SOH record of BSIZE bytes: a type byte, a time stamp and the
 * type specific measurements.<p>
 * 
 * NOTE: All int/long/short number are kept in little endian format, regardless of the
 * host processor architecture.
 */

public class SohBundle
{
	/**
	 * Every constructor and copy uses this length; the array-based constructors need at least this
	 * many bytes after offset.
	 */
	public static final int BSIZE               = 17;
    public static final int PACKET_EOI         = 9;
    public static final int OFFSET_TO_TYPE     = 0;
    public static final int OFFSET_TO_TIME     = 1;
    
	/**
	 * Shared static formatters used by getCsvDateString, the formatted time columns, and the hex
	 * and byte fields of the fallback rows.
	 */
	protected static final NmxDateFormat csvDateFormat = new NmxDateFormat("yyyy-MM-dd HH:mm:ss");
	protected static final Format rawDateFormat = new Format("%11d");    // may want to modify length
	protected static final Format hexFormat = new Format("%#010x");
	protected static final Format byteFormat = new Format("%3d");
	
	// data members
	byte[] guts = new byte[BSIZE];

	// Initialized by the SohBundleFactory to be the prototype bundle.
	public SohBundle createBundle() { return new SohBundle(0); }

    /**
     * Sets only the type byte; the timestamp and payload remain zero.
     */
    public SohBundle(int bundleType)
    {
		guts[OFFSET_TO_TYPE] = (byte)bundleType;
    }

	public SohBundle(int bundleType, int timeS)
    {
		this(bundleType);
        // The time goes into bytes 1 to 4, little-endian.
        this.setTimeSeconds(timeS);
    }

	public SohBundle(byte[] b, int offset) throws ArrayIndexOutOfBoundsException
	{
		// Copies exactly BSIZE bytes with no type check; fewer than 17 bytes after offset makes
		// arraycopy throw.
		System.arraycopy(b, offset, guts, 0, BSIZE);
	}
	
	public SohBundle(SohBundle rhs, int bundleType) throws InvalidInputException
	{
		// A null rhs throws NullPointerException here. A type mismatch is reported before any
		// bytes are copied.
		if(rhs.getType() != bundleType)
			throw new InvalidInputException("SohBundle: invalid type conversion");

		try
		{
			System.arraycopy(rhs.guts, 0, this.guts, 0, BSIZE);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// An out-of-bounds copy surfaces as InvalidInputException rather than as an unchecked
			// exception.
			throw new InvalidInputException("Invalid Soh bundle");
		}
	}

    // derived classes that require exact input length and bundle type
    public SohBundle(byte[] b, int offset, int type, String name) throws InvalidInputException
    {
        this(b, offset);
        // Checks the type after copying; the message is the caller's name followed by " type".
        if(getType() != type)
            throw new InvalidInputException(name+" type");
            
    }
    
    // derived classes that require exact input length; the bundle type is overwritten
    protected SohBundle(byte[] b, int offset, int type)
    {
		this(b, offset);
		// Overwrites the type rather than checking it, so the result carries the subclass type
		// whatever byte 0 held.
		this.guts[OFFSET_TO_TYPE] = (byte)type;
    }
	
	/////////////////////////////////////////////////////////////
	// static methods
	
	public static int getSohBundleType(byte[] buf, int offset)
	{
		// The byte is sign-extended, so types from 0x80 up come back negative; SohBundleFactory
		// masks the raw byte with 0xff instead.
		return (int)buf[offset+OFFSET_TO_TYPE];
	}
	
	public String toHexString()
	{
		StringBuffer sb = new StringBuffer();
		Format fmt = new Format("%02x ");

		// Each byte prints as two hex digits and a space. An extra space after bytes 0, 4, 8, 12
		// and 16 separates the type byte, the time and the three payload words, and trim drops the
		// trailing spaces.
		for(int ix=0; ix<BSIZE; ix++)
		{
			sb.append(fmt.form(guts[ix]&0xff));
			if((ix % 4) == 0)
				sb.append(" ");
		}
		return sb.toString().trim();
	}
	
	/**
	 * Sign-extended like getSohBundleType; addBundle masks it with 0xff before using it as an
	 * index.
	 */
	public int getType() { return (int)guts[OFFSET_TO_TYPE]; }
	
	public int getTimeSeconds() { return (int)getLongSeconds(); }
	
	/**
	 * The four time bytes, decoded through LittleEndian.readUInt and returned as a long;
	 * getTimeSeconds and getLongSecs narrow this to int.
	 */
	public long getLongSeconds() { return LittleEndian.readUInt(guts, OFFSET_TO_TIME); }
	
	public int getLongSecs() { return (int)getLongSeconds(); }
	
	public void setTimeSeconds(int timeS) { LittleEndian.writeInt(guts, OFFSET_TO_TIME, timeS); }

	public byte[] getBytes()
	{
		// Returns a copy, so callers cannot change this bundle through the returned array.
		byte[] clone = new byte[guts.length];
		System.arraycopy(guts, 0, clone, 0, guts.length);
		return clone;
	}

    public SohBundle createBundle(byte[] bytes, int offset) 
    {
        // Keeps the source type byte unchanged, which is why the factory's fallback prototype
        // reports the buffer's real type.
        return new SohBundle(bytes, offset); 
    }

	public String getCsvName()
	{
		return "err";
	}
	
	public String getCsvTitle()
	{
		return "Unrecognized SOH bundles";
	}
	
	public String getCsvHeader()
	{
		String retStr = "";
		// Joins the headers of columns 0 to getColumnCount()-1 with commas and no trailing comma;
		// for this class that gives "Time(longsecs),Time(date-time),type,Long0,Long1,Long2,Long3".
		for(int i = 0; i  < getColumnCount() - 1; i++)
		{
			retStr += getReadingHeaderByIndex(i) + ",";
		}
		retStr += getReadingHeaderByIndex(getColumnCount() - 1);
		return retStr;
	}
	public String getCsvDateString()
	{
		long time = getLongSecs();
		// Raw seconds in an 11-wide field, a comma, six spaces, then the formatted date; every
		// subclass row starts with these two fields.
		return rawDateFormat.form(time) + ",      " + csvDateFormat.format(time);
	}
	
	public String getCsvData()
	{
		StringBuffer sb = new StringBuffer(getCsvDateString());
        // separate each word by commas
		sb.append(", " + byteFormat.form(this.getType()));
		
		// Four 4-byte words start at offsets 1, 5, 9 and 13 (4*ix+1), so the first word repeats
		// the timestamp and the last ends at byte 16.
		for(int ix=0; ix<4; ix++)
		{
			int val = LittleEndian.readInt(this.guts, 4*ix+1);
			sb.append(", " + hexFormat.form(val));
		}
		return sb.toString();
	}
	
	//////////////////////////
	// Column data interface

    public static final int TIME_IN_SECONDS_COL = 0;
	public static final int FORMATTED_TIME_COL  = 1;
	public static final int TYPE_COL            = 2;
	public static final int LONG0_COL           = 3;
	public static final int LONG1_COL           = 4;
	public static final int LONG2_COL           = 5;
	public static final int LONG3_COL           = 6;
	private static final int NUMBER_OF_COLUMNS  = 7;
	/**
	 * Data type names returned by getDataTypeByIndex. isColorColumn compares them by reference, so
	 * subclasses must return these constants, not equal strings built elsewhere.
	 */
	public static final String LONG             = "long";
	public static final String INTEGER          = "integer";
	public static final String DOUBLE           = "double";
	public static final String TIME             = "time";
	public static final String FORMATTED_TIME   = "formattedTime";
	public static final String STRING           = "string";
	
	public Object getReadingByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return new Long(getLongSeconds());
		case FORMATTED_TIME_COL:
			return csvDateFormat.format(getLongSeconds());
		case TYPE_COL:
			// Here the type and the payload words come back as formatted strings, not numbers.
			return byteFormat.form(this.getType());
		case LONG0_COL:
			return hexFormat.form(LittleEndian.readInt(this.guts, 1));
		case LONG1_COL:
			return hexFormat.form(LittleEndian.readInt(this.guts, 5));
		case LONG2_COL:
			return hexFormat.form(LittleEndian.readInt(this.guts, 9));
		case LONG3_COL:
			return hexFormat.form(LittleEndian.readInt(this.guts, 13));
		default:
			return null;
		}
	}

	public String getReadingHeaderByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return "Time(longsecs)";
		case FORMATTED_TIME_COL:
			return "Time(date-time)";
		case TYPE_COL:
			return "type";
		case LONG0_COL:
			return "Long0";
		case LONG1_COL:
			return "Long1";
		case LONG2_COL:
			return "Long2";
		case LONG3_COL:
			return "Long3";
		default:
			return "";
		}
	}

	// Types defined in this class
	public String getDataTypeByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return SohBundle.TIME;
		case FORMATTED_TIME_COL:
			return SohBundle.FORMATTED_TIME;
		case TYPE_COL:
			return SohBundle.INTEGER;
		case LONG0_COL:
			return SohBundle.STRING;
		case LONG1_COL:
			return SohBundle.STRING;
		case LONG2_COL:
			return SohBundle.STRING;
		case LONG3_COL:
			return SohBundle.STRING;
		default:
			return "";
		}
	}
	
    public int getPrecisionByIndex(int col)
    {        
        return 0;
    }

	/**
	 * Linear search comparing trimmed headers without regard to case; returns the first matching
	 * index, or -1 for null or no match.
	 */
	public int getIndexOfReadingHeader(String header)
	{
		if(header == null)
			return -1;
		for(int i=0; i < this.getColumnCount(); i++)
		{
			String iHeader = this.getReadingHeaderByIndex(i).trim();
			if(iHeader.equalsIgnoreCase(header.trim()))
				return i;
		}
		return -1;
	}

	public int getColumnCount()
	{
		return NUMBER_OF_COLUMNS;
	}
	
	/**
	 * Subclasses with a port byte override hasPort, getPort and setPort together; here there is no
	 * port, so getPort gives -1 and setPort does nothing.
	 */
	public boolean hasPort(){ return false; }

    public int getPort() { return -1; }
	public String getName()
	{
		return "SOH Error";
	}

	public void setPort(int portNum)
	{
		return;
	}
	
	/**
	 * True only when all 17 bytes, type byte included, are zero; the first non-zero byte returns
	 * false at once.
	 */
	public boolean emptyBundle()
    {
    	for(int i=0; i<guts.length; i++)
    	{
    		if(guts[i] != 0)
    			return false;
    	}
    	return true;
    }
	
	public boolean isColorColumn(int column)
	{
		String dataType = this.getDataTypeByIndex(column);
		// Only numeric data types count; time, formatted time and string columns do not.
		if(dataType == DOUBLE || dataType == INTEGER || dataType == LONG)
			return true;
		else
			return false;
	}
	// Make sure any soh variable that has decent threshold data is listed here.
	public double[] getThresholds(int column)
	{
		// Default cut points, ascending, in a new array on each call.
		double[] thresholds = new double[4];
		thresholds[0] = 0.0;
		thresholds[1] = 10.0;
		thresholds[2] = 20.0;
		thresholds[3] = 30.0;
		return thresholds;
	}

}
