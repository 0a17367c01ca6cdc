package ca.syberia.naqs.config;

/** Constraints on Strings.
 */
public abstract class StringConstraint extends Constraint {

    /**
     * Strings need no parsing, so the input comes back unchanged and no format error arises here.
     */
    public String valueOf(String str) {
        return (str);
    }

    /**Enforce the constraint. Return true if the stuff is good, false if not. */

    abstract public boolean isGood(String val);

    public String getValueString(String val) {
        return val;
    }

} //  end of class StringConstraint
