package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Defines a VcxoCalibrationBundle and handles formatting issues.
 * <p>Data fields:
 * <UL>
 * <LI>Timetag
 * <LI>Vcxo Value
 * <LI>VcxoTimeDiff
 * <LI>VcxoTimeErr
 * <LI>VcxoFreqErr
 * <LI>VcxoTempCount
 * <LI>VcxoPllStat
 * <LI>VcxoGpsStat
 * </UL>
 */
public class VcxoCalibrationBundle extends SohBundle {
    /**
     * Type code passed to every SohBundle constructor below, so every instance of this class
     * carries the same bundle type.
     */
    public static final int BUNDLE_TYPE = 7;

    /**
     * Field layout in guts: five 16-bit little-endian fields at offsets 5, 7, 9, 11 and 13, then
     * one byte each at 15 and 16. Bytes before offset 5 are never touched here.
     */
    static final int OFFSET_TO_VCXO     = 5;
    static final int OFFSET_TO_DIFF     = OFFSET_TO_VCXO + 2;
    static final int OFFSET_TO_TIME_ERR = OFFSET_TO_DIFF + 2;
    static final int OFFSET_TO_FREQ_ERR = OFFSET_TO_TIME_ERR + 2;
    static final int OFFSET_TO_TEMPTURE = OFFSET_TO_FREQ_ERR + 2;
    static final int OFFSET_TO_PLL_STAT = OFFSET_TO_TEMPTURE + 2;
    /**
     * This is the last byte used, so guts must be at least 17 bytes long.
     */
    static final int OFFSET_TO_GPS_STAT = OFFSET_TO_PLL_STAT + 1;

    /**
     * Seconds per count. For example, 384 counts times 2.604166666666667e-07 gives 1.0e-4 s, shown
     * as 100.0 us in the CSV.
     */
    static final double COUNT_DURATION  = 2.604166666666667e-07;

    /**
     * Both the first and the last entries read "Error". The last one is the fallback for any
     * out-of-range status in getPllStatusString.
     */
    static final String[]   PLL_STATUS  = {"Error",
                                            "Fine lock",
                                            "Coarse lock",
                                            "Free-running, GPS off",
                                            "Free-running, GPS on",
                                            "Error" };
    static final int MAX_PLL_STATUS     = PLL_STATUS.length - 1;

    /**
     * The last entry, "Error", is the fallback for any out-of-range status in getGpsStatusString.
     */
    static final String[]   GPS_STATUS  = {"3D Nav",
                                            "2D Nav",
                                            "Tracking",
                                            "Searching",
                                            "GPS Off",
                                            "Error" };
    static final int MAX_GPS_STATUS     = GPS_STATUS.length - 1;

    /**
     * These column indices are shared by the four getXxxByIndex methods. NUMBER_OF_COLUMNS must
     * stay one more than the highest index.
     */
    private static final int NUMBER_OF_COLUMNS      = 9;
    private static final int TIME_IN_SECONDS_COL    = 0;
    private static final int FORMATTED_TIME_COL     = 1;
    private static final int VCXO_VALUE_COL         = 2;
    private static final int TIME_DIFF_AT_LOCK_COL  = 3;
    private static final int TIME_ERROR_COL         = 4;
    private static final int FREQ_ERROR_COL         = 5;
    private static final int CRYSTAL_TEMP_COL       = 6;
    private static final int PLL_STATUS_COL         = 7;
    private static final int GPS_STATUS_COL         = 8;


    public VcxoCalibrationBundle() {
        super(BUNDLE_TYPE);
    }

    // Constructor when Bundle guts are loaded manually.
    public VcxoCalibrationBundle(byte[] buffer, int index) {
        super(buffer, index, BUNDLE_TYPE);
    }

    // Create a VCXO bundle from a regular one
    public VcxoCalibrationBundle(SohBundle bundle)
                                    throws InvalidInputException {
        super(bundle, BUNDLE_TYPE);
    }

    /**
     * Constructs VcxoCalibrationBundle from the given input data.
     * @param timeSeconds - long second value of datetimetag since Jan 1, 1970
     * @param vcxoCounts - The vcxo control value counts
     * @param timeDiffAtLockCounts - countwise difference between rising rising edges of our
     *  NCO's and GPS's 1PPS at the time the PLL enters into lock 
     * @param timeErrCounts - The countwise difference between rising rising edges
     *  of our NCO's and GPS's 1PPS
     * @param freqErrCounts - The frequency error in counts
     * @param temperatureCounts - The internal digital encoded temperature
     * @param pllStatus - PLL Status
     * @param gpsStatus - GPS Status
     */
    public VcxoCalibrationBundle(int timeSeconds,
                                int vcxoCounts,
                                int timeDiffAtLockCounts,
                                int timeErrCounts,
                                int freqErrCounts,
                                int temperatureCounts,
                                int pllStatus,
                                int gpsStatus)   throws Exception {
        // The writes below assume the superclass has allocated guts far enough to reach
        // OFFSET_TO_GPS_STAT.
        super(BUNDLE_TYPE, timeSeconds);

        // The cast to short keeps only the low 16 bits, so out-of-range inputs wrap: 40000 is
        // stored as -25536. vcxoCounts is stored raw, not multiplied by 16.
        LittleEndian.writeShort(guts, OFFSET_TO_VCXO,
                                (short)vcxoCounts);
        LittleEndian.writeShort(guts, OFFSET_TO_DIFF,
                                (short)timeDiffAtLockCounts);
        LittleEndian.writeShort(guts, OFFSET_TO_TIME_ERR,
                                (short)timeErrCounts);
        LittleEndian.writeShort(guts, OFFSET_TO_FREQ_ERR,
                                (short)freqErrCounts);
        LittleEndian.writeShort(guts, OFFSET_TO_TEMPTURE,
                                (short)temperatureCounts);
        // The cast to byte keeps the low 8 bits. A status above 127 reads back negative and is
        // shown as "Error".
        guts[OFFSET_TO_PLL_STAT] = (byte)pllStatus;
        guts[OFFSET_TO_GPS_STAT] = (byte)gpsStatus;
    }

    public SohBundle createBundle() {
        return new VcxoCalibrationBundle();
    }

    /**
     * Get the Vcxo control/calibration value (stored counts divided by 16).
     */
    public double getVcxoValue() {
    	// The stored counts are sixteen times the returned value: 1000 counts read as 62.5.
    	int retVal = LittleEndian.readShort(guts, OFFSET_TO_VCXO);
        return ((double)retVal / 16.0);
    }

    /**
     * Get the time difference at lock (in counts)
     */
    public int getTimeDiffCounts() {
    return LittleEndian.readShort(guts, OFFSET_TO_DIFF);
    }

    /**
     * Get the time error (in counts).
     */
    public int getTimeErrorCounts() {
    return LittleEndian.readShort(guts, OFFSET_TO_TIME_ERR);
    }

    /**
     * Get the frequency error (in counts).
     */
    public int getFreqErrorCounts() {
    return LittleEndian.readShort(guts, OFFSET_TO_FREQ_ERR);
    }

    /**
     * Get the crystal temperature.
     */
    public int getCrystalTemperature() {
    return LittleEndian.readShort(guts, OFFSET_TO_TEMPTURE);
    }

    /**
     * Get the PLL status.
     */
    public int getPllStatus() {
        // The byte is sign-extended, so raw values 0x80 to 0xFF come back negative.
        return guts[OFFSET_TO_PLL_STAT];
    }

    /**
     * Get the GPS status.
     */
    public int getGpsStatus() {
        return guts[OFFSET_TO_GPS_STAT];
    }

    /**
     * Get time difference at lock.
     * @return time difference in seconds.
     */
    public double getTimeDiffAtLock() {
        return ((double)getTimeDiffCounts() * COUNT_DURATION);
    }

    /**
     * Get the time error.
     * @return time error in seconds.
     */
    public double getTimeErrorSeconds() {
        return ((double)getTimeErrorCounts() * COUNT_DURATION);
    }

    /**
     * Get the frequency error.
     * @return frequency error in seconds (counts are the period in seconds).
     */
    public double getFrequencyError() {
        // Scaling depends on PLL status. Status 2 uses the full count, and status 1 divides by a
        // further 16. With status 1, 32 counts give 32 * 2.604e-7 / 16 = 5.21e-7 s (0.5 us). Every
        // other status reports 0.0.
        int pllStatus = getPllStatus();
        if (pllStatus == 2) {
            return ((double)getFreqErrorCounts() * COUNT_DURATION);
        } else if (pllStatus == 1) {
            return ((double)getFreqErrorCounts() * COUNT_DURATION / 16.0);
        } else {
            return 0.0;
        }
    }

    /**
     * Get the PLL Status string
     */
    public String getPllStatusString() {
        int pllStatus = getPllStatus();
        // Negative and too-large codes both fall back to the last table entry instead of indexing
        // out of bounds.
        if ( (pllStatus < 0) || (pllStatus > MAX_PLL_STATUS) ) {
            pllStatus = MAX_PLL_STATUS;
        }
        return PLL_STATUS[pllStatus];
    }


    /**
     * Get the GPS Status string
     */
    public String getGpsStatusString() {
        int gpsStatus = getGpsStatus();
        // Negative and too-large codes both fall back to the last table entry instead of indexing
        // out of bounds.
        if ( (gpsStatus < 0) || (gpsStatus > MAX_GPS_STATUS) ) {
            gpsStatus = MAX_GPS_STATUS;
        }
        return GPS_STATUS[gpsStatus];
    }


    // Create a bundle from a portion of a byte array.
    public SohBundle createBundle(byte[] bytes, int index) {
        return new VcxoCalibrationBundle(bytes, index);
    }

    // Get the SOH generated .CSV file name suffix for the
    // bundle.  (Actual file name is serial number with i.e.
    // "002034.vcx appended to it.
    public String getCsvName() {
        // Returned without a leading dot.
        return "vcx";
    }

    public String getCsvTitle() {
        return "Vcxo SOH for Instrument: ";
    }


    /**
     * The field order must match the header comment below, and columns 1 onward of
     * getReadingByIndex. Time values are converted from seconds to microseconds.
     */
    public String getCsvData() {
        // "Date(YYYY-MM-DD HH:MM:SS), Vcxo Value, TimeDiff@Lock (us),
        //   TimeError (us), FreqError (us), CrystalTemp (counts),
        //   PLL_STAT (enum value), GPS_STAT (enum value)"
        StringBuffer sb = new StringBuffer(getCsvDateString());

        // Vcxo control value
        Format f = new Format("%10.2f");
        sb.append("," + f.form(getVcxoValue()));

        // Time difference at lock in micro-seconds with 1 decimal
        f = new Format("%8.1f");
        // Multiplying by 1.0e6 converts seconds to microseconds. This %8.1f format is reused for
        // the next two fields.
        double timeInMicroSecs = (getTimeDiffAtLock() * 1.0e6);
        sb.append("," +
                  f.form(timeInMicroSecs));

        // Time error in micro-seconds with 1 decimal
        timeInMicroSecs = (getTimeErrorSeconds() * 1.0e6);
        sb.append("," +
                 f.form(timeInMicroSecs));

        // Frequency error in micro-seconds with 1 decimal
        timeInMicroSecs = getFrequencyError() * 1.0e6;
        sb.append("," +
                 f.form(timeInMicroSecs));

        // Crystal temperature
        f = new Format("%7d");
        sb.append("," +
                 f.form(getCrystalTemperature()));

        // PLL Status
        f = new Format("%4d");
        sb.append("," +
                 f.form(getPllStatus()));

        // GPS Status
        sb.append("," +
                 f.form(getGpsStatus()));

        return sb.toString();
    }

    /**
     * Each precision matches the decimals written by getCsvData: 2 for the Vcxo value, 1 for the
     * microsecond columns.
     */
    public int getPrecisionByIndex(int index) {
        switch ( index ) {
            case TIME_IN_SECONDS_COL:
                return 0;
            case FORMATTED_TIME_COL:
                return 0;
            case VCXO_VALUE_COL:
                return 2;
            case TIME_DIFF_AT_LOCK_COL:
                return 1;
            case TIME_ERROR_COL:
                return 1;
            case FREQ_ERROR_COL:
                return 1;
            case CRYSTAL_TEMP_COL:
                return 0;
            case PLL_STATUS_COL:
                return 0;
            case GPS_STATUS_COL:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Get the specified reading from the table
     */
    public Object getReadingByIndex(int index) {
        // An unknown index returns null. Callers should stay within 0 to getColumnCount() - 1.
        switch ( index ) {
            case TIME_IN_SECONDS_COL:
                return new Long(getLongSeconds());
            case FORMATTED_TIME_COL:
                return csvDateFormat.format(getLongSeconds());
            case VCXO_VALUE_COL:
                return new Double(getVcxoValue());
            case TIME_DIFF_AT_LOCK_COL:
                // Values are in microseconds, the same units as the CSV output.
                return new Double((getTimeDiffAtLock()*1.0e6));
            case TIME_ERROR_COL:
                return new Double((getTimeErrorSeconds()*1.0e6));
            case FREQ_ERROR_COL:
                return new Double((getFrequencyError()*1.0e6));
            case CRYSTAL_TEMP_COL:
                return new Integer(getCrystalTemperature());
            case PLL_STATUS_COL:
                return new Integer(getPllStatus());
            case GPS_STATUS_COL:
                return new Integer(getGpsStatus());
            default:
                return null;
        }
    }

    /**
     * Returns the data type name for the specified column.
     * @param index which column
     */
    public String getDataTypeByIndex(int index) {
        // An unknown index returns an empty string.
        switch ( index ) {
            case TIME_IN_SECONDS_COL:
                return "time";
            case FORMATTED_TIME_COL:
                return "formattedTime";
            case VCXO_VALUE_COL:
                return "double";
            case TIME_DIFF_AT_LOCK_COL:
                return "double";
            case TIME_ERROR_COL:      // measured in useconds in getReadingByIndex
                return "double";
            case FREQ_ERROR_COL:
                return "double";
            case CRYSTAL_TEMP_COL:
                return "integer";
            case PLL_STATUS_COL:
                return "integer";
            case GPS_STATUS_COL:
                return "integer";
            default:
                return "";
        }
    }

    /**
     * Get the heading for the specified column
     */
    public String getReadingHeaderByIndex(int index) {
        switch ( index ) {
            case TIME_IN_SECONDS_COL:
                return "Time(longsecs)";
            case FORMATTED_TIME_COL:
                return "Time(date-time)";
            case VCXO_VALUE_COL:
                return "VcxoValue";
            case TIME_DIFF_AT_LOCK_COL:
                return "TimeDiffAtLock";
            case TIME_ERROR_COL:
                return "TimeError";
            case FREQ_ERROR_COL:
                return "FreqError";
            case CRYSTAL_TEMP_COL:
                return "CrystalTemp";
            case PLL_STATUS_COL:
                return "PLLStatus";
            case GPS_STATUS_COL:
                return "GPSStatus";
            default:
                return "";
        }
    }

    public int getColumnCount() {
        return NUMBER_OF_COLUMNS;
    }

    public String getName() {
        return "VCXO Calibration Data";
    }
}
