/*
 * Packs and unpacks a command request made of an identifier, a username, an instrument and a list
 * of short channel names, in this order. Each string's slot is its byte length plus one, a single
 * count byte follows, and then each channel takes CHAN_SIZE bytes. writeTo and readFrom walk the
 * same layout, advancing the offset by the lengths reported by the private length helpers, and
 * getDataLength adds up these same sizes, so the three must be changed together.
 */
package ca.syberia.msg;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * Holds one request, compared case-insensitively on all fields by equals.
 */
public class CommandRequest
{
    public static final int LONG_SIZE = 8;
    public static final int INT_SIZE = 4;    
    public static final int BYTE_SIZE = 1;
    public static final int CHAN_SIZE = 3;
    
    private String identifier;
    private String username;
    private String instrument;
    private String channels[];
    
    public CommandRequest(String _identifier, String _username, String _instrument, String[] _channels)
    {
        identifier = _identifier;
        username = _username;
        instrument = _instrument;
        channels = _channels;
    }
    
    public CommandRequest(byte[] buffer, int offset, int length) throws InvalidInputException
    {
        readFrom(buffer,offset,length);
    }
    
    public int getDataLength()
    {
        // For identifier "AB", username "u", instrument "xyz" and 2 channels, this gives 3 + 2 + 4
        // + 1 + 6 + 1 = 17 bytes.
        return getIdentifierLength() + 1 +
               getUsernameLength() + 1 +
               getInstrumentLength() + 1 +
               BYTE_SIZE + (CHAN_SIZE * channels.length) + 1;
    }

    public void writeTo(byte[] buffer, int offset)
    {
        // The limit passed is the rest of the whole buffer, and the offset then moves past the
        // string's bytes plus one more byte, matching the sizes in getDataLength.
        BigEndian.writeString(buffer,offset,identifier,buffer.length - offset);
        offset += getIdentifierLength() + 1;
        BigEndian.writeString(buffer,offset,username,buffer.length - offset);
        offset += getUsernameLength() + 1;
        BigEndian.writeString(buffer,offset,instrument,buffer.length - offset);
        offset += getInstrumentLength() + 1;
        // The count occupies one byte, so only its low eight bits are written; masking with 0xff
        // in the loop keeps a count of 200 from reading back as negative.
        byte numChans = (byte)getNumChannels();
        buffer[offset] = numChans;
        offset++;
        for(int chani=0; chani<(numChans & 0xff); chani++)
            {
                // Each channel slot advances by CHAN_SIZE, though the length passed to writeString
                // is CHAN_SIZE + 1.
                BigEndian.writeString(buffer,offset,getChannel(chani),CHAN_SIZE+1);
                offset += CHAN_SIZE;
            }
   }   
    
    /**
     * The bounds checks here measure against buffer.length rather than the length argument, and
     * each string is read up to the end of the buffer.
     */
    public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException
    {
        //get string data
        int maxStringLength = buffer.length - offset;
        identifier = BigEndian.readString(buffer,offset,maxStringLength);
        // The offset moves by the decoded string's byte length plus one, so a string whose
        // re-encoded length differs from its stored bytes shifts every later field.
        offset += getIdentifierLength() + 1;
        
        maxStringLength = buffer.length - offset;
        username = BigEndian.readString(buffer,offset,maxStringLength);
        offset += getUsernameLength() + 1;
  
        maxStringLength = buffer.length - offset;
        instrument = BigEndian.readString(buffer,offset,maxStringLength);
        offset += getInstrumentLength() + 1;
        
        //array of channels
        if(buffer.length - offset < BYTE_SIZE)
            throw new InvalidInputException("readFrom: insufficient data.");

        // The count byte is read unsigned, giving 0 to 255 channels.
        int numChans = buffer[offset] & 0xff;
        offset++;
        channels = new String[numChans];
        // This checks that all fixed-size channel slots fit before any are read.
        if(buffer.length - offset < (CHAN_SIZE * numChans))
            throw new InvalidInputException("readFrom: insufficient data.");
      
        for(int chani=0; chani<numChans; chani++)
            {
                channels[chani] = BigEndian.readString(buffer,offset,CHAN_SIZE);
                offset += CHAN_SIZE;
            }
    }
    
    //get methods
    public String getIdentifier()
    {
        return identifier;
    }

    public String getUsername()
    {
        return username;
    }  

    public String getInstrument()
    {
        return instrument;
    }
    
    public String getChannel(int chanIndex)
    {
        return channels[chanIndex];
    }
    
    public int getNumChannels()
    {
        return channels.length;
    }
    
    public String[] getChannels()
    {
        return channels;
    }


    //set methods
    public void setIdentifier(String newIdent)
    {
        identifier = newIdent;
    }

    public void setUsername(String newUser)
    {
        username = newUser;
    }    

    public void setInstrument(String newInstr)
    {
        instrument = newInstr;
    }

    public void setChannel(String newChan, int chanIndex)
    {
        channels[chanIndex] = newChan;
    }
    
    public void setChannels(String[] newChans)
    {
        channels = newChans;
    }
    
    public String toString()
    {
        return "CommandRequest for instrument:"
            + getInstrument()
            + "by user: "
            + getUsername();        
    }
    
    public boolean equals(Object obj)
    {
        if(obj instanceof CommandRequest)
            {
                CommandRequest cr = (CommandRequest) obj;
                if(!getIdentifier().equalsIgnoreCase(cr.getIdentifier()))
                    {
                        return(false);
                    }
                if(!getUsername().equalsIgnoreCase(cr.getUsername()))
                    {
                        return(false);
                    }
                if(!getInstrument().equalsIgnoreCase(cr.getInstrument()))
                    {
                        return(false);
                    }
                if(getNumChannels() != cr.getNumChannels())
                    {
                        return(false);
                    }
                for(int index = 0; index < getNumChannels(); index++)
                    {
                        if(!getChannel(index).equalsIgnoreCase(cr.getChannel(index)))
                            {
                                return(false);
                            }
                    }
                // they have the same info
                return(true); 
            }
        return(false);
    }

    // equals ignores case, so only the identifier's length and the channel count
    public int hashCode()
    {
        // For identifier "abc" with 2 channels this gives 3 * 31 + 2 = 95.
        return getIdentifier().length() * 31 + getNumChannels();
    }
     
    private int getInstrumentLength()
    {
        // getBytes uses the platform default charset, so a multibyte character counts as more than
        // one byte here and in the offsets built from it.
        return instrument.getBytes().length;
    }
    
    private int getUsernameLength()
    {
        return username.getBytes().length;
    }
    
    private int getIdentifierLength()
    {
        return identifier.getBytes().length;
    }
}
