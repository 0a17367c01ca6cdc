package ca.syberia.util;

public class IntegerHelper
{
	private IntegerHelper() {}

	/**
	 * Rounds a non-negative num up to the next multiple of divisor, e.g. (10, 4) gives 12 and (12,
	 * 4) gives 12. A divisor of 0 throws ArithmeticException.
	 */
	public static int nextClosestDivisible(int num, int divisor) {
	    int modulo = num % divisor;
	    if (modulo == 0) {
	    	return num;
	    }
	   	return num + (divisor - modulo);
	}
	
	/**
	 * converts a signed integer to its unsigned representation computing bit 
	 * for bit with the same signed bit pattern
	 * @param signedInt
	 * @return unsignedInt
	 */
	public static long signedToUnsignedInt(int signedInt) {
		long unsignedInt = signedInt;
		if (signedInt < 0) {
			// Widening sign-extends, so only the low 32 bits are kept: -1 becomes 0xFFFFFFFF,
			// which is 4294967295.
			unsignedInt = unsignedInt & 0x0FFFFFFFFL;
		}
		return unsignedInt;
	}
	
	/**
	 * converts byte to unsigned int.
	 * For example, when aByte is 0xBC, int returned would be 0x000000BC.
	 * @param aByte - byte to convert to unsigned int 
	 * @return unsignedInt - unsigned int
	 */
	public static int signedToUnsignedIntOneByte(int aByte) {
		int unsignedByte = aByte;
		int byteSize = 8;
		if (aByte < 0) {
			// The mask is 0xFF, so -68 (byte 0xBC) becomes 188. Only negative input is masked.
			int mask = (1 << byteSize) - 1;
			unsignedByte = aByte & mask;  // zeros out high-order bits to produce a lower byte integer
		}
		return unsignedByte;
	}
	
	/**
	 * Convenience method for signedToUnsignedInt, but will return a String
	 * converted to hex representation instead of converting to an unsigned
	 * long.
	 * @param signedInt
	 * @return unsignedIntAsHexString
	 */
	public static String signedToUnsignedHexString(int signedInt) {
		long unsignedInt = IntegerHelper.signedToUnsignedInt(signedInt);
		// Output is lowercase hex with no leading zeros, e.g. -1 gives "ffffffff".
		return Long.toHexString(unsignedInt);
	}
	
	/**
	 * Convert the low nibble of the integer passed in to a printable hex digit.
	 * @param  nibble - the number to convert to a hexdecimal.
	 * @return the hex digit for the nibble, example 0xff = 'F'
	 */
	public static char nibbletoHex (int nibble) {
        char [] hexDigitArray = ByteArrayHelper.gethexDigitArray();
        // Only the low four bits index the table, so any int is accepted.
        return hexDigitArray[nibble & 0xF];
 }
	

}
