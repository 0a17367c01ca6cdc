/*
 * Round-trips HRD commands, STA/LTA triggers and events through their byte forms, and checks that
 * decoding refuses bytes of the wrong kind, length or count. Commands travel inside an
 * InternetPacketWrapper frame and come back through HrdCommandFactory, so the frame's data type,
 * offset and length must all agree with the command. Triggers and events are written with writeTo
 * into a buffer sized by getDataLength and read back by their byte constructors.
 */
import ca.syberia.packet.CancelCalibrationCommandPacket;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.DoDRequestPacket;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.HrdCalPacket;
import ca.syberia.packet.HrdCommandFactory;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.ReTxRequestPacket;
import ca.syberia.packet.SWCalibrationCommandPacket;
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import junit.framework.TestCase;

/**
 * Commands, triggers and events written to bytes read back with the same fields.
 */
public class CommandPacketTest extends TestCase
{
    private static final int ID = 0x4d2a;
    /**
     * A time in seconds since 1970, used as the send time of every command and as the base of the
     * request windows.
     */
    private static final int TIME = 1100000000;

    /** a command sent in a type 2 frame decodes into its class with the same fields */
    private HrdCommandPacket sendAndDecode(HrdCommandPacket command) throws Exception
    {
        InternetPacketWrapper pw = new InternetPacketWrapper();
        byte[] frame = pw.makeWrappedPacket(command);
        assertEquals(HrdCommandPacket.MSG_TYPE, pw.getDataType(frame));
        // Decoding at the wrapper's data offset and length proves the frame header describes the
        // command bytes; comparing toString and getKey then covers the decoded fields.
        HrdCommandPacket decoded = HrdCommandFactory.makePacket(frame, pw.getDataOffset(), pw.getDataLength(frame));
        assertEquals(command.toString(), decoded.toString());
        assertEquals(command.getKey(), decoded.getKey());
        return decoded;
    }

    public void testCommandsReadBack() throws Exception
    {
        // RingBuffer: data channels by number, state of health as channel -1
        ReTxRequestPacket data = (ReTxRequestPacket)sendAndDecode(new ReTxRequestPacket(TIME, ID, 2, 100, 105));
        // The expected keys trace the channel mapping: channel 2 of ID gives key (1, 2, ID),
        // channel -1 gives (2, 0, ID), and the six-argument request starting with 6 gives (6, 1,
        // ID).
        assertEquals(ChannelKey.getKeyOf(1, 2, ID), data.getKey());
        assertEquals(105, data.getLast());
        assertEquals(ChannelKey.getKeyOf(2, 0, ID),
                     sendAndDecode(new ReTxRequestPacket(TIME, ID, -1, 7, 7)).getKey());
        assertEquals(ChannelKey.getKeyOf(6, 1, ID),
                     sendAndDecode(new ReTxRequestPacket(TIME, ID, 6, 1, 3, 9)).getKey());

        DoDRequestPacket dod = new DoDRequestPacket(TIME, ChannelKey.getKeyOf(1, 0, ID), TIME - 600, TIME - 60, 3600);
        // The window runs from TIME - 600 to TIME - 60; checking getEndTime shows the end field,
        // not only toString, survives the trip.
        assertEquals(TIME - 60, ((DoDRequestPacket)sendAndDecode(dod)).getEndTime());
        sendAndDecode(new HrdCalPacket(TIME, ID, 3, 1, 1.5f, 0.25f, 120, 2, 1));
        sendAndDecode(new CancelCalibrationCommandPacket(TIME, ID, "myID"));
        SWCalibrationCommandPacket sw = new SWCalibrationCommandPacket(TIME, ID, (byte)1, (byte)1, (byte)1,
            (byte)0, 4.0f, 0.5f, 1.0f, 2.0f, 120.0f, "myID", 3.0f);
        sendAndDecode(sw);

        // HrdCommandManager tells the kinds apart by byte 6 of the command bytes
        assertEquals(8, sw.toBytes()[6]);
        assertEquals(2, dod.toBytes()[6]);
    }

    public void testBadCommandBytesAreRefused()
    {
        byte[] retx = new ReTxRequestPacket(TIME, ID, 0, 1, 2).toBytes();
        byte[] dod = new DoDRequestPacket(TIME, ID << 16, 0, 1, 2).toBytes();
        // The clone leaves retx intact, and only the command type byte changes, to 99, so the
        // refusal can come from the type alone.
        byte[] unknown = retx.clone();
        unknown[HrdCommandPacket.COMMAND_TYPE_OFFSET] = 99;
        try {
            // The HrdCalPacket constructor itself checks the command type, not only the factory.
            new HrdCalPacket(retx, 0, retx.length);             // another kind of command
            fail("HrdCalPacket read a ReTx request");
        }
        catch (InvalidInputException e) {}
        try {
            // One byte short of the DoD request must throw rather than read past the given length.
            HrdCommandFactory.makePacket(dod, 0, dod.length - 1);
            fail("short DoD request decoded");
        }
        catch (InvalidInputException e) {}
        try {
            HrdCommandFactory.makePacket(unknown, 0, unknown.length);
            fail("unknown command decoded");
        }
        catch (InvalidInputException e) {}
    }

    public void testTriggersAndEventsReadBack() throws Exception
    {
        StaLtaTrigger trig = new StaLtaTrigger("STN01.BHZ", 3, TIME + 0.25, 4.5f, 10.0f, 12.0f, 80.0f,
                                               5000, 0.5f, 0.125f, 2);
        byte[] bytes = new byte[trig.getDataLength()];
        trig.writeTo(bytes, 0);
        // Reading from offset 0 with the full buffer length must rebuild every field, which
        // toString compares.
        StaLtaTrigger back = new StaLtaTrigger(bytes, 0, bytes.length);
        assertEquals(trig.toString(), back.toString());
        assertEquals(2, back.getPhase());
        // A value checked through its getter, so a field that toString might not show is covered
        // too.
        assertEquals(8.0, back.getPeakRatio(), 1e-6);
        // a Datastream client reads the common trigger fields
        TriggerPacket common = new TriggerPacket(bytes, 0, bytes.length);
        assertEquals("STN01.BHZ", common.getStnID());
        assertEquals(TIME + 0.25, common.getStartTime(), 0.0);

        EventPacket event = new EventPacket(2, 3, TIME + 0.5, 30.0, new String[] {"STN01.BHZ", "STN02.BHZ"});
        bytes = new byte[event.getDataLength()];
        event.writeTo(bytes, 0);
        assertEquals(event.toString(), new EventPacket(bytes, 0, bytes.length).toString());
        // Offset 24 holds the event's channel count; 2^27 names of 16 bytes need 2^31 bytes, which
        // wraps to -2^31 in int arithmetic, and the constructor must still throw
        // InvalidInputException for a buffer of only bytes.length.
        BigEndian.writeInt(bytes, 24, 0x08000000);      // 2^27 names of 16 bytes: more than an int counts
        try {
            new EventPacket(bytes, 0, bytes.length);
            fail("event of 2^27 channels read from " + bytes.length + " bytes");
        }
        catch (InvalidInputException e) {}
    }
}
