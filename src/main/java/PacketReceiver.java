import ca.syberia.packet.HrdCommandFactory;
import ca.syberia.packet.HrdCommandHandler;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.util.Runner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 *  Receiving thread.
 *  Input: Datagram packets arriving on the receive port
 *  Output: NmxPacket objects taken out of the raw datagram format
 */
public class PacketReceiver extends Runner {
  /**
   * DatagramSocket.receive() truncates datagrams longer than 512 bytes and discards the excess.
   */
  static final int RX_BUFFER_SIZE = 512;
  /**
   * Re-armed at the top of every pass of run().
   */
  static final int WDG_LOOP_TIMEOUT = 60;  // seconds

  /**
   * 24*60*60*1000 = 86,400,000.
   */
  static final long MILLIS_PER_DAY = 24*60*60*1000;  // millis per day

  int bufferSize;
  NmxPacketHandler pktHandler;
  HrdCommandHandler retxHandler;
  ReturnAddressTable rat;
  DatagramSocket ds;
  PacketWrapper pw;

  /**
   * These two fields describe the current reporting period and are reset together by
   * resetStatus().
   */
  private String lastReportTime;
  private int rxCount;

  private NmxDateFormat dateFormat;


  /**
   * initialise the receiver
   */
  public PacketReceiver(DatagramSocket socket,
                        NmxPacketHandler npHandler,
                        HrdCommandHandler hcHandler,
                        ReturnAddressTable raTable) throws SocketException {
    super("PacketReceiver");
    pw = new InternetPacketWrapper();
    dateFormat = new NmxDateFormat("yyyy/MM/dd_HH:mm:ss");
    bufferSize = RX_BUFFER_SIZE;
    ds = socket;
    pktHandler = npHandler;
    retxHandler = hcHandler;
    rat = raTable;

    resetStatus();
  }

  /**
   * set a new socket object to be used for receiving from now on
   */
  public synchronized void setSocket(DatagramSocket sock) {
    // Because receive() holds the same lock, this waits until any pending receive returns with a
    // datagram or a timeout.
    ds = sock;
  }

  /**
   * Calls the socket receive method, but is synchronised so that
   * callers will not read from null or obsolete socket pointers
   */
  public synchronized void receive(DatagramPacket dp) throws IOException {
    ds.receive(dp);
  }


  //////////////////////////////////////////////////////////////////
  //  handlers for various recognised packet types
  //////////////////////////////////////////////////////////////////

  /**
   * report a Rx error on the packet
   */
  private void reportRxError(int errnum, DatagramPacket dp, byte[] wpkt) {
    String msg ="invalid packet type = " +
                pw.getDataType(wpkt) + ", len = " +
                dp.getLength() + ", datalen = " +
                pw.getDataLength(wpkt) + " from " +
                dp.getAddress().getHostAddress();

    Log.report(this, errnum, Log.INFO, msg);
  }

  /**
   * decode the Syberia packet and, if successful, dispatch the result
   */
  protected void handleNmxPacket(byte[] wpkt, DatagramPacket dp) {
    try {
      NmxPacket packet = NmxPacketFactory.makePacket(wpkt, pw.getDataOffset(),
                                                     pw.getDataLength(wpkt));
      if(packet != null) {
        // Counted under the lock because reportSummary() reads and zeroes rxCount while holding
        // the same lock.
        synchronized(this) { rxCount++; }
        Log.report(this, 4, Log.DEBUG,
          "Received " + (packet.isReTx() ? "R " : "") + packet);
        // The sender's address and port are recorded per instrument before the packet is handed
        // on.
        rat.updateReturnAddress(packet.getInstrumentID(),
                                dp.getAddress(), dp.getPort());
        pktHandler.put(packet);
      }
    }
    catch(InvalidInputException e) {
      Log.report(this, 5, Log.INFO,
                 "Rx exception: " + e.getMessage());
    }
  }

  /**
   * decode the HRD packet and, if successful, dispatch the result
   */
  protected void handleHrdCommand(byte[] wpkt) {
    try {
      HrdCommandPacket packet = HrdCommandFactory.makePacket(wpkt,
                                                pw.getDataOffset(),
                                                pw.getDataLength(wpkt));
      if(packet != null) {
        Log.report(this, 4, Log.DEBUG,
                   "Received " + packet);
        retxHandler.put(packet);
      }
    }
    catch(InvalidInputException e) {
      Log.report(this, 5, Log.INFO,
                 "Rx exception: " + e.getMessage());
    }
  }

  //////////////////////////////////////////////////////////////////
  //  various flavors of run()
  //////////////////////////////////////////////////////////////////

  /**
   *  single body of receiver loop code that can be called by
   *  debugging code
   */
  public void runbody() throws IOException {
    // A fresh array per datagram, so wpkt from an earlier call is never overwritten by a later
    // receive.
    byte[] buffer = new byte[bufferSize];
    DatagramPacket dp = new DatagramPacket(buffer, buffer.length);

    receive(dp);
    byte[] wpkt = dp.getData();

    // A datagram that arrives after a stop request is dropped.
    if(!stayAlive || dp.getAddress() ==null)
      return;

    // Validity is checked against the received length, not the 512-byte buffer size.
    if(pw.isValidPacket(wpkt, dp.getLength())) {
      if(pw.getDataType(wpkt) == NmxPacket.MSG_TYPE)        // Syberia data packet
        handleNmxPacket(wpkt, dp);
      else if(pw.getDataType(wpkt) == HrdCommandPacket.MSG_TYPE)   // HRD command
        handleHrdCommand(wpkt);
      else {
        // bad packet type
        reportRxError(6, dp, wpkt);
      }
    }
    else {
      reportRxError(7, dp, wpkt);
    }
  }

  /**
   * endless loop, this is the receiver thread
   */
  public void run() {
    setPriority(Thread.MAX_PRIORITY);  // this is a time-critical service
    Log.report(this, 2, Log.INFO,
               "starting with priority " + getPriority());
    // The loop ends only when stayAlive becomes false. Every exception, including runtime ones, is
    // logged and the loop continues.
    while(stayAlive) {
      setWdgTimeout(WDG_LOOP_TIMEOUT);

      try {
        runbody();
      }
      catch(InterruptedIOException e) {
        // when the socket is being changed, this will be generated
        // in the receive() method
      }
      catch(IOException e) {
        Log.report(this, 8, Log.WARNING, e.getMessage());
      }
      catch(Exception e) {
        Log.report(this, 8, Log.WARNING, e.toString());
      }
    }
    Log.report(this, 3, Log.VERBOSE, "quitting...");
  }

  //////////////////////////////////////////////////////////////////
  //  status reporting methods
  //////////////////////////////////////////////////////////////////

  /**
   * print this object's status in the log file
   */
  protected void reportStatus() {
    Log.report(this, 0, Log.INFO,
               "Packets recd since " + lastReportTime + ": " + rxCount);
  }

  /**
   *  pass status requests from NAQS along to the receiver
   */
  public void reportStatus(String hint) {
    // hint must not be null. The match is exact and case-sensitive.
    if(hint.equals("RX") || hint.equals("ALL") || hint.equals("SUMMARY"))
      reportStatus();
  }

  /**
   * reset status fields to default or zero values.
   */
  protected void resetStatus() {
    long curtime = System.currentTimeMillis(); // millisecs since 1970
    // Milliseconds are divided down to whole seconds before formatting, e.g. 1,700,000,000,456 ms
    // gives 1,700,000,000.
    lastReportTime = dateFormat.format(curtime/1000);
    rxCount = 0;
  }

  /**
   * Report and reset happen under one lock, so no packet counted between them is lost.
   */
  public synchronized void reportSummary() {
    reportStatus();
    resetStatus();
  }

}
