package ca.syberia.naqs.config;

/** Constraints on Longs.
 */
public abstract class LongConstraint extends Constraint {
    /**
     * Long.parseLong throws NumberFormatException on bad text, which LongParam.valueOf turns into
     * a format error.
     */
    public long valueOf(String str) {
        return Long.parseLong(str);
    }

    /** Enforce the constraint. Return true if the stuff is good, false if not.
     */

    abstract public boolean isGood(long val);

    public String getValueString(long val) {
        return Long.toString(val);
    }
} //  end of class LongConstraint
