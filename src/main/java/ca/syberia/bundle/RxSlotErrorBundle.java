/*
 * Reads and builds a receiver state-of-health record for one transmitter: its slot id and its
 * counts of bad and good packets, each a little-endian int in the inherited guts array. The value
 * constructor writes those fields and stamps the record with the current time in whole seconds,
 * while the byte-array and bundle constructors pass decoding to SlotBundle. getCsvData and the
 * by-index accessors present the same five columns (time, formatted time, transmitter name, bad
 * count, good count), so their indexes must stay in step with the column constants.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Error counts for a specific transmitter.
 */
public class RxSlotErrorBundle extends SlotBundle 
{

    public static final int BUNDLE_TYPE = 0x002f;

    public RxSlotErrorBundle() 
    {
        super(BUNDLE_TYPE);
    }

    public RxSlotErrorBundle(byte [] buffer, int index) 
    {
        super(buffer, index, BUNDLE_TYPE);
    }


    public RxSlotErrorBundle(SohBundle bundle) 
               throws InvalidInputException 
    {
        super(bundle, BUNDLE_TYPE);
    }

    public RxSlotErrorBundle(int txIp, int numberOfBadInThePastHour, int numberOfGoodInThePastHour) 
    {
            // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 1234567 ms becomes
            // 1234, which fits the int timestamp the superclass expects.
            super(BUNDLE_TYPE, (int) (System.currentTimeMillis()/1000L));
            
            // The transmitter address goes into the slot field, so getSlotId returns it and
            // getTxIp turns it into a name through getSlotIdName.
            LittleEndian.writeInt(guts, OFFSET_TO_SLOT, txIp);
            LittleEndian.writeInt(guts, OFFSET_TO_BAD, numberOfBadInThePastHour);
            LittleEndian.writeInt(guts, OFFSET_TO_GOOD, numberOfGoodInThePastHour);
    }




    public SohBundle createBundle() 
    {
        return new RxSlotErrorBundle();
    }


    public int getSlotId()
    {
        return LittleEndian.readInt(guts, OFFSET_TO_SLOT);
    }

    /**
     * Gets the transmitter ip address from the bundle, as the name
     * mapped to the slot id by getSlotIdName.
     * @return transmitter ip address name
     */	
    public String getTxIp()
    {
        return getSlotIdName(getSlotId());
    }


    public int getNumOfRxdBadPackets()
    {
        return LittleEndian.readInt(guts, OFFSET_TO_BAD);
    }


    public int getNumOfRxdGoodPackets()
    {

        return LittleEndian.readInt(guts, OFFSET_TO_GOOD);
    }



    public SohBundle createBundle(byte [] rawData, int index) 
    {
        return new RxSlotErrorBundle(rawData, index);
    }


    public String getCsvName() 
    {
        return ("rse");
    }

    public String getCsvTitle() 
    {
        return "VSat: Receiver Slot Errors for Instrument";
    }

    /**
     * Fields follow the date string in header order: the transmitter name right-aligned in 15
     * characters, then both counts right-aligned in 6.
     */
    public String getCsvData() 
    {
        StringBuffer  csv;
        csv=new StringBuffer(getCsvDateString());

        Format                  f;
        f = new Format("%15s");
        csv.append("," + f.form(getTxIp()));

        f = new Format("%6d");
        csv.append("," + f.form(getNumOfRxdBadPackets()));
        csv.append("," + f.form(getNumOfRxdGoodPackets()));

        return (csv.toString());
    }


    public Object getReadingByIndex(int inx)
    {
        Object value = null;

        // An index outside 0 to 4 matches no case and returns null.
        switch (inx) 
        {
            case 0: value = new Long(getLongSeconds());  break;
            case 1: value = csvDateFormat.format(getLongSeconds());  break;
            case 2: value = getTxIp();  break;
            case 3: value = new Integer(getNumOfRxdBadPackets());  break;
            case 4: value = new Integer(getNumOfRxdGoodPackets());  break;
        }

        return value;
    }


    public String getDataTypeByIndex(int inx)
    {
        String value = "";

        switch (inx)
        {
            case 0: value = "time";  break;
            case 1: value = "formattedTime";  break;
            case 2: value = "string";  break;
            case 3: value = "integer";  break;
            case 4: value = "integer";  break;
        }

        return value;
    }



    /**
     * Every column is a whole number or text, so no decimals are reported for any index.
     */
    public int getPrecisionByIndex(int inx)
    {
        return 0;
    }



    public String getReadingHeaderByIndex(int inx)
    {
        String value = "";

        switch (inx) 
        {
            case 0: value = "Time(longsecs)";  break;
            case 1: value = "Time(date-time)";  break;
            case 2: value = "TransmitterIP";  break;
            case 3: value = "BadPackets";  break;
            case 4: value = "GoodPackets";  break;
        }

        return value;
    }


    public int getColumnCount()
    {
        return NUMBER_OF_COLUMNS;
    }




  /**
   * Each field is a 4-byte int, so the slot uses bytes 5 to 8, bad 9 to 12 and good 13 to 16;
   * moving one offset requires moving the others.
   */
  static final int OFFSET_TO_SLOT = 5;
  static final int OFFSET_TO_BAD = 9;
  static final int OFFSET_TO_GOOD = 13;


    public static final int TIME_IN_SECONDS_COL = 0;       // long (seconds)
    public static final int FORMATTED_TIME_COL = 1;        // readable time
    public static final int TRANS_IP_COL = 2;
    public static final int BAD_PKTS_COL = 3;
    public static final int GOOD_PKTS_COL = 4;
    /**
     * Derived from the last column, so a new column must become the last constant for the count to
     * include it.
     */
    private static final int NUMBER_OF_COLUMNS = GOOD_PKTS_COL + 1;


    
    public String getName() {
    	return "Receiver Slot Errors";
    }

}
