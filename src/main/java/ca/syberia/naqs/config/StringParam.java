package ca.syberia.naqs.config;

/**
 * A configurable String parameter object.
 * This object provides a modifiable String value that is
 * subject to a constraint. The constraint is to be imposed by
 * an object that extends the StringConstraint class.
 * The constraint is specified at construction time.
 */
public class StringParam extends ca.syberia.naqs.config.Param {

	String value;
	char version = '0';
	private StringConstraint constraint;	// null means unconstrained

	/**
	    Constructor. A non-null constraint means that the value will be enforced.
		@param aLabel the value's label.
		@param newValue the new value's value.
		@param newattrib attributes of this object.
		@param newConstraint The new value's constraint.
	 */
	public StringParam(String aLabel, String newValue, int newattrib, StringConstraint newConstraint){
		super(aLabel, newattrib);
        // Starts empty so value holds a String before the first putValue.
        value = "";
	    constraint = newConstraint;
        // The constraint is assigned first, so the starting value is checked too. A bad value
        // throws UpdateException out of the constructor.
        putValue(newValue);
	}

	public String getValue() {return value;}

    public String getValueString() {
        if (constraint	!= null)
            return constraint.getValueString(getValue());
        else
            return getValue();
	}

	/**
	 * Throws if the value violates the constraint.
	 */
	void validate(final String newValue)
	    throws UpdateException {
		// With no constraint every string passes.
		if ((constraint != null) && !constraint.isGood(newValue))
            throw BadValue(newValue, constraint);
    }

	/**
	 * Just a shallow copy operation, done Fast.
	 */
	public void putValue(final String newValue)
        throws UpdateException {
		// This overload does not check write permission. Only the UpdateMode overload does.
		validate(newValue);
        value = newValue;
    }

	/**
	 * Modify the value. The caller needs write permission; in test mode the
	 * value is only checked, not stored.
	 */
    public void putValue(String newValue, UpdateMode mode)
        throws UpdateException {

        // The comparison is on content, so setting equal text returns quietly without permission
        // or constraint checks.
        if (!value.equals(newValue)) {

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

	//================ //Persistence// ===============

	public void saveGuts(SerialOutStream strm) throws SerialiseException {
		super.saveGuts(strm);
	    strm.serialiseChar(version);
	    strm.serialiseString(value);
	    strm.serialiseReference(constraint);
	}

	public void restoreGuts(SerialInStream strm) throws SerialiseException {
		super.restoreGuts(strm);
	    strm.deserialiseChar();
	    // Restored values are not passed through validate.
	    value = strm.deserialiseString();
	    constraint = (StringConstraint) strm.deserialiseReference();
    }

} //  end of class StringParam
