/*
 * Holds the uppercase hexadecimal digit table for building hex text.
 */
package ca.syberia.util;

public class ByteArrayHelper
{
	private static final char[] hexDigits = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	private ByteArrayHelper() {}

	/**
	 * @return the 16 hexadecimal digits, '0' to 'F'.
	 */
	public static char[] gethexDigitArray()
	{
		// The shared table itself is returned, not a copy.
		return hexDigits;
	}
}
