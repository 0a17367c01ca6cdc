package ca.syberia.naqs.config;

/**
 * A closed interval (ie, endpoints included).
 */
public class FloatRange extends FloatConstraint {

    /**
     * Nothing checks that min <= max. If min > max, isGood rejects every value.
     */
    float max;
    float min;
    char version = '0';


    /**
        Construct new range. No validation is done on the input values.

       	@param newmin New minimum value.
    	@param newmax the new maximum value.
     */
    public FloatRange(float newmin, float newmax) {
        super();
        max = newmax;
        min = newmin;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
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
    public boolean isGood(float val) {
        // Both ends are accepted, so the range 0..1 allows 0.0 and 1.0. NaN fails both comparisons
        // and is rejected.
        if ((val <= max) && (val >= min))
            return true;
        else
            return false;
    }

    public void saveGuts(SerialOutStream strm) {

        // Written as version, min, max; restoreGuts reads them in the same order.
        strm.serialiseChar(version);
        strm.serialiseFloat(min);
        strm.serialiseFloat(max);

    }

    public void restoreGuts(SerialInStream strm) {

        strm.deserialiseChar();
        min = strm.deserialiseFloat();
        max = strm.deserialiseFloat();

    }

} //  end of class FloatRange
