/*
 * Wraps another OutputStream and logs each close, flush and write call to standard output, with
 * the given name and the call's arguments, then passes the same call unchanged to the wrapped
 * stream.
 */
package ca.syberia.io;

import java.io.IOException;
import java.io.OutputStream;

public class DebugOutputStream
    extends OutputStream
{
    //
    //  Attributes
    //

    private OutputStream                out;
    private String                      name;


    //
    //  Constructors
    //

    public DebugOutputStream(String _name, OutputStream _out)
    {
        name            = _name;
        out             = _out;
    }

    //
    //  Public Instance Methods
    //

    public void     close()
        throws IOException
    {
        System.out.println(name + ": close()");
        out.close();
    }

    public void     flush()
        throws IOException
    {
        System.out.println(name + ": flush()");
        out.flush();
    }


    public void     write(byte[] b)
        throws IOException
    {
        // Logs only the array length; a null array fails here with NullPointerException before the
        // wrapped stream is called.
        System.out.println(name + ": write(byte[] b) " + b.length);
        out.write(b);
    }

    public void     write(byte[] b, int off, int len)
        throws IOException
    {
        System.out.println(name + ": write(byte[] b, " + off + ", " + len + ")");
        out.write(b, off, len);
    }

    public void     write(int b)
        throws IOException
    {
        // Prints the int as given, though the wrapped stream keeps only its low eight bits.
        System.out.println(name + ": write(" + b + ")");
        out.write(b);
    }

}
