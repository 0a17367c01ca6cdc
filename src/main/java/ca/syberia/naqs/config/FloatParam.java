package ca.syberia.naqs.config;

/**
 * A configurable float parameter object.
 * This object provides a modifiable float value that is
 * subject to a constraint. The constraint is to be imposed by
 * an object that extends the FloatConstraint class.
 * The constraint is specified at construction time.
 */
public class FloatParam extends ca.syberia.naqs.config.Param {

    float value = 0.0f;
    char version = '0';
    private FloatConstraint constraint; // null means unconstrained

    /**
        Constructor. A non-null constraint means that the value will be enforced.
		@param aLabel the value's label.
		@param newValue the new value's value.
		@param newattrib attributes of this object.
		@param newConstraint The new value's constraint.
     */
    public FloatParam(String aLabel, float newValue, int newattrib, FloatConstraint newConstraint) {
        super(aLabel, newattrib);
        constraint = newConstraint;
        // The constraint is assigned first, so the starting value is checked too. A value that
        // breaks the constraint throws UpdateException out of the constructor.
        putValue(newValue);
    }

    public float getValue() {
        return value;
    }

    public String getValueString() {
        if (constraint != null)
            return constraint.getValueString(getValue());
        else
            return Float.toString(getValue());
    }

    /**
     * With no constraint every float passes, including NaN and the infinities.
     */
    void validate(float newValue) throws UpdateException {
        if ((constraint != null) && !constraint.isGood(newValue))
            throw BadValue(Float.toString(newValue), constraint);
    }

    /**
     * Just a shallow copy operation, done Fast.
     */
    public void putValue(float newValue) throws UpdateException {
        // This overload does not check write permission. Only the UpdateMode overload does.
        validate(newValue);
        value = newValue;
    }

    /**
     * Modify the value. The caller needs write permission; in test mode the
     * value is only checked, not stored.
     */
    public void putValue(float newValue, UpdateMode mode)
        throws UpdateException {

        // Setting the value it already holds returns quietly, with no permission or constraint
        // check. NaN never equals itself, so NaN always goes through the checks.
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

    public float valueOf(String str) throws UpdateException {
        try {
            if (constraint != null) {
                return constraint.valueOf(str);
            } else {
                Float val = Float.valueOf(str);

                return val.floatValue();
            }
        } catch (IllegalArgumentException iae) {
            throw FormatError(str);
        }
    }

    public void putValue(String str) throws UpdateException {
        float newValue = valueOf(str);

        putValue(newValue);
    }

    public void putValue(String str, UpdateMode mode) throws UpdateException {
        float newValue = valueOf(str);

        putValue(newValue, mode);
    }

    /**
     * How to save to a stream.
     */
    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        // The write order must match restoreGuts: Param fields, version, value, constraint.
        super.saveGuts(strm);
        strm.serialiseChar(version);
        strm.serialiseFloat(value);
        strm.serialiseReference(constraint);
    }

    /**
     * How to restore from a stream.
     */
    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        super.restoreGuts(strm);
        // The version is read only to keep the stream in step; its value is ignored.
        strm.deserialiseChar();
        // Restored values are not passed through validate.
        value = strm.deserialiseFloat();
        constraint = (FloatConstraint) strm.deserialiseReference();
    }

} //  end of class FloatParam
