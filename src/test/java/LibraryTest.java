/*
 * Checks the I/O and helper utilities through their public calls: sequential CSV token reads,
 * including empty fields and the end of input; a debug stream stacked on a threaded stream, which
 * forwards bytes in order and gives up on a blocked write; and the integer, string and
 * little-endian helpers, whose written bytes are read back at known offsets.
 */
import ca.syberia.io.CSVFile;
import ca.syberia.io.DebugOutputStream;
import ca.syberia.io.ThreadedOutputStream;
import ca.syberia.util.IntegerHelper;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.LittleEndianWriter;
import ca.syberia.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Job 21: the public calls of the ca.syberia.io classes and the util helpers.
 */
public class LibraryTest extends TestCase
{
    public void testCsvFileTokens() throws Exception
    {
        // The reader is sequential. The first line yields three typed tokens, and
        // getLineIgnoringCommas then takes the whole second line, commas included.
        CSVFile csv = new CSVFile(new StringReader("name,3,4.5\nfree, text\nlast\n"));
        assertEquals("name", csv.getStringToken());
        assertEquals(3, csv.getIntToken());
        assertEquals(4.5, csv.getDoubleToken(), 0.0);
        assertEquals("free, text", csv.getLineIgnoringCommas());
        // Only "last" remains, but skip(5) is expected to pass the end without throwing; the
        // following getNextToken throws EOFException.
        csv.skip(5);
        try {
            csv.getNextToken();
            fail("read past the end");
        }
        catch (java.io.EOFException expected) {}
        csv.close();

        // an empty field reads as an empty token and the later fields keep their columns
        csv = new CSVFile(new StringReader(",a,,b\nc,\n"));
        StringBuffer read = new StringBuffer();
        // Six reads span both lines: the four fields of the first line, including the leading and
        // middle empty ones, then "c" and the trailing empty field of the second line.
        for (int i = 0; i < 6; i++)
            read.append('[').append(csv.getStringToken()).append(']');
        assertEquals("[][a][][b][c][]", read.toString());
    }

    public void testOutputStreamsPassBytesOnAndTimeOut() throws Exception
    {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // The threaded stream's second argument bounds how long a write may block, as the stuck
        // case below shows. The flush comes before the sink is checked.
        OutputStream out = new DebugOutputStream("dbg", new ThreadedOutputStream(sink, 1000));
        // Offset 1 and length 2 pass only the bytes 2 and 3; the single-byte write then adds 4.
        out.write(new byte[] {1, 2, 3}, 1, 2);
        out.write(4);
        out.flush();
        assertTrue(Arrays.equals(new byte[] {2, 3, 4}, sink.toByteArray()));

        OutputStream stuck = new OutputStream() {
            public void write(int b)
            {
                try {
                    Thread.sleep(5000);
                }
                catch (InterruptedException e) {}
            }
        };
        try {
            // The wrapped write sleeps 5000 ms, far past the limit of 100, so the threaded stream
            // is expected to give up with InterruptedIOException.
            new ThreadedOutputStream(stuck, 100).write(1);
            fail("a blocked write did not time out");
        }
        catch (InterruptedIOException expected) {}
    }

    public void testHelpers()
    {
        // 10 rounded up to a multiple of 4 gives 12, and -1 shows as eight hex digits. nibbletoHex
        // of 0xab is expected to give the low nibble in upper case.
        assertEquals(12, IntegerHelper.nextClosestDivisible(10, 4));
        assertEquals("ffffffff", IntegerHelper.signedToUnsignedHexString(-1));
        assertEquals('B', IntegerHelper.nibbletoHex(0xab));
        assertEquals("ab..", StringHelper.padToFixedLength("ab", 4, '.'));
        assertEquals(3, StringHelper.getLongest(Arrays.asList(new String[] {"a", "abc", "ab"})));

        byte[] buf = new byte[12];
        // The writer keeps its own position: 3 bytes for the int24 at 0, 2 for the short at 3, a
        // 4-byte string field at 5 and the byte at 9. That is why the reads use offsets 0, 3, 5
        // and 9.
        LittleEndianWriter writer = new LittleEndianWriter(buf);
        writer.writeInt24(-2);
        writer.writeShort((short)513);
        writer.writeString("ABC", 4);
        writer.writeByte((byte)7);
        assertEquals(-2, LittleEndian.readInt24(buf, 0));
        assertEquals(513, LittleEndian.readShort(buf, 3));
        assertEquals("ABC", LittleEndian.readString(buf, 5, 4));
        assertEquals(7, buf[9]);
    }
}
