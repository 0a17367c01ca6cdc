package ca.syberia.bundle;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Containts the transmission channel information for all receiving slots
 * in the DA Receiver.
 */
public class RxSlotChannelBundle extends SohBundle 
{

  public static final int BUNDLE_TYPE = 0x002d;

  /**
   * Constructor for an RxSlotChannelBundle.
   *
   * @param b
   * @param loc
   * @throws InvalidInputException
   */
  public RxSlotChannelBundle(byte [] b, int loc) 
      throws InvalidInputException 
  {
      super(b, loc, BUNDLE_TYPE, "RxSlotChannelBundle");
  }


  /**
   * Generic constructor - use this when cloning known bundle.
   *
   * @param bundle
   * @throws InvalidInputException
   */
  public RxSlotChannelBundle(SohBundle bundle) 
      throws InvalidInputException 
  {
    super(bundle, BUNDLE_TYPE);
  }


  /**
   * Constructor for RxSlotChannelBundle filling in the following channel informaion
   *
   * @param slotNum
   * @param txIpAddress
   * @param txFrequency
   * @param modulation
   */
  public RxSlotChannelBundle(int slotNum, int txIpAddress, int txFrequency, int modulation) 
  {
    // The timestamp is the current time in whole seconds, narrowed to int. The slot number and
    // modulation keep only their low 8 bits.
    super(BUNDLE_TYPE, (int) (System.currentTimeMillis() / 1000L));
    guts[OFFSET_TO_SLOTNUM] = (byte)slotNum;
    LittleEndian.writeInt(guts, OFFSET_TO_TXADDR, txIpAddress);
    LittleEndian.writeInt(guts, OFFSET_TO_TXFREQ, txFrequency);
    guts[OFFSET_TO_MODULN] = (byte) modulation;
  }


  /**
   * Returns the slot number
   *
   * @return
   */
  public int getSlotNum()
  {
    // The stored byte is sign-extended, so the result lies in -128 to 127. getModulation reads its
    // byte the same way.
    return (int) guts[OFFSET_TO_SLOTNUM];
  }


  /**
   * Returns the IP address of the transmitter
   *
   * @return
   */
  public int getTxIpAddress()
  {
    return LittleEndian.readInt(guts, OFFSET_TO_TXADDR);
  }


  /**
   * Returns the transmission frequency
   *
   * @return
   */
  public int getTxFrequency()
  {
    return LittleEndian.readInt(guts, OFFSET_TO_TXFREQ);
  }


  /**
   * Returns the modulation number
   *
   * @return
   */
  public int getModulation()
  {
    return (int) guts[OFFSET_TO_MODULN];
  }

  /**
   * Layout: slot byte at 5, transmitter address in bytes 6-9, frequency in bytes 10-13, modulation
   * byte at 14. The ints are little-endian.
   */
  static final int OFFSET_TO_SLOTNUM = 5;
  static final int OFFSET_TO_TXADDR = 6;
  static final int OFFSET_TO_TXFREQ = 10;
  static final int OFFSET_TO_MODULN = 14;
}
