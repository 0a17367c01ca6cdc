/*
 * Declares the callback that passes a received packet and its reply subscriber to a handler.
 */
import ca.syberia.msg.MsgSubscriber;
import ca.syberia.packet.Packable;

public interface MsgHandler {

    /**
     * HrdCommandManager returns true for sensor, calibration and mass-center commands, and false
     * for any other packet.
     */
    public boolean handleMessage(Packable packet, MsgSubscriber subscriber);
    
}
