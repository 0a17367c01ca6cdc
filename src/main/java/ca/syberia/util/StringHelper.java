package ca.syberia.util;

import java.util.Iterator;
import java.util.List;

public class StringHelper {
	private StringHelper() {
	}

	/**
	 * Method to add chars to the end of the string until the lengthPadTo is
	 * reached.
	 * 
	 * @param string
	 *            The <code>String</code> to pad.
	 * @param lengthToPadTo
	 *            The length to pad up to.
	 * @param charToPadWith
	 *            The char to add to the end of the string.
	 * @return The padded <code>String</code>.
	 */
	public static String padToFixedLength(String string, int lengthToPadTo,
			char charToPadWith) {
		// A null string throws NullPointerException. Strings already at or beyond the length come
		// back unchanged, not truncated: ("ab", 4, '.') gives "ab..".
		StringBuffer stringIn = new StringBuffer(string);

		if (stringIn.length() < lengthToPadTo) {
			for (int i = stringIn.length(); i < lengthToPadTo; i++)
				stringIn = stringIn.append(charToPadWith);
		}

		return stringIn.toString();
	}

	/**
	 * Returns the size of the longer <code>String</code> passed in.
	 * 
	 * @param string1
	 *            A <code>String</code> to compare.
	 * @param string2
	 *            A <code>String</code> to compare.
	 * @return The size of the longest <code>String</code>.
	 */
	public static int getLonger(String string1, String string2) {
		// Returns a length, not a String. Either argument being null throws NullPointerException.
		return Math.max(string1.length(), string2.length());
	}

	/**
	 * Gets the longest <code>String</code> from a <code>List</code> of
	 * <code>String</code>.
	 * 
	 * @param strings
	 *            A <code>List</code> of <code>String</code>.
	 * @return The size of the longest <code>String</code> in the
	 *         <code>List</code>
	 */
	public static int getLongest(List strings) {
		// Every element must be a non-null String, or the cast or length call throws. An empty
		// list gives 0.
		Iterator iter = strings.iterator();
		int maxSize = 0;
		while (iter.hasNext()) {
			String string = (String) iter.next();
			if (string.length() > maxSize) 
				maxSize = string.length();
		}
		return maxSize;
	}

	/**
	 * Method to return a <code>String</code> with char 'charIn' repeating num times.
	 * 
	 * @param charIn The char to repeat
	 * @param num The times to repeat the char.
	 * @return The <code>String</code> with the repeating char.
	 */
	public static String stringRepeatingChar(char charIn, int num) {
		StringBuffer repeatingString = new StringBuffer();
		int i;
		// A num of zero or less gives an empty string.
		for (i = 0; i < num; i++) {
			repeatingString.append(charIn);
		}

		return repeatingString.toString();
	}
}
