package ca.syberia.naqs.config;

/**
 * attrib packs a read level in bits 0-1 and a write level in bits 3-5. Higher levels mean more
 * privilege.
 */
public abstract class Param implements Serialisable {

	//================ //Permissions// =============== 

    /** These permission bits are divided into two categories and can be
	    'summed' together: who has permission to read it (mask READMASK)
	    and who is allowed to write it (mask WRITEMASK).
		NOBODY means that nobody has permission.
		*/

	public static final int WRITEMASK = 0x38;
	/**
	 * After masking, the read level is 0..3 and the write level, once shifted right by 3, is 0..7.
	 */
	public static final int READMASK = 0x03;

	public static final int NOBODY = 0x00;
	/**
	 * Both permission checks use >=, so a higher level includes all lower ones.
	 */
	public static final int USER = 1;
	public static final int TECH = 2;
	public static final int FACTORY = 3;

	/**
	 * Writability is always allowed if the writer >= this permission.
	 */
	public static final int WUSER = (USER << 3);
	/**
	 * WUSER is 8, WTECH 16 and WFACTORY 24. For example, USER | WTECH gives an attrib of 0x11.
	 */
	public static final int WTECH = (TECH << 3);
	public static final int WFACTORY = (FACTORY << 3);

	/* Some special modes.
	 */
	public static final int WNEVER = (4 << 3);
	public static final int WNOTYET = (5 << 3);

	//================ //Defaults// =============== 
	private char version = '0';
	private String label;
	private int attrib;

	//================ //Instance Methods// =============== 
    /**
     * @param label the parameter's label.
     * @param attrib attribute to define readability and writability.
	*/
    protected Param(String label, int attrib) {
        this.attrib = attrib;
        this.label = label;
    }

	public int getAttrib() {	return attrib;}

	public String getLabel() {	return label;}

	/**
	 * Return true iff this 'whoIs' has write permission.
	 */
	public boolean haveWritePermission(int whoIs) {
		// For attrib 0x11, (0x11 & 0x38) >> 3 = 2, so whoIs 2 or 3 may write and whoIs 1 may not.
		if (whoIs >= ((attrib & WRITEMASK) >> 3))
				return true;
		else
				return false;
	}

	/**
	 * Return true iff this 'whoIs' has read permission.
	 */
	public boolean haveReadPermission(int whoIs) {
		// For attrib 0x11, the read level is 1, so whoIs 1..3 may read.
		if (whoIs >= (attrib & READMASK))
				return true;
		else
				return false;
	}

	/**
	 * Useful for trouble shooting.
	 */
	public void showAttribs() {
    	System.out.print("Permission: ");
		// A read level of 0 has no case here and prints "Unknown".
		switch (getAttrib() & READMASK) {
    		case USER:		System.out.print("USER   ");break;
    		case TECH:		System.out.print("TECH   ");break;
    		case FACTORY:		System.out.print("FACTORY");break;
    		default:		System.out.print("Unknown");break;
			}

		// The masked bits are compared unshifted against the W constants. Write levels 0, 6 and 7
		// print "Unknown".
		switch (getAttrib() & WRITEMASK) {
		case WUSER:		System.out.println(" | WUSER"); break;
		case WTECH:		System.out.println(" | WTECH"); break;
		case WFACTORY:		System.out.println(" | WFACTORY"); break;
		case WNEVER:		System.out.println(" | WNEVER"); break;
		case WNOTYET:		System.out.println(" | WNOTYET"); break;
		default:		System.out.println(" | Unknown");break;
			}
	}

    /**
     * Get the value in a String form. Use this, instead of getValue if you need to display the
     * Param's value in a form suited to humans viewing.
     */
    abstract public String getValueString();

    //================ //Modifiers// =============== 

    /** Updates the param. Throws an UpdateException if the update fails.
     */
    abstract public void putValue(String str) throws UpdateException;

    /** Updates the param. Throws an UpdateException if the update fails.
     * @param mode Specifies which update mode should be used by the param. Some objects
     * may do special handling depending upon test vs final modes.
     */
    abstract public void putValue(String str, UpdateMode mode) throws UpdateException;

	/*
	 * Builds an exception for subclasses of a Param to throw. It
	 * provides a consistent exception, and text to accompany it.
	 */
	protected UpdateException NoPermission() {
    	// Each message starts with the label, so UpdateResult listings show which parameter
    	// failed.
    	return new UpdateException(getLabel() + ": no write permission");
	}

	/*
	 * Builds an exception for subclasses of a Param to throw. It
	 * provides a consistent exception, and text to accompany it.
	 */
	protected UpdateException BadValue(String val, Constraint constraint) {
    	// Calls constraint.getDescription, so constraint must be non-null. The subclasses call
    	// this only after a non-null check.
    	return new UpdateException(getLabel() + ": " + val + " violates constraint " + constraint.getDescription());
	}
	/*
	 * Builds an exception for subclasses of a Param to throw. It
	 * provides a consistent exception, and text to accompany it.
	 */
	protected UpdateException FormatError(String val) {
    	return new UpdateException(getLabel() + ": " + val + " has format error");
	}

	//================ //Persistence// ===============

	public void saveGuts(SerialOutStream strm) throws SerialiseException{

	    // Written as version, label, attrib. Subclasses append their own fields after these and
	    // must read them back in the same order.
	    strm.serialiseChar(version);
        strm.serialiseString(label);
	    strm.serialiseInt(attrib);

    }

	public void restoreGuts(SerialInStream strm) throws SerialiseException {

	    // The version is read only to keep the stream in step.
	    strm.deserialiseChar();
        label = strm.deserialiseString();
	    attrib = strm.deserialiseInt();

    }

} //  end of class Param
