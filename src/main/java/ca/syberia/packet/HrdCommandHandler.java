package ca.syberia.packet;

/**
 * Receiver of commands for instruments.
 */
public interface HrdCommandHandler
{
    public void put(HrdCommandPacket packet);
}
