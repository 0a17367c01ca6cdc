package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Stops the calibration with the given identifier on an instrument with its
 * own calibrator. After the command header (key of the whole instrument):
 * <pre>
 * offset 9   32 bytes identifier, padded with zero bytes
 * </pre>
 */
public class CancelCalibrationCommandPacket extends HrdCommandPacket
{
    public static final int COMMAND_TYPE = 9;
    public static final int LENGTH = HEADER_LENGTH + CalibrationCommandPacket.IDENTIFIER_LENGTH;

    private String identifier;

    public CancelCalibrationCommandPacket(int time, int instrumentID, String identifier)
    {
        super(time, ChannelKey.getKeyOf(WHOLE_INSTRUMENT, 0, instrumentID), COMMAND_TYPE);
        this.identifier = identifier;
    }

    public CancelCalibrationCommandPacket(byte[] buf, int offset, int length) throws InvalidInputException
    {
        super(buf, offset, length, COMMAND_TYPE, LENGTH);
        identifier = LittleEndian.readString(buf, offset + HEADER_LENGTH,
                                             CalibrationCommandPacket.IDENTIFIER_LENGTH);
    }

    public int getDataLength()
    {
        return LENGTH;
    }

    public void writeTo(byte[] buf, int offset)
    {
        super.writeTo(buf, offset);
        LittleEndian.writeString(buf, offset + HEADER_LENGTH, identifier,
                                 CalibrationCommandPacket.IDENTIFIER_LENGTH);
    }

    public String toString()
    {
        return "Cancel calibration " + identifier + " " + super.toString();
    }
}
