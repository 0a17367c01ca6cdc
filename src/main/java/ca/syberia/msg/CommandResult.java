/*
 * Packs and unpacks a command result: an identifier string with one extra byte, a count byte, one
 * flag byte per channel, and then a message string. writeTo, readFrom and getDataLength follow
 * this same order and sizes.
 */
package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * Reports per-channel outcomes as booleans together with a text message, under message type
 * MSG_TYPE.
 */
public class CommandResult implements Packable
{
    public static final int MSG_TYPE = 0xc1;

    private String identifier;
    private boolean valChannels[];
    private String message;
    
    public CommandResult(String _message, boolean[] _valChannels, String _identifier)
    {
        message = _message;
        valChannels = _valChannels;
        identifier = _identifier;
    }
 
    public CommandResult(byte[] buffer, int offset, int length) throws InvalidInputException
    {
        readFrom(buffer,offset,length);
    }

    public int getDataType()
    {
	return MSG_TYPE;
    }

    public void writeTo(byte[] buffer, int offset)
    {
        BigEndian.writeString(buffer,offset,identifier,buffer.length - offset);
        offset += getIdentifierLength() + 1;
        // Only the low eight bits of the flag count are written, and the loop writes that many
        // flags.
        byte numChans = (byte)getNumChannels();
        buffer[offset] = numChans;
        offset++;
        for(int chani=0; chani<(numChans & 0xff); chani++)
            {
                // Flags are written as 1 or 0, while readFrom treats any nonzero byte as true.
                if(valChannels[chani])
                    buffer[offset] = 0x1;
                else
                    buffer[offset] = 0x0;
                offset++;
            }
        // The message goes last, with the rest of the buffer as its limit.
        BigEndian.writeString(buffer,offset,message,buffer.length - offset);        
    }
    
    public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException
    {
        int maxStringLength = buffer.length - offset;
        identifier = BigEndian.readString(buffer,offset,maxStringLength);
        offset += getIdentifierLength() + 1;
        //array of channels
        if(buffer.length - offset < CommandRequest.BYTE_SIZE)
            throw new InvalidInputException("readFrom: insufficient data.");
        int numChans = buffer[offset] & 0xff;
        offset++;
        valChannels = new boolean[numChans];
        // This checks that all the one-byte flags fit before reading them.
        if(buffer.length - offset < numChans)
            throw new InvalidInputException("readFrom: insufficient data.");
        for(int chani=0; chani<numChans; chani++)
            {
                if(buffer[offset] == 0x0)
                    valChannels[chani] = false;
                else
                    valChannels[chani] = true;
                offset++;
            }

        maxStringLength = buffer.length - offset;
        // The message is read up to the end of the buffer rather than within the length argument.
        message = BigEndian.readString(buffer,offset,maxStringLength);
    }

    public int getDataLength()
    {
        // For identifier "id", 3 flags and message "ok", this gives 3 + 1 + 3 + 3 = 10 bytes.
        return getIdentifierLength() + 1 + 
               CommandRequest.BYTE_SIZE + valChannels.length + 
               getMessageLength() + 1;
    }    

    //get methods
    public String getMessage()
    {
        return message;
    }
    
    public String getIdentifier()
    {
        return identifier;
    }

    public boolean[] getValChannels()
    {
        return valChannels;
    }    
    
    public int getNumChannels()
    {
        return valChannels.length;
    }
    
    public boolean getValChannel(int chanIndex)
    {
        return valChannels[chanIndex];
    }    

    //these methods are duplicated in both CommandRequest and CommandResult
    private int getIdentifierLength()
    {
        // Byte lengths come from the platform default charset and must agree with how BigEndian
        // stores the strings, or the offsets drift.
        return identifier.getBytes().length;
    }    

    private int getMessageLength()
    {
        return message.getBytes().length;
    }        

}
