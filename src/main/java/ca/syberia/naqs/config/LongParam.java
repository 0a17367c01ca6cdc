package ca.syberia.naqs.config;

/**
 * A configurable long parameter object.
 * This object provides a modifiable long value that is
 * subject to a constraint. The constraint is to be imposed by
 * an object that extends the LongConstraint class.
 * The constraint is specified at construction time.
 */
public class LongParam extends ca.syberia.naqs.config.Param {

    long value = 0;
    char version = '0';
    private LongConstraint constraint;	// null means unconstrained

    /**
        Constructor. A non-null constraint means that the value will be enforced.
		@param aLabel the value's label.
		@param newValue the new value's value.
		@param newattrib attributes of this object.
		@param newConstraint The new value's constraint.
     */
    public LongParam(String aLabel, long newValue, int newattrib, LongConstraint newConstraint) {
        super(aLabel, newattrib);
        constraint = newConstraint;
        // The constraint is assigned first, so the starting value is checked too. A bad value
        // throws UpdateException out of the constructor.
        putValue(newValue);
    }

    public long getValue() {
        return value;
    }

    public String getValueString() {
        if (constraint != null)
            return constraint.getValueString(getValue());
        else
            return Long.toString(getValue());
    }

    /**
     * With no constraint every long passes.
     */
    void validate(long newValue) throws UpdateException {
        if ((constraint != null) && !constraint.isGood(newValue))
            throw BadValue(Long.toString(newValue), constraint);
    }

    /**
     * Just a shallow copy operation, done Fast.
     */
    public void putValue(long newValue) throws UpdateException {
        // This overload does not check write permission. Only the UpdateMode overload does.
        validate(newValue);
        value = newValue;
    }

    /**
     * Modify the value. The caller needs write permission; in test mode the
     * value is only checked, not stored.
     */
    public void putValue(long newValue, UpdateMode mode)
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

    public long valueOf(String str) throws UpdateException {
        try {
            if (constraint != null)
                return constraint.valueOf(str);
            else
                return Long.parseLong(str);
        } catch (IllegalArgumentException iae) {
            throw FormatError(str);
        }
    }

    public void putValue(String str) throws UpdateException {
        long newValue = valueOf(str);

        putValue(newValue);
    }

    public void putValue(String str, UpdateMode mode) throws UpdateException {
        long newValue = valueOf(str);

        putValue(newValue, mode);
    }

    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        // The write order must match restoreGuts: Param fields, version, value, constraint.
        super.saveGuts(strm);
        strm.serialiseChar(version);
        strm.serialiseLong(value);
        strm.serialiseReference(constraint);
    }

    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        super.restoreGuts(strm);
        strm.deserialiseChar();
        // Restored values are not passed through validate.
        value = strm.deserialiseLong();
        constraint = (LongConstraint)strm.deserialiseReference();
    }

} //  end of class LongParam
