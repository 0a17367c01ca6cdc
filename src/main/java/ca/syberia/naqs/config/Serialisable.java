/*
 * Implementors write and read their own fields through the stream classes.
 */
package ca.syberia.naqs.config;

public interface Serialisable {

    void saveGuts(SerialOutStream strm) throws SerialiseException;

    void restoreGuts(SerialInStream strm) throws SerialiseException;
}
