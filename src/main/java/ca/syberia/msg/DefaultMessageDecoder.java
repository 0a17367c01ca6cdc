/*
 * Turns one Datastream message body into its Packable object by choosing a class or factory from
 * the numeric type and letting it read the body. decodeMessage is the entry point: it replaces a
 * null body with an empty array, calls decode, and turns index errors into InvalidInputException.
 * As a result, a caller sees InvalidInputException both for an unknown type and for a body too
 * short for its type.
 */
package ca.syberia.msg;

import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.HrdCommandFactory;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.Packable;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.util.InvalidInputException;

/**
 * Decodes every message of the Datastream service, those that clients
 * send to the server and those that the server sends to clients.
 */
public class DefaultMessageDecoder implements MessageDecoder
{
    public Packable decodeMessage(int type, int length, byte[] bytes)
	throws InvalidInputException
    {
	// A null body becomes an empty array. Types whose constructors read nothing, such as
	// RequestPending, still decode; the others run off the end of the array and are caught below.
	if (bytes == null)
	    bytes = new byte[0];
	try {
	    return decode(type, length, bytes);
	}
	catch (IndexOutOfBoundsException e) {
	    throw new InvalidInputException("insufficient data for message type " + type);
	}
    }

    private Packable decode(int type, int length, byte[] b)
	throws InvalidInputException
    {
	// Every case reads from offset 0 because the array holds only this message's body. The length
	// argument is passed on unchanged.
	switch (type) {
	// data, triggers, events and HRD commands
	case NmxPacket.MSG_TYPE:
	    // The factory, not this switch, looks inside the bytes to choose the packet subclass.
	    return NmxPacketFactory.makePacket(b, 0, length);
	case HrdCommandPacket.MSG_TYPE:
	    return HrdCommandFactory.makePacket(b, 0, length);
	case DecompDataPacket.MSG_TYPE:
	    return new DecompDataPacket(b, 0, length);
	case TriggerPacket.MSG_TYPE:
	    return new TriggerPacket(b, 0, length);
	case EventPacket.MSG_TYPE:
	    return new EventPacket(b, 0, length);

	// client to server
	case ConnectMessage.MSG_TYPE:
	    return new ConnectMessage(b, 0, length);
	case CalibrationInfoRequest.MSG_TYPE:
	    return new CalibrationInfoRequest(b, 0, length);
	case RequestPending.MSG_TYPE:
	    return new RequestPending(b, 0, length);
	case DataAddRequest.MSG_TYPE:
	    return new DataAddRequest(b, 0, length);
	case SohAddRequest.MSG_TYPE:
	    return new SohAddRequest(b, 0, length);
	case TriggerAddRequest.MSG_TYPE:
	    return new TriggerAddRequest(b, 0, length);
	case EventAddRequest.MSG_TYPE:
	    return new EventAddRequest(b, 0, length);
	case SerialAddRequest.MSG_TYPE:
	    return new SerialAddRequest(b, 0, length);
	case NmxpSequenceRequest.MSG_TYPE:
	    return new NmxpSequenceRequest(b, 0, length);
	case DataRemoveRequest.MSG_TYPE:
	    return new DataRemoveRequest(b, 0, length);
	case SohRemoveRequest.MSG_TYPE:
	    return new SohRemoveRequest(b, 0, length);
	case TriggerRemoveRequest.MSG_TYPE:
	    return new TriggerRemoveRequest(b, 0, length);
	case EventRemoveRequest.MSG_TYPE:
	    return new EventRemoveRequest(b, 0, length);
	case SerialRemoveRequest.MSG_TYPE:
	    return new SerialRemoveRequest(b, 0, length);
	case CalibrationCommand.MSG_TYPE:
	    return new CalibrationCommand(b, 0, length);
	case MassCenterCommand.MSG_TYPE:
	    return new MassCenterCommand(b, 0, length);
	case SensorCommandRequest.MSG_TYPE:
	    return new SensorCommandRequest(b, 0, length);
	case CancelCommandRequest.MSG_TYPE:
	    return new CancelCommandRequest(b, 0, length);

	// server to client
	case ChannelList.MSG_TYPE:
	    return new ChannelList(b, 0, length);
	case CalibrationInfoTable.MSG_TYPE:
	    return new CalibrationInfoTable(b, 0, length);
	case CalibrationResult.MSG_TYPE:
	    return new CalibrationResult(b, 0, length);
	case MassCenterResult.MSG_TYPE:
	    return new MassCenterResult(b, 0, length);
	case CommandResult.MSG_TYPE:
	    return new CommandResult(b, 0, length);
	// CalibrationList carries the same number; the server sends only events
	case CalibrationEventMessage.MSG_TYPE:
	    return new CalibrationEventMessage(b, 0, length);

	// either side
	case TerminateMessage.MSG_TYPE:
	    return new TerminateMessage(b, 0, length);
	}
	// Reached for any type that matches no case above.
	throw new InvalidInputException("unknown message type " + type);
    }
}
