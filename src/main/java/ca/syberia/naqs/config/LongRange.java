package ca.syberia.naqs.config;

/**
 * A closed interval (ie, endpoints included).
 */
public class LongRange extends LongConstraint{

	/**
	 * Nothing checks that min <= max. If min > max, isGood rejects every value.
	 */
	long max;
	long min;
	char version = '0';

	/**
	    Construct new range. No validation is done on the input values.

       	@param newmin	New minimum value.
    	@param newmax	the new maximum value.
	 */
	public LongRange(long newmin, long newmax) {
    	super();
    	max = newmax;
    	min = newmin;
	}

	public long getMax(){ return max; }
	public long getMin(){ return min; }

	/**
	 * Returns a descriptive string of the form "min <= x <= max"
	 */
	public String getDescription() {
        return min + " <= x <= " + max;
	}

	/**
	 * Returns true if the value lies within the range.
	 */
	public boolean isGood(long val) {
		// Both ends are accepted. Long.MIN_VALUE and Long.MAX_VALUE as bounds accept every long.
		if ((val <= max) && (val >= min))
				return true;
		else
				return false;
	}

	public void saveGuts(SerialOutStream strm) {

	    // Written as version, min, max; restoreGuts reads them in the same order.
	    strm.serialiseChar(version);
	    strm.serialiseLong(min);
	    strm.serialiseLong(max);

    }

	public void restoreGuts(SerialInStream strm) {

	    strm.deserialiseChar();
	    min = strm.deserialiseLong();
	    max = strm.deserialiseLong();

    }

} //  end of class LongRange
