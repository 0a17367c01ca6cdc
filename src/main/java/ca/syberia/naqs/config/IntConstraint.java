package ca.syberia.naqs.config;

/**
 * Constraints on integers.
 */
public abstract class IntConstraint extends Constraint {

    /**
     * Integer.parseInt throws NumberFormatException on bad text, and IntParam.valueOf turns that
     * into a format error.
     */
    public int valueOf(String str) {
        return Integer.parseInt(str);
    }

    /**
     * Enforce the constraint. Return true if the stuff is good, false if not.
     */
    abstract public boolean isGood(int val);

    public String getValueString(int val) {
        return Integer.toString(val);
    }

} //  end of class IntConstraint
