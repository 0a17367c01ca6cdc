package ca.syberia.bundle;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Start and end times of a receiving slot.
 */
public class RxSlotTimeBundle extends SohBundle 
{

  /*
   * Creates new instance of RxSlotTimeBundle
   * @throws InvalidInputException if the bundle cannot be built from rawdata
   */
  public  RxSlotTimeBundle (byte [] rawdata, int inx) throws InvalidInputException
  {
    super (rawdata, inx, BUNDLE_TYPE, "RxSlotTimeBundle");
  }



  /*
   * Generic constructor.  Use when cloning known bundle.
   */
  public  RxSlotTimeBundle (SohBundle bundle) throws InvalidInputException
  {
    super (bundle, BUNDLE_TYPE);
  }



  /*
   * Standard constructor for RxSlotTimeBundle
   */
  public  RxSlotTimeBundle (int slotNum, int startTime, int endTime)
  {
    // Stamped with the current time in whole seconds. The slot number is kept in one byte, so only
    // its low 8 bits survive.
    super (BUNDLE_TYPE, (int)(System.currentTimeMillis()/1000L));

    guts[OFFSET_TO_SLOTNUM] = (byte) slotNum;
    LittleEndian.writeInt (guts, OFFSET_TO_START, startTime);
    LittleEndian.writeInt (guts, OFFSET_TO_END, endTime);
  }



  /*
   * Returns the slot number of which this content is found in
   */
  public int getSlotNum ()
  {
    // The byte is sign-extended, giving -128 to 127.
    return (int) (guts[OFFSET_TO_SLOTNUM]);
  }



  /*
   * Returns time in seconds that this slot started
   */
  public int getStartTime ()
  {
    return LittleEndian.readInt (guts, OFFSET_TO_START);
  }


  /*
   * Returns time in seconds that this slot ended
   */
  public int getEndTime ()
  {
    return LittleEndian.readInt (guts, OFFSET_TO_END);
  }



  public final static int BUNDLE_TYPE = 0x002e;

  /**
   * Layout: slot byte at 5, start time in bytes 6-9, end time in bytes 10-13, both little-endian.
   */
  static final int OFFSET_TO_SLOTNUM = 5;
  static final int OFFSET_TO_START = 6;
  static final int OFFSET_TO_END = 10;

}
