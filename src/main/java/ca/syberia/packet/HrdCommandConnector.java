package ca.syberia.packet;

/**
 * Passes each command on to a handler that can be set, or changed, after
 * the connector is made. Commands are dropped while there is no handler.
 */
public class HrdCommandConnector implements HrdCommandHandler
{
    private volatile HrdCommandHandler handler;

    public HrdCommandConnector(HrdCommandHandler handler)
    {
        this.handler = handler;
    }

    public void setHandler(HrdCommandHandler handler)
    {
        this.handler = handler;
    }

    public void put(HrdCommandPacket packet)
    {
        HrdCommandHandler target = handler;
        if (target != null)
            target.put(packet);
    }
}
