package ca.syberia.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads a line-based format of "[label]" section headers and "name = value" parameters. Blank
 * lines are skipped and "//" starts a comment. One line of lookahead is kept in nextLine.
 */
public class SimpleParser 
{
	BufferedReader input;
	/**
	 * Holds a peeked line not yet consumed. Null means nothing is pending, which is also the state
	 * at end of file.
	 */
	String nextLine = null;
	int lineCount = 0;
	String filename;

	/**
	 Constructor for constructing the parser.
	 @param theFilename Filename to read from.
	 @throws FileNotFoundException If the file cannot be opened.
	 */

	public SimpleParser(String theFilename)
	throws java.io.FileNotFoundException
	{
		filename = theFilename;
		// The file is opened at construction, and the caller must call close.
		input = new BufferedReader(new FileReader(filename));    
	}

	/**
	 Retrieves the line count.
	 This count increases with the number of lines actually read from the
	 file. It includes lines looked at via peekLine.
	 @return Number of lines counted.
	 */

	public int getLineCount()
	{
		return lineCount;
	}

	/**
	 Internal read method. Handles comments and white space.
	 Note that this method can update the line count more than once if
	 blank or comment lines are skipped.
	 @return The next line that can be interpreted.
	 Note that if the line is blank, white space, or a comment
	 it will not be returned.
	 A return value of null signals EOF.
	 @throws IOException If there is an I/O error.
	 */

	private String readLine()
	throws IOException
	{
		String line;
		int commentStart;

		// Every read clears the pending peek. getLine hands out a peeked line before calling this,
		// so no line is lost.
		nextLine = null;

		do
		{
			if ((line = input.readLine()) == null)
			{
				return line;
			}

			// Counts every physical line, skipped ones included, so IOX messages point at the real
			// line in the file.
			lineCount += 1;
			// "//" ends the line wherever it appears, including inside a value: "path = a//b"
			// reads as "path = a".
			commentStart = line.indexOf("//");
			if (commentStart >= 0)  // Remove trailing comment
			{
				line = line.substring(0, commentStart);
			}

			line = line.trim();
		}
		while (line.length() <= 0);

		return line;
	}

	/**
	 Get a new line from the file skipping all comments.
	 If a new line has not already been read (ie. peek), then it is read from
	 the file. At end of file this method will return a null string
	 indicating an end of file condition.
	 @return Next description line in the file
	 @throws IOException If an I/O error occurs.
	 */

	public String getLine()
	throws IOException
	{
		String line;

		// A peeked line is returned before anything new is read, keeping peek and get in order.
		if (nextLine != null)
		{
			line = nextLine;
			nextLine = null;
		}
		else
		{
			line = readLine();
		}

		return line;
	}

	/**
	 Get a new line from the file (if needed) skipping all comments.
	 @see getLine
	 @return Next line in the file or null if EOF.
	 Note this method does not throw an exception.
	 */

	public String peekLine()
	{
		// Repeated peeks return the same line without reading further.
		if (nextLine == null)
		{
			try
			{
				// An I/O error leaves nextLine null, so the peek looks like end of file. A later
				// getLine reads from the file again.
				nextLine = readLine();
			}
			catch (IOException ex)
			{
				// If an exception occurs, probably at end of file
			}
		}
		return nextLine;
	}

	/**
	 Tests the passed string to see if it is a header line.
	 The conventions for a header line are strict. It must start and end with
	 square bracket.
	 @param str Line to analyze.
	 @return True if line is a valid header line.
	 */

	private static boolean isHeader(String str)
	{
		// Only the first and last characters are checked, so "[a]b]" is a header with label "a]b",
		// and "[]" has an empty label.
		if (str.startsWith("[") && str.endsWith("]"))
		{
			return true;
		}

		return false;
	}

	/**
	 Removes all extraneous characters and extracts label from line.
	 This method will strip away extraneous characters from the passed line.
	 If it is a header, it will extract only the header label (without the
	 square brackets and whitespace).
	 If it is not a header, it extracts the name of the parameter (as indicated
	 by the "=" sign)
	 @param line Line to process.
	 @return The label of the section.
	 */

	private static String getLabelOf(String line)
	{
		if (isHeader(line))
		{
			// Takes the text between the first '[' and the last ']' and trims it: "[ Main ]" gives
			// "Main".
			line = line.substring(line.indexOf('[') + 1,
					line.lastIndexOf(']'));
			return line.trim();
		}
		else
		{
			// Splits at the first '=', so a value may itself contain '='. A line without '='
			// yields the whole trimmed line.
			int separator = line.indexOf("=");
			if (separator >= 0)
			{
				line = line.substring(0, separator);
			}

			return line.trim();
		}
	}

	/**
	 Tests the next line and returns true if it is a header section.
	 This method looks at the peek line to determine the status of the next
	 line. It does not change the stream nor does it cause any exceptions from
	 the use of peekLine().
	 @return True if the next line holds a header for a new section.
	 @see peekLine
	 */

	public boolean isNextLineHeader()
	{
		peekLine();
		if (nextLine != null && isHeader(nextLine))
		{
			return true;
		}

		return false;
	}

	/**
	 Tests the next line and returns true if it is the indicated section.
	 This method looks at the peek line to determine the status of the next
	 line. It does not change the stream nor does it cause any exceptions from
	 the use of peekLine().
	 @param label Header label to test for.
	 @return True if the next line holds a header whose label matches the passed
	 label string.
	 @see peekLine
	 */

	public boolean isNextLineHeader(String label)
	{
		// isNextLineHeader has already peeked, so nextLine is non-null when getLabelOf runs.
		if (isNextLineHeader() &&
				getLabelOf(nextLine).equals(label))
		{
			return true;
		}

		return false;
	}

	/**
	 Tests the next line to see if it is a parameter.
	 @return True if next line is not a header line.
	 */

	public boolean isNextLineParam()
	{
		peekLine();
		if (nextLine != null && !isHeader(nextLine))
		{
			return true;
		}

		return false;
	}

	/**
	 Tests the next line to see if it is a parameter with the indicated label.
	 @param label Parameter label to test
	 @return True if next line is a parameter line and matches the passed label.
	 */

	public boolean isNextLineParam(String label)
	{
		if (isNextLineParam() &&
				getLabelOf(nextLine).equals(label))
		{
			return true;
		}

		return false;
	}

	/**
	 Retrieves the label in the next line.
	 @return Label in the next line.
	 Note it strips off the square brackets, equals sign, and white space.
	 @see peekLine
	 */

	public String peekLabel()
	{
		peekLine();
		if (nextLine != null)
		{
			return getLabelOf(nextLine);
		}
		else
		{
			return null;
		}
	}

	/**
	 Get a header section description line.
	 This method will retrieve the next line in the buffer and will try to
	 interpret it as a header. If the line is not a header lines, an exception
	 will be thrown.
	 @return Label of the next header, or null at end of file.
	 @throws IOException If an I/O error occurs.
	 */

	public String getHeader()
	throws IOException
	{
		String line = getLine();
		// End of file returns null rather than throwing. getHeader(String) turns that into an
		// exception.
		if (line == null)
		{
			return line;
		}

		if (isHeader(line))
		{
			return getLabelOf(line);
		}
		else
		{
			// The offending line has been consumed and is not pushed back.
			throw IOX("Expected section header, got " + line);
		}
	}

	/**
	 Retrieves a specifically labeled header.
	 This routine retrieves the next header line provided that it carries the
	 indicated label. The retrieved header line is returned. If an appropriate
	 header is not found, an exception is thrown.
	 @param name Name of the expected heading.
	 @return Header label got from the file. It is formatted in the same way
	 as for the getHeader() method.
	 @see getHeader
	 @throws IOException If an I/O error occurs or the heading does not match
	 the passed heading.
	 */	

	public String getHeader(String name)
	throws IOException
	{
		String header = getHeader();
		if (header == null)
		{
			throw IOX("EOF reading section " + name);
		}
		else if (!header.equals(name))
		{
			throw IOX("Expected " + name +
					", got " + header);
		}

		return header;
	}

	/**
	 Get a parameter line string of the indicated type.
	 This routine tests the next line in the list to see if it matches the
	 indicated parameter. If it matches, it is stripped to remove extraneous
	 characters and then is returned.
	 @param prefix Parameter label.
	 @return Value of the parameter as a string without any white space.
	 @throws IOException If an I/O error occurs.
	 Note that different I/O error messages are issued for different parameter
	 line problems.
	 */

	public String readString(String prefix)
	throws IOException
	{
		String line = getLine();
		String value;
		int separator;

		if (line == null)
		{
			throw IOX("EOF reading " + prefix);
		}
		else if (isHeader(line))
		{
			throw IOX("Expected " + prefix + ", got " + line);
		}

		separator = line.indexOf("=");
		if (separator < 0)
		{
			throw IOX("Missing \"=\" sign");
		}
		else if (separator < 1)
		{
			throw IOX("Missing identifier");
		}

		value = line.substring(0, separator);
		value = value.trim();

		// The name must match exactly, including case.
		if (!value.equals(prefix))
		{
			throw IOX("Expected " + prefix + ", got " + line);
		}

		// Only the surrounding whitespace is trimmed. An empty value is rejected, so callers
		// always get at least one character.
		value = line.substring(separator + 1, line.length());
		value = value.trim();
		if (value.length() < 1)
		{
			throw IOX("Missing value in " + line);
		}

		return value;
	}

	/**
	 Gets an int-typed parameter from the stream.
	 This routine gets the next line from the parser as a string of indicated
	 name. Note that white space is allowed around the equals sign delimiter,
	 but not within the parameter.
	 @return Value found in the stream for the prefix label.
	 @throws IOException If an I/O error occurs. Note that different exceptions
	 exist for different error conditions.
	 */

	public int readInt(String prefix)
	throws IOException
	{
		String line = readString(prefix);
		int iTemp;

		try
		{
			// Values outside the int range fail here as well and are reported as a format error.
			iTemp = Integer.parseInt(line);
		}
		catch (Exception ex)
		{
			throw IOX("Integer format error");
		}

		return iTemp;
	}

	/**
	 Gets double from the stream.
	 This routine gets the next line from the parser as a string of the
	 indicated name. Note that white space is allowed around the equals sign
	 delimiter, but not within the parameter.
	 @return Value found in the stream for the prefix label.
	 @throws IOException If an I/O error occurs.
	 */

	public double readDouble(String prefix)
	throws IOException
	 {
		String line = readString(prefix);
		Double temp;

		try
		{
			// Accepts anything Double parses, such as "1e3" or "NaN".
			temp = new Double(line);
		}
		catch (Exception ex)
		{
			throw IOX("Floating point format error");
		}

		return temp.doubleValue();
	}

	/**
	 Gets date-time value from stream using standard DateTime format.
	 @param prefix Name of the parameter.
	 @return Value found in steam. As long in Numetrics mSeconds format.
	 @throws IOException If an I/O error occurs.
	 */

	public long readDateTime(String prefix)
	throws IOException
	 {
		String line = readString(prefix);
		long time;

		try
		{
			// Any failure, including a null result from parseDate, is reported as a date format
			// error.
			time = NmxDateFormat.parseDate(line).getTime();
		}
		catch (Exception ex)
		{
			throw IOX("Date format error");
		}

		return time;
	}

	/**
	 Reads the next line of integers in a list format.
	 This method will interpret a list of integers as a CSV list.
	 @param prefix Name of the parameter. Note that a line header without an
	 equals sign will cause this method to return an unexpected label result.
	 @return Integer array containing the elements of the list.
	 @throws IOException If an I/O error occurs.
	 */

	public int[] readIntArray(String prefix)
	throws IOException
	 {
		String line = readString(prefix);
		int numVals;
		int ix;
		int[] values;
		StringTokenizer st;

		try
		{
			// StringTokenizer skips empty fields, so "1,,2" gives {1, 2} and a value of "," gives
			// an empty array.
			st = new StringTokenizer(line, ",");
			numVals = st.countTokens();
			values = new int[numVals];
			for (ix = 0; ix < numVals; ix++)
			{
				values[ix] = Integer.parseInt(st.nextToken().trim());
			}
		}
		catch (Exception ex)
		{
			throw IOX("Integer format error");
		}

		return values;
	}

	/**
	 Generalized method for constructing an I/O Exception.
	 This method will generate precise fully qualified exceptions for testing.
	 @param message Explanation of the error.
	 @return IO Exception.
	 */

	public IOException IOX(String message)
	{
		// lineCount is the last line read. For errors raised right after a get, that is the line
		// just consumed.
		return new IOException(message + " at line " +
				lineCount + " of " + filename);
	}

	/**
	 Close the parser stream.
	 */

	public void close()
	{
		try
		{
			// Close errors are ignored, so close can always be called during cleanup.
			input.close();
		}
		catch (Exception ignore)
		{
			//just eat it
		}
	}

}
