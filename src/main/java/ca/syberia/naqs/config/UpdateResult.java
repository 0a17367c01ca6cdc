/*
 * Collects messages from a batch of updates into one buffer. Each entry starts with Error: or
 * Warning:, then the short class name of the reporting object and the message, and ends with the
 * separator. Only errors count against success.
 */
package ca.syberia.naqs.config;

/**
 * Collects errors and warnings from update operations.
 */
public class UpdateResult {
    static final char SEPARATOR = '~';

    StringBuffer result = new StringBuffer();

    int errorCount = 0;
    int lastError = 0;

    /**
     * Get a listing of errors. If no errors occur, it returns a string saying so.
     */
    public String getResult() {

        if (isSuccess()) {
            // With no errors, any warnings are kept and the success text is appended, e.g.
            // "Warning: IntParam: x~Successful update."
            return result.toString() + "Successful update.";
        }

        return result.toString();
    }

    public boolean isSuccess() {
        if (errorCount == 0)
            return true;
        else
            return false;
    }

    private String nameOf(Object obj) {
        String objName = obj.getClass().getName();
        // When the name has no dot, lastIndexOf returns -1 and start becomes 0, so the whole name
        // is kept; "ca.syberia.naqs.config.IntParam" gives "IntParam".
        int start = objName.lastIndexOf((int) '.') + 1;
        int end = objName.length();

        return (objName.substring(start, end));
    }

    public void postException(Object obj, UpdateException e) {
        postError(obj, e.getMessage());
    }

    public void postError(Object obj, String errMsg) {
        result.append("Error: ");
        result.append(nameOf(obj));
        result.append(": ");
        result.append(errMsg);
        result.append(SEPARATOR);

        errorCount += 1;
    }

    public void postWarning(Object obj, String errMsg) {
        result.append("Warning: ");
        result.append(nameOf(obj));
        result.append(": ");
        result.append(errMsg);
        result.append(SEPARATOR);
    }

} //  end of class UpdateResult
