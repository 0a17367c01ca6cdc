import ca.syberia.io.ThreadedOutputStream;
import ca.syberia.msg.DefaultMessageDecoder;
import ca.syberia.msg.MessageDecoder;
import ca.syberia.msg.MsgSubscriber;
import ca.syberia.packet.DecompDataHandler;
import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.Packable;
import ca.syberia.util.InvalidInputException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Implements a simple, reliable, socket connection between two systems.
 */
public class DSConnection
  implements MsgSubscriber, NmxPacketHandler, DecompDataHandler
{
    // receive states
    private static final int READ_SIG      = 0;
    private static final int READ_TYPE     = 1;
    private static final int READ_LENGTH   = 2;
    private static final int READ_DATA     = 3;
    private static final int READ_COMPLETE = 4;

    private static final int WRITE_TIMEOUT = 10000;

    private static final int NMX_SIGNATURE = 0x7ABCDE0F;

    // largest request content read: far above any Datastream request
    private static final int MAX_MESSAGE_LENGTH = 1 << 20;

    private Socket socket;
    private boolean closed = false;

    private DataOutputStream out;
    private DataInputStream  in;

    private int readState = READ_SIG;
    private int bytesRead = 0;
    private int rcvSig = 0;
    private int rcvType = 0;
    private int rcvLength = 0;
    private byte[] rcvData;
    private InternetPacketWrapper pktWrapper;
    private MessageDecoder decoder;
	
    /**
     * Create a DSConnection from a socket connection.
     * @param sock    Socket object representing the connection.
     */
    public DSConnection( Socket sock )
      throws IOException
    {
        socket = sock;
        // Writes pass through ThreadedOutputStream with a 10-second timeout. The buffering means
        // data leaves only on flush.
        out = new DataOutputStream( new BufferedOutputStream( new ThreadedOutputStream( socket.getOutputStream(),
                                                                                        WRITE_TIMEOUT)));
        in  = new DataInputStream(  new BufferedInputStream(  socket.getInputStream(), 1024));
        pktWrapper = new InternetPacketWrapper();
        decoder = new DefaultMessageDecoder();
        // On close, waits up to 1 second for unsent data.
        socket.setSoLinger(true, 1);
    }

    /**
     * Write a datagram packet to the data stream.
     *
     * @param pkt    The packet to be written.
     */
    public void write( Packable pkt )
      throws IOException
    {
        byte[] data = pktWrapper.makeWrappedPacket(pkt);
        out.write(data);
        // Flushed per packet so each one is sent at once instead of waiting in the buffer.
        out.flush();
    }
    
    /**
     * Write a datagram packet to the data stream.
     *
     * @param pkt    The packet to be written.
     */
    public boolean send( Packable pkt )
    {
        try {
            write( pkt );
            return true;
        }
        catch (IOException ioe) {
            // Failures are reported only as false. The connection is not closed here.
            return false;
        }
    }
    
    /**
     * Flush the stream
     *
     */
    public void flush() {
        try {
            out.flush();
        }
        catch (IOException ioe) {}
    }
    
    /**
     * Read a packet from the  stream.
     */
    public Packable receive()
      throws IOException
    {
        // Progress is kept in fields, so a call that throws partway, for example on a socket
        // timeout, resumes at the same stage next time. Data reads continue from bytesRead.
        if (readState == READ_SIG) {
            rcvSig = in.readInt();
            // A bad signature throws and leaves the state at READ_SIG. The next call reads the
            // following four bytes as a new signature, without searching ahead.
            if (rcvSig != NMX_SIGNATURE) throw new IOException("invalid packet signature");
            readState = READ_TYPE;
        }
        if (readState == READ_TYPE) {
            rcvType = in.readInt();
            readState = READ_LENGTH;
        }
        if (readState == READ_LENGTH) {
            rcvLength = in.readInt();
            // Rejected before allocation, so a corrupt length cannot request a huge array. 1 << 20
            // is 1,048,576 bytes.
            if (rcvLength > MAX_MESSAGE_LENGTH) throw new InvalidInputException("message length "+rcvLength+" too large");
            bytesRead = 0;
            // A zero length skips the data stage entirely.
            if (rcvLength > 0) {
                rcvData = new byte[rcvLength];
                readState = READ_DATA;
            }
            else readState = READ_COMPLETE;
        }
        if (readState == READ_DATA) {
            while (bytesRead < rcvLength) {
                int count = in.read(rcvData, bytesRead, rcvLength-bytesRead);
                if (count < 0) throw new IOException("connection closed");
                bytesRead += count;
            }
            if (bytesRead >= rcvLength) readState = READ_COMPLETE;
        }
        if (readState == READ_COMPLETE) {
            // The buffer is detached before decoding, so the next message gets its own array.
            // Because rcvData is then null, a zero-length message reaches the decoder with a null
            // buffer.
            byte[] msgBuffer = rcvData;
            rcvData = null;
            readState = READ_SIG;
            return decoder.decodeMessage(rcvType, rcvLength, msgBuffer);
        }
        throw new IOException("invalid state: "+readState);
    }
    
    /**
     * Get the local port used by this connection.
     *
     * @return The local port used by this connection.
     */
    public int getLocalPort() {return socket.getLocalPort();}
                                                  
    /**
     * Get the address used by this connection.
     *
     * @return The Internet address used by this connection.
     */
    public InetAddress getAddress() {return socket.getInetAddress();}

    /**
     * Get the port used by this connection (on this host).
     *
     * @return The Internet port used by this connection.
     */
    public int getPort() {return socket.getPort();}
    
    /**
     *  get a string representation of the host
     */
    public String toString() {
        String addressString = getAddress().getHostAddress();
        return addressString+":"+getPort();
    }

    /**
     *  set the timeout on the associated socket
     */
    public void setTimeout(int time)
        throws SocketException
    {
        socket.setSoTimeout(time);
    }
    
    /**
     *  test for equality
     */
    public boolean equals(Object obj) {
        // Equal when the remote address and remote port match.
        if (obj instanceof DSConnection) {
            DSConnection other = (DSConnection)obj;
            if ((this.getPort() == other.getPort()) &&
                this.getAddress().equals(other.getAddress()))
              return true;
        }
        return false;
    }
        
    /**
     * Close this connection.
     *
     */
    public void close()
    {
        if (!closed) {
            try {
                // Buffered output is flushed before the socket closes. Close errors are ignored
                // and closed is still set, so later calls do nothing.
                flush();
                socket.close();
                in.close();
                out.close();
            }
            catch (IOException e) {}
            closed = true;
        }
    }

    /**
     * Makes sure the socket is released even if close was never called.
     */
    public void finalize() {close();}
    
    /**
     * DecompDataHandler interface
     */
    public void put( DecompDataPacket packet ) { send( packet ); }

    /**
     * NmxPacketHandler interface
     */
    public void put( NmxPacket packet ) { send( packet ); }
    
}
