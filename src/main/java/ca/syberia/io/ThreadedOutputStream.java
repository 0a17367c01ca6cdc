package ca.syberia.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that hands each I/O request to a separate output thread so
 * that one can guarantee some error checking.
 * <p>The stream timeout value is in milliseconds and defaults
 * 	to infinity.  0 is also infinity.</p>
 */
public class ThreadedOutputStream extends OutputStream {		
	//	
	//	Attributes
	//	
	private TosImpl impl;
	
	//
	//	Constructor
	//
	
	/**
	 * Constructor without timeout.
	 * @param os the underlying OutputStream
	 */
	public ThreadedOutputStream(OutputStream os) {
		// With no timeout, a write waits for the output thread however long it takes.
		impl = new TosImpl(os);
    }

	/**
	 * Constructor with timeout in milliseconds.
	 * @param os the underlying OutputStream
	 * @param timeout in milliseconds
	 */
	public ThreadedOutputStream(OutputStream os, int timeout) {
		// Creating TosImpl starts a daemon output thread and blocks until that thread is waiting
		// for work.
		impl = new TosImpl(os);
		// TosImpl ignores a negative timeout, which leaves the wait indefinite.
		impl.setTimeout(timeout);
    }

	//	
	//	Public Instance Methods
	//
	
	/**
	 * Set the timeout in milliseconds.  Time when implementation should
	 * 	raise an InterruptedIOException.
	 * <p>If the value is zero, the timeout behaviour is turned off.
	 * @param timeout in milliseconds.
	 */
	public synchronized void setTimeout(int timeout) {
		impl.setTimeout(timeout);
	}

	/**
	 * Write a single byte to the stream.
	 * <p>If timeout has passed, then the stream will be closed and
	 * 	this write will throw an InterruptedIOException.
	 * @param b	byte to write to stream
	 * @exception IOException on I/O error
	 */
	public synchronized void write(int b) throws IOException {
		// Only the low 8 bits of b are written.
		byte[] writeByte = new byte[1];
		writeByte[0] = (byte) b;
		// Synchronizing serializes callers, so TosImpl receives one request at a time.
		impl.write(writeByte, 0, 1);
	}

	/**
	 * Write the requested bytes from array to the stream.  If
	 * 	timeout has passed, then the stream will be closed and an
	 * 	InterruptedIOException will be raised.
	 * <p>If exception is raised, there is no way to tell how much was written.
	 * @param b contains the bytes to write
	 * @exception IOException on I/O error
	 */
	public synchronized void write(byte[] b) throws IOException {
		impl.write(b, 0, b.length);
	}

	/**
	 * Write the requested bytes from array to the stream.  If
	 * 	timeout has passed, then the stream will be closed and an
	 * 	InterruptedIOException will be raised.
	 * <p>If exception is raised, there is no way to tell how much was written.
	 * @param b contains the bytes to write
	 * @param off where to start reading from the array
	 * @param len number of bytes to copy from array to stream.
	 * @exception IOException on I/O error
	 */
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		impl.write(b, off, len);
	}

	/**
	 * Flush the stream.
	 * <p>This will not throw an InterruptedIOException.
	 * @exception IOException on I/O error
	 */
	public synchronized void flush() throws IOException {
		// The flush runs on the caller's thread, not through the output thread, so no timeout
		// applies.
		impl.flush();
	}

	/**
	 * Close the stream.
	 * 
	 * @exception IOException on I/O error
	 */
	public synchronized void close() throws IOException {
		// After close, further writes throw IOException "stream is not open".
		impl.close();
	}
}
