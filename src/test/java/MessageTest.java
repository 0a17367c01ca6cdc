/*
 * Round-trips the message classes through their byte form. Each message is written with writeTo
 * into an array of its own getDataLength, decoded by DefaultMessageDecoder from its data type and
 * length, and checked for the same class and field values. The same path covers requests,
 * commands, replies, and calibration tables and lists. Separate tests parse calibration log
 * messages, read a packet over a socket whose header arrives in two pieces, and expect decoding to
 * be refused for bytes cut short or an unknown type.
 */
import ca.syberia.msg.CalibrationCommand;
import ca.syberia.msg.CalibrationEventMessage;
import ca.syberia.msg.CalibrationInfo;
import ca.syberia.msg.CalibrationInfoTable;
import ca.syberia.msg.CalibrationList;
import ca.syberia.msg.CalibrationResult;
import ca.syberia.msg.CancelCommandRequest;
import ca.syberia.msg.ChannelCommand;
import ca.syberia.msg.ChannelList;
import ca.syberia.msg.ChannelRequest;
import ca.syberia.msg.ClientSocket;
import ca.syberia.msg.CommandResult;
import ca.syberia.msg.ConnectMessage;
import ca.syberia.msg.DataAddRequest;
import ca.syberia.msg.DataRemoveRequest;
import ca.syberia.msg.DefaultMessageDecoder;
import ca.syberia.msg.EventAddRequest;
import ca.syberia.msg.EventRemoveRequest;
import ca.syberia.msg.MassCenterCommand;
import ca.syberia.msg.MassCenterResult;
import ca.syberia.msg.NmxpSequenceRequest;
import ca.syberia.msg.RequestPending;
import ca.syberia.msg.SensorCommandRequest;
import ca.syberia.msg.SerialAddRequest;
import ca.syberia.msg.SerialRemoveRequest;
import ca.syberia.msg.SohAddRequest;
import ca.syberia.msg.SohRemoveRequest;
import ca.syberia.msg.TerminateMessage;
import ca.syberia.msg.TriggerAddRequest;
import ca.syberia.msg.TriggerRemoveRequest;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.Packable;
import ca.syberia.packet.test.NmxPacketMaker;
import ca.syberia.util.InvalidInputException;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Each Datastream message written with writeTo and read back through
 * DefaultMessageDecoder keeps its fields; short or unknown ones are refused.
 */
public class MessageTest extends TestCase
{
    /**
     * Two channel keys, used as the channel list of most requests and singly as the key of the
     * sequence request and of the channel list entries.
     */
    private static final int[] KEYS = {0x48650100, 0x48650201};

    private static byte[] bytesOf(Packable msg)
    {
        // The array is sized by getDataLength alone, so the decoder later sees exactly the length
        // the message reports for itself.
        byte[] b = new byte[msg.getDataLength()];
        msg.writeTo(b, 0);
        return b;
    }

    private static Packable readBack(Packable msg) throws Exception
    {
        byte[] b = bytesOf(msg);
        // The type comes from the original message, not from the bytes. The class check guards the
        // casts the tests apply to the result.
        Packable back = new DefaultMessageDecoder().decodeMessage(msg.getDataType(), b.length, b);
        assertEquals(msg.getClass(), back.getClass());
        return back;
    }

    public void testRequestsReadBack() throws Exception
    {
        // The add requests carry more than channels: a delay, an output type and a buffers flag.
        // The -1 delay shows that a negative value survives the trip.
        DataAddRequest data = (DataAddRequest) readBack(new DataAddRequest(KEYS, 30, 20, true));
        assertEquals(30, data.getMaxDelay());
        assertEquals(20, data.getOutputType());
        assertTrue(data.wantsBuffers());
        SohAddRequest soh = (SohAddRequest) readBack(new SohAddRequest(KEYS, -1, false));
        assertEquals(-1, soh.getMaxDelay());
        assertFalse(soh.wantsBuffers());
        // No constructor argument sets the NMXP type, so 2 for SOH and 6 for serial come from the
        // request class itself.
        assertEquals(2, soh.getNmxpType());
        SerialAddRequest ser = (SerialAddRequest) readBack(new SerialAddRequest(KEYS, 5, true));
        assertEquals(5, ser.getMaxDelay());
        assertEquals(6, ser.getNmxpType());

        // All ten request kinds share ChannelRequest, so one loop checks that each keeps its
        // channel keys in order. The three decoded above go round a second time.
        ChannelRequest[] requests = {data, soh, ser, new DataRemoveRequest(KEYS),
            new SohRemoveRequest(KEYS), new SerialRemoveRequest(KEYS),
            new TriggerAddRequest(KEYS), new TriggerRemoveRequest(KEYS),
            new EventAddRequest(KEYS), new EventRemoveRequest(KEYS)};
        for (int i = 0; i < requests.length; i++)
            assertTrue(Arrays.equals(KEYS, ((ChannelRequest) readBack(requests[i])).getChannels()));

        // A single key with first and last sequence numbers 100 and 250, each checked after
        // decoding.
        NmxpSequenceRequest seq = (NmxpSequenceRequest) readBack(new NmxpSequenceRequest(KEYS[1], 100, 250));
        assertEquals(KEYS[1], seq.getKey());
        assertEquals(100, seq.getFirst());
        assertEquals(250, seq.getLast());
        // These two messages carry no fields, so only the class check in readBack applies.
        readBack(new ConnectMessage());
        readBack(new RequestPending());
        // A null channel array is expected to decode as an empty array rather than null.
        assertEquals(0, ((ChannelRequest) readBack(new TriggerAddRequest(null))).getChannels().length);
    }

    public void testCommandsReadBack() throws Exception
    {
        MassCenterCommand mc = (MassCenterCommand) readBack(new MassCenterCommand(KEYS, "calpass", 10.0f));
        assertTrue(Arrays.equals(KEYS, mc.getChannels()));
        // The permission holds the encoded password, not its text.
        assertEquals(ChannelCommand.encode("calpass"), mc.getPermission());
        long code = ChannelCommand.encode("Calpass1");
        for (int i = 0; i < 8; i++)
            assertEquals("Calpass1".charAt(i) ^ 0xa5, (int) (code >>> 8 * i) & 0xff);
        assertEquals(10.0f, mc.getDuration(), 0.0f);
        // Only the amplitude is checked, and as a float; 4.5 is exact in both float and double.
        CalibrationCommand cc = (CalibrationCommand) readBack(new CalibrationCommand(KEYS, "calpass", 1.5, 4.5, 60));
        assertEquals(4.5f, cc.getAmplitude(), 0.0f);

        byte[] packet = {0, 1, 2, 3, 4, 5, 8, 7};
        String[] chans = {"BHZ", "BHN"};
        // The command packet bytes are expected back unchanged. assertEquals compares sent and
        // decoded objects through SensorCommandRequest's equals.
        SensorCommandRequest sent = new SensorCommandRequest("myID", "user", "STN01", chans, packet);
        SensorCommandRequest scr = (SensorCommandRequest) readBack(sent);
        assertEquals(sent, scr);
        assertTrue(Arrays.equals(packet, scr.getCommandPacketBytes()));
        // The cancel request takes the same arguments as the sensor command, and its identifier is
        // expected to survive.
        CancelCommandRequest cancel = (CancelCommandRequest) readBack(new CancelCommandRequest("myID", "user", "STN01", chans, packet));
        assertEquals("myID", cancel.getIdentifier());
    }

    public void testRepliesReadBack() throws Exception
    {
        assertEquals("Calibration command sent.", ((CalibrationResult) readBack(new CalibrationResult("Calibration command sent."))).getMessage());
        assertEquals("Centered all channels OK", ((MassCenterResult) readBack(new MassCenterResult("Centered all channels OK"))).getMessage());
        // Besides its text and identifier, CommandResult carries a boolean per channel, compared
        // as a whole array.
        CommandResult cr = (CommandResult) readBack(new CommandResult("sent", new boolean[] {true, false}, "myID"));
        assertEquals("sent", cr.getMessage());
        assertTrue(Arrays.equals(new boolean[] {true, false}, cr.getValChannels()));
        // The reason is a byte, hence the cast; both the reason and the text are checked.
        TerminateMessage tm = (TerminateMessage) readBack(new TerminateMessage((byte) 3, "timed out"));
        assertEquals(3, tm.getReason());
        assertEquals("timed out", tm.getMessage());
        // The list maps names to keys. After the trip it still holds two entries, and the second
        // name finds the second key.
        ChannelList list = new ChannelList();
        list.addElement(KEYS[0], "STN01.BHZ");
        list.addElement(KEYS[1], "STN01.SOH");
        list = (ChannelList) readBack(list);
        assertEquals(2, list.size());
        assertEquals(KEYS[1], list.getKeyOf("STN01.SOH"));
    }

    /** Calibration log messages, a table read from a larger buffer, a list with an entry that never expires. */
    public void testCalibrationMessages() throws Exception
    {
        // The event message is parsed from the text of a log packet. The identifier comes from
        // between the id tags, and this text is expected to read as a start.
        CalibrationEventMessage cem = new CalibrationEventMessage(NmxPacketMaker.makeLogPacket(1, "Calibration <id>demo</id> started.", 1));
        assertEquals("demo", cem.getIdentifier());
        assertTrue(cem.isStartMessage());
        try {
            // Log text without the calibration keyword must be refused with InvalidInputException.
            new CalibrationEventMessage(NmxPacketMaker.makeLogPacket(1, "GPS lock regained", 1));
            fail("log message without the keyword accepted");
        }
        catch (InvalidInputException expected) {
        }

        CalibrationInfoTable table = new CalibrationInfoTable();
        table.add(new CalibrationInfo(KEYS[0], "STN01.BHZ", 1, 10.0, 1, 0, "Volts", 100.0, 2.0, "CMG-3T", 0));
        // The table bytes sit in an array 16 bytes longer, so decoding with an explicit offset and
        // length must stop at the table's own length.
        byte[] b = Arrays.copyOf(bytesOf(table), table.getDataLength() + 16);
        assertEquals("STN01.BHZ", new CalibrationInfoTable(b, 0, table.getDataLength()).get(KEYS[0]).getChannelName());

        CalibrationList list = new CalibrationList();
        // With null as the second argument, the entry is expected not to be expired even after the
        // list goes through its byte form.
        list.add(cem, null);
        b = bytesOf(list);
        list = new CalibrationList(b, 0, b.length);
        assertEquals(1, list.size());
        assertFalse(list.isExpired(list.getMessage("demo")));
    }

    /** A header int cut by the read timeout is read whole on the next receive. */
    public void testHeaderSplitByReadTimeout() throws Exception
    {
        // A loopback listener on a port the system picks accepts the client, so the test controls
        // which bytes reach the client and when.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // reconnect opens the connection before accept is called; the backlog of 1 lets it
            // queue.
            ClientSocket client = new ClientSocket(InetAddress.getLoopbackAddress(), server.getLocalPort(), false);
            client.reconnect();
            try (Socket s = server.accept()) {
                byte[] packet = new InternetPacketWrapper().makeWrappedPacket(new TerminateMessage((byte) 1, "bye"));
                OutputStream out = s.getOutputStream();
                // Only two bytes, part of the header int, are sent first, so receive is expected
                // to time out with InterruptedIOException rather than return a packet.
                out.write(packet, 0, 2);
                out.flush();
                try {
                    client.receive();
                    fail("received a packet from two bytes");
                }
                catch (InterruptedIOException expected) {
                }
                // The rest of the frame follows. The next receive must join it to the two bytes
                // already read, so those must not be lost at the timeout.
                out.write(packet, 2, packet.length - 2);
                out.flush();
                assertEquals("bye", ((TerminateMessage) client.receive()).getMessage());
            }
            client.close();
        }
    }

    public void testShortOrUnknownRefused() throws Exception
    {
        // Each message is cut by one byte, and every truncation must be refused, including a
        // terminate message with empty text and a command with a two-byte packet.
        Packable[] msgs = {new DataAddRequest(KEYS, 30, 0, false), new NmxpSequenceRequest(KEYS[0], 1, 2),
            new MassCenterCommand(KEYS, "calpass", 10.0f), new TerminateMessage((byte) 1, ""),
            new SensorCommandRequest("myID", "user", "STN01", new String[] {"BHZ"}, new byte[] {1, 2})};
        for (int i = 0; i < msgs.length; i++)
            assertRefused(msgs[i].getDataType(), Arrays.copyOf(bytesOf(msgs[i]), msgs[i].getDataLength() - 1));
        // Type 99 is expected to be refused whatever bytes follow.
        assertRefused(99, new byte[16]);
    }

    /**
     * Fails the test if decoding succeeds. Any InvalidInputException counts as a refusal; any
     * other exception escapes and errors the test.
     */
    private static void assertRefused(int type, byte[] b)
    {
        try {
            new DefaultMessageDecoder().decodeMessage(type, b.length, b);
            fail("message of type " + type + " accepted");
        }
        catch (InvalidInputException expected) {
        }
    }
}
