package ca.syberia.msg;

import ca.syberia.packet.Packable;

/**
 * Takes the messages that a MsgClient receives.
 */
public interface MsgConsumer
{
    public void put(Packable msg);
}
