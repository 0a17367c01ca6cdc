/**
 * Maps sequence numbers to storage indices in a buffer.
 */
public interface IndexMap
{
  /** Gets the storage index associated with a particular sequence */
  public int getIndexOf (int sequence);

  /** Tests whether a particular sequence is part of this map */
  public boolean contains (int sequence);

} // interface IndexMap
