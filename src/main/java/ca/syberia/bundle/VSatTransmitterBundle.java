/*
 * Decodes a VSAT transmitter record from the byte array guts: a little-endian int slot id at
 * offset 5, an int frequency at 9 scaled down by 10000, and a float level at 13. The slot id
 * becomes a display name through the inherited getSlotIdName. The decoded values feed both the CSV
 * line and five columns described by parallel index switches, so any new column needs a case in
 * each switch and a larger NUMBER_OF_COLUMNS.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class VSatTransmitterBundle extends SlotBundle {
    public static final int BUNDLE_TYPE = 0x32; // 2

    static final int OFFSET_TO_IP = 5;
    static final int OFFSET_TO_TXFREQ = 9;
    static final int OFFSET_TO_TXLEVEL = 13;

    private static final int NUMBER_OF_COLUMNS = 5;

    public static final int TIME_IN_SECONDS_COL = 0;
    public static final int FORMATTED_TIME_COL = 1;

    public static final int TRANS_IP_COL = 2;
    public static final int TRANS_FREQ_COL = 3;
    public static final int TRANS_LEVEL_COL = 4;

    public VSatTransmitterBundle() {
        super(BUNDLE_TYPE);
    }

    public VSatTransmitterBundle(byte[] buffer, int index) {
        super(buffer, index, BUNDLE_TYPE);
    }

    public VSatTransmitterBundle(SohBundle bundle) throws InvalidInputException {
        super(bundle, BUNDLE_TYPE);
    }

    @Override
    public SohBundle createBundle() {
        return new VSatTransmitterBundle();
    }

    public int getSlotId() {
        return LittleEndian.readInt(guts, OFFSET_TO_IP);
    }

    public String getTxIp() {
        return getSlotIdName(getSlotId());
    }

    /**
     * The stored int is the frequency times 10000, so a raw 9500000 gives 950.0; the double
     * divisor keeps the fraction.
     */
    public double getTxFreq() {
        int val = LittleEndian.readInt(guts, OFFSET_TO_TXFREQ);
        return val/10000.0;
    }

    /**
     * Returns the raw float; getReadingByIndex widens it to a Double.
     */
    public float getTxLevel() {
        return LittleEndian.readFloat(guts, OFFSET_TO_TXLEVEL);
    }

    @Override
    public SohBundle createBundle(byte[] bytes, int index) {
        return new VSatTransmitterBundle(bytes, index);
    }

    @Override
    public String getCsvName() {
        return "txb";
    }

    @Override
    public String getCsvTitle() {
        return "VSat: Transmitter for Instrument: ";
    }

    @Override
    public String getCsvData() {
        // The %14.2f pattern is reused for both frequency and level, so the CSV rounds the
        // frequency to two decimals; 1450.1234, for example, is written as 1450.12.
        StringBuffer sb = new StringBuffer(getCsvDateString());
        Format f = new Format("%15s");
        sb.append("," + f.form(getTxIp()));
        f = new Format("%14.2f");
        sb.append("," + f.form(getTxFreq()));
        sb.append("," + f.form(getTxLevel()));
        return sb.toString();
    }

    @Override
    public Object getReadingByIndex(int index) {
        // Any index outside 0 to 4 falls through to null.
        switch (index) {
        case TIME_IN_SECONDS_COL:
            return new Long(getLongSeconds());
        case FORMATTED_TIME_COL:
            return csvDateFormat.format(getLongSeconds());
        case TRANS_IP_COL:
            return getTxIp();
        case TRANS_FREQ_COL:
            return new Double(getTxFreq());
        case TRANS_LEVEL_COL:
            return new Double(getTxLevel());
        }
        // should never reach this
        return null;
    }

    @Override
    public String getDataTypeByIndex(int index) {

        // An unknown index gives an empty string.
        switch (index) {
        case TIME_IN_SECONDS_COL:
            return "time";
        case FORMATTED_TIME_COL:
            return "formattedTime";
        case TRANS_IP_COL:
            return "string";
        case TRANS_FREQ_COL:
            return "double";
        case TRANS_LEVEL_COL:
            return "double";
        }
        // should never reach this
        return "";
    }

    @Override
    public int getPrecisionByIndex(int index) {
        // Frequency and level report two decimals, matching their shared CSV pattern; all other
        // indexes give 0.
        switch (index) {
        case TIME_IN_SECONDS_COL:
            return 0;
        case FORMATTED_TIME_COL:
            return 0;
        case TRANS_IP_COL:
            return 0;
        case TRANS_FREQ_COL:
            return 2;
        case TRANS_LEVEL_COL:
            return 2;
        }
        // should never reach this
        return 0;
    }

    @Override
    public String getReadingHeaderByIndex(int index) {
        switch (index) {
        case TIME_IN_SECONDS_COL:
            return "Time(longsecs)";
        case FORMATTED_TIME_COL:
            return "Time(date-time)";
        case TRANS_IP_COL:
            return "TransmitterIP";
        case TRANS_FREQ_COL:
            return "TransmitterFreq(MHz)";
        case TRANS_LEVEL_COL:
            return "TransmitterLevel";
        }
        // should never reach this
        return "";
    }

    @Override
    public double[] getThresholds(int index) {
        // Frequency uses the bounds 0, 950, 1450, 2000 in getTxFreq units, and level uses 5, 10,
        // 400, 700. Every other index, including both time columns, gets the default 0, 10, 20, 30
        // in a new array.
        double[] thresholds = {0, 10, 20, 30};
        switch(index) {
          case TRANS_FREQ_COL:
              thresholds[0] = 0;
              thresholds[1] = 950.0;
              thresholds[2] = 1450.0;
              thresholds[3] = 2000.0;
              break;
          case TRANS_LEVEL_COL:
              thresholds[0] = 5.0;
              thresholds[1] = 10.0;
              thresholds[2] = 400.0;
              thresholds[3] = 700.0;
              break;
        }
        return thresholds;
    }

    @Override
    public int getColumnCount() {
        return NUMBER_OF_COLUMNS;
    }

    @Override
    public String getName() {
        return "Transmitter Port SOH";
    }

}
