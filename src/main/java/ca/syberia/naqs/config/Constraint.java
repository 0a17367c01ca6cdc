package ca.syberia.naqs.config;

/**
 * Base of the constraints that a Param value must satisfy.
 */
public abstract class Constraint implements Serialisable {

    /**
     * Returns a description of the allowed values, for error messages.
     */
    abstract public String getDescription();
} //  end of class Constraint
