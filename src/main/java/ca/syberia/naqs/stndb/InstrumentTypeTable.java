package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines a table of instrument prototypes.
 * 
 */

public
class InstrumentTypeTable {
  /**
   * Prototypes are keyed by the upper-cased type name, so lookups ignore case and a later add with
   * the same name replaces the earlier one. The name must not be null.
   */
  private Hashtable table = new Hashtable();
  

  /** Return key for the hash table. */
  private String keyOf(String name) {
    return name.toUpperCase();
  }


  /**
   * Add an instrument prototype to the table.  If a prototype with
   * the same name exists, it is replaced by the new prototype.
   *
   * @param prototype to add.
   * @return displaced prototype, if any.
   */

  public InstrumentPrototype add(InstrumentPrototype prototype) {
    String name  = prototype.getTypeName();
    return (InstrumentPrototype) table.put(keyOf(name), prototype);
  }


  /**
   * Test whether a prototype is configured in the table.
   * @returns true if its name is configured in the table.
   */

  public boolean contains(InstrumentPrototype prototype) {
    // Compares by type name only, so any prototype with that name counts as present.
    String name  = prototype.getTypeName();
    return contains(name);
  }
  

  /** Test whether an instrument prototype with the given name is configured. */
  public boolean contains(String name) {
    return table.containsKey(keyOf(name));
  }
  

  /**
   * Get an existing instrument prototype by name.
   * @return null if the name is not configured in the table.
   */

  public InstrumentPrototype get(String name) {
    return (InstrumentPrototype) table.get(keyOf(name));
  }
  

  /**
   * Remove an existing instrument prototype from the table.
   *
   * @return displaced instrument prototype, or null.
   */
  
  public InstrumentPrototype remove(String name) {
    return (InstrumentPrototype) table.remove(keyOf(name));
  }
  
  
  /**
   * Get an enumeration of all instrument prototypes in this
   * table.
   */

  public Enumeration elements() {
    return table.elements();
  }

  
  /** Get the number of instrument prototypes configured here. */
  public int size() {
    return table.size();
  }


}
