/*
 * Reads and builds a receiver state-of-health record for one slot: a transmitter slot id, a
 * carrier level, carrier and symbol offsets, and a one-byte value read by getRxRb. All of these
 * are stored little-endian in the inherited guts array starting at offset 5. The value constructor
 * writes the raw fields unchanged and stamps the current time in seconds. The getters apply the
 * scaling: the level and the byte are divided by ten, and the carrier offset is multiplied by ten.
 * getCsvData, the by-index accessors and the column constants describe the same seven columns in
 * the same order, and getPrecisionByIndex and getThresholds treat columns 3 and 6 specially.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Receiving state of all slots in the receiver
 */

public class RxSlotStateBundle extends SlotBundle 
{


	public static final int BUNDLE_TYPE = 0x002c;


    public RxSlotStateBundle() 
    {
            super(BUNDLE_TYPE);
    }

    public RxSlotStateBundle(byte [] buffer, int index) 
    {
            super(buffer, index, BUNDLE_TYPE);
    }


    public RxSlotStateBundle(SohBundle bundle) 
          throws InvalidInputException 
    {
            super(bundle, BUNDLE_TYPE);
    }


    public RxSlotStateBundle(int txIp, int carrierOffset, int carrierLevel, int symbolOffset, int RxRb_No) 
    {
            super(BUNDLE_TYPE, (int)(System.currentTimeMillis()/1000L));
            LittleEndian.writeInt(guts, OFFSET_TO_SLOT, txIp);
            // The constructor stores raw units, so callers must pass the level in tenths and the
            // carrier offset in tens to match the getters; each (short) cast keeps only the low 16
            // bits.
            LittleEndian.writeShort(guts, OFFSET_TO_LEVEL, (short) carrierLevel);
            LittleEndian.writeShort(guts, OFFSET_TO_COFFSET, (short) carrierOffset);
            LittleEndian.writeShort(guts, OFFSET_TO_SOFFSET, (short) symbolOffset);
            // The (byte) cast keeps only the low 8 bits, so with the unsigned read in getRxRb the
            // stored value ranges from 0 to 255.
            guts[OFFSET_TO_RXRB] = (byte) RxRb_No;
    }


    public SohBundle createBundle()
    {
        return new RxSlotStateBundle();
    }




    public int getSlotId()
    {
        return LittleEndian.readInt(guts, OFFSET_TO_SLOT);
    }




    /** 
      * Gets the Ip address of the transmitter from the guts, as the
      * name mapped to the slot id by getSlotIdName.
      * @return Ip address of transmitter
      */
    public String getRxIp()
    {
        return getSlotIdName(getSlotId());
    }
	
    /*
     * Return number of carrier level
     */
    public float getCarrierLevel()
    {
      // The stored level is in tenths, e.g. raw 123 reads back as 12.3.
      return (float) (LittleEndian.readShort(guts,OFFSET_TO_LEVEL)/10.0);
    }



    /*
     * Return the carrier offset from the slot
     */
    public int getCarrierOffset()
    {
      // The stored offset is in units of ten, e.g. raw 25 reads back as 250.
      return 10*LittleEndian.readShort(guts,OFFSET_TO_COFFSET);
    }


    /*
     * Return the symbol offset from the slot
     */
    public int getSymbolOffset()
    {
      return LittleEndian.readShort(guts, OFFSET_TO_SOFFSET);
    }



    public double getRxRb()
    {
      // Masking with 0xff treats the byte as unsigned, so raw 200 gives 20.0 rather than a
      // negative value.
      return ((guts[OFFSET_TO_RXRB] & 0xff)/10.0);
    }


    /**
     * Returns an instance of RxSlotStateBundle from the data.
     * Needed by SohBundle.
     *
     * @param rawData
     * @param index
     * @return
     */
    public SohBundle createBundle(byte [] rawData, int index) 
    {
        return new RxSlotStateBundle(rawData, index);
    }


    /** The following methods implement the CsvDataLogger interface */

    public String getCsvName() 
    {
        return ("rss");
    }


    public String getCsvTitle() 
    {
        return "VSat: Receiver Slot State for Instrument";
    }


    /**
     * Fields follow the date string in header order, with the carrier level and the byte value
     * shown to one decimal and both offsets right-aligned in 9 columns.
     */
    public String getCsvData() 
    {
        StringBuffer csv;                    // temp
        csv=new StringBuffer(getCsvDateString());

        Format f;
        f = new Format("%15s");
        csv.append("," + f.form(getRxIp()));

        f = new Format("%5.1f");
        csv.append("," + f.form(getCarrierLevel()));

        f = new Format("%9d");
        csv.append("," + f.form(getCarrierOffset()));
        csv.append("," + f.form(getSymbolOffset()));

        f = new Format("%5.1f");
        csv.append("," + f.form(getRxRb()));

        return (csv.toString());
    }



    public Object getReadingByIndex(int inx)
    {
        Object value = null;

        switch (inx) {

               case  0: value = new Long(getLongSeconds());  break;
               case  1: value = csvDateFormat.format(getLongSeconds());  break;
               case  2: value = getRxIp();  break;
               // The float level is widened to a Double, matching the "double" type and the
               // precision of 1 reported for column 3.
               case  3: value = new Double(getCarrierLevel());  break;
               case  4: value = new Integer(getCarrierOffset());  break;
               case  5: value = new Integer(getSymbolOffset());  break;
               case  6: value = new Double(getRxRb());  break;
        }

        return value;
    }

 public String getDataTypeByIndex(int inx) 
    {
        String value = "";

        switch (inx)
        {
                case  0: value = "time";  break;
                case  1: value = "formattedTime";  break;
                case  2: value = "string";  break;
                case  3: value = "double";  break;
                case  4: value = "integer";  break;
                case  5: value = "integer";  break;
	        case  6: value = "double";  break;
        }

        return value;
    }



    public int getPrecisionByIndex(int inx)
    {
        int value = 0;

        // Only the two AGC columns, 3 and 6, carry a decimal because their getters divide by ten;
        // every other index reports 0.
        switch (inx) 
        {
                case  3: value = 1;  break;
                case  6: value = 1;  break;
        }

        return value;
    }

    public String getReadingHeaderByIndex(int inx)
    {
        String value = "";

        switch (inx) 
        {
                case  0: value = "Time(longsecs)";  break;
                case  1: value = "Time(date-time)";  break;
                case  2: value = "TransmitterIP";  break;
                case  3: value = "DQT_AGC";  break; 
                case  4: value = "CarrierOffset";  break;
                case  5: value = "SymbolOffset";  break;
                case  6: value = "DCL_AGC";  break;
        }

        return value;
    }



    public double [] getThresholds(int inx)
    {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls; columns other than 3 and 6 get the default bounds 0, 10, 20 and 30.
        double [] thresholds = {0.0, 10.0, 20.0, 30.0};

        switch (inx) 
        {
        case 3:
        case 6:
            thresholds[0] = 0.0;
            thresholds[1] = 0.5;
            thresholds[2] = 6.0;
            thresholds[3] = 10.0;
            break;
        }

        return thresholds;
    }



    public int getColumnCount()
    {
        return NUMBER_OF_COLUMNS;
    }




    public static final int TIME_IN_SECONDS_COL = 0;           // long (seconds)
    public static final int FORMATTED_TIME_COL = 1;        // readable time
    public static final int TRANS_IP_COL = 2;
    public static final int DQT_AGC_COL = 3;
    public static final int CARRIER_OFFSET_COL = 4;
    public static final int SYMBOL_OFFSET_COL = 5;
    public static final int DCL_AGC_COL = 6;
    /**
     * Derived from the last column, so the count stays correct only while DCL_AGC_COL is the
     * highest index.
     */
    private static final int NUMBER_OF_COLUMNS = DCL_AGC_COL+1;



  /**
   * The slot id is a 4-byte int covering bytes 5 to 8, so the level, which is a short, starts at
   * 9.
   */
  static final int OFFSET_TO_SLOT = 5;

  static final int OFFSET_TO_LEVEL = 9;
  static final int OFFSET_TO_COFFSET = 11;
  static final int OFFSET_TO_SOFFSET = 13;
	
  /**
   * The three shorts fill bytes 9 to 14, leaving byte 15 for the single-byte value.
   */
  static final int OFFSET_TO_RXRB = 15;
  
    public String getName() {
    	return "Receiver Slot SOH";
    }

}
