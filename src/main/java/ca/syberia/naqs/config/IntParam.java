package ca.syberia.naqs.config;

/**
 * A configurable int parameter object.
 * This object provides a modifiable int value that is
 * subject to a constraint. The constraint is to be imposed by
 * an object that extends the IntConstraint class.
 * The constraint is specified at construction time.
 */
public class IntParam extends ca.syberia.naqs.config.Param {

    int value = 0;
    char version = '0';
    private IntConstraint constraint;	// null means unconstrained

    /**
        Constructor. A non-null constraint means that the value will be enforced.
		@param aLabel the value's label.
		@param newValue the new value's value.
		@param newattrib attributes of this object.
		@param newConstraint The new value's constraint.
     */
    public IntParam(String aLabel, int newValue, int newattrib, IntConstraint newConstraint) {
        super(aLabel, newattrib);
        constraint = newConstraint;
        // The constraint is assigned first, so the starting value is checked too. A bad value
        // throws UpdateException out of the constructor.
        putValue(newValue);
    }

    public int getValue() {
        return value;
    }

    public String getValueString() {
        if (constraint != null)
            return constraint.getValueString(getValue());
        else
            return Integer.toString(getValue());
    }

    /**
     * With no constraint every int passes.
     */
    void validate(int newValue) throws UpdateException {
        if ((constraint != null) && !constraint.isGood(newValue))
            throw BadValue(Integer.toString(newValue), constraint);
    }

    /**
     * Just a shallow copy operation, done Fast.
     */
    public void putValue(int newValue) throws UpdateException {
        // This overload does not check write permission. Only the UpdateMode overload does.
        validate(newValue);
        value = newValue;
    }

    /**
     * Modify the value. The caller needs write permission; in test mode the
     * value is only checked, not stored.
     */
    public void putValue(int newValue, UpdateMode mode)
        throws UpdateException {

        // Setting the value it already holds returns quietly, with no permission or constraint
        // check.
        if (value != newValue) {

            // Permission is checked before the constraint, so a caller without permission gets
            // NoPermission even for a bad value.
            if (!haveWritePermission(mode.getWho()))
                throw NoPermission();

            validate(newValue);

            // In test mode every check runs but the stored value is left alone.
            if (!mode.isTest())
                value = newValue;

        }

    }

    public int valueOf(String str) throws UpdateException {
        try {
            // A constraint may parse its own way; IntEnum maps names to indices.
            if (constraint != null)
                return constraint.valueOf(str);
            else
                return Integer.parseInt(str);
        } catch (IllegalArgumentException iae) {
            throw FormatError(str);
        }
    }

    public void putValue(String str) throws UpdateException {
        int newValue = valueOf(str);

        putValue(newValue);
    }

    public void putValue(String str, UpdateMode mode) throws UpdateException {
        int newValue = valueOf(str);

        putValue(newValue, mode);
    }

    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        // The write order must match restoreGuts: Param fields, version, value, constraint.
        super.saveGuts(strm);
        strm.serialiseChar(version);
        strm.serialiseInt(value);
        strm.serialiseReference(constraint);
    }

    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        super.restoreGuts(strm);
        strm.deserialiseChar();
        // Restored values are not passed through validate.
        value = strm.deserialiseInt();
        constraint = (IntConstraint) strm.deserialiseReference();
    }

} //  end of class IntParam
