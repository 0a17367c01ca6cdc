package ca.syberia.naqs.config;

/**
 * A closed interval of allowed string lengths (ie, endpoints included).
 */
public class StringRange extends StringConstraint {

	/**
	 * Both constructors overwrite these defaults.
	 */
	int maxlen = 8;
	int minlen = 0;
	char version = '0';

	/**
	 * Allows lengths 0..max. StringRange(8) accepts "" and "abcdefgh" and rejects nine characters.
	 */
	public StringRange(int max) {
    	super();
    	maxlen = max;
    	minlen = 0;
	}

	public StringRange(int min, int max) {
    	super();
    	maxlen = max;
    	minlen = min;
	}

	/**
	 * Returns a descriptive string of the form "min <= length <= max"
	 */
	public String getDescription() {
        return minlen + " <= length <= " + maxlen;
	}

	public boolean isGood(String s) {
		// Counts UTF-16 chars, as String.length does. Both ends are accepted.
		if ((s.length() <= maxlen) && (s.length() >= minlen))
				return true;
		else
				return false;
	}

	public void saveGuts(SerialOutStream strm) {

	    strm.serialiseChar(version);
	    // Written as version, minlen, maxlen; restoreGuts reads them in the same order.
	    strm.serialiseInt(minlen);
	    strm.serialiseInt(maxlen);

    }

	public void restoreGuts(SerialInStream strm) {

	    strm.deserialiseChar();
	    minlen = strm.deserialiseInt();
	    maxlen = strm.deserialiseInt();

    }

} //  end of class StringRange
