package ca.syberia.msg;

import ca.syberia.net.CallbackServer;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * A lightweight client connection that sends and receives wrapped packets.
 */
public class ClientSocket
{
    /**
     * States of receive(). The current one is kept between calls, so a read cut off by the timeout
     * resumes where it stopped.
     */
    public static final int READ_SIG = 0;
    public static final int READ_TYPE = 1;
    public static final int READ_LENGTH = 2;
    public static final int READ_DATA = 3;
    public static final int READ_COMPLETE = 4;
    
    /**
     * Read timeout in milliseconds. A longer wait makes receive() throw SocketTimeoutException
     * without losing progress already made.
     */
    public static final int READ_TIMEOUT = 500;
    
    private InetAddress addr;
    private int port;
    private boolean callback;

    private InternetPacketWrapper pktWrapper; 
    private Socket theSocket = null;
    private DataOutputStream out;
    private DataInputStream in;
    private boolean connected = false;
    
    private int readState = READ_SIG;
    private int rcvSig = 0;
    private int rcvType = 0;
    private int rcvLength = 0;
    private int bytesRead = 0;
    private byte[] rcvData;
    private byte[] rcvInt = new byte[4];
    private int intBytesRead = 0;
    private MessageDecoder decoder;

    /**
     * Create a client socket which can be reused on multiple
     * connections and can be reconnected when the connection
     * is lost.
     */
    public ClientSocket(InetAddress addr, int port, boolean callback)
    {
	this.addr = addr;
	this.port = port;
	this.callback = callback;

	pktWrapper = new InternetPacketWrapper();
	decoder = new DefaultMessageDecoder();
    }

    /**
     * Switch which server this socket reconnects with.
     * If this client socket is currently connected, the old connection
     * is closed.
     */
    public synchronized void setAddress(InetAddress newAddr,
					int newPort, boolean newCallback)
    {
	// InetAddress is compared by reference, so an equal but distinct object also closes the
	// connection.
	if (addr != newAddr || port != newPort || callback != newCallback)
	    close();
	
	this.addr = newAddr;
	this.port = newPort;
	this.callback = newCallback;
    }

    public boolean isConnected()
    {
	return connected;
    }
    
    /**
     * @return may return null while an existing connection is closing
     * or not connected.
     */
    public SocketAddress getLocalSocketAddress()
    {
	if (connected)
	    return theSocket.getLocalSocketAddress();
	return null;
    }

    /**
     * @return may return null while an existing connection is closing
     * or not connected.
     */
    public SocketAddress getRemoteSocketAddress()
    {
	if (connected)
	    return theSocket.getRemoteSocketAddress();
	return null;
    }
    
    public int getPort()
    {
	return port;
    }
    
    public void reconnect() throws IOException
    {
	if (!connected) {
	    if (addr == null)
		throw new IOException("null InetAddress in ClientSocket");
	    if (callback)
	        theSocket = CallbackServer.connect(addr, port, 5000);
	    else
		theSocket = new Socket(addr, port);
            theSocket.setSoTimeout(READ_TIMEOUT);
	    out = new DataOutputStream(theSocket.getOutputStream());
	    in = new DataInputStream(theSocket.getInputStream());
	    // A new connection starts at a packet boundary, so header bytes left from the old one must
	    // not be reused.
	    this.readState = READ_SIG;
	    intBytesRead = 0;
	    connected = true;
	}
    }

    public void send(Packable pkt) throws IOException
    {
	if (connected) {
	    byte[] data = pktWrapper.makeWrappedPacket(pkt);
	    out.write(data);
	    out.flush();
	}
	else
	    throw new IOException("not connected");
    }

    /**
     * Read a packet, and decode it into a Packable message, using the
     * decoder assigned at construction.
     */
    public Packable receive() throws IOException
    {
	if (!connected)
	    throw new IOException("not connected");

	if (readState == READ_SIG) {
	    rcvSig = readInt();
	    // expected connection signature of a wrapped packet
	    if (rcvSig != InternetPacketWrapper.SIGNATURE)
		throw new IOException("invalid packet signature");
	    readState = READ_TYPE;
	}
	
	if (readState == READ_TYPE) {
	    rcvType = readInt();
	    readState = READ_LENGTH;
	}

	if (readState == READ_LENGTH) {
	    rcvLength = readInt();
	    bytesRead = 0;
	    // A zero or negative length skips the data phase, and the decoder then receives a null
	    // buffer.
	    if (rcvLength > 0) {
		rcvData = new byte[rcvLength];
		readState = READ_DATA;
	    }
	    else
		readState = READ_COMPLETE;
	}

	// bytesRead survives a timeout, so the next call keeps filling the same rcvData.
	if (readState == READ_DATA) {
	    // Read data block; may take several tries.
	    while (bytesRead < rcvLength) {
		int count = in.read(rcvData, bytesRead,
				    rcvLength - bytesRead);
		if (count < 0)
		    throw new EOFException("connection closed while reading packet data");
		bytesRead += count;
	    }
	    
	    if (bytesRead >= rcvLength)
		readState = READ_COMPLETE;
	}

	if (readState == READ_COMPLETE) {
	    // rcvData is cleared here, so a later zero-length packet never sees this buffer.
	    byte[] msgBuffer = rcvData;
	    rcvData = null;
	    // Reset before decoding, so a decoder exception still leaves the reader waiting for the
	    // next signature.
	    readState = READ_SIG;
	    return decoder.decodeMessage(rcvType, rcvLength, msgBuffer);
	}

	throw new IOException("invalid state: " + readState);
    }

    /**
     * Read a header int; bytes that came before a read timeout are kept
     * for the next call.
     */
    private int readInt() throws IOException
    {
	while (intBytesRead < 4) {
	    int count = in.read(rcvInt, intBytesRead, 4 - intBytesRead);
	    if (count < 0)
		throw new EOFException("connection closed while reading packet header");
	    intBytesRead += count;
	}
	// Reset only after a full int, so a timeout mid-header keeps the bytes already read.
	intBytesRead = 0;
	return BigEndian.readInt(rcvInt, 0);
    }

    public void close()
    {
	if (connected) {
	    try {
		// Errors while closing are ignored; the client is marked disconnected either way.
		theSocket.close();
		in.close();
		out.close();
	    }
	    catch (IOException e) {}

	    connected = false;
	    theSocket = null;
	    rcvData = null;
	}
    }

    public void finalize()
    {
	close();
    }
}
