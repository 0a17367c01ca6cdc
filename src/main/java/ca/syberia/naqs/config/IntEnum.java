/*
 * Constrains an int parameter to the positions of a list of names. The stored int is an index,
 * while text input and display use the names. valueOf maps a name to its index, getValueString
 * maps an index back to its name, and isGood accepts only indexes 0 to length-1. Serialisation
 * writes the version char, the count and then each name.
 */
package ca.syberia.naqs.config;

public class IntEnum extends IntConstraint {

    /* A description of each enum.
     */
    String value[] = null;
    char version = '0';

    // Construct a new enum-type class with allowed values.
    public IntEnum(String[] anArray) {
        value = new String[anArray.length];
        System.arraycopy(anArray, 0, value, 0, anArray.length);
    }

    public String getDescription() {
        StringBuffer msg = new StringBuffer();

        int numElements = value.length;

        // Construct our descriptive string.
        msg.append("element of [ ");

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

    public int valueOf(String str) {
        // Matching ignores case and returns the first matching index, so with names {"Off", "On"}
        // the input "on" gives 1.
        for (int i = 0; i < value.length; i++)
            if (str.equalsIgnoreCase(value[i]))
                return i;

        // IntParam.valueOf catches this IllegalArgumentException and reports it as a format error.
        throw new IllegalArgumentException(str);
    }


    /**
     * The value must index one of the enums.
     */
    public boolean isGood(int aValue) {
        if (aValue >= 0 && aValue < value.length) {
            return true;
        } else {
            return false;
        }
    }

    public String getValueString(int index) {
        // Expects an index that isGood accepts; any other index makes the array access throw.
        return value[index];
    }

    public void saveGuts(SerialOutStream strm) {

        strm.serialiseChar(version);

        strm.serialiseInt(value.length);
        for (int i = 0; i < value.length; i++)
            strm.serialiseString(value[i]);

    }

    public void restoreGuts(SerialInStream strm) {

        strm.deserialiseChar();

        int numElements = strm.deserialiseInt();

        value = new String[numElements];

        for (int i = 0; i < numElements; i++) {
            value[i] = strm.deserialiseString();
        }

    }

}
