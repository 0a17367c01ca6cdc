/*
 * Decodes a PLL status record from the bundle's byte array guts. The record holds an unsigned
 * 16-bit state at offset 5, an unsigned 16-bit DAC count at 7, and little-endian floats for time
 * error at 9 and temperature at 13. The getters reread guts on every call, and the CSV line and
 * column methods are built on them. Six columns, numbered by the *_COL constants, are described in
 * parallel by the reading, type, precision, header and threshold switches, so adding a column
 * means extending every switch and NUMBER_OF_COLUMNS together.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class TridentPllStatusBundle extends SohBundle {
    public static final int BUNDLE_TYPE = 0x44;  // D

    /**
     * Byte offsets into guts: 2 + 2 + 4 bytes follow on from offset 5, so temperature's four bytes
     * end at offset 16 and the fields never overlap.
     */
    static final int OFFSET_TO_STATE = 5;
    static final int OFFSET_TO_COUNTS = 7;
    static final int OFFSET_TO_TIME_ERROR = 9;
    static final int OFFSET_TO_TEMPERATURE = 13;

    /**
     * Must match the count of *_COL constants, because every index switch handles only 0 through
     * 5.
     */
    private static final int NUMBER_OF_COLUMNS = 6;

    public static final int TIME_IN_SECONDS_COL = 0;
    public static final int FORMATTED_TIME_COL = 1;

    public static final int CURRENT_STATE_COL = 2;
    public static final int DAC_COUNTS_COL = 3;
    public static final int TIME_ERROR_COL = 4;
    public static final int TEMPERATURE_COL = 5;

    /**
     * Indexed directly by the raw state value, so a new state name must sit at the position equal
     * to its number.
     */
    public static final String[] states = {"INIT", "TIME", "ACQ0", "TRK1", "TRK2", "TRK3", "TRK4"};

    public TridentPllStatusBundle () {
        super(BUNDLE_TYPE);
    }

    public TridentPllStatusBundle(byte[] buffer, int index) {
        super(buffer, index, BUNDLE_TYPE);
    }

    public TridentPllStatusBundle(SohBundle bundle) throws InvalidInputException {
        super(bundle, BUNDLE_TYPE);
    }

    @Override
    public SohBundle createBundle() {
        return new TridentPllStatusBundle();
    }

    /**
     * The float read from guts is widened to double on return.
     */
    public double getTemperature() {
        return LittleEndian.readFloat(guts, OFFSET_TO_TEMPERATURE);
    }

    public double getTimeError() {
        return LittleEndian.readFloat(guts, OFFSET_TO_TIME_ERROR);
    }

    public int getDacCounts() {
        return LittleEndian.readUShort(guts, OFFSET_TO_COUNTS);
    }

    public int getState() {
        return LittleEndian.readUShort(guts, OFFSET_TO_STATE);
    }

    /**
     * State 3 gives "TRK1", and any value of 7 or more gives "Undefined". getState reads an
     * unsigned short, so the value is never negative and no lower bound check is needed.
     */
    public String getStateString() {
        if (getState() < states.length) {
            return states[getState()];
        }
        return "Undefined";
    }

    @Override
    public SohBundle createBundle(byte[] bytes, int index) {
        return new TridentPllStatusBundle(bytes, index);
    }

    @Override
    public String getCsvName() {
        return "tpl";
    }

    @Override
    public String getCsvTitle() {
        return "Trident PLL Status: ";
    }

    @Override
    public String getCsvData() {
        // Fields follow the *_COL order after the date prefix. The pattern f is replaced twice,
        // and the final %11.2f pattern is reused for temperature, so time error and temperature
        // share one width and precision.
        StringBuffer sb = new StringBuffer(getCsvDateString());
        Format f = new Format("%2d");
        sb.append("," + f.form(getState()));
        f = new Format("%5d");
        sb.append("," + f.form(getDacCounts()));
        f = new Format("%11.2f");
        sb.append("," + f.form(getTimeError()));
        sb.append("," + f.form(getTemperature()));
        return sb.toString();
    }


    @Override
    public Object getReadingByIndex(int index) {
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return new Long(getLongSeconds());
            case FORMATTED_TIME_COL:
                return csvDateFormat.format(getLongSeconds());
            case CURRENT_STATE_COL:
                return new Integer(getState());
            case DAC_COUNTS_COL:
                return new Integer(getDacCounts());
            case TIME_ERROR_COL:
                return new Double(getTimeError());
            case TEMPERATURE_COL:
                return new Double(getTemperature());
        }
        // should never reach this
        return null;
    }

    @Override
    public String getDataTypeByIndex(int index) {
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return "time";
            case FORMATTED_TIME_COL:
                return "formattedTime";
            case CURRENT_STATE_COL:
                return "integer";
            case DAC_COUNTS_COL:
                return "integer";
            case TIME_ERROR_COL:
                return "double";
            case TEMPERATURE_COL:
                return "double";
        }
        // should never reach this
        return "";
    }

    @Override
    public int getPrecisionByIndex(int index) {
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return 0;
            case FORMATTED_TIME_COL:
                return 0;
            case CURRENT_STATE_COL:
                return 0;
            case DAC_COUNTS_COL:
                return 0;
            case TIME_ERROR_COL:
                return 2;
            case TEMPERATURE_COL:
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
            case CURRENT_STATE_COL:
                return "Current State";
            case DAC_COUNTS_COL:
                return "DAC counts";
            case TIME_ERROR_COL:
                return "Time Error(us)";
            case TEMPERATURE_COL:
                return "Temperature(C)";
        }
        // should never reach this
        return "";
    }

    @Override
    public double[] getThresholds(int index) {
        // A new four-element array is built on each call, so a caller may change it freely.
        // Columns without a case, such as the state column and both time columns, keep 0, 10, 20,
        // 30. Each set is ascending; time error, for example, runs -100, -1.25, 1.25, 100.
        double[] thresholds = {0, 10, 20, 30};
        switch (index) {
            case CURRENT_STATE_COL:
                break;
            case TEMPERATURE_COL:
                thresholds[0] = -10;
                thresholds[1] = -5;
                thresholds[2] = 50;
                thresholds[3] = 55;
                break;
            case TIME_ERROR_COL:
                thresholds[0] = -100.0;
                thresholds[1] = -1.25;
                thresholds[2] = 1.25;
                thresholds[3] = 100.0;
                break;
            case DAC_COUNTS_COL:
                thresholds[0] = 1024.0;
                thresholds[1] = 1536.0;
                thresholds[2] = 2560.0;
                thresholds[3] = 3072.0;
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
        return "Trident PLL Status";
    }

}
