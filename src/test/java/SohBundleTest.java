/*
 * Checks SOH bundle handling. The factory picks a class for each type byte; a VCXO bundle converts
 * its counts to microseconds; and SohDataSaver writes the bundles of one decoded SOH packet into
 * one CSV file per bundle kind, stopping at the end bundle. Two helpers build bundles of the fixed
 * size and a stored SOH packet from them.
 */
import ca.syberia.bundle.EventBundle;
import ca.syberia.bundle.NmxBusMasterBundle;
import ca.syberia.bundle.NmxBusRequestBundle;
import ca.syberia.bundle.NmxBusRxBundle;
import ca.syberia.bundle.RM3RxBundle;
import ca.syberia.bundle.SohBundle;
import ca.syberia.bundle.SohBundleFactory;
import ca.syberia.bundle.SohDataSaver;
import ca.syberia.bundle.VcxoCalibrationBundle;
import ca.syberia.packet.Instrument;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.SohPacket;
import ca.syberia.util.LittleEndian;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.TestCase;

public class SohBundleTest extends TestCase
{
    /**
     * Built from 9 and 123 by Instrument.getIDOf; the packet header stores it as a short.
     */
    static final int INSTRUMENT_ID = Instrument.getIDOf(9, 123);
    static final int TIME = 1000000000;    // 2001-09-09 01:46:40

    public SohBundleTest(String name) { super(name); }

    /** A 17-byte bundle of the type and time, with bytes from offset 5 on. */
    static byte[] bundle(int type, int timeS, int[] fields)
    {
        // Fields go one byte each from offset 5. Wider values such as floats are written over the
        // result afterwards.
        byte[] b = new byte[SohBundle.BSIZE];
        b[0] = (byte)type;
        LittleEndian.writeInt(b, 1, timeS);
        for (int i = 0; i < fields.length; i++)
            b[5 + i] = (byte)fields[i];
        return b;
    }

    /** Decodes an SOH packet stored as a 17-byte header (type 2) and the bundles. */
    static SohPacket sohPacket(byte[][] bundles) throws Exception
    {
        // The header takes the first bundle-sized slot, with the time at offset 1, the instrument
        // id as a short at 7 and 77 as an int at 9. Each bundle is copied into the next slot.
        byte[] stored = new byte[SohBundle.BSIZE * (1 + bundles.length)];
        stored[0] = 2;
        LittleEndian.writeInt(stored, 1, TIME);
        LittleEndian.writeShort(stored, 7, (short)INSTRUMENT_ID);
        LittleEndian.writeInt(stored, 9, 77);
        for (int i = 0; i < bundles.length; i++)
            System.arraycopy(bundles[i], 0, stored, SohBundle.BSIZE * (i + 1), SohBundle.BSIZE);
        return (SohPacket)NmxPacketFactory.makePacket(stored);
    }

    public void testFactoryMakesRegisteredClass()
    {
        // Types and classes are parallel arrays; 200 is expected to give the base SohBundle class
        // itself.
        int[] types = { 0x18, 29, 63, 64, 65, 200 };
        Class[] classes = { EventBundle.class, RM3RxBundle.class, NmxBusMasterBundle.class,
            NmxBusRequestBundle.class, NmxBusRxBundle.class, SohBundle.class };
        for (int i = 0; i < types.length; i++)
        {
            SohBundle b = SohBundleFactory.createBundle(bundle(types[i], TIME, new int[0]), 0);
            assertEquals("type " + types[i], classes[i], b.getClass());
        }
        // every registered bundle class has a type of its own
        assertEquals(44, SohBundleFactory.getBundleList().size());
    }

    public void testVcxoTableShowsMicroseconds() throws Exception
    {
        // 384 counts of 1/3840000 s: 100 us, shown with one decimal like the CSV columns
        VcxoCalibrationBundle b = new VcxoCalibrationBundle(TIME, 16, 384, 384, 384, 20, 2, 0);
        // Columns 3 to 5 hold the three 384-count readings, each expected as 100.0.
        for (int col = 3; col <= 5; col++)
            assertEquals("column " + col, 100.0, ((Double)b.getReadingByIndex(col)).doubleValue(), 1e-6);
    }

    public void testSaverWritesOneFilePerKindUpToEndBundle() throws Exception
    {
        // A 0x21 bundle carries three floats at offsets 5, 9 and 13. The copy differs only in a
        // time one second later.
        byte[] ses = bundle(0x21, TIME, new int[0]);
        LittleEndian.writeFloat(ses, 5, 1.5f);
        LittleEndian.writeFloat(ses, 9, -2.25f);
        LittleEndian.writeFloat(ses, 13, 3.0f);
        byte[] ses2 = (byte[])ses.clone();
        LittleEndian.writeInt(ses2, 1, TIME + 1);
        // Two SES bundles around an RM3 receiver bundle, then the end bundle, then an event bundle
        // that must not be saved.
        SohPacket packet = sohPacket(new byte[][] {
            ses, bundle(29, TIME, new int[] { 2 }), ses2,
            bundle(SohBundle.PACKET_EOI, 0, new int[0]), bundle(0x18, TIME, new int[] { 4 }) });

        File dir = Files.createTempDirectory("soh").toFile();
        // Each file is named from the prefix stn and an extension per kind, as the .ses and .rx2
        // reads show. The saver is closed before the files are read.
        SohDataSaver saver = new SohDataSaver(dir.getPath(), "stn");
        saver.savePacket(packet);
        saver.close();

        String name = packet.getInstrumentName();
        assertEquals(Arrays.asList(new String[] {
            "Slow external SOH" + name,
            "Time(longsecs),Time(date-time),SOH1,SOH2,SOH3",
            " 1000000000,      2001-09-09 01:46:40,      1.50,     -2.25,      3.00",
            " 1000000001,      2001-09-09 01:46:41,      1.50,     -2.25,      3.00" }),
            Files.readAllLines(new File(dir, "stn.ses").toPath()));
        // The .rx2 name and title follow the receiver number 2 in the bundle's first field. Long0
        // reads the time bytes, so 1000000000 shows as 0x3b9aca00, and Long1 shows the 2.
        assertEquals(Arrays.asList(new String[] {
            "RM3 receiver 2 for Instrument: " + name,
            "Time(longsecs),Time(date-time),type,Long0,Long1,Long2,Long3",
            " 1000000000,      2001-09-09 01:46:40,  29, 0x3b9aca00, 0x00000002, 0x00000000, 0x00000000" }),
            Files.readAllLines(new File(dir, "stn.rx2").toPath()));
        // the event bundle after the end bundle is not saved
        assertEquals(2, dir.list().length);
        // Removes the files first, since delete refuses a directory that is not empty.
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }
}
