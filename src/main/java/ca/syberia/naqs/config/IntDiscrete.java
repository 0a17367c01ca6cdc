/*
 * Restricts an int parameter to an explicit list of allowed values. The constructor copies the
 * list, isGood searches it, and getDescription prints it. saveGuts writes a version char, the
 * element count and then each element, and restoreGuts reads them back in that same order.
 */
package ca.syberia.naqs.config;

public class IntDiscrete extends IntConstraint {

    int value[] = null;
    char version = '0';

    public IntDiscrete(int[] anArray) {
        // Copying the array means later changes to the caller's array do not change the allowed
        // set.
        value = new int[anArray.length];
        System.arraycopy(anArray, 0, value, 0, anArray.length);
    }

    public String getDescription() {
        StringBuffer msg = new StringBuffer();

        int numElements = value.length;

        // Construct our descriptive string.
        msg.append("element of [ ");

        // For an empty list the loop and the final append are both skipped, giving "element of [
        // ]". For {1, 2} the result is "element of [ 1, 2]".
        if (value.length > 0) {
            int lastElement = value.length - 1;
            for (int i = 0; i < lastElement; i++) {
                msg.append(value[i]);
                msg.append(", ");
            }

            msg.append(value[lastElement]);
        }

        msg.append("]");
        return msg.toString();
    }

    /**
     * Returns true if the number is one of the allowed values.
     */
    public boolean isGood(int aNumber) {
        // This is a linear search, so an empty list accepts no value at all.
        for (int i = 0; i < value.length; i++) {
            if (value[i] == aNumber)
                return true;
        }
        return false;
    }

    public void saveGuts(SerialOutStream strm) {

        strm.serialiseChar(version);

        // The count is written first so that restoreGuts knows how many ints to read.
        strm.serialiseInt(value.length);
        for (int i = 0; i < value.length; i++)
            strm.serialiseInt(value[i]);

    }

    public void restoreGuts(SerialInStream strm) {

        strm.deserialiseChar();

        int numElements = strm.deserialiseInt();

        value = new int[numElements];

        for (int i = 0; i < numElements; i++) {
            value[i] = strm.deserialiseInt();
        }

    }

}
