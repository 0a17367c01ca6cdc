/*
 * Holds a transmitter slot error record in the byte array guts: three little-endian 32-bit ints at
 * offsets 5, 9 and 13 for the slot id, the bad packet count and the good packet count. A bundle
 * can be decoded from a buffer, converted from another SohBundle, or built from the three values
 * stamped with the current time. After that the getters read guts directly. Five columns, numbered
 * by the *_COL constants, are described in step by the reading, type, precision and header
 * switches, which must keep pace with NUMBER_OF_COLUMNS.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class TxSlotErrorBundle extends SlotBundle {
    public static final int BUNDLE_TYPE = 0x2D; // -

    static final int OFFSET_TO_SLOT = 5;
    static final int OFFSET_TO_BAD = 9;
    static final int OFFSET_TO_GOOD = 13;

    private static final int NUMBER_OF_COLUMNS = 5;

    public static final int TIME_IN_SECONDS_COL = 0;
    public static final int FORMATTED_TIME_COL = 1;

    public static final int TRANS_IP_COL = 2;
    public static final int NUM_BAD_PKTS_COL = 3;
    public static final int NUM_GOOD_PKTS_COL = 4;

    public TxSlotErrorBundle() {
        super(BUNDLE_TYPE);
    }

    public TxSlotErrorBundle(byte[] buffer, int index) {
        super(buffer, index, BUNDLE_TYPE);
    }

    public TxSlotErrorBundle(SohBundle bundle) throws InvalidInputException {
        super(bundle, BUNDLE_TYPE);
    }

    /**
     * Stamps the bundle with the current time in whole seconds, dropping milliseconds. It then
     * writes each argument as a 4-byte little-endian int; the offsets are four apart, so the three
     * values never overlap.
     */
    public TxSlotErrorBundle(int txIp, int numberOfBadInThePastHour, int numberOfGoodInThePastHour) {
        super(BUNDLE_TYPE, (int) (System.currentTimeMillis()/ 1000L));
        LittleEndian.writeInt(guts, OFFSET_TO_SLOT, txIp);
        LittleEndian.writeInt(guts, OFFSET_TO_BAD, numberOfBadInThePastHour);
        LittleEndian.writeInt(guts, OFFSET_TO_GOOD, numberOfGoodInThePastHour);
    }

    @Override
    public SohBundle createBundle() {
        return new TxSlotErrorBundle();
    }

    public int getSlotId() {
        return LittleEndian.readInt(guts, OFFSET_TO_SLOT);
    }

    /**
     * Turns the numeric slot id into a display name through the inherited getSlotIdName. This
     * string, not the raw id, is what the CSV line and column 2 show.
     */
    public String getTxIp() {
        return getSlotIdName(getSlotId());
    }

    public int getNumOfTxdBadPackets() {
        return LittleEndian.readInt(guts, OFFSET_TO_BAD);
    }

    public int getNumOfTxdGoodPackets() {
        return LittleEndian.readInt(guts, OFFSET_TO_GOOD);
    }

    @Override
    public SohBundle createBundle(byte[] bytes, int index) {
        return new TxSlotErrorBundle(bytes, index);
    }

    @Override
    public String getCsvName() {
        return "tse";
    }

    @Override
    public String getCsvTitle() {
        return "Transmitter Slot Error for Instrument: ";
    }

    @Override
    public String getCsvData() {
        // The slot name is padded to 15 characters, then both counts use the same %12d pattern, in
        // column order after the date prefix.
        StringBuffer sb = new StringBuffer(getCsvDateString());
        Format f = new Format("%15s");
        sb.append("," + f.form(getTxIp()));
        f = new Format("%12d");
        sb.append("," + f.form(getNumOfTxdBadPackets()));
        sb.append("," + f.form(getNumOfTxdGoodPackets()));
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
        case NUM_BAD_PKTS_COL:
            return new Integer(getNumOfTxdBadPackets());
        case NUM_GOOD_PKTS_COL:
            return new Integer(getNumOfTxdGoodPackets());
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
        case NUM_BAD_PKTS_COL:
            return "integer";
        case NUM_GOOD_PKTS_COL:
            return "integer";
        }
        // should never reach this
        return "";
    }

    @Override
    public int getPrecisionByIndex(int index) {
        // Every case and the fall-through return 0, because all five columns are whole numbers or
        // text.
        switch (index) {
        case TIME_IN_SECONDS_COL:
            return 0;
        case FORMATTED_TIME_COL:
            return 0;
        case TRANS_IP_COL:
            return 0;
        case NUM_BAD_PKTS_COL:
            return 0;
        case NUM_GOOD_PKTS_COL:
            return 0;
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
        case NUM_BAD_PKTS_COL:
            return "NumberOfBadPackets";
        case NUM_GOOD_PKTS_COL:
            return "NumberOfGoodPackets";
        }
        // should never reach this
        return "";
    }

    @Override
    public int getColumnCount() {
        return NUMBER_OF_COLUMNS;
    }

    @Override
    public String getName() {
        return "Transmitter Slot Error SOH";
    }

}
