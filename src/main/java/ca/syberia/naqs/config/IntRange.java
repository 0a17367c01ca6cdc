package ca.syberia.naqs.config;

/**
 * A closed interval (ie, endpoints included).
 */
public class IntRange extends IntConstraint {

    /**
     * Nothing checks that min <= max. If min > max, isGood rejects every value.
     */
    int max;
    int min;
    char version = '0';

    /**
        Construct new range. No validation is done on the input values.

       	@param newmin New minimum value.
    	@param newmax the new maximum value.
     */
    public IntRange(int newmin, int newmax) {
        super();
        max = newmax;
        min = newmin;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    /**
     * Returns a descriptive string of the form "min <= x <= max"
     */
    public String getDescription() {
        return min + " <= x <= " + max;
    }

    /**
     * Returns true if the value lies within the range.
     */
    public boolean isGood(int val) {
        // Both ends are accepted, so IntRange(1, 5) allows 1 and 5 and rejects 0 and 6.
        if ((val <= max) && (val >= min))
            return true;
        else
            return false;
    }

    public void saveGuts(SerialOutStream strm) {

        // Written as version, min, max; restoreGuts reads them in the same order.
        strm.serialiseChar(version);
        strm.serialiseInt(min);
        strm.serialiseInt(max);

    }

    public void restoreGuts(SerialInStream strm) {

        strm.deserialiseChar();
        min = strm.deserialiseInt();
        max = strm.deserialiseInt();

    }

} //  end of class IntRange
