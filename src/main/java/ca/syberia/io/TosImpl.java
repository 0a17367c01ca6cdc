package ca.syberia.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * The caller stores buffer, offset and length, then notifies. The output thread writes outside the
 * lock and signals completion by setting threadWaiting again.
 */
class TosImpl implements Runnable {
	//	
	//	Attributes
	//	
	private OutputStream out;
	private int timeout = 0;
	private volatile byte[] buffer = null;
	private volatile int offset = 0;
	private volatile int length = 0;
	private volatile IOException	ioexception = null;
	private volatile boolean	threadWaiting = false;
	private volatile Thread	thread = null;
	
    //
	//	Constructors
	//

    TosImpl(OutputStream os) {
		out = os;
		createOutputThread();
	}
	
    //
	//	Instance Methods
	//

	void setTimeout(int t) {
		// A negative value is ignored. Zero makes wait(timeout) block indefinitely.
		if (t >= 0)
			timeout = t;
	}
	
	void flush() throws IOException {
		out.flush();
	}
	
	synchronized void close() throws IOException {
		stop();
		out.close();
	}
	
    //
	//	Protected Instance Methods
	//

	protected synchronized void createOutputThread() {
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
		// Make sure thread is up and waiting.
		while (!threadWaiting) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}
	
	protected synchronized void stop() throws IOException {
		// Clearing the thread reference ends the output thread's loop.
		if (thread != null) {
			// Clearing buffer means a thread woken now writes nothing before its loop ends.
			buffer = null;
			thread = null;
			notifyAll();
		}
	}
	
    //
    //  Package Instance Methods
    //

	synchronized void write(byte[] b, int off, int len) throws IOException {
		// thread is null after close, including the close triggered by a timeout.
		if (thread == null)
			throw new IOException("stream is not open");
		
		// Need to handshake, just like buffer code.
		// First, need one to wake up.
		while (!threadWaiting) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		// Now configure for work.
		buffer = b;
		offset = off;
		length = len;
		ioexception = null;
		// And wake it.
		notifyAll();
		// Let output thread do the work.
		// Now wait for the write to finish (or the timeout period to end)
		try {
			//	timeout value of 0 means infinite wait.
			wait(timeout);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so it is not lost. An unfinished write is then
			// treated as a timeout below.
			Thread.currentThread().interrupt();
		}
		// Clean up after write (release reference to user array)
		buffer = null;
		// Check if write didn't finish.
		if (!threadWaiting) {
			// threadWaiting still false means the write did not finish in time. The stream is
			// closed and stays unusable.
			close();
			throw new InterruptedIOException("operation timed out");
		}
		// If the thread threw an error, re-throw it here.
		if (ioexception != null) {
			throw ioexception;
		}
	}
	
    //
	//	Runnable Interface Methods
	//

	public void run() {
		while (thread != null) {
			synchronized(this) {
				// wait() releases the lock, so out.write runs unlocked and the caller's timed wait
				// can expire while it blocks.
				threadWaiting = true;
				notifyAll();
				try {
					wait();
				} catch (InterruptedException e) {
				}
				threadWaiting = false;
				ioexception = null;
				
			}
			if (buffer != null) {
				try {
					out.write(buffer, offset, length);
				} catch (IOException e) {
					// Stored for the writing caller to rethrow once it wakes.
					ioexception = e;
				}
			}
		}
	}

}
