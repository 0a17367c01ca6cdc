/*
 * Listens on a UDP port, optionally joined to a multicast group, and checks each received
 * datagram. It first tests the wrapper's validity, then whether the payload is an NMX message; an
 * NMX message is decoded and logged as a one-line summary. body performs one receive per call, and
 * its 500 ms socket timeout lets it return even when nothing arrives. tick reads the packet and
 * byte counters that body updates and periodically logs them. main parses prefixed arguments,
 * installs a file log and starts the instance.
 */
import ca.syberia.net.PersistentMulticastSocket;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.util.ErrorLog;
import ca.syberia.util.FileLog;
import ca.syberia.util.Log;
import ca.syberia.util.LoopRunner;
import ca.syberia.util.NmxDateFormat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

/**
 * CheckIncoming checks incoming packets for correctness
 *
 */
public class CheckIncoming extends LoopRunner 
{
    /**
     * Datagrams longer than this are cut to this many bytes when received, so the length checked
     * below never exceeds it.
     */
    static final int RX_BUFFER_SIZE = 512;  // receive buffer size
    
    private MulticastSocket ds = null;      // datagram socket
    private PacketWrapper pw = new InternetPacketWrapper();
    
    /**
     * Running totals of valid wrapped packets and their bytes; the last* fields hold the values at
     * the previous report so tick can log per-interval deltas.
     */
    private long byteCount = 0;             // statistics
    private long packetCount = 0;
    private int reportInterval = 10;        // in seconds
    private long lastReportTime = 0;
    private long lastByteCount = 0;
    private long lastPacketCount = 0;
    
    private NmxDateFormat hms = new NmxDateFormat("DDD_HH:mm:ss.SSS");
    
    /**
     * Create a CheckIncoming object and bind it to a port.
     *
     * @param port -- port to listen on
     */
    public CheckIncoming(int port, String mcastGroup, int interval)
        throws IOException
    {
        super();
        // Clamped to at least 1 so the divisions in tick can never divide by zero.
        this.reportInterval = Math.max(1, interval);
        try {
            ds = new PersistentMulticastSocket(port, 30000, true);
            // receive gives up after 500 ms with SocketTimeoutException, which body ignores, so
            // the loop keeps cycling while the line is quiet.
            ds.setSoTimeout(500);
            if (mcastGroup != null) joinGroup(mcastGroup);
        }
        catch (IOException ioe) {
            Log.report(this, 1, Log.FATAL, "Cannot open datagram socket.");
            throw ioe;
        }
    }

    /**
     * A failed join only logs a warning; the socket still receives on its port.
     */
    private void joinGroup(String mcastGroup) {
        try {
            ds.joinGroup(InetAddress.getByName(mcastGroup));
            Log.report(this, 2, Log.INFO, "Receiving on multicast group " + mcastGroup);
        }
        catch (Exception exc) {
            Log.report(this, 3, Log.WARNING, "Cannot join multicast group " + mcastGroup);
        }
    }
    
    /**
     * Perform open-time activity
     *
     */
    protected void open()
    { 
        Log.report(this, 4, Log.INFO, "starting receiver on port "+ds.getLocalPort());
    }

    /**
     * Perform close-time activity
     *
     */
    protected void close() 
    { 
        ds.close();
    }

    protected void tick()
    {
        long currentTime = System.currentTimeMillis()/1000;
        // Reports once each time the clock enters a new interval-sized bucket of seconds, e.g.
        // interval 10: last report at 59 s (bucket 5), now 60 s (bucket 6), so report. Because
        // lastReportTime starts at 0, the first call reports at once.
        if ((currentTime/reportInterval) != (lastReportTime/reportInterval)) {
            lastReportTime = currentTime;
            long byteDelta = byteCount - lastByteCount;
            long packetDelta = packetCount - lastPacketCount;
            lastByteCount = byteCount;
            lastPacketCount = packetCount;
            Log.report(this, 5, Log.INFO, "Packets = "+packetCount+", "+packetDelta+", "+
                                                        "Bytes = "+byteCount+", "+byteDelta);
        }
    }

    private void reportRxError(int errnum, DatagramPacket dp, byte[] wpkt) {
        Log.report(this, errnum, Log.INFO, "invalid packet type = "+pw.getDataType(wpkt)+", len = "+dp.getLength()+
                                                                  ", datalen = "+pw.getDataLength(wpkt)+
                                                                  " from "+dp.getAddress().getHostAddress() );
    }

    /**
     * Data packets get a compact summary (instrument-channel:sequence,oldest @ start time, sample
     * count and rate); any other packet uses its own toString.
     */
    public String pktString(NmxPacket packet) {
        if (packet instanceof DataPacket) {
            DataPacket pkt = (DataPacket)packet;
            return pkt.getInstrumentName()+"-"+pkt.getChannel()+":"+pkt.getSequenceNumber()+","+pkt.getOldestSequence()+
                   " @ "+hms.format(pkt.getStartTime())+
                   "  "+pkt.getNumSamples()+" s @ "+pkt.getSampleRate()+" sps";
        }
        else return packet.toString();
    }
    
    protected void handleNmxPacket(byte[] wpkt, DatagramPacket dp) {
        try {
            // The NMX payload starts past the wrapper header, at the wrapper's data offset, and
            // its length is taken from the wrapper.
            NmxPacket packet = NmxPacketFactory.makePacket(wpkt, pw.getDataOffset(), pw.getDataLength(wpkt));
            if (packet != null) {
                Log.report(this, 6, Log.VERBOSE, (packet.isReTx() ? "R " : "n ")+pktString(packet));
            }
        }
        catch (Exception any) {
            // A packet that fails to decode is logged and dropped so the receive loop continues.
            Log.report(this, 7, Log.INFO, "Rx exception: "+any.getMessage());
        }
    }
    
    // this is where all the work gets done
    private void trybody() 
        throws IOException
    {

        // A fresh buffer per receive, so the bytes handed on are never overwritten by the next
        // datagram.
        byte[] buffer = new byte[RX_BUFFER_SIZE];
        DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
        ds.receive(dp);

        byte[] wpkt = dp.getData();
        Log.report(this, 0, Log.DEBUG, "Rx from port "+dp.getPort()+" on "+dp.getAddress().getHostAddress());
        if (stayAlive && (dp.getAddress() != null)) {
            if (pw.isValidPacket(wpkt, dp.getLength())) {
                // Counted as soon as the wrapper is valid, so the totals also include valid
                // packets of non-NMX types.
                packetCount += 1;
                byteCount += dp.getLength();
                if (pw.getDataType(wpkt) == NmxPacket.MSG_TYPE) {
                    handleNmxPacket(wpkt, dp);
                }
                else {
                    // Codes 8 and 9 tell a wrong data type apart from an invalid wrapper; each
                    // report site in this class passes its own number.
                    reportRxError(8, dp, wpkt);
                }
            }
            else {
                reportRxError(9, dp, wpkt);
            }
        }
    }
    
    /**
     * body of the main loop
     */
    protected void body() {
        try { trybody(); }
        catch (SocketTimeoutException ste) {} // don't report these as exceptions
        catch (Exception any)
        { 
            Log.report(this, 10, Log.WARNING, any.toString());
        }

    }

    /**
     * Prints the arguments main accepts and is followed by exit.
     */
    private static void usage(String arg) {
        System.out.println("unrecognized argument: "+arg);
        System.out.println("usage:  CheckIncoming [p:port] [m:address] [r:interval] [debug]");
        System.out.println("where   port is the port on which to listen");
        System.out.println("        address is a multicast address");
        System.out.println("        interval is the reporting interval");
        System.out.println("  and   debug means to print extra debug messages");
    }

    public static void main(String[] args)
        throws IOException
    {
        int port = 32000;
        String multicast = null;
        int interval = 10;
        int verbosity = Log.VERBOSE;

        for (int ix=0; ix<args.length; ix++) {
            String arg = args[ix];
            // Every option is a two-character prefix plus a value, e.g. "p:32000"; anything
            // shorter cannot carry a value.
            if (arg.length() < 3) {
                usage(arg);
                System.exit(0);
            }
            String choice = arg.substring(0,2).toLowerCase();
            String val = arg.substring(2);
            if (choice.equals("p:"))  port = Integer.parseInt(val);
            else if (choice.equals("r:")) interval = Integer.parseInt(val);
            else if (choice.equals("m:")) multicast = val;
            else if (arg.equals("debug")) verbosity = Log.DEBUG;
            else {
                usage(args[ix]);
                System.exit(0);
            }
        }
        // The log file sr.log is written in the current working directory.
        ErrorLog log = new FileLog( ".", "sr.log" );
        Log.installLog( log );
        log.setVerbosity( verbosity );

        CheckIncoming instance = new CheckIncoming(port, multicast, interval);

        instance.start();
    }

}
