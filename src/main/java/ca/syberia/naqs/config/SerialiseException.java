/*
 * Checked failure for (de)serialisation; extending IOException lets callers handle it with other
 * I/O errors.
 */
package ca.syberia.naqs.config;

import java.io.IOException;

public class SerialiseException extends IOException {

    public SerialiseException() {
        super("Unspecified (de)serialisation error");
    }

    public SerialiseException(String s) {
        super(s);
    }

}
