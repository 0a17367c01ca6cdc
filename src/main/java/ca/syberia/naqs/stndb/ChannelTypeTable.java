package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines a table of channel prototypes.
 * 
 */

public
class ChannelTypeTable {
  /**
   * Prototypes are keyed by the upper-cased type name, so lookups ignore case and a later add with
   * the same name replaces the earlier one. The type name must not be null.
   */
  private Hashtable table = new Hashtable();
  

  /** Return key for the hash table. */
  private String keyOf(String name) {
    return name.toUpperCase();
  }


  /**
   * Add a channel prototype to the table.  If a prototype with
   * the same name exists, it is replaced by the new prototype.
   *
   * @param prototype channel prototype to add.
   * @return displaced prototype, if any.
   */

  public ChannelPrototype add(ChannelPrototype prototype) {
    String name  = prototype.getTypeName();
    return (ChannelPrototype) table.put(keyOf(name), prototype);
  }


  /** Test whether a prototype is configured in the table. */
  public boolean contains(ChannelPrototype prototype) {
    String name  = prototype.getTypeName();
    // Compares by type name only. Prototypes with equal names but different contents count as
    // present.
    return contains(name);
  }
  

  /** Test whether a channel prototype with the given name is configured. */
  public boolean contains(String name) {
    return table.containsKey(keyOf(name));
  }
  

  /**
   * Get an existing channel prototype by name.
   * @returns null if the name is not configured in the table.
   */

  public ChannelPrototype get(String name) {
    return (ChannelPrototype) table.get(keyOf(name));
  }
  

  /**
   * Remove an existing channel prototype from the table.
   *
   * @return displaced channel prototype, or null.
   */
  
  public ChannelPrototype remove(String name) {
    return (ChannelPrototype) table.remove(keyOf(name));
  }
  
  
  /**
   * Get an enumeration of all channel prototypes in this
   * table.
   */

  public Enumeration elements() {
    return table.elements();
  }

  
  /** Get the number of channel prototypes configured here. */
  public int size() {
    return table.size();
  }


}
