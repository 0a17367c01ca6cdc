/*
 * Represents a slow external SOH record of type 0x21 carrying three little-endian floats at
 * offsets 5, 9 and 13. Together with the type byte and the time bytes, these fill all 17 bytes.
 * The floats are decoded on each read. getCsvData prints them with two decimals, the column
 * interface widens them to Double and reports precision 2, and getThresholds gives four ascending
 * cut points for them while other columns get the base defaults.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
* SOH Bundle type 0x21 - SlowExternal
* <p>
* <TABLE BORDER>
* <TR><TD>Offset</TD><TD>Num</TD><TD>Type</TD><TD>Contents</TD></TR>
* <TR><TD>$00</TD><TD>1</TD><TD>byte</TD><TD>Type = 0x21</TD></TR>
* <TR><TD>$01</TD><TD>4</TD><TD>long</TD><TD>Secs since 1970, GMT</TD></TR>
* <TR><TD>$05</TD><TD>4</TD><TD>float</TD><TD>external_soh1</TD></TR>
* <TR><TD>$09</TD><TD>4</TD><TD>float</TD><TD>external_soh2</TD></TR>
* <TR><TD>$0D</TD><TD>4</TD><TD>float</TD><TD>external_soh3</TD></TR>
* </TABLE>
*/

public class SlowExternalSohBundle extends SohBundle
{
    public static final int   BUNDLE_TYPE      = 0x21;

    static final int OFFSET_TO_SOH1      =  5;
    static final int OFFSET_TO_SOH2      =  9;
    /**
     * The third float ends at byte 16, the last of BSIZE, so no padding bytes remain.
     */
    static final int OFFSET_TO_SOH3      = 13;

    /**
     * One formatter shared by all instances and all three fields; its two decimals match the
     * precision of 2 reported for those columns.
     */
    private static final Format f10p2 = new Format("%10.2f");

    public SlowExternalSohBundle()
    {
        super(BUNDLE_TYPE);
    }

    public SlowExternalSohBundle(byte[] bytes, int offset)
    {
        // The copied type byte is replaced by 0x21, so any 17 bytes are accepted as this type.
        super(bytes, offset, BUNDLE_TYPE);
    }

	public SlowExternalSohBundle(SohBundle rhs) throws InvalidInputException
	{
		super(rhs, BUNDLE_TYPE);
	}
	
	public SlowExternalSohBundle(float soh1, float soh2, float soh3)
	{
		// Time is current seconds since 1970, narrowed to int.
		super(BUNDLE_TYPE, (int)(System.currentTimeMillis()/1000));
        LittleEndian.writeFloat(guts, OFFSET_TO_SOH1, soh1);
        LittleEndian.writeFloat(guts, OFFSET_TO_SOH2, soh2);
        LittleEndian.writeFloat(guts, OFFSET_TO_SOH3, soh3);
    }

        /**
         * SohBundleFactory.createBundle(int) and getBundleList use this to get a blank, time-zero
         * instance of this type.
         */
        public SohBundle createBundle() { return new SlowExternalSohBundle(); }
        
	public float getSoh1() { return LittleEndian.readFloat(guts, OFFSET_TO_SOH1); }

	public float getSoh2() { return LittleEndian.readFloat(guts, OFFSET_TO_SOH2); }

	public float getSoh3() { return LittleEndian.readFloat(guts, OFFSET_TO_SOH3); }

    public SohBundle createBundle(byte[] bytes, int offset) 
    {
        return new SlowExternalSohBundle(bytes, offset);
    }

	public String getCsvName()
	{
		return "ses";
	}

	public String getCsvTitle()
	{
		return "Slow external SOH";
	}

	public String getCsvData()
	{
		StringBuffer sb = new StringBuffer(getCsvDateString());
        // separate each word by commas
		sb.append("," + f10p2.form(getSoh1()));
		sb.append("," + f10p2.form(getSoh2()));
		sb.append("," + f10p2.form(getSoh3()));
		return sb.toString();
	}
		
	//////////////////////////
	// Column data interface

    public static final int TIME_IN_SECONDS_COL = 0;
	public static final int FORMATTED_TIME_COL  = 1;
    public static final int SOH_1 	    		= 2;
    public static final int SOH_2 	    		= 3;
    public static final int SOH_3 				= 4;
    private static final int NUMBER_OF_COLUMNS  = 5;

    public Object getReadingByIndex(int col)
	{
		switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return new Long(getLongSeconds());
		case FORMATTED_TIME_COL:
			return csvDateFormat.format(getLongSeconds());
		case SOH_1:
			// The float is widened to Double so the value class matches SohBundle.DOUBLE; widening
			// can expose extra digits, for example 0.1f becomes 0.10000000149011612.
			return new Double(getSoh1());
		case SOH_2:
			return new Double(getSoh2());
		case SOH_3:
			return new Double(getSoh3());
		default:
			return null;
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
		case SOH_1:
		case SOH_2:
		case SOH_3:
			return SohBundle.DOUBLE;
		default:
			return "";
		}
	}

	public int getPrecisionByIndex(int col)
    {        
        // Two decimals for the three floats, matching the %10.2f CSV format; zero for the time
        // columns and unknown indexes.
        switch(col)
		{
		case TIME_IN_SECONDS_COL:
			return 0;
		case FORMATTED_TIME_COL:
			return 0;
		case SOH_1:
		case SOH_2:
		case SOH_3:
			return 2;
		default:
			return 0;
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
		case SOH_1:
			return "SOH1";
		case SOH_2:
			return "SOH2";
		case SOH_3:
			return "SOH3";
		default:
			return "";
		}
	}
	
	// Make sure any soh variable that has decent threshold data is listed here.
	public double[] getThresholds(int col)
	{
		// A new array on each call, so callers may change it freely. Columns other than the three
		// floats keep these defaults, which equal those in SohBundle.getThresholds.
		double[] thresholds = { 0.0, 10.0, 20.0, 30.0 };
		
		switch(col)
		{
		case SOH_1:
		case SOH_2:
		case SOH_3:
			// All three floats share the same cut points, symmetric around zero.
			thresholds[0] = -4.0;
			thresholds[1] = -1.0;
			thresholds[2] =  1.0;
			thresholds[3] =  4.0;
			break;
		default:
			break;
		}
		return thresholds;
	}

	public int getColumnCount()
	{
		return NUMBER_OF_COLUMNS;
	}

	public String getName()
	{
		return "Slow External SOH";
	}

}
