/*
 * Decodes a TimeServer phase-locked-loop state-of-health bundle (type 61) from the inherited byte
 * array guts, converting raw counts into nanoseconds, Hertz or parts-per-million with fixed scale
 * factors. One byte holds two 4-bit codes that index the timeQuality and pllStatus label tables.
 * The decoded values feed getCsvData and the eight table methods keyed by column constants 0 to 7,
 * while getThresholds and isColorColumn supply per-column limits and flags.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

// !SOH bundle containing data from the TimeServer's
// phase locked loop.
/**
 * SOH bundle containing data from the TimeServer's phase locked loop.
 */
public class TimeServerPllBundle extends SohBundle {

  public static final int BUNDLE_TYPE = 61;

  /**
   * The layout is a 3-byte counter at offsets 5 to 7, the shared quality and status byte at 8, a
   * 4-byte time error at 9 to 12, a one-byte frequency error at 13 and a 3-byte unlock counter at
   * 14 to 16.
   */
  static final int OFFSET_TO_UWTIME = 5;
  static final int OFFSET_TO_QUALITY = 8;
  static final int OFFSET_TO_TIMEERR = 9;
  static final int OFFSET_TO_FREQERR = 13;
  static final int OFFSET_TO_UNLOCK = 14;

  /**
   * Raw counts are multiplied by these factors. For example, 10 time counts become 1041.7 ns, and
   * a frequency error of -5 counts becomes -4.8 Hz or -0.5 ppm.
   */
  static final double COUNTS_TO_NANOS = 104.17;
  static final double COUNTS_TO_PPM = 0.1;
  // Hz error => 0.96*freq_err_counts
  static final double COUNTS_TO_HZ = 0.96;

  /**
   * Sixteen entries, one for every value of the 4-bit quality code.
   */
  public static final String[] timeQuality = {
      "< 100 nanosecond",
      "< 200 nanosecond",
      "< 500 nanosecond",
      "< 1 microsecond",
      "< 2 microsecond",
      "< 5 microsecond",
      "< 10 microsecond",
      "< 20 microsecond",
      "< 50 microsecond",
      "< 100 microsecond",
      "< 1 millisecond",
      "< 10 millisecond",
      "< 100 millisecond",
      "< 1 second",
      "< 10 seconds",
      "> 10 seconds"
  };

  // means Phase Lock Loop
  public static final String[] pllStatus = {
      "initializing",
      "no time",
      "raw time",
      "approximate time",
      "measuring frequency",
      "reserved 5",
      "reserved 6",
      "No lock",
      "Coarse lock",
      "Fine lock",
      "Superfine lock",
      "reserved 11",
      "reserved 12",
      "reserved 13",
      "reserved 14",
      "reserved 15"
  };

  /**
   * getColumnCount reports this value, and it matches the column constants 0 to 7.
   */
  private static final int NUMBER_OF_COLUMNS = 8;

  public static final int TIME_IN_SECONDS_COL = 0;
  public static final int FORMATTED_TIME_COL = 1;
  // time in nanoseconds
  public static final int FAST_COUNT_COL = 2;
  public static final int STATUS_COL = 3;
  public static final int TIME_ACCURACY_COL = 4;
  public static final int TIME_ERROR_COL = 5;
  // frequency error in Hertz
  public static final int FREQ_ERROR_COL = 6;
  // length of time in seconds that GPS time source
  // have been lost
  public static final int GPS_LOCK_LOSS_COL = 7;

/**
 * No-arg constructor.
 */
  public TimeServerPllBundle() {
    super(BUNDLE_TYPE);
  }

  public TimeServerPllBundle(byte[] buffer, int index) {
    super(buffer, index, BUNDLE_TYPE);
  }

/**
 * Creates this bundle from another bundle.
 * @param bundle a byte-array based bundle
 */
  public TimeServerPllBundle(SohBundle bundle) throws InvalidInputException {
    super(bundle, BUNDLE_TYPE);
  }

/**
 * Creates a new bundle of this type.
 */
  public SohBundle createBundle() {
    return new TimeServerPllBundle();
  }

  public int getUWTimeCounts() {
    // The unsigned 24-bit read gives 0 to 16,777,215 counts, which getUWTimeNanos scales to at
    // most about 1,747,682,487 ns.
    return LittleEndian.readUInt24(guts, OFFSET_TO_UWTIME);
  }

  public double getUWTimeNanos() {
    return COUNTS_TO_NANOS*getUWTimeCounts();
  }

  public int getTimeErrorCounts() {
    // Reads the four bytes at offsets 9 to 12 with readInt; getTimeErrorNanos scales the result.
    return LittleEndian.readInt(guts, OFFSET_TO_TIMEERR);
  }

  public double getTimeErrorNanos() {
    return COUNTS_TO_NANOS*getTimeErrorCounts();
  }

  public int getFreqErrorCounts() {
    // Returns the signed byte unmasked, so the range is -128 to 127 counts, or -122.88 to 121.92
    // Hz after scaling.
    return guts[OFFSET_TO_FREQERR];
  }

/**
 * Returns measured frequency error in parts-per-million.
 */
  public double getFreqErrorPpm() {
    return COUNTS_TO_PPM*getFreqErrorCounts();
  }

/**
 * Returns measured frequency error in Hertz.
 */
  public double getFreqErrorHz() {
    return COUNTS_TO_HZ*getFreqErrorCounts();
  }

/**
 * Returns number seconds that external time source has been lost.
 */
  public int getSecondsSinceLocked() {
    // Uses the same unsigned 24-bit read as the counter, so the result is at most 16,777,215
    // seconds.
    return LittleEndian.readUInt24(guts, OFFSET_TO_UNLOCK);
  }

  public int getTimeQualityNumber() {
    // Takes the upper nibble of byte 8. The mask is needed because the byte is sign-extended
    // before the shift: 0xF9 becomes -7, shifts to -1, and masks back to 15. For 0x39 the result
    // is 3, which maps to "< 1 microsecond".
    return 0xf & (guts[OFFSET_TO_QUALITY] >> 4);
  }

  public int getPllStatusNumber() {
    // Takes the lower nibble; for 0x39 this is 9, which maps to "Fine lock". Both label tables
    // have 16 entries, so any nibble is a valid index.
    return 0xf & guts[OFFSET_TO_QUALITY];
  }


  public String getTimeQuality() {
    return timeQuality[getTimeQualityNumber()];
  }

  public String getPllStatus() {
    return pllStatus[getPllStatusNumber() ];
  }

  public SohBundle createBundle(byte[] bytes, int index) {
    return new TimeServerPllBundle(bytes, index);
  }

/**
 * Gets the sub-subtype indicator for this bundle.
 */
  public String getCsvName() {
    return "tst";
  }

/**
 * Gets the 'header' for this object.
 */
  public String getCsvTitle() {
    return "TimeServer TimePLL: ";
  }

 /**
  * Gets the data for this object.
  */
  public String getCsvData() {
      // Writes after the date, in column order: the counter in nanoseconds, the status number, the
      // quality number, the time error in ns, the frequency error in Hz, and then the seconds
      // since lock.
      StringBuffer sb = new StringBuffer(getCsvDateString());
      Format f = new Format("%14.2f");
      sb.append("," + f.form(getUWTimeNanos()));
      f = new Format("%2d");
      sb.append("," + f.form(getPllStatusNumber()));
      sb.append("," + f.form(getTimeQualityNumber()));
      f = new Format("%8.2f");
      sb.append("," + f.form(getTimeErrorNanos()));
      sb.append("," + f.form(getFreqErrorHz()));
      f = new Format("%12d");
      // The seconds since lock are written as a plain decimal with no padding.
      sb.append("," + Integer.toString(getSecondsSinceLocked()));
      return sb.toString();
  }

 public Object getReadingByIndex(int index) {
    // Scaled values are boxed as Double and codes and counters as Integer; an index outside 0 to 7
    // gives null.
    switch(index) {
      case TIME_IN_SECONDS_COL: return new Long(getLongSeconds());
      case FORMATTED_TIME_COL: return csvDateFormat.format(getLongSeconds());
      case FAST_COUNT_COL: return new Double(getUWTimeNanos());
      case STATUS_COL: return new Integer(getPllStatusNumber());
      case TIME_ACCURACY_COL: return new Integer(getTimeQualityNumber());
      case TIME_ERROR_COL: return new Double(getTimeErrorNanos());
      case FREQ_ERROR_COL: return new Double(getFreqErrorHz());
      case GPS_LOCK_LOSS_COL: return new Integer(getSecondsSinceLocked());
    }
    return null;
  }

  public String getDataTypeByIndex(int index) {
    switch(index) {
      case TIME_IN_SECONDS_COL: return "time";
      case FORMATTED_TIME_COL: return "formattedTime";
      case FAST_COUNT_COL: return "double";
      case STATUS_COL: return "integer";
      case TIME_ACCURACY_COL: return "integer";
      case TIME_ERROR_COL: return "double";
      case FREQ_ERROR_COL: return "double";
      case GPS_LOCK_LOSS_COL: return "integer";
    }
    return "";
  }

  public int getPrecisionByIndex(int index) {
    // The three scaled double columns get two decimals, matching the "%14.2f" and "%8.2f" patterns
    // in getCsvData.
    switch(index) {
      case TIME_IN_SECONDS_COL: return 0;
      case FORMATTED_TIME_COL: return 0;
      case FAST_COUNT_COL: return 2;
      case STATUS_COL: return 0;
      case TIME_ACCURACY_COL: return 0;
      case TIME_ERROR_COL: return 2;
      case FREQ_ERROR_COL: return 2;
      case GPS_LOCK_LOSS_COL: return 0;
    }
    return 0;
  }

  public String getReadingHeaderByIndex(int index) {
    switch(index) {
      case TIME_IN_SECONDS_COL: return "Time(longsecs)";
      case FORMATTED_TIME_COL: return "Time(date-time)";
      case FAST_COUNT_COL: return "FastCount(ns)";
      case STATUS_COL: return "Status";
      case TIME_ACCURACY_COL: return "TimeAccuracy";
      case TIME_ERROR_COL: return "Time Error(ns)";
      case FREQ_ERROR_COL: return "Freq Error(Hz)";
      case GPS_LOCK_LOSS_COL: return "Time GPS lock loss(s)";
    }
    return "";
  }

  /**
   * Time error limits are ±2000 ns inner and ±100000 ns outer, and frequency error limits are ±1
   * Hz and ±10 Hz. Any other column, including the counter, status and accuracy columns, keeps the
   * defaults 0, 10, 20 and 30, in a new array on each call.
   */
  public double[] getThresholds(int i) {
      double[] t = {0.0, 10, 20, 30};
      switch(i) {
      case TIME_ERROR_COL:
          t[0] = -100000.0;
          t[1] = -2000.0;
          t[2] = 2000.0;
          t[3] = 100000.0;
          break;
      case FREQ_ERROR_COL:
          t[0] = -10.0;
          t[1] = -1.0;
          t[2] = 1.0;
          t[3] = 10.0;
          break;
      } // switch
      return t;
  }

   /**
    * Returns true for the five columns from the counter through the frequency error; both time
    * columns, lock-loss seconds and unknown indices return false.
    */
   public boolean isColorColumn(int i) {
        switch(i) {
        case TIME_IN_SECONDS_COL:
            return false;
        case FORMATTED_TIME_COL:
            return false;
        case FAST_COUNT_COL:
            return true;
        case STATUS_COL:
            return true;
        case TIME_ACCURACY_COL:
            return true;
        case TIME_ERROR_COL:
            return true;
        case FREQ_ERROR_COL:
            return true;
        case GPS_LOCK_LOSS_COL:
            return false;
        }
      return false;
   }

  public int getColumnCount() { return NUMBER_OF_COLUMNS; }

  public String getName() { return "Time Server Time PLL";  }
}
