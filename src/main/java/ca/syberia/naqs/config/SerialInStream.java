/*
 * Declares the reading side of the serialisation scheme. Subclasses supply the typed reads, and
 * each restoreGuts must call them in the same order its saveGuts wrote the values.
 */
package ca.syberia.naqs.config;

public abstract class SerialInStream {

    private int accessLevel;

    public SerialInStream() throws SerialiseException {
    };

    public int getAccessLevel() {
        return accessLevel;
    }

    protected void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public abstract int deserialiseInt();

    public abstract long deserialiseLong();

    public abstract float deserialiseFloat();

    public abstract double deserialiseDouble();

    public abstract char deserialiseChar();

    public abstract String deserialiseString();

    public abstract boolean deserialiseBool();

    public abstract void deserialiseObject(Serialisable obj)
        throws SerialiseException;

    /**
     * Callers cast the result, as the Param classes do for their constraint field.
     */
    public abstract Object deserialiseReference() throws SerialiseException;
}
