package ca.syberia.naqs.config;

/**
 * A configurable boolean parameter object.
 * Its value may also be set from one of the two labels of its BoolEnum.
 */
public class BoolParam extends ca.syberia.naqs.config.Param {
    boolean value = false;
    char version = '0';
    private BoolEnum labels;

    /**
        Constructor.
		@param aLabel the value's label.
		@param newValue the new value's value.
		@param newattrib attributes of this object.
		@param newLabels the labels of true and false.
     */
    public BoolParam(String aLabel, boolean newValue, int newattrib, BoolEnum newLabels) {
        super(aLabel, newattrib);
        labels = newLabels;
        putValue(newValue);
    }

    public boolean getValue() {
        return value;
    }

    public String getValueString() {
        return labels.getValueString(getValue());
    }

    public void putValue(boolean newValue) throws UpdateException {
        value = newValue;
    }

    /**
     * Modify the value. The caller needs write permission; in test mode the
     * value is only checked, not stored.
     */
    public void putValue(boolean newValue, UpdateMode mode)
        throws UpdateException {
        if (value != newValue) {
            if (!haveWritePermission(mode.getWho()))
                throw NoPermission();
            if (!mode.isTest())
                value = newValue;
        }
    }

    public boolean valueOf(String str) throws UpdateException {
        try {
            return labels.valueOf(str);
        } catch (IllegalArgumentException iae) {
            throw BadValue(str, labels);
        }
    }

    public void putValue(String str) throws UpdateException {
        putValue(valueOf(str));
    }

    public void putValue(String str, UpdateMode mode) throws UpdateException {
        putValue(valueOf(str), mode);
    }

    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        super.saveGuts(strm);
        strm.serialiseChar(version);
        strm.serialiseBool(value);
        strm.serialiseReference(labels);
    }

    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        super.restoreGuts(strm);
        strm.deserialiseChar();
        value = strm.deserialiseBool();
        labels = (BoolEnum) strm.deserialiseReference();
    }
} //  end of class BoolParam
