/*
 * Each test drives one utility on its own: Format patterns, FileLog archiving, NmxDateFormat in
 * UTC, and the little- and big-endian codecs. Others cover the range, label and permission checks
 * on parameters, and the BufferedConsumer and Runner threads, each of which is started and stopped
 * within its test.
 */
import ca.syberia.naqs.config.BoolEnum;
import ca.syberia.naqs.config.BoolParam;
import ca.syberia.naqs.config.IntParam;
import ca.syberia.naqs.config.IntRange;
import ca.syberia.naqs.config.Param;
import ca.syberia.naqs.config.UpdateException;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.util.BigEndian;
import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.FileLog;
import ca.syberia.util.Format;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.util.Runner;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The rules of ca.syberia.util and ca.syberia.naqs.config that the rest stands on.
 */
public class UtilTest extends TestCase
{
    public void testFormatPatterns()
    {
        assertEquals("  7", new Format("%3d").form(7));
        assertEquals("0a ", new Format("%02x ").form(10));
        // A byte of -1 masked with 0xff is 255, which prints as "ff ".
        assertEquals("ff ", new Format("%02x ").form((byte)-1 & 0xff));
        assertEquals("0x0000beef", new Format("%#010x").form(0xbeef));
        // 12.345f rounds to 12.35 and is right-aligned in 11 columns.
        assertEquals("      12.35", new Format("%11.2f").form(12.345f));
        // %f accepts an int argument and prints it as -3.00.
        assertEquals("     -3.00", new Format("%10.2f").form(-3));
        assertEquals("    1234567890123", new Format("%17d").form(1234567890123L));
        assertEquals("_007", new Format("_%03d").form(7));
        // %d takes a double by dropping the fraction, so 12.7 prints as 12, not 13.
        assertEquals("   12", new Format("%5d").form(12.7));
        assertEquals("        abc", new Format("%11s").form("abc"));
    }

    public void testFileLogMoveKeepsEarlierArchive() throws Exception
    {
        File dir = Files.createTempDirectory("log").toFile();
        FileLog log = new FileLog(dir.getPath(), "n.log");
        log.move();
        log.move();
        log.close();
        assertTrue("second move took the next extension", new File(dir, "n.log_002").exists());
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }

    public void testDateFormatIsUtcAndKeepsMillis() throws Exception
    {
        long seconds = 1000000000L;     // 2001-09-09 01:46:40 UTC
        assertEquals("2001/09/09_01:46:40", new NmxDateFormat("yyyy/MM/dd_HH:mm:ss").format(seconds));
        // September 9 is day 243 + 9 = 252 of 2001, and the extra 0.25 s shows as 250 ms.
        assertEquals("252_01:46:40.250", new NmxDateFormat("DDD_HH:mm:ss.SSS").format(seconds + 0.25));
        assertEquals("Sun Sep 09 01:46:40 2001", new NmxDateFormat("EEE MMM dd HH:mm:ss yyyy").format(seconds));
        assertEquals("_20010909", new NmxDateFormat("_yyyyMMdd").format(seconds));
        String text = new NmxDateFormat().format(seconds + 0.5);
        // The default pattern keeps the half second, so parsing gives back the time to within 0.1
        // ms.
        assertEquals((seconds + 0.5) * 1000, NmxDateFormat.parseDate(text).getTime(), 0.1);
    }

    public void testEndianRoundTrips()
    {
        byte[] buf = new byte[8];
        // Writes bytes 1 to 3, low byte first; read signed the value is -70000, and read unsigned
        // it is 16777216 - 70000 = 16707216.
        LittleEndian.writeInt24(buf, 1, -70000);
        assertEquals(-70000, LittleEndian.readInt24(buf, 1));
        assertEquals(0x1000000 - 70000, LittleEndian.readUInt24(buf, 1));
        LittleEndian.writeShort(buf, 0, (short)-2);
        assertEquals(-2, LittleEndian.readShort(buf, 0));
        assertEquals(0xfffe, LittleEndian.readUShort(buf, 0));
        // Little-endian order puts the low byte, 0xfe, first.
        assertEquals((byte)0xfe, buf[0]);
        LittleEndian.writeInt(buf, 0, -5);
        // -5 read as an unsigned 32-bit value is 4294967291.
        assertEquals(0xfffffffbL, LittleEndian.readUInt(buf, 0));
        LittleEndian.writeLong(buf, 0, -123456789012L);
        assertEquals(-123456789012L, LittleEndian.readLong(buf, 0));
        buf[0] = 0x00;                  // half float -2.5 is 0xc100
        buf[1] = (byte)0xc1;
        assertEquals(-2.5f, LittleEndian.readFloat16(buf, 0), 0f);
        BigEndian.writeInt(buf, 0, -5);
        // Big-endian order puts the high byte of -5, which is 0xff, first.
        assertEquals((byte)0xff, buf[0]);
        assertEquals(-5, BigEndian.readInt(buf, 0));
        BigEndian.writeString(buf, 2, "STN01", 5);
        // Reading 3 of the 5 bytes written gives "STN".
        assertEquals("STN", BigEndian.readString(buf, 2, 3));
        BigEndian.writeString(buf, 0, "AB", buf.length);    // the room left: the string and one zero
        assertEquals("AB", BigEndian.readString(buf, 0, buf.length));
        // Only 'A', 'B' and a zero are written, so byte 3 still holds the 'T' of "STN01", which
        // was written at offset 2.
        assertEquals((byte)'T', buf[3]);
    }

    public void testParamsRefuseBadValueAndMissingPermission()
    {
        // Range 10 to 32767, writable at Param.WTECH.
        IntParam port = new IntParam("Port", 28000, Param.WTECH, new IntRange(10, 32767));
        BoolParam retx = new BoolParam("ReTx", true, Param.WTECH, new BoolEnum("Enabled", "Disabled"));
        // "disabled" matches the label "Disabled" regardless of case, which sets the value to
        // false.
        retx.putValue("disabled");
        assertFalse(retx.getValue());
        try {
            port.putValue(5);
            fail("value outside the range taken");
        }
        catch (UpdateException expected) {}
        try {
            retx.putValue("Maybe");
            fail("unknown label taken");
        }
        catch (UpdateException expected) {}
        try {
            // 20000 lies inside the range, so only the permission refuses it.
            port.putValue(20000, new UpdateMode(UpdateMode.FINAL, Param.USER));
            fail("user may not write a tech parameter");
        }
        catch (UpdateException expected) {}
        try {
            retx.putValue(true, new UpdateMode(UpdateMode.FINAL, Param.USER));
            fail("user may not write a tech parameter");
        }
        catch (UpdateException expected) {}
        // TEST mode with Param.TECH passes every check, yet retx keeps the false value set above.
        retx.putValue(true, new UpdateMode(UpdateMode.TEST, Param.TECH));
        assertFalse("a test update only checks", retx.getValue());
        // None of the refused updates changed the port.
        assertEquals(28000, port.getValue());
    }

    public void testBufferedConsumerProcessesInOrder() throws Exception
    {
        final Vector seen = new Vector();
        BufferedConsumer consumer = new BufferedConsumer("test", 10) {
            protected void process(Object obj)
            {
                seen.add(obj);
            }
        };
        consumer.start();
        for (int i = 0; i < 5; i++) {
            consumer.append(Integer.valueOf(i));
        }
        // Polls for up to one second for all five items.
        for (int wait = 0; wait < 50 && seen.size() < 5; wait++) {
            Thread.sleep(20);
        }
        consumer.stop(true);
        // The items come out in the order they were appended.
        assertEquals("[0, 1, 2, 3, 4]", seen.toString());
        // After stop(true) the consumer's thread has ended.
        assertFalse(consumer.isAlive());
    }

    public void testRunnerNotOkWhenWatchdogLapses() throws Exception
    {
        Runner runner = new Runner("hung") {
            public void run()
            {
                // Sets a one-second watchdog that the loop never renews.
                setWdgTimeout(1);
                while (stayAlive) {
                    sleep(10);
                }
            }
        };
        runner.start();
        Thread.sleep(100);
        assertTrue(runner.isRunningOk());
        Thread.sleep(1100);
        // At about 1.2 s the watchdog has lapsed while the thread is still running.
        assertFalse("watchdog not renewed in time", runner.isRunningOk());
        runner.stop(true);
    }
}
