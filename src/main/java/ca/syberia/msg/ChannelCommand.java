package ca.syberia.msg;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/** Base class for commanding data channels.  This is used as base for
SOH and waveform commands, which are specific to particular data models.  Main
service provided is access to password encoding.

This class should not be used to command data channels.  Extend this
class to define commands that support a particular data model.
*/
public class ChannelCommand extends ChannelSet
{   
   /** Number of bytes for a long integer field (8). */
   public static final int LONG_SIZE = 8;

   /** Encoded password for access. */
   private long permission = 0;

   /** Construct a ChannelCommand with the specified set of channels and 
       raw password.

       @param chnlKeys Source channel keys.  If null, these will be set later.
       @param password Raw (unencoded) password.
   */
   public ChannelCommand(int[] chnlKeys, String password)
   {
      super(chnlKeys);
      // Only the encoded form is kept, and the raw password is not stored.
      permission = encode(password);
   }

   /** Construct a ChannelCommand from a byte array.
       @param buffer The byte array (packet buffer).
       @param offset The starting offset within the array.
       @param length The number of bytes in the byte array.
       @exception InvalidInputException If not enough data are available.
   */
   public ChannelCommand(byte[] buffer, int offset, int length)
                               throws InvalidInputException 
   {
      readFrom(buffer, offset, length);
   }

   public ChannelCommand()
   {
   }

   public int getDataLength() 
   {
      // The 8-byte encoded password follows the channel set on the wire.
      return (super.getDataLength() + LONG_SIZE);
   }

   public void writeTo(byte[] buffer, int offset) 
   {
      super.writeTo(buffer, offset);
      offset += super.getDataLength();
      BigEndian.writeLong(buffer, offset, permission);
   }

   public void readFrom(byte[] buffer, int offset, int length) 
                                              throws InvalidInputException 
   {
      super.readFrom(buffer, offset, length);
      offset += super.getDataLength();
      if ((buffer.length - offset) >= LONG_SIZE) {
         permission = BigEndian.readLong(buffer, offset);
      }
      else {
         throw new InvalidInputException("readFrom: insufficient data.");
      }
   }

   /** Encode a password.

       @param password The raw (unencoded) password.
       @return The result of encoding the password.
   */
   public static long encode(String password)
   {
      // A null password throws NullPointerException at the length check.
      long value = 0L;

      // Make sure password has at least 8 characters.
      if (password.length() < 8) {
         /* N.B.  If these characters are changed, the key must be
            changed to a new set that is 8 characters long.
         */
         password = password.concat("Req1eSt8");
      }

      // Encode the first 8 characters of the string.

      byte[] data = password.getBytes();

      // Only the first 8 bytes of the platform-default encoding count, so passwords sharing those
      // bytes encode the same.
      for (int ix=0; ix<8; ix++) {
         // Each byte is XORed with 0xa5 and placed in its own byte of the result, first byte
         // lowest, so 'A' (0x41) becomes 0xe4 in bits 0 to 7. The & 0xff strips sign extension
         // from negative bytes. The long cast before the shift lets shifts up to 56 bits land in
         // place.
         value |= (long) ((data[ix] ^ 0xa5) & 0xff) << 8*ix;
      }

      return(value);
   }

   /** Get the encoded permission value.  This is suitable for transmission
       over a network, and retains most of the original information of the
       user's password.
       @return The encoded permission value.
   */
   public long getPermission() 
   {
      return(permission);
   }
}
