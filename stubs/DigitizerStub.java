/*
 * DigitizerStub: a stand-in for a Nanometrics digitizer (Trident, Janus, ...),
 * which cannot be had here. It is not part of NaqsServer.
 *
 * It reads a small text file that lists the packets to send, builds them as
 * a digitizer does (compressed data packets with its own encoder of sample
 * differences, SOH packets, log packets), wraps each in the 12-byte frame
 * (type 1: oldest available sequence, then the NMX packet) and sends them
 * by UDP to NaqsServer or CheckIncoming. Then it keeps its socket open, as
 * the server sends its commands (retransmission requests, calibrations,
 * data on demand) back to the address the packets came from.
 *
 * Run from the repository root, with the project compiled:
 *     java -cp target/classes stubs/DigitizerStub.java stubs/digitizer-example.txt
 * The example file describes the lines it reads. Stop it with Ctrl-C.
 */

import ca.syberia.packet.DataPacket;
import ca.syberia.packet.Instrument;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.LogPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.Packable;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DigitizerStub
{
    private String host = "localhost";
    private int port = 32000;
    private int interval = 100;             // milliseconds between packets

    private List<String[]> lines = new ArrayList<String[]>();
    private Set<String> omitted = new HashSet<String>();   // "key/sequence"

    /** every packet built, sent or left out, by "key/sequence", to answer requests */
    private Map<String, Frame> built = new HashMap<String, Frame>();

    private DatagramSocket socket;
    private InetAddress address;
    private PacketWrapper wrapper = new InternetPacketWrapper();
    private long now = System.currentTimeMillis() / 1000;

    /** The content of a type-1 frame: oldest available sequence, then the packet. */
    static class Frame implements Packable
    {
        int oldest;
        byte[] packet;

        Frame(int oldest, byte[] packet)
        {
            this.oldest = oldest;
            this.packet = packet;
        }

        public int getDataType() { return NmxPacket.MSG_TYPE; }

        public int getDataLength() { return 4 + packet.length; }

        public void writeTo(byte[] buffer, int offset)
        {
            LittleEndian.writeInt(buffer, offset, oldest);
            System.arraycopy(packet, 0, buffer, offset + 4, packet.length);
        }
    }

    void read(String fileName) throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        String line;
        while ((line = in.readLine()) != null) {
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            String[] words = line.trim().split("\\s+");
            if (words[0].length() == 0) continue;
            if (words[0].equals("target")) {
                host = words[1];
                port = Integer.parseInt(words[2]);
            }
            else if (words[0].equals("interval")) {
                interval = Integer.parseInt(words[1]);
            }
            else if (words[0].equals("omit")) {
                int key = NmxPacket.getKeyOf(NmxPacket.DATA_TYPE, Integer.parseInt(words[3]),
                                             instrument(words[1], words[2]));
                for (int i = 4; i < words.length; i++) {
                    omitted.add(key + "/" + Integer.parseInt(words[i]));
                }
            }
            else if (words[0].equals("data") || words[0].equals("soh") || words[0].equals("log")) {
                lines.add(words);
            }
            else {
                throw new IOException("unknown line: " + line);
            }
        }
        in.close();
    }

    static int instrument(String model, String serial) throws IOException
    {
        int code = Instrument.getModelOf(model);
        if (code < 0) throw new IOException("unknown model " + model);
        return Instrument.getIDOf(code, Integer.parseInt(serial));
    }

    static byte[] header(int type, int id, int sequence, double time, int bundles)
    {
        byte[] p = new byte[17 * (1 + bundles)];
        long seconds = (long)Math.floor(time);
        p[0] = (byte)type;
        LittleEndian.writeInt(p, 1, (int)seconds);
        LittleEndian.writeShort(p, 5, (short)Math.round((time - seconds) * 10000));
        LittleEndian.writeShort(p, 7, (short)id);
        LittleEndian.writeInt(p, 9, sequence);
        return p;
    }

    void send(String what, int key, int oldest, byte[] packet) throws IOException, InterruptedException
    {
        int sequence = LittleEndian.readInt(packet, 9);
        Frame frame = new Frame(oldest, packet);
        built.put(key + "/" + sequence, frame);
        if (omitted.contains(key + "/" + sequence)) {
            System.out.println("left out " + what);
            return;
        }
        byte[] bytes = wrapper.makeWrappedPacket(frame);
        socket.send(new DatagramPacket(bytes, bytes.length, address, port));
        System.out.println("sent " + what + ", oldest " + oldest + ", " + bytes.length + " bytes");
        Thread.sleep(interval);
    }

    /**
     * data model serial channel rate bundles firstSequence values v1 v2 ...
     * data model serial channel rate bundles firstSequence sine amplitude period count
     */
    void sendData(String[] w) throws IOException, InterruptedException
    {
        int id = instrument(w[1], w[2]);
        int channel = Integer.parseInt(w[3]);
        int rate = Integer.parseInt(w[4]);
        int bundles = Integer.parseInt(w[5]);
        int sequence = Integer.parseInt(w[6]);
        int[] samples;
        if (w[7].equals("values")) {
            samples = new int[w.length - 8];
            for (int i = 0; i < samples.length; i++) samples[i] = Integer.parseInt(w[8 + i]);
        }
        else if (w[7].equals("sine")) {
            double amplitude = Double.parseDouble(w[8]);
            double period = Double.parseDouble(w[9]);
            samples = new int[Integer.parseInt(w[10])];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (int)Math.round(amplitude * Math.sin(2 * Math.PI * i / period));
            }
        }
        else throw new IOException("data line needs values or sine: " + w[7]);

        // the difference after each sample; the last one leads nowhere
        int[] diffs = new int[samples.length];
        for (int i = 0; i + 1 < samples.length; i++) diffs[i] = samples[i + 1] - samples[i];

        int key = NmxPacket.getKeyOf(NmxPacket.DATA_TYPE, channel, id);
        int oldest = sequence;
        int pos = 0;
        while (pos < samples.length) {
            byte[] p = header(NmxPacket.DATA_TYPE, id, sequence, now + (double)pos / rate, bundles);
            p[13] = (byte)((DataPacket.getRateCodeOf(rate) << 3) | channel);
            LittleEndian.writeInt24(p, 14, samples[pos]);
            int first = pos;
            pos = compress(diffs, pos, p);
            send("data " + Instrument.getNameOf(id) + " ch " + channel + " seq " + sequence
                 + ", " + (pos - first) + " samples from " + samples[first] + " @ " + rate + " sps",
                 key, oldest, p);
            sequence++;
        }
    }

    /**
     * Fill the bundles of packet p with differences from diffs[pos] on, each
     * group as 4 bytes, 2 shorts or 1 int, the narrowest that holds them; an
     * end-of-data bundle follows if there is room.
     * @return the position after the last difference taken.
     */
    static int compress(int[] diffs, int pos, byte[] p)
    {
        int offset = 17;
        while (offset < p.length && pos < diffs.length) {
            int codes = 0;
            for (int group = 0; group < 4; group++) {
                int at = offset + 1 + 4 * group;
                int left = diffs.length - pos;
                int code = 0;
                if (left >= 4 && within(diffs, pos, 4, 127)) {
                    for (int i = 0; i < 4; i++) p[at + i] = (byte)diffs[pos++];
                    code = 1;
                }
                else if (left >= 2 && within(diffs, pos, 2, 32767)) {
                    LittleEndian.writeShort(p, at, (short)diffs[pos++]);
                    LittleEndian.writeShort(p, at + 2, (short)diffs[pos++]);
                    code = 2;
                }
                else if (left >= 1) {
                    LittleEndian.writeInt(p, at, diffs[pos++]);
                    code = 3;
                }
                codes = (codes << 2) | code;
            }
            p[offset] = (byte)codes;
            offset += 17;
        }
        if (offset < p.length) p[offset] = (byte)DataPacket.END_OF_DATA;
        return pos;
    }

    static boolean within(int[] values, int from, int count, int max)
    {
        for (int i = from; i < from + count; i++) {
            if (values[i] > max || values[i] < -max - 1) return false;
        }
        return true;
    }

    /**
     * soh model serial sequence type:hexbytes ...
     * Each bundle: its type, the packet time, then the given bytes (offset 5 on).
     */
    void sendSoh(String[] w) throws IOException, InterruptedException
    {
        int id = instrument(w[1], w[2]);
        int sequence = Integer.parseInt(w[3]);
        byte[] p = header(NmxPacket.SOH_TYPE, id, sequence, now, w.length - 4);
        StringBuffer types = new StringBuffer();
        for (int b = 0; b < w.length - 4; b++) {
            String[] parts = w[4 + b].split(":", 2);
            int at = 17 * (b + 1);
            p[at] = (byte)(int)Integer.decode(parts[0]);
            LittleEndian.writeInt(p, at + 1, (int)now);
            String hex = parts.length > 1 ? parts[1] : "";
            for (int i = 0; i + 1 < hex.length() && i / 2 < 12; i += 2) {
                p[at + 5 + i / 2] = (byte)Integer.parseInt(hex.substring(i, i + 2), 16);
            }
            types.append(" ").append(parts[0]);
        }
        send("soh " + Instrument.getNameOf(id) + " seq " + sequence + ", bundle types" + types,
             NmxPacket.getKeyOf(NmxPacket.SOH_TYPE, 0, id), sequence, p);
    }

    /**
     * log model serial sequence severity text ...
     * severity is a letter of Log.severityLabel (D V I W E F).
     */
    void sendLog(String[] w) throws IOException, InterruptedException
    {
        int id = instrument(w[1], w[2]);
        int sequence = Integer.parseInt(w[3]);
        int severity = new String(Log.severityLabel).indexOf(w[4].toUpperCase().charAt(0));
        StringBuffer text = new StringBuffer();
        for (int i = 5; i < w.length; i++) text.append(i > 5 ? " " : "").append(w[i]);
        byte[] chars = text.toString().getBytes();
        byte[] p = header(LogPacket.LOG_TYPE, id, sequence, now, (chars.length + 16) / 17);
        p[LogPacket.SEVERITY_OFFSET] = (byte)severity;
        System.arraycopy(chars, 0, p, 17, chars.length);
        send("log " + Instrument.getNameOf(id) + " seq " + sequence + " " + w[4] + " \"" + text + "\"",
             NmxPacket.getKeyOf(LogPacket.LOG_TYPE, 0, id), sequence, p);
    }

    void run() throws Exception
    {
        address = InetAddress.getByName(host);
        socket = new DatagramSocket();
        System.out.println("DigitizerStub on port " + socket.getLocalPort() + ", sending to " + host + ":" + port);
        for (String[] w : lines) {
            if (w[0].equals("data")) sendData(w);
            else if (w[0].equals("soh")) sendSoh(w);
            else sendLog(w);
        }
        System.out.println("all sent; listening for commands (Ctrl-C to stop)");
        byte[] buffer = new byte[2048];
        while (true) {
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            socket.receive(dp);
            byte[] frame = dp.getData();
            if (!wrapper.isValidPacket(frame, dp.getLength())) {
                System.out.println("received " + dp.getLength() + " bytes that are no valid frame");
                continue;
            }
            System.out.println("received frame type " + wrapper.getDataType(frame) + ", "
                               + wrapper.getDataLength(frame) + " bytes from "
                               + dp.getAddress().getHostAddress() + ":" + dp.getPort());
            // ---------------------------------------------------------------
            // COMMANDS: decode the command in frame (content at
            // wrapper.getDataOffset(), wrapper.getDataLength(frame) bytes),
            // print it, and answer it here (a retransmission request by
            // resending the packets from "built", flagged retransmitted).
            // ---------------------------------------------------------------
        }
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 1) {
            System.out.println("usage: java -cp target/classes stubs/DigitizerStub.java <input file>");
            System.exit(1);
        }
        DigitizerStub stub = new DigitizerStub();
        stub.read(args[0]);
        stub.run();
    }
}
