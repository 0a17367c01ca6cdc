/**
 * A MappedRange is a RangeImp with an index value, allowing the RangeImp to
 * be associated with values that are contained in a buffer. The index
 * translation gives the buffer index for a sequence value.
 *
 */

public class MappedRange extends RangeImp implements IndexMap
{

  private int offset;

 /*-------------------------------------------------------
  * Create a mapped range such that the given index stored
  * in the buffer has that key as its sequence value.
  * 
  * @param rangeStart
  * @param rangeEnd
  * @param indexOfStart - index of RangeStart value in the buffer
  */
  public MappedRange (int rangeStart, int rangeEnd, int indexOfStart)
  {
    super (rangeStart, rangeEnd);
    // E.g. range 100 to 199 stored from index 5 gives offset -95, so sequence 150 maps to index
    // 55.
    this.offset  = (indexOfStart - rangeStart);
  }

 /*-------------------------------------------------------
  * Finds the absolute index into the buffer that the 
  * sequence value refers to
  */
  public int getIndexOf (int sequence)
  {
    // No range check is done; sequences outside the range map to indices outside the stored block.
    return (offset + sequence);
  }

 /*-------------------------------------------------------
  * Creates a MappedRange for the given bounds, passing the
  * buffer index of its start so that it keeps this mapping.
  */
  public RangeImp createRange (int rangeStart, int rangeEnd)
  {
    // A sub-range keeps the same offset, e.g. createRange(120, 130) starts at index 25.
    return (new MappedRange (rangeStart, rangeEnd, getIndexOf (rangeStart)));
  }

 /*-------------------------------------------------------
  * Create string describing MappedRange
  */
  public String toString ()
  {
    return (super.toString() + ", " + offset);
  }

} // MappedRange
