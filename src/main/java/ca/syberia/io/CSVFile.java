package ca.syberia.io;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/** Extended StreamTokenizer which understands comma delimited records.
  */

public class CSVFile
{
    private StreamTokenizer stream = null;
    private BufferedReader  reader = null;
    private int             last   = StreamTokenizer.TT_EOL;

    public CSVFile(Reader reader)
        throws IOException
        {
        // set up tokenizer
        this.reader = new BufferedReader(reader);
        stream      = new StreamTokenizer(this.reader);
        this.reader.mark(1);
        stream.resetSyntax();
        stream.lowerCaseMode(false);
        stream.slashStarComments(false);
        stream.slashSlashComments(false);
        stream.eolIsSignificant(true);
        stream.wordChars((int) '\u0000', 255);

        // handle comma and linefeed specially
        stream.ordinaryChar((int) ',');
        stream.ordinaryChar((int) '\n');

        // linefeed ends a record; getNextToken reads each comma as the end of a field
        stream.whitespaceChars((int) '\n', '\n');
        }


    // open named file for reading.
    public CSVFile(String filename)
        throws IOException
        {
        this(new FileReader(filename));
        }

    // close the stream.
    public void close()
        {
        if (reader != null) {
            try {
                reader.close();
                }
            catch (IOException e) {}
            reader = null;
            }
        }


    // get the next comma delimited token
    public String getStringToken()
        throws IOException
        {
        return getNextToken();
        }

    // get the next full line ignoring commas
    public String getLineIgnoringCommas()
        throws IOException
        {
        stream.wordChars((int) ',', ',');
        try {
            return getNextToken();
            }
        finally {
            // restore delimiter status of ','.
            stream.ordinaryChar((int) ',');
            }
        }

    // get the next comma delimited token, converting it into double.
    public double getDoubleToken()
        throws IOException,NumberFormatException
        {
        return Double.parseDouble(getNextToken());
        }

    // get the next comma delimited token, converting it into int.
    public int getIntToken()
        throws IOException,NumberFormatException
        {
        return Integer.parseInt(getNextToken().trim());
        }

    // skip over the next several tokens
    public void skip(int num)
        throws IOException
        {
        try {
            while (num-- > 0) {
                getNextToken();
                }
            }
        catch (EOFException ex) {}
        }

    public String getNextToken()
        throws IOException
        {
        for (;;) {
            int previous = last;
            switch (last = stream.nextToken())
                {
                case StreamTokenizer.TT_EOF:
                    if (previous == ',') {
                        return "";
                    }
                    throw new EOFException();
                case ',':
                case StreamTokenizer.TT_EOL:
                    // a delimiter after a comma, or a comma that starts a line, ends an empty field
                    if (previous == ',' || (last == ',' && previous == StreamTokenizer.TT_EOL)) {
                        return "";
                    }
                    break;
                default:
                    if (stream.sval == null) {
                        throw new EOFException();
                    } else {
                        return stream.sval;
                    }
                }
            }
        }


    // method to set the mark so "reset" will go back to this point.
    public void setMark()
        throws IOException
        {
        setMark(10000);
        }

    // method to set the mark so "reset" will go back to this point.
    public void setMark(int readAheadLimit)
        throws IOException
        {
        if (!reader.markSupported()) {
            throw new IOException("Mark not supported on stream!");
            }
        reader.mark(readAheadLimit);
        }

    // method to go back to mark.
    public void reset()
        throws IOException
        {
        reader.reset();
        }

}
