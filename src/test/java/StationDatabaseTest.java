/*
 * Loads Naqs.stn from the working directory and checks its channel keys, calibration data and
 * trigger settings. It then writes edited copies to temporary files to check that a refusal
 * message names the right line, and that a very large instrument memory gives the expected
 * backlog. Each edited copy changes only the first match of one line of the sample.
 */
import ca.syberia.msg.CalibrationInfo;
import ca.syberia.msg.CalibrationInfoTable;
import ca.syberia.msg.ChannelList;
import ca.syberia.naqs.stndb.ChannelConfig;
import ca.syberia.naqs.stndb.SimpleStationDatabase;
import ca.syberia.naqs.stndb.TriggerConfig;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.Instrument;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * SimpleStationDatabase loads the sample Naqs.stn, and refuses a file
 * with an undefined prototype or a duplicate channel, naming the line.
 */
public class StationDatabaseTest extends TestCase
{
    public void testLoadsSampleDatabase() throws Exception
    {
        SimpleStationDatabase stndb = new SimpleStationDatabase("Naqs.stn");
        ChannelList list = stndb.getChannelList();
        assertEquals(9, list.size());
        int bhn = list.getKeyOf("STN02.BHN");
        assertEquals(ChannelKey.getKeyOf(1, 1, Instrument.getIDOf(Instrument.getModelOf("Trident"), 102)), bhn);
        assertEquals(2, ChannelKey.getTypeOf(list.getKeyOf("STN01.SOH")));
        assertEquals(ChannelKey.getKeyOf(6, 1, Instrument.getIDOf(Instrument.getModelOf("Trident"), 101)),
                     list.getKeyOf("STN01.WXS"));

        CalibrationInfoTable cal = stndb.getCalibrationTable();
        assertEquals(6, cal.size());
        CalibrationInfo info = cal.get(bhn);
        assertEquals(507.0, info.getCoilResistance(), 1e-3);
        assertEquals(0.012, info.getCoilConstant(), 1e-6);
        assertEquals(2, info.getCalRelay());
        assertEquals(CalibrationInfo.TRIDENT_SOURCE, info.getCalSource());

        Vector triggers = stndb.getTriggers();
        assertEquals(2, triggers.size());
        for (int i = 0; i < triggers.size(); i++) {
            TriggerConfig trigger = (TriggerConfig) triggers.elementAt(i);
            // Each trigger's key must equal the channel list's key for its dotted name; the STN01
            // triggers have a ratio of 4.0 and the other station's have 3.5.
            assertEquals(list.getKeyOf(trigger.getDottedName()), trigger.getKey());
            assertEquals(trigger.getDottedName().startsWith("STN01") ? 4.0 : 3.5, trigger.getTriggerRatio(), 0.0);
        }
    }

    public void testRefusesBadFileWithItsLine() throws Exception
    {
        String text = new String(Files.readAllBytes(Paths.get("Naqs.stn")));
        assertRefused(text, "Prototype = BHN", "Prototype = BHX", 0, "Undefined channel prototype BHX");
        // the duplicate is found at the end of its section, two lines further
        assertRefused(text, "Prototype = BHE", "Prototype = BHN", 2, "Duplicate channel name or key");
    }

    public void testBacklogOfLargeInstrumentMemory() throws Exception
    {
        String text = new String(Files.readAllBytes(Paths.get("Naqs.stn")));
        File big = File.createTempFile("big", ".stn");
        big.deleteOnExit();
        FileWriter out = new FileWriter(big);
        // 4194304 KB is 4294967296 bytes, which is past the int range, so the expected value is
        // computed in long arithmetic: the memory in bytes divided by the packet length.
        out.write(text.replaceFirst("MemoryKB = 4096", "MemoryKB = 4194304"));     // 4 GB
        out.close();
        // replaceFirst edits only the first MemoryKB line, and the check reads the first channel
        // of the database.
        ChannelConfig channel = (ChannelConfig) new SimpleStationDatabase(big.getPath()).getChannels().elementAt(0);
        assertEquals(4194304L * 1024 / channel.getPacketLength(), channel.getMaxBacklog());
    }

    private void assertRefused(String text, String line, String badLine, int linesAfter, String error)
        throws IOException
    {
        int lineNumber = text.substring(0, text.indexOf(line)).split("\n", -1).length + linesAfter;
        File bad = File.createTempFile("bad", ".stn");
        bad.deleteOnExit();
        FileWriter out = new FileWriter(bad);
        // replaceFirst treats the line as a regular expression; the strings passed here hold no
        // special characters.
        out.write(text.replaceFirst(line, badLine));
        out.close();
        try {
            new SimpleStationDatabase(bad.getPath());
            fail("accepted: " + badLine);
        }
        catch (IOException e) {
            // The whole message is compared, so the error text, the line number and the temporary
            // path must all match.
            assertEquals(error + " at line " + lineNumber + " of " + bad.getPath(), e.getMessage());
        }
    }
}
