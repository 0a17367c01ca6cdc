package ca.syberia.naqs.config;

/**
 * The two labels of a yes/no choice, such as "Enabled" and "Disabled".
 */
public class BoolEnum extends Constraint {
    String trueLabel;
    String falseLabel;
    char version = '0';

    public BoolEnum(String trueLabel, String falseLabel) {
        this.trueLabel = trueLabel;
        this.falseLabel = falseLabel;
    }

    public String getDescription() {
        return "element of [ " + trueLabel + ", " + falseLabel + "]";
    }

    /**
     * Returns the value that the label stands for.
     * @throws IllegalArgumentException if it is neither label.
     */
    public boolean valueOf(String str) {
        if (str.equalsIgnoreCase(trueLabel))
            return true;
        if (str.equalsIgnoreCase(falseLabel))
            return false;
        throw new IllegalArgumentException(str);
    }

    public String getValueString(boolean val) {
        return val ? trueLabel : falseLabel;
    }

    public void saveGuts(SerialOutStream strm) {
        strm.serialiseChar(version);
        strm.serialiseString(trueLabel);
        strm.serialiseString(falseLabel);
    }

    public void restoreGuts(SerialInStream strm) {
        strm.deserialiseChar();
        trueLabel = strm.deserialiseString();
        falseLabel = strm.deserialiseString();
    }
} //  end of class BoolEnum
