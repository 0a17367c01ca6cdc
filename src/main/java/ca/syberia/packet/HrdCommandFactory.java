/*
 * Reads the command type byte of a type 2 frame's content and hands the bytes to the constructor
 * of the matching command class. That constructor checks the full length and the type again, then
 * reads its own fields.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * Decodes the content of a wrapped packet of type 2 into the command class
 * that its command type byte names.
 */
public class HrdCommandFactory
{
    private HrdCommandFactory() {}

    public static HrdCommandPacket makePacket(byte[] buf, int offset, int length)
        throws InvalidInputException
    {
        // Only the 9-byte header is checked here, which is enough to read the type byte safely;
        // each constructor checks its own longer length.
        if (length < HrdCommandPacket.HEADER_LENGTH || buf.length - offset < HrdCommandPacket.HEADER_LENGTH)
            throw new InvalidInputException("command of " + length + " bytes is too short");

        // The byte is read signed, so a type byte above 127 turns negative and ends in the unknown
        // type error below.
        int commandType = buf[offset + HrdCommandPacket.COMMAND_TYPE_OFFSET];
        switch (commandType)
        {
        case ReTxRequestPacket.COMMAND_TYPE:
            return new ReTxRequestPacket(buf, offset, length);
        case DoDRequestPacket.COMMAND_TYPE:
            return new DoDRequestPacket(buf, offset, length);
        case HrdCalPacket.COMMAND_TYPE:
            return new HrdCalPacket(buf, offset, length);
        case CalibrationCommandPacket.COMMAND_TYPE:
            return new CalibrationCommandPacket(buf, offset, length);
        case CancelCalibrationCommandPacket.COMMAND_TYPE:
            return new CancelCalibrationCommandPacket(buf, offset, length);
        }
        throw new InvalidInputException("unknown command type " + commandType);
    }
}
