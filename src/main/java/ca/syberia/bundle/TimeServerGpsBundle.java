/*
 * Decodes a TimeServer GPS state-of-health bundle (type 62) from the inherited byte array guts and
 * presents its fields both as a CSV row and as a 14-column table. Each getter reads a fixed byte
 * offset. The single status byte at offset 5 is split into bit fields, two of which index the
 * trackingMode and antennaStatus label tables. The column constants 0 to 13 are the shared key for
 * the four ByIndex methods, and getCsvData writes the same fields in the same order after the
 * date.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

// ! SOH bundle containing data from the TimeServer
// M12 GPS.
/**
 * SOH bundle containing data from the TimeServer M12 GPS.
 */
public class TimeServerGpsBundle extends SohBundle {

    /**
     * Type code passed to the SohBundle constructor by each of the three constructors below, which
     * tags the bundle as GPS data.
     */
    public static final int BUNDLE_TYPE = 62;

    /**
     * Byte offsets into guts. The status, visible, tracked and UTC fields take one byte each,
     * while clock bias, frequency bias, receiver temperature and antenna voltage take two bytes
     * each, ending at offset 16.
     */
    static final int OFFSET_TO_STATUS = 5;
    static final int OFFSET_TO_VISIBLE = 6;
    static final int OFFSET_TO_TRACKED = 7;
    static final int OFFSET_TO_UTCDIFF = 8;
    static final int OFFSET_TO_CLOCKBIAS = 9;
    static final int OFFSET_TO_FREQBIAS = 11;
    static final int OFFSET_TO_RECVTEMP = 13;
    static final int OFFSET_TO_ANTENNAV = 15;

    /**
     * Indexed by the 3-bit tracking mode, so its eight entries cover every value 0 to 7 that
     * getTrackingModeNum can return.
     */
    public static final String[] trackingMode = {
        "initializing (0)",
        "initializing (1)",
        "bad geometry",
        "acquiring satellites",
        "position hold",
        "propagate mode",
        "2D fix",
        "3D fix"
    };

    /**
     * Indexed by the 2-bit antenna status, so its four entries cover every value 0 to 3 that
     * getAntennaStatusNum can return.
     */
    public static final String[] antennaStatus = {
        "OK",
        "overcurrent",
        "not connected",
        "reserved"
    };

    /**
     * getColumnCount reports this value, and it matches the 14 column constants 0 to 13 that each
     * switch method below handles.
     */
    private static final int NUMBER_OF_COLUMNS = 14;

    public static final int TIME_IN_SECONDS_COL = 0;
    public static final int FORMATTED_TIME_COL = 1;
    public static final int TRACK_MODE_COL = 2;
    public static final int AUTO_SURVEY_MODE_COL = 3;
    public static final int INSUFF_VIS_SATS_COL = 4;
    public static final int ANTENNA_STATUS_COL = 5;
    public static final int ENGINE_POWERED_COL = 6;
    public static final int NUM_VIS_SATS_COL = 7;
    public static final int NUM_TRACKED_SATS_COL = 8;
    public static final int UTC_OFFSET_COL = 9;
    public static final int CLOCK_BIAS_COL = 10;
    public static final int FREQ_BIAS_COL = 11;
    public static final int REC_TEMP_COL = 12;
    public static final int ANTENNA_VOLTAGE_COL = 13;

    public TimeServerGpsBundle() {
        super(BUNDLE_TYPE);
    }

    public TimeServerGpsBundle(byte[] buffer, int index) {
        super(buffer, index, BUNDLE_TYPE);
    }

    /**
     * Declares InvalidInputException because the superclass constructor it delegates to can raise
     * it.
     */
    public TimeServerGpsBundle(SohBundle bundle) throws InvalidInputException {
        super(bundle, BUNDLE_TYPE);
    }

    public SohBundle createBundle() {
        return new TimeServerGpsBundle();
    }

    public int getClockBias() {
        // Reads the bytes at offsets 9 and 10 with readShort, whereas the frequency bias uses the
        // unsigned readUShort.
        return LittleEndian.readShort(guts, OFFSET_TO_CLOCKBIAS);
    }

    public int getFreqBias() {
        return LittleEndian.readUShort(guts, OFFSET_TO_FREQBIAS);
    }

    public double getReceiverTemp() {
        return LittleEndian.readFloat16(guts, OFFSET_TO_RECVTEMP);
    }

    public double getAntennaVoltage() {
        return LittleEndian.readFloat16(guts, OFFSET_TO_ANTENNAV);
    }

    public int getStatusBits() {
        // Masking with 0xff turns the signed Java byte into 0 to 255, so the shifts in the
        // bit-field getters never see sign-extended high bits.
        return 0xff & guts[OFFSET_TO_STATUS];
    }

    public int getVisibleCount() {
        // The raw byte is returned without masking, so Java sign-extends it and a stored value
        // above 127 comes back negative; the same holds for the tracked count and the UTC offset.
        return guts[OFFSET_TO_VISIBLE];
    }

    public int getTrackedCount() {
        return guts[OFFSET_TO_TRACKED];
    }

    public int getUtcOffsetSec() {
        return guts[OFFSET_TO_UTCDIFF];
    }

    public int getTrackingModeNum() {
        // Takes bits 5 to 7 of the status byte. For example, status 0xE5 (binary 11100101) shifts
        // to 7, which maps to "3D fix".
        return 7 & (getStatusBits() >> 5);
    }

    public String getTrackingMode() {
        return trackingMode[getTrackingModeNum()];
    }

    public int getAntennaStatusNum() {
        // Takes bits 1 and 2. With status 0xE5, the shift gives 0x72 and masking with 3 leaves 2,
        // which maps to "not connected".
        return 3 & (getStatusBits() >> 1);
    }

    public String getAntennaStatus() {
        return antennaStatus[getAntennaStatusNum()];
    }

    public boolean isEnginePowered() {
        // Tests bit 0, the same bit getEnginePoweredNum returns as 0 or 1.
        if ((getStatusBits() & 0x1) == 0x1) {
            return true;
        }
        return false;
    }

    public SohBundle createBundle(byte[] bytes, int index) {
        return new TimeServerGpsBundle(bytes, index);
    }

    public int getAutoSurveyModeNum() {
        // Takes bit 4 as 0 or 1; status 0xE5 gives 0.
        return 1 & (getStatusBits() >> 4);
    }

    public int getInsufficientVisSatellitesNum() {
        // Takes bit 3 as 0 or 1; status 0xE5 gives 0.
        return 1 & (getStatusBits() >> 3);
    }

    public int getEnginePoweredNum() {
        return 1 & getStatusBits();
    }

    public String getCsvName() {
        return "tsm";
    }

    public String getCsvTitle() {
        return "TimeServer M12GPS";
    }

    public String getCsvData() {
        // Starts from the date string and appends each field behind a comma in column order. The
        // five status fields use "%2d", the four counts and biases use "%6d", the frequency bias
        // uses "%10d", and the two float16 readings use "%10.2f".
        StringBuffer sb = new StringBuffer(getCsvDateString());
        Format form = new Format("%2d");

        sb.append("," + form.form(getTrackingModeNum()));
        sb.append("," + form.form(getAutoSurveyModeNum()));
        sb.append("," + form.form(getInsufficientVisSatellitesNum()));
        sb.append("," + form.form(getAntennaStatusNum()));
        sb.append("," + form.form(getEnginePoweredNum()));
        form = new Format("%6d");
        sb.append("," + form.form(getVisibleCount()));
        sb.append("," + form.form(getTrackedCount()));
        sb.append("," + form.form(getUtcOffsetSec()));
        sb.append("," + form.form(getClockBias()));
        form = new Format("%10d");
        sb.append("," + form.form(getFreqBias()));
        form = new Format("%10.2f");
        sb.append("," + form.form(getReceiverTemp()));
        sb.append("," + form.form(getAntennaVoltage()));

        return sb.toString();
    }

    public Object getReadingByIndex(int index) {
        // Boxes each reading by column number, with Long for raw seconds, Integer for decoded
        // counts and bits, and Double for the float16 values; any index outside 0 to 13 falls
        // through to null.
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return new Long(getLongSeconds());
            case FORMATTED_TIME_COL:
                return csvDateFormat.format(getLongSeconds());
            case TRACK_MODE_COL:
                return new Integer(getTrackingModeNum());
            case AUTO_SURVEY_MODE_COL:
                return new Integer(getAutoSurveyModeNum());
            case INSUFF_VIS_SATS_COL:
                return new Integer(getInsufficientVisSatellitesNum());
            case ANTENNA_STATUS_COL:
                return new Integer(getAntennaStatusNum());
            case ENGINE_POWERED_COL:
                return new Integer(getEnginePoweredNum());
            case NUM_VIS_SATS_COL:
                return new Integer(getVisibleCount());
            case NUM_TRACKED_SATS_COL:
                return new Integer(getTrackedCount());
            case UTC_OFFSET_COL:
                return new Integer(getUtcOffsetSec());
            case CLOCK_BIAS_COL:
                return new Integer(getClockBias());
            case FREQ_BIAS_COL:
                return new Integer(getFreqBias());
            case REC_TEMP_COL:
                return new Double(getReceiverTemp());
            case ANTENNA_VOLTAGE_COL:
                return new Double(getAntennaVoltage());
        }
        return null;
    }

    public String getDataTypeByIndex(int index) {
        // Reports the type name matching the object that getReadingByIndex boxes for the same
        // column; an unknown index gives an empty string.
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return "time";
            case FORMATTED_TIME_COL:
                return "formattedTime";
            case TRACK_MODE_COL:
                return "integer";
            case AUTO_SURVEY_MODE_COL:
                return "integer";
            case INSUFF_VIS_SATS_COL:
                return "integer";
            case ANTENNA_STATUS_COL:
                return "integer";
            case ENGINE_POWERED_COL:
                return "integer";
            case NUM_VIS_SATS_COL:
                return "integer";
            case NUM_TRACKED_SATS_COL:
                return "integer";
            case UTC_OFFSET_COL:
                return "integer";
            case CLOCK_BIAS_COL:
                return "integer";
            case FREQ_BIAS_COL:
                return "integer";
            case REC_TEMP_COL:
                return "double";
            case ANTENNA_VOLTAGE_COL:
                return "double";
        }
        return "";
    }

    public int getPrecisionByIndex(int index) {
        // Only the two float16 columns carry two decimals, matching the "%10.2f" pattern in
        // getCsvData; every other column and any unknown index give 0.
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return 0;
            case FORMATTED_TIME_COL:
                return 0;
            case TRACK_MODE_COL:
                return 0;
            case AUTO_SURVEY_MODE_COL:
                return 0;
            case INSUFF_VIS_SATS_COL:
                return 0;
            case ANTENNA_STATUS_COL:
                return 0;
            case ENGINE_POWERED_COL:
                return 0;
            case NUM_VIS_SATS_COL:
                return 0;
            case NUM_TRACKED_SATS_COL:
                return 0;
            case UTC_OFFSET_COL:
                return 0;
            case CLOCK_BIAS_COL:
                return 0;
            case FREQ_BIAS_COL:
                return 0;
            case REC_TEMP_COL:
                return 2;
            case ANTENNA_VOLTAGE_COL:
                return 2;
        }
        return 0;
    }

    public String getReadingHeaderByIndex(int index) {
        // Headers follow the column constants one to one; an unknown index gives an empty string.
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return "Time(longsecs)";
            case FORMATTED_TIME_COL:
                return "Time(date-time)";
            case TRACK_MODE_COL:
                return "TrackingMode";
            case AUTO_SURVEY_MODE_COL:
                return "AutoSurveyMode";
            case INSUFF_VIS_SATS_COL:
                return "InsufficientVisSats";
            case ANTENNA_STATUS_COL:
                return "AntennaStatus";
            case ENGINE_POWERED_COL:
                return "EnginePowered";
            case NUM_VIS_SATS_COL:
                return "#VisibleSatellites";
            case NUM_TRACKED_SATS_COL:
                return "#TrackedSatellites";
            case UTC_OFFSET_COL:
                return "UTC Offset(s)";
            case CLOCK_BIAS_COL:
                return "ClockBias(ns)";
            case FREQ_BIAS_COL:
                return "FreqBias(Hz)";
            case REC_TEMP_COL:
                return "RecieverTemp(deg)";
            case ANTENNA_VOLTAGE_COL:
                return "AntennaVoltage(V)";
        }
        return "";
    }

    public int getColumnCount() {
        return NUMBER_OF_COLUMNS;
    }

    public String getName() {
        return "Time Server M12 GPS";
    }

}
