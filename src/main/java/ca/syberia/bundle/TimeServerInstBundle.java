/*
 * Decodes a TimeServer instrument state-of-health bundle (type 60) from the inherited byte array
 * guts into a temperature, three voltages, a status byte and an uptime counter. The getters read
 * fixed offsets and feed both getCsvData and the eight-column table methods, which share the
 * column constants 0 to 7. getThresholds supplies four limits per column, and isColorColumn gives
 * a per-column flag.
 */
package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

// ! SOH bundle containing instrument values from
// the TimeServer.
/**
 * SOH bundle containing instrument values from the TimeServer.
 */
public class TimeServerInstBundle extends SohBundle {

    public static final int BUNDLE_TYPE = 60;

    // offset values to SOH values
    static final int OFFSET_TO_TEMPERATURE = 5;
    /**
     * Four two-byte float16 fields sit at offsets 5, 7, 9 and 11, followed by one status byte at
     * 13 and a three-byte uptime counter at offsets 14 to 16.
     */
    static final int OFFSET_TO_SUPPLYVOLTS = 7;
    static final int OFFSET_TO_BUSVOLTAGE = 9;
    static final int OFFSET_TO_ANALOGVOLTS = 11;
    static final int OFFSET_TO_STATUSBITS = 13;
    static final int OFFSET_TO_UPTIME = 14;

    /**
     * getColumnCount reports this value, and it matches the column constants 0 to 7 handled by
     * each switch below.
     */
    private static final int NUMBER_OF_COLUMNS = 8;

    public static final int TIME_IN_SECONDS_COL = 0;
    public static final int FORMATTED_TIME_COL = 1;
    public static final int TEMPERATURE_COL = 2;
    public static final int SUPPLY_VOLTAGE_COL = 3;
    public static final int BUS_VOLTAGE_COL = 4;
    public static final int ANALOG_VOLTAGE_COL = 5;
    public static final int STATUS_COL = 6;
    public static final int UPTIME_COL = 7;

    public TimeServerInstBundle() {
        super(BUNDLE_TYPE);
    }

    public TimeServerInstBundle(byte[] buffer, int index) {
        super(buffer, index, BUNDLE_TYPE);
    }

    public TimeServerInstBundle(SohBundle bundle) throws InvalidInputException {
        super(bundle, BUNDLE_TYPE);
    }

    public SohBundle createBundle() {
        return new TimeServerInstBundle();
    }

    public double getTemperature() {
        return LittleEndian.readFloat16(guts, OFFSET_TO_TEMPERATURE);
    }

    public double getSupplyVoltage() {
        return LittleEndian.readFloat16(guts, OFFSET_TO_SUPPLYVOLTS);
    }

    public double getBusVoltage() {
        return LittleEndian.readFloat16(guts, OFFSET_TO_BUSVOLTAGE);
    }

    public double getAnalogInput() {
        return LittleEndian.readFloat16(guts, OFFSET_TO_ANALOGVOLTS);
    }

    public int getUptimeMinutes() {
        // Reads three bytes as an unsigned value, so the range is 0 to 16,777,215 minutes.
        return LittleEndian.readUInt24(guts, OFFSET_TO_UPTIME);
    }

    public int getUptimeSeconds() {
      // The 24-bit maximum scales to 16,777,215 × 60 = 1,006,632,900, which still fits in an int,
      // so this product cannot overflow.
      return 60 * getUptimeMinutes();
    }

    public int getStatusBits() {
        // Masked to 0 to 255, so both the bit test and the CSV and table output see an unsigned
        // value.
        return 0xff & guts[OFFSET_TO_STATUSBITS];
    }

    public boolean isBusTermEnabled() {
        // Examines only bit 0; the other bits stay visible through getStatusBits.
        if ((getStatusBits() & 0x1) == 0x1) {
            return true;
        }
        return false;
    }

    public SohBundle createBundle(byte[] bytes, int index) {
        return new TimeServerInstBundle(bytes, index);
    }

    public String getCsvName() {
        return "tsi";
    }

    public String getCsvTitle() {
        return "TimeServer Instrument: ";
    }

    public String getCsvData() {
        // Appends after the date, in column order: temperature with three decimals, the three
        // voltages with two, the status byte as a whole number, and uptime in minutes rather than
        // seconds.
        StringBuffer sb = new StringBuffer(getCsvDateString());

        Format form = new Format("%6.3f");
        sb.append("," + form.form(getTemperature()));
        form = new Format("%6.2f");
        sb.append("," + form.form(getSupplyVoltage()));
        sb.append("," + form.form(getBusVoltage()));
        sb.append("," + form.form(getAnalogInput()));
        form = new Format("%6d");
        sb.append("," + form.form(getStatusBits()));
        form = new Format("%12d");
        sb.append("," + form.form(getUptimeMinutes()));

        return sb.toString();
    }

    public Object getReadingByIndex(int index) {
        // The status column yields the masked byte 0 to 255 and uptime is in minutes; an index
        // outside 0 to 7 gives null.
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return new Long(getLongSeconds());
            case FORMATTED_TIME_COL:
                return csvDateFormat.format(getLongSeconds());
            case TEMPERATURE_COL:
                return new Double(getTemperature());
            case SUPPLY_VOLTAGE_COL:
                return new Double(getSupplyVoltage());
            case BUS_VOLTAGE_COL:
                return new Double(getBusVoltage());
            case ANALOG_VOLTAGE_COL:
                return new Double(getAnalogInput());
            case STATUS_COL:
                return new Integer(getStatusBits());
            case UPTIME_COL:
                return new Integer(getUptimeMinutes());
        }
        return null;
    }

    public String getDataTypeByIndex(int index) {
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return "time";
            case FORMATTED_TIME_COL:
                return "formattedTime";
            case TEMPERATURE_COL:
                return "double";
            case SUPPLY_VOLTAGE_COL:
                return "double";
            case BUS_VOLTAGE_COL:
                return "double";
            case ANALOG_VOLTAGE_COL:
                return "double";
            case STATUS_COL:
                return "integer";
            case UPTIME_COL:
                return "integer";
        }
        return "";
    }

    public int getPrecisionByIndex(int index) {
        // Decimal counts mirror the CSV patterns: 3 for temperature, 2 for the three voltages, and
        // 0 for the rest and for unknown indices.
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return 0;
            case FORMATTED_TIME_COL:
                return 0;
            case TEMPERATURE_COL:
                return 3;
            case SUPPLY_VOLTAGE_COL:
                return 2;
            case BUS_VOLTAGE_COL:
                return 2;
            case ANALOG_VOLTAGE_COL:
                return 2;
            case STATUS_COL:
                return 0;
            case UPTIME_COL:
                return 0;
        }
        return 0;
    }

    public String getReadingHeaderByIndex(int index) {
        switch (index) {
            case TIME_IN_SECONDS_COL:
                return "Time(longsecs)";
            case FORMATTED_TIME_COL:
                return "Time(date-time)";
            case TEMPERATURE_COL:
                return "Temperature";
            case SUPPLY_VOLTAGE_COL:
                return "SupplyVoltage";
            case BUS_VOLTAGE_COL:
                return "BusVoltage";
            case ANALOG_VOLTAGE_COL:
                return "AnalogVoltage";
            case STATUS_COL:
                return "Status";
            case UPTIME_COL:
                return "Uptime(min)";
        }
        return "";
    }


    /**
     * Returns four ascending limits in a new array on each call, so changing it does not affect
     * later calls. Columns without a case, including STATUS_COL, keep the defaults 0, 10, 20 and
     * 30. For example, SUPPLY_VOLTAGE_COL yields 3.1, 3.2, 3.4 and 3.5.
     */
    public double[] getThresholds(int i) {
        double[] t = {0.0, 10.0, 20.0, 30.0};
        switch(i) {
        case TEMPERATURE_COL:
            t[0] = -10.0;
            t[1] = -5.0;
            t[2] = 50.0;
            t[3] = 55.0;
            break;
        case SUPPLY_VOLTAGE_COL:
            t[0] = 3.1;
            t[1] = 3.2;
            t[2] = 3.4;
            t[3] = 3.5;
            break;
        case BUS_VOLTAGE_COL:
            t[0] = 9.5;
            t[1] = 10.5;
            t[2] = 28.0;
            t[3] = 30.0;
            break;
        case ANALOG_VOLTAGE_COL:
            t[0] = -5.0;
            t[1] = -2.0;
            t[2] = 2.0;
            t[3] = 5.0;
            break;
        } // switch
        return t;
    }

    /**
     * Returns true for the temperature, the three voltage columns and status; both time columns,
     * uptime and any unknown index return false.
     */
    public boolean isColorColumn(int i) {
         switch(i) {
         case TIME_IN_SECONDS_COL:
             return false;
         case FORMATTED_TIME_COL:
             return false;
         case TEMPERATURE_COL:
             return true;
         case SUPPLY_VOLTAGE_COL:
             return true;
         case BUS_VOLTAGE_COL:
             return true;
         case ANALOG_VOLTAGE_COL:
             return true;
         case STATUS_COL:
             return true;
         case UPTIME_COL:
             return false;
         }
       return false;
    }



    public int getColumnCount() {
        return NUMBER_OF_COLUMNS;
    }

    public String getName() {
        return "TimeServer Instrument";
    }

}
