/*
 * DigitizerStub: a stand-in for a Nanometrics digitizer (Trident, Janus, ...),
 * which cannot be had here. It is not part of NaqsServer.
 *
 * It reads a small text file that lists the packets to send, builds them all
 * as a digitizer does (compressed data packets with its own encoder of sample
 * differences, SOH packets, log packets, transparent serial packets), wraps
 * each in the 12-byte frame (type 1: oldest available sequence, then the NMX
 * packet) and sends them by UDP to NaqsServer or CheckIncoming, in order of
 * packet time: one every "interval" ms, or each when its time comes on the
 * wall clock ("realtime"). Meanwhile it prints the commands that reach its
 * socket (retransmission requests, calibrations, cancels, data on demand);
 * it answers a retransmission request by sending the requested packets
 * again flagged retransmitted, and a data on demand request by sending the
 * packets of the channel within its times flagged data on demand.
 *
 * Run from the repository root, with the project compiled:
 *     java -cp target/classes stubs/DigitizerStub.java stubs/digitizer-example.txt
 * The example file describes the lines it reads. Stop it with Ctrl-C.
 */

import ca.syberia.packet.DataPacket;
import ca.syberia.packet.DoDRequestPacket;
import ca.syberia.packet.HrdCommandFactory;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.Instrument;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.LogPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.Packable;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.packet.ReTxRequestPacket;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DigitizerStub
{
    private String host = "localhost";
    private int port = 32000;
    private int interval = 100;             // milliseconds between packets
    private boolean realtime = false;       // send each packet when its time comes
    private int listen = 0;                 // local port, 0: any

    private List<String[]> lines = new ArrayList<String[]>();
    private Set<String> omitted = new HashSet<String>();   // "key/sequence"

    /** every packet built, sent or left out, by "key/sequence", to answer requests */
    private Map<String, Frame> built = new HashMap<String, Frame>();
    /** every packet built, to be sent in order of time */
    private List<Frame> frames = new ArrayList<Frame>();

    private DatagramSocket socket;
    private InetAddress address;
    private PacketWrapper wrapper = new InternetPacketWrapper();
    private long now = System.currentTimeMillis() / 1000;

    /** The content of a type-1 frame: oldest available sequence, then the packet. */
    static class Frame implements Packable
    {
        int key;
        int oldest;
        byte[] packet;
        double due;         // when a digitizer sends it: the end of its samples
        String what;

        Frame(int key, int oldest, byte[] packet, double due, String what)
        {
            this.key = key;
            this.oldest = oldest;
            this.packet = packet;
            this.due = due;
            this.what = what;
        }

        /** @return a copy whose packet type byte has the flag set */
        Frame flagged(int flag)
        {
            Frame copy = new Frame(key, oldest, packet.clone(), due, what);
            copy.packet[0] |= flag;
            return copy;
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
            else if (words[0].equals("realtime")) {
                realtime = true;
            }
            else if (words[0].equals("listen")) {
                listen = Integer.parseInt(words[1]);
            }
            else if (words[0].equals("omit")) {
                int key = NmxPacket.getKeyOf(NmxPacket.DATA_TYPE, Integer.parseInt(words[3]),
                                             instrument(words[1], words[2]));
                for (int i = 4; i < words.length; i++) {
                    omitted.add(key + "/" + Integer.parseInt(words[i]));
                }
            }
            else if (words[0].equals("data") || words[0].equals("soh") || words[0].equals("log")
                     || words[0].equals("serial") || words[0].equals("at")) {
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

    /** Keep a packet built, to be sent when due (seconds since 1970). */
    void add(String what, int key, int oldest, byte[] packet, double due)
    {
        Frame frame = new Frame(key, oldest, packet, due, what);
        built.put(key + "/" + LittleEndian.readInt(packet, 9), frame);
        frames.add(frame);
    }

    void send(Frame frame, String how) throws IOException
    {
        byte[] bytes = wrapper.makeWrappedPacket(frame);
        socket.send(new DatagramPacket(bytes, bytes.length, address, port));
        System.out.println(how + frame.what + ", oldest " + frame.oldest + ", " + bytes.length + " bytes");
    }

    /**
     * data model serial channel rate bundles firstSequence values v1 v2 ...
     * data model serial channel rate bundles firstSequence sine amplitude period count
     * data model serial channel rate bundles firstSequence step noise second duration amplitude count
     */
    void buildData(String[] w) throws IOException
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
        else if (w[7].equals("step")) {
            samples = step(Integer.parseInt(w[8]), Double.parseDouble(w[9]), Double.parseDouble(w[10]),
                           Integer.parseInt(w[11]), Integer.parseInt(w[12]), rate);
        }
        else throw new IOException("data line needs values, sine or step: " + w[7]);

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
            add("data " + Instrument.getNameOf(id) + " ch " + channel + " seq " + sequence
                + ", " + (pos - first) + " samples from " + samples[first] + " @ " + rate + " sps",
                key, oldest, p, now + (double)pos / rate);
            sequence++;
        }
    }

    /**
     * White noise of the given amplitude, and from second "at" on, for
     * "duration" seconds, white noise of the larger amplitude.
     */
    static int[] step(int noise, double at, double duration, int amplitude, int count, int rate)
    {
        Random random = new Random();
        int[] samples = new int[count];
        for (int i = 0; i < count; i++) {
            double t = (double)i / rate;
            int a = (t >= at && t < at + duration) ? amplitude : noise;
            samples[i] = random.nextInt(2 * a + 1) - a;
        }
        return samples;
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
     * soh model serial bundles sequence type:hexbytes ...
     * Each bundle: its type, the packet time, then the given bytes (offset 5 on);
     * the bundles not given stay zero.
     */
    void buildSoh(String[] w, double time) throws IOException
    {
        int id = instrument(w[1], w[2]);
        int bundles = Integer.parseInt(w[3]);
        int sequence = Integer.parseInt(w[4]);
        if (w.length - 5 > bundles) throw new IOException("more than " + bundles + " bundles: " + w[5]);
        byte[] p = header(NmxPacket.SOH_TYPE, id, sequence, time, bundles);
        StringBuffer types = new StringBuffer();
        for (int b = 0; b < w.length - 5; b++) {
            String[] parts = w[5 + b].split(":", 2);
            int at = 17 * (b + 1);
            p[at] = (byte)(int)Integer.decode(parts[0]);
            LittleEndian.writeInt(p, at + 1, (int)time);
            String hex = parts.length > 1 ? parts[1] : "";
            for (int i = 0; i + 1 < hex.length() && i / 2 < 12; i += 2) {
                p[at + 5 + i / 2] = (byte)Integer.parseInt(hex.substring(i, i + 2), 16);
            }
            types.append(" ").append(parts[0]);
        }
        add("soh " + Instrument.getNameOf(id) + " seq " + sequence + ", bundle types" + types,
            NmxPacket.getKeyOf(NmxPacket.SOH_TYPE, 0, id), sequence, p, time);
    }

    /**
     * log model serial sequence severity text ...
     * severity is a letter of Log.severityLabel (D V I W E F).
     */
    void buildLog(String[] w, double time) throws IOException
    {
        int id = instrument(w[1], w[2]);
        int sequence = Integer.parseInt(w[3]);
        int severity = new String(Log.severityLabel).indexOf(w[4].toUpperCase().charAt(0));
        StringBuffer text = new StringBuffer();
        for (int i = 5; i < w.length; i++) text.append(i > 5 ? " " : "").append(w[i]);
        byte[] chars = text.toString().getBytes();
        byte[] p = header(LogPacket.LOG_TYPE, id, sequence, time, (chars.length + 16) / 17);
        p[LogPacket.SEVERITY_OFFSET] = (byte)severity;
        System.arraycopy(chars, 0, p, 17, chars.length);
        add("log " + Instrument.getNameOf(id) + " seq " + sequence + " " + w[4] + " \"" + text + "\"",
            NmxPacket.getKeyOf(LogPacket.LOG_TYPE, 0, id), sequence, p, time);
    }

    /**
     * serial model serial port length sequence text ...
     * The port in header byte 13, then the text, zero-padded to length bytes.
     */
    void buildSerial(String[] w, double time) throws IOException
    {
        int id = instrument(w[1], w[2]);
        int serialPort = Integer.parseInt(w[3]);
        int length = Integer.parseInt(w[4]);
        int sequence = Integer.parseInt(w[5]);
        StringBuffer text = new StringBuffer();
        for (int i = 6; i < w.length; i++) text.append(i > 6 ? " " : "").append(w[i]);
        byte[] chars = text.toString().getBytes();
        byte[] p = header(NmxPacket.SERIAL_TYPE, id, sequence, time, 0);
        p = Arrays.copyOf(p, 17 + length);
        p[13] = (byte)serialPort;
        System.arraycopy(chars, 0, p, 17, Math.min(chars.length, length));
        add("serial " + Instrument.getNameOf(id) + " port " + serialPort + " seq " + sequence + " \"" + text + "\"",
            NmxPacket.getKeyOf(NmxPacket.SERIAL_TYPE, serialPort, id), sequence, p, time);
    }

    void run() throws Exception
    {
        double time = now;
        for (String[] w : lines) {
            if (w[0].equals("data")) buildData(w);
            else if (w[0].equals("at")) time = now + Double.parseDouble(w[1]);
            else if (w[0].equals("soh")) buildSoh(w, time);
            else if (w[0].equals("log")) buildLog(w, time);
            else buildSerial(w, time);
        }
        Collections.sort(frames, new Comparator<Frame>() {
            public int compare(Frame a, Frame b) { return Double.compare(a.due, b.due); }
        });

        address = InetAddress.getByName(host);
        socket = new DatagramSocket(listen);
        System.out.println("DigitizerStub on port " + socket.getLocalPort() + ", sending " + frames.size()
                           + " packets to " + host + ":" + port + (realtime ? " in real time" : ""));
        Thread receiver = new Thread() {
            public void run() { receive(); }
        };
        receiver.start();
        for (Frame frame : frames) {
            if (realtime) {
                long wait = (long)(frame.due * 1000) - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
            }
            if (omitted.contains(frame.key + "/" + LittleEndian.readInt(frame.packet, 9))) {
                System.out.println("left out " + frame.what);
                continue;
            }
            send(frame, "sent ");
            if (!realtime) Thread.sleep(interval);
        }
        System.out.println("all sent; listening for commands (Ctrl-C to stop)");
        receiver.join();
    }

    void receive()
    {
        byte[] buffer = new byte[2048];
        while (true) {
            try {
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
                if (wrapper.getDataType(frame) != HrdCommandPacket.MSG_TYPE) continue;
                HrdCommandPacket command = HrdCommandFactory.makePacket(frame, wrapper.getDataOffset(),
                                                                        wrapper.getDataLength(frame));
                System.out.println("command: " + command);
                if (command instanceof ReTxRequestPacket) {
                    ReTxRequestPacket request = (ReTxRequestPacket)command;
                    for (int sequence = request.getFirst(); sequence <= request.getLast(); sequence++) {
                        Frame asked = built.get(request.getKey() + "/" + sequence);
                        if (asked == null) System.out.println("not built: seq " + sequence);
                        else send(asked.flagged(NmxPacket.RETX_FLAG), "resent ");
                    }
                }
                else if (command instanceof DoDRequestPacket) {
                    DoDRequestPacket request = (DoDRequestPacket)command;
                    for (Frame f : frames) {
                        long seconds = LittleEndian.readInt(f.packet, 1);
                        if (f.key == request.getKey() && seconds >= request.getStartTime()
                            && seconds <= request.getEndTime()) {
                            send(f.flagged(NmxPacket.DOD_FLAG), "sent on demand ");
                        }
                    }
                }
            }
            catch (Exception e) {
                System.out.println("receive: " + e);
            }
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
