import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.net.PersistentMulticastSocket;
import ca.syberia.packet.DoDRequestPacket;
import ca.syberia.packet.HrdCommandDistributor;
import ca.syberia.packet.HrdCommandHandler;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.NmxPacketDistributor;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;

/**
 * This class provides the transport into the Internet protocol space.
 * It listens on a socket for incoming datagrams; the received packets
 * are distributed to the different entities that have registered themselves.
 * This class is designed to protect the upper layers against the
 * protocol specifics.
 *
 */
public class NetworkInterface implements HrdCommandHandler {

    /**
     * Return-address table file, read together with the station database.
     */
    private static final String RATFILE = "naqsaddr.ini";

    private NetworkInterfaceConfig cfg;
    MulticastSocket ds = null;
    PacketReceiver receiver = null;
    PacketSender sender = null;
    private ReturnAddressTable rat;
    NmxPacketDistributor nph = new NmxPacketDistributor();
    HrdCommandDistributor hch = new HrdCommandDistributor();

    /**
     * Constructor
     *
     * @param  config   	Configuration object.
     * @param  stndb    	Station information.
     * @exception IOException if socket cannot be opened
     */
    public NetworkInterface(NetworkInterfaceConfig config, StationDatabase stndb) throws IOException {
        cfg = config;
        rat = new ReturnAddressTable(stndb, RATFILE);
        try {
            ds = new PersistentMulticastSocket(cfg.getPort(), 30000, true);
            // A receive on this socket throws SocketTimeoutException after 500 ms without a
            // datagram. The receive buffer requested below is 128000 bytes, and the OS may grant a
            // different size.
            ds.setSoTimeout(500);

            // use a 128 kB receive buffer
            ds.setReceiveBufferSize(128000);

            // join multicast groups, if any are specified
            joinMulticastGroups(cfg.getMcastGroups());
            // create the receiver and sender
            receiver = new PacketReceiver(ds, nph, hch, rat);
            // Receiver and sender share the single socket. Multicast groups are joined above
            // first, and a group that cannot be joined only logs a warning.
            sender = new PacketSender(ds, rat);
            // establish parameters from the configuration
            sender.setSendDelay(cfg.getSendDelay());
            sender.setRetxEnabled(cfg.isRetxEnabled());
        } catch (IOException e) {
            Log.report(this, 1, Log.FATAL, "Cannot open datagram socket.");
            // Rethrown so that building NaqsServer fails.
            throw e;
        }
    }

    private void joinGroup(String mcastGroup) {
        try {
            ds.joinGroup(InetAddress.getByName(mcastGroup));
            Log.report(this, 3, Log.INFO, "Receiving on multicast group " + mcastGroup);
        } catch (Exception exc) {
            Log.report(this, 4, Log.WARNING, "Cannot join multicast group " + mcastGroup);
        }
    }

    private void joinMulticastGroups(Enumeration groups) {
        while (groups.hasMoreElements()) {
            // Groups are joined by the string form of each element.
            String group = groups.nextElement().toString();
            joinGroup(group);
        }
    }

    /**
     * Start the instance
     *
     */
    public void start() {
        // start the threads
        receiver.start();
        // The receiver is started before the sender.
        sender.start();
    }

    /**
     * Stop the instance
     *
     */
    public void stop() {
        // stop the threads
        receiver.stop();
        // The socket is closed only after both threads have been stopped.
        sender.stop();
        // close the socket
        if (ds != null) {
            ds.close();
        }
    }

    public void update(NetworkInterfaceConfig newConfig, UpdateMode mode, UpdateResult result) {
    }

    public boolean isRunningOk() {
        // Both the receive and send threads must be running.
        if (receiver.isRunningOk() && sender.isRunningOk()) {
            return true;
        }
        return false;
    }

    /**
     * Method called to queue data to be transmitted
     *
     * @param packet The HrdCommandPacket.
     */
    public void put(HrdCommandPacket packet) {
        // DoD requests are also passed to the local command subscribers
        if (packet instanceof DoDRequestPacket) {
            // DoD requests are also handed to the local command subscribers, such as
            // archiveManager, and then sent out like every other packet.
            hch.put(packet);
        }
        // send out packet
        sender.put(packet);
    }

    public boolean isRetxEnabled() {
        return sender.isRetxEnabled();
    }

    public void setRetxEnabled(boolean enabled) {
        sender.setRetxEnabled(enabled);
    }

    // manage subscribers
    public void addNmxSubscriber(NmxPacketHandler subscriber) {
        nph.addSubscriber(subscriber);
    }

    public void removeNmxSubscriber(NmxPacketHandler subscriber) {
        nph.removeSubscriber(subscriber);
    }

    public void addCmdSubscriber(HrdCommandHandler subscriber) {
        hch.addSubscriber(subscriber);
    }

    public void removeCmdSubscriber(HrdCommandHandler subscriber) {
        hch.removeSubscriber(subscriber);
    }

    public void reportStatus(String hint) {
        receiver.reportStatus(hint);
        sender.reportStatus(hint);
    }

    public void reportSummary() {
        receiver.reportSummary();
        sender.reportSummary();
    }
}
