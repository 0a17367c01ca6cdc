package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.util.Enumeration;
import java.util.Hashtable;

/** Packable table class to hold CalibrationInfo items.
*/
public class CalibrationInfoTable implements Packable {
  
  public static final int MSG_TYPE = 151;
  
  /** Number of bytes for an integer field (4). */
  public static final int INT_SIZE = 4;

  /** Hashtable to hold CalibrationInfo objects. */
  private Hashtable table = new java.util.Hashtable();

  /** Construct an empty CalibrationInfoTable.
  */
  public CalibrationInfoTable()
  {
  }

  /** Construct a CalibrationInfoTable from a byte array.
  @param buffer The byte array (packet buffer).
  @param offset The starting offset within the array.
  @param length The number of bytes in the byte array.
  @exception InvalidInputException If not enough data are available.
  */
  public CalibrationInfoTable(byte[] buffer, int offset, int length)
    throws InvalidInputException
  {
    readFrom(buffer, offset, length);
  }

  /**
   * Add a element to table
   */
  public CalibrationInfo add(CalibrationInfo info)
  {
    int key = info.getKey();
    // Entries are keyed by channel key. Adding a second entry with the same key replaces the first
    // and returns it; otherwise this returns null.
    return (CalibrationInfo) table.put(new Integer(key), info);
  }  

  /**
   * Does table contain given key
   */
  public boolean contains(int key)
  {
    return table.containsKey(new Integer(key));
  }  

  /**
   * Get element by key
   */
  public CalibrationInfo get(int key)
  {
    return  (CalibrationInfo) table.get(new Integer(key));
  }

  /**
   * Remove element by key
   */
  public CalibrationInfo remove(int key)
  {
    return (CalibrationInfo) table.remove(new Integer(key)); 
  }

  /**
   * Get table entries
   */
  public Enumeration elements()
  {
    return table.elements();
  }

  /**
   * number of elements
   */
  public int size()
  {
    return table.size();
  }

  /** Write this packable to a byte array.  The byte array is assumed
  to be big enough to accommodate this CalibrationInfoTable.
  @param buffer The byte array.
  @param offset The starting offset where the data are to be written.
  */
  public void writeTo(byte[] buffer, int offset)
  {
    int numElements = size();
    // Layout: a 4-byte entry count, then each entry's 52 bytes in table enumeration order, which
    // is not guaranteed. Two entries take 4 + 2 × 52 = 108 bytes.
    BigEndian.writeInt(buffer, offset, numElements); offset += INT_SIZE;

    Enumeration e = elements();
    while (e.hasMoreElements())
    {
      CalibrationInfo info = (CalibrationInfo) e.nextElement();
      info.writeTo(buffer,offset);
      offset += info.getDataLength() ;
    }
  }

  /** Read a CalibrationInfoTable from a byte array.
  @param buffer The byte array (packet buffer).
  @param offset The starting offset within the array.
  @param length The number of bytes in the byte array.
  @exception InvalidInputException If not enough data are available.
  */
  public void readFrom(byte[] buffer, int offset, int length)
    throws InvalidInputException
  {
    // Only the header is checked here. Each CalibrationInfo checks its own bytes against the
    // remaining length and throws if they are short.
    if ((length >= INT_SIZE) && ((offset+length) <= buffer.length) )
    {   
      int itemsToRead = BigEndian.readInt(buffer, offset);
      int bytesRead = INT_SIZE;

      // Entries already in the table are kept. Duplicate keys collapse to the last one read, so
      // size() can end lower than the count sent. A zero or negative count reads no entries.
      for (int item =0 ; item < itemsToRead; item++)
      {
        CalibrationInfo info = new CalibrationInfo(buffer,(offset+bytesRead), (length-bytesRead));
        add(info);
        bytesRead += info.getDataLength();
      }   
    }
    else {
      throw new InvalidInputException("no data in CalibrationInfoTable.readFrom()");
    }
  }

  /** Get the packable type ID.
  @return The packable type ID.
  */
  public int getDataType()
  {
    return(MSG_TYPE);
  }

  /** Get the length of the serialized packable.
  @return The length in bytes.
  */
  public int getDataLength()
  {
    int length = INT_SIZE;
    Enumeration e = table.elements();
    while (e.hasMoreElements()) {
      CalibrationInfo info = (CalibrationInfo) e.nextElement();
      length += info.getDataLength(); 
    }
    return (length);
  }
}
