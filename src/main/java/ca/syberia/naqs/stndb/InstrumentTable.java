package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines a table of station instrument configurations.
 * 
 */

public
class InstrumentTable {
  /**
   * Instruments are keyed by instrument ID, which is derived from type and serial number, so
   * adding the same instrument again replaces the earlier entry.
   */
  private Hashtable table = new Hashtable();
  

  /**
   * Add an instrument to the table.  If an instrument with the same
   * ID exists, it is replaced by the new instrument.
   *
   * @param instrument configuration to add.
   * @return displaced instrument, if any.
   */

  public InstrumentConfig add(InstrumentConfig instrument) {
    int ID = instrument.getInstrumentID();
    return (InstrumentConfig) table.put(keyOf(ID), instrument);
  }


  /** Test whether an instrument is configured in the table. */
  public boolean contains(InstrumentConfig instrument) {
    return contains(instrument.getInstrumentID());
  }
  


  /** Test whether an instrument with the given ID is configured. */
  public boolean contains(int ID) {
    return table.containsKey(keyOf(ID));
  }
  

  /**
   * Get an existing instrument by ID.
   * @returns null if the ID is not configured in the table.
   */

  public InstrumentConfig get(int ID) {
    return (InstrumentConfig) table.get(keyOf(ID));
  }
  
  
  /**
   * Remove an existing instrument from the table.
   *
   * @return displaced instrument, or null.
   */

  public InstrumentConfig remove(int ID) {
    return (InstrumentConfig) table.remove(keyOf(ID));
  }
  

  /**
   * Get an enumeration of all instruments in this
   * table.
   */

  public Enumeration elements() {
    return table.elements();
  }

  
  /** Get the number of instruments configured here. */
  public int size() {
    return table.size();
  }

  
  /** Return key for the hash table. */
  private Integer keyOf(int ID) {
    // Integer keys compare by value, so a new instance here finds an entry stored with a different
    // instance.
    return new Integer(ID);
  }


}
