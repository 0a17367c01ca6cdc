package ca.syberia.naqs.config;

/** Constraints on floats.
 */
public abstract class FloatConstraint extends Constraint {

    public float valueOf(String str) {
        return Float.parseFloat(str);
    }

    /** Enforce the constraint. Return true if the stuff is good, false if not.
     */
    abstract public boolean isGood(float val);

    public String getValueString(float val) {
        return Float.toString(val);
    }
} //  end of class FloatConstraint
