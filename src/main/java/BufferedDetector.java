import ca.syberia.packet.CompletionBuffer;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.DataPacketHandler;

/**
 * Feeds packets for one key to a detector through a CompletionBuffer, which is built with the
 * given stcDelay.
 */
public class BufferedDetector implements DataPacketHandler
{
    private int key;
    private CompletionBuffer cBuffer;
    private Detector detector;

    public BufferedDetector (int aKey, int stcDelay, Detector aDetector)
    {
        key = aKey;
        detector = aDetector;
        cBuffer = new CompletionBuffer (key, stcDelay, detector);
    }

    /*****
     * put()
     * Queue a DataPacket with a matching key in the CompletionBuffer,
     * which forwards it to the detector.
     * @param packet a DataPacket to be processed
     *****/
    public void put (DataPacket packet)
    {
        // Packets with any other key are silently dropped.
        if (key == packet.getKey())
            cBuffer.put (packet);
    }

    public void tick()
    {
        cBuffer.tick();
    }
}
