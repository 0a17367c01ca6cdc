/*
 * Decodes a VSAT receiver record from the byte array guts: a little-endian int slot id at offset 5
 * and a little-endian int frequency at offset 9, which is scaled down by 10000. The slot id is
 * named through Instrument.getNameOf. Both values feed the CSV line and the four columns described
 * by the index switches, which must stay in step with NUMBER_OF_COLUMNS.
 */
package ca.syberia.bundle;

import ca.syberia.packet.Instrument;
import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class VSatReceiverBundle extends SlotBundle {
    public static final int BUNDLE_TYPE = 0x33; // 3

    static final int OFFSET_TO_IP = 5;
    static final int OFFSET_TO_RXFREQ = 9;

    private static final int NUMBER_OF_COLUMNS = 4;

    public static final int TIME_IN_SECONDS_COL = 0;
    public static final int FORMATTED_TIME_COL = 1;

    public static final int TRANS_IP_COL = 2;
    public static final int RECEIVER_FREQ_COL = 3;

    public VSatReceiverBundle() {
        super(BUNDLE_TYPE);
    }

    public VSatReceiverBundle(byte[] buffer, int index) {
        super(buffer, index, BUNDLE_TYPE);
    }

    public VSatReceiverBundle(SohBundle bundle) throws InvalidInputException {
        super(bundle, BUNDLE_TYPE);
    }

    @Override
    public SohBundle createBundle() {
        return new VSatReceiverBundle();
    }

    public int getSlotId() {
        return LittleEndian.readInt(guts, OFFSET_TO_IP);
    }

    /**
     * Looks up the display name with Instrument.getNameOf on the raw slot id read at offset 5.
     */
    public String getTxIp() {
        return Instrument.getNameOf(getSlotId());
    }

    /**
     * The stored int holds the frequency times 10000, so a raw 14500000 yields 1450.0. Dividing by
     * a double literal keeps the fraction instead of truncating it.
     */
    public double getRxFreq() {
        int val = LittleEndian.readInt(guts, OFFSET_TO_RXFREQ);
        return val/10000.0;
    }

    @Override
    public SohBundle createBundle(byte[] bytes, int index) {
        return new VSatReceiverBundle(bytes, index);
    }

    @Override
    public String getCsvName() {
        return "rxb";
    }

    @Override
    public String getCsvTitle() {
        return "VSat: Receiver for Instrument: ";
    }

    @Override
    public String getCsvData() {
        // The frequency is written with the %14.4f pattern, which gives four decimals, one for
        // each decimal digit the divide by 10000 can produce.
        StringBuffer sb = new StringBuffer(getCsvDateString());
        Format f = new Format("%15s");
        sb.append("," + f.form(getTxIp()));
        f = new Format("%14.4f");
        sb.append("," + f.form(getRxFreq()));
        return sb.toString();
    }

    @Override
    public Object getReadingByIndex(int index) {
        switch (index) {
        case TIME_IN_SECONDS_COL:
            return new Long(getLongSeconds());
        case FORMATTED_TIME_COL:
            return csvDateFormat.format(getLongSeconds());
        case TRANS_IP_COL:
            return getTxIp();
        case RECEIVER_FREQ_COL:
            return new Double(getRxFreq());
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
        case RECEIVER_FREQ_COL:
            return "double";
        }
        // should never reach this
        return "";
    }

    @Override
    public int getPrecisionByIndex(int index) {
        // Only the frequency column reports two decimals; the other columns and any unknown index
        // give 0.
        switch (index) {
        case TIME_IN_SECONDS_COL:
            return 0;
        case FORMATTED_TIME_COL:
            return 0;
        case TRANS_IP_COL:
            return 0;
        case RECEIVER_FREQ_COL:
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
        case RECEIVER_FREQ_COL:
            return "ReceiverFreq(MHz)";
        }
        // should never reach this
        return "";
    }

    @Override
    public double[] getThresholds(int index) {
        // Only the frequency column replaces the default 0, 10, 20, 30, using 0, 950, 1450, 2000
        // in the same units as getRxFreq. A new array is built on each call.
        double[] thresholds = {0, 10, 20, 30};
        switch(index) {
          case RECEIVER_FREQ_COL:
              thresholds[0] = 0;
              thresholds[1] = 950.0;
              thresholds[2] = 1450.0;
              thresholds[3] = 2000.0;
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
        return "Receiver SOH";
    }

}
