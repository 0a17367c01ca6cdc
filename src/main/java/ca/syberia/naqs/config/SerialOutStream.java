/*
 * Declares the writing side of the serialisation scheme, with subclasses implementing the typed
 * writes and getBytes. The access level is fixed at construction and has no setter.
 */
package ca.syberia.naqs.config;

public abstract class SerialOutStream {

    private int accessLevel;

    public SerialOutStream(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public abstract byte[] getBytes();

    public abstract void serialiseString(String str);

    public abstract void serialiseInt(int val);

    public abstract void serialiseLong(long val);

    public abstract void serialiseFloat(float val);

    public abstract void serialiseDouble(double val);

    public abstract void serialiseChar(char val);

    public abstract void serialiseBool(boolean val);

    public abstract void serialiseObject(Serialisable obj)
        throws SerialiseException;

    /**
     * The Param classes use this to write their constraint field, which is null when the parameter
     * is unconstrained.
     */
    public abstract void serialiseReference(Object obj)
        throws SerialiseException;
}
