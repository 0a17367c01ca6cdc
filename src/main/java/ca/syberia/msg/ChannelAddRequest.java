package ca.syberia.msg;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/** Packable class to hold a base ChannelAddRequest object, which includes a
set of channel keys, a time delay, and a buffer hold flag.
*/

public abstract class ChannelAddRequest extends ChannelRequest 
{
  /** Maximum time delay for waveform buffers (in seconds). */
  protected int maxDelay;
  /** Flag to activate waveform buffer return. */
  protected boolean wantsBufData;

  /** Constructs a ChannelAddRequest with the specified keys, dataType, 
      NMXP type, maxDelay, and wantsBufData flag.  Note that the data type
      and NMXP type are "hidden" in a ChannelAddRequest.
  @param chnlKeys Array of channel keys, may be null/empty.
  @param dataType The data type for the class that extends this class.
  @param nmxpType The NMXP type associated with the data type for this class.
  @param maxDelay Maximum time delay for waveform buffers (in seconds).
  @param wantsBufData Flag to activate waveform buffer return.
  */
  protected ChannelAddRequest(int[] chnlKeys, int dataType, int nmxpType,
                              int maxDelay, boolean wantsBufData)
  {
      super(chnlKeys, dataType, nmxpType);
      this.maxDelay = maxDelay;
      this.wantsBufData = wantsBufData;
  }

  protected ChannelAddRequest(int dataType, int nmxpType) throws InvalidInputException
  {
      super(dataType, nmxpType);
  }

  /**
   * Adds a 4-byte maximum delay and a 4-byte buffer flag after the channel set.
   */
  public int getDataLength() 
  {
    return super.getDataLength() + 4 + 4;  
  }

   
  /**
   * Returns the byte count of the channel part, taken from the base class length, so the caller's
   * offset lands right after it.
   */
  protected int writeChannels(byte[] buffer, int offset)
  {
    super.writeTo(buffer, offset);
    return super.getDataLength();
  }


  protected int readChannels(byte[] buffer, int offset, int length) 
     throws InvalidInputException
  {
    super.readFrom(buffer, offset, length);
    return super.getDataLength();
  }


  public void writeTo(byte[] buffer, int offset)
  {
    int bytesWritten = writeChannels( buffer, offset );
    offset += bytesWritten;

    // On the wire the flag is an int written after the 4-byte delay: 1 for true, 0 for false.
    int doBuff = (wantsBufData ? 1 : 0);

    BigEndian.writeInt(buffer, offset, maxDelay);
    BigEndian.writeInt(buffer, offset + 4, doBuff);
  }

  public void readFrom(byte[] buffer, int offset, int length) 
     throws InvalidInputException
  {
    int bytesRead = readChannels( buffer, offset, length );

    offset += bytesRead;


    // At least 8 bytes must remain in the array past the channel part.
    if ((buffer.length - offset) >= 8) {
      maxDelay = BigEndian.readInt(buffer, offset);
      // Only an exact 1 reads as true; any other value gives false.
      wantsBufData = (1 == BigEndian.readInt(buffer, offset + 4));
    }
    else {
      throw new InvalidInputException("readFrom: insufficient data.");
    }
  }

  /** Get the maximum time delay.
      @return The maximum time delay (seconds).
  */
  public int getMaxDelay()
  {
    return maxDelay;
  }

  /** Get the wants buffer flag.
      @return The wants buffers flag.
  */
  public boolean wantsBuffers()
  {
    return wantsBufData;
  }

}
