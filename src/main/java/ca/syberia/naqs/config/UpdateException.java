package ca.syberia.naqs.config;

/**
 * Thrown when a parameter update is refused.
 */
public class UpdateException extends RuntimeException {
    /**
     * Unchecked, so callers of putValue and of the Param constructors are not forced to catch it.
     */
    public UpdateException() {
        super("Undefined update exception");
    }

    public UpdateException(String errmsg) {
        super(errmsg);
    }
}
