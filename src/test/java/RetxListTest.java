import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Job 18: RetxList's main prints the demonstration of retransmission ranges.
 */
public class RetxListTest extends TestCase
{
    public void testMainShowsSplitRangesAndLostCounts() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is captured; the finally restores it so a failing main does not swallow later
        // output.
        System.setOut(new PrintStream(bytes, true));
        try {
            // main is run with no arguments.
            RetxList.main(new String[0]);
        }
        finally {
            System.setOut(out);
        }
        String text = bytes.toString();
        // removing 30 splits 23 - 34 in two, stamped with the time of the split
        assertTrue(text.contains("range 3: 23 - 29, 0(12)\nrange 4: 31 - 34, 0(12)"));
        // removing all of 62 - 64 drops the range
        assertTrue(text.contains("range 5: 43 - 46, 0(50)\nrange 6: 107 - 204, 0(17)\n\nC:117 (6) U:0 (0)"));
        // clearing before 32 counts the dropped packets as lost
        assertTrue(text.endsWith("range 1: 32 - 34, 0(12)\nrange 2: 43 - 46, 0(50)\n"
                + "range 3: 107 - 204, 0(17)\n\nC:105 (3) U:12 (3)\n"));
    }
}
