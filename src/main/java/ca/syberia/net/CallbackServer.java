package ca.syberia.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A server socket whose connections are made by calling the client back:
 * the client connects, sends the int32 port it listens on and closes;
 * the server then connects to that port, and that connection is the one
 * that accept() returns.
 */
public class CallbackServer extends ServerSocket
{
    private int connectTimeout;

    /**
     * @param port the port that clients connect to.
     * @param backlog the queue length of waiting connections.
     * @param connectTimeout milliseconds allowed to call a client back
     * (0: no limit).
     */
    public CallbackServer(int port, int backlog, int connectTimeout)
	throws IOException
    {
	super(port, backlog);
	this.connectTimeout = connectTimeout;
    }

    public Socket accept() throws IOException
    {
	Socket request = super.accept();
	try {
	    request.setSoTimeout(getSoTimeout());
	    int callbackPort = new DataInputStream(request.getInputStream()).readInt();
	    if (callbackPort < 0 || callbackPort > 0xFFFF)
		throw new IOException("bad callback port " + callbackPort + " from " + request.getInetAddress());
	    Socket client = new Socket();
	    client.connect(new InetSocketAddress(request.getInetAddress(), callbackPort),
			   connectTimeout);
	    return client;
	}
	finally {
	    request.close();
	}
    }

    /**
     * Ask a CallbackServer for a connection and wait for its call back.
     * @param timeout milliseconds to wait for the call back.
     */
    public static Socket connect(InetAddress addr, int port, int timeout)
	throws IOException
    {
	ServerSocket listener = new ServerSocket(0);
	try {
	    listener.setSoTimeout(timeout);
	    Socket request = new Socket(addr, port);
	    try {
		new DataOutputStream(request.getOutputStream()).writeInt(listener.getLocalPort());
		return listener.accept();
	    }
	    finally {
		request.close();
	    }
	}
	finally {
	    listener.close();
	}
    }
}
