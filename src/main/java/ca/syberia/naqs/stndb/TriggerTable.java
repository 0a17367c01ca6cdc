package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines a table of triggers: at most one trigger of
 * each detector type on each channel.
 * 
 */

public
class TriggerTable {
  private Hashtable table = new Hashtable();
  

  /** Return key for the hash table. */
  private String keyOf(TriggerConfig trigger) {
    return trigger.getDottedName().toUpperCase() + "-" + trigger.getTriggerType();
  }


  /**
   * Add a trigger to the table.  If the channel has a trigger of the
   * same type, it is replaced by the new trigger.
   *
   * @param trigger configuration to add.
   * @return displaced trigger, if any.
   */

  public TriggerConfig add(TriggerConfig trigger) {
    return (TriggerConfig) table.put(keyOf(trigger), trigger);
  }


  /** Test whether the channel has a trigger of the same type. */
  public boolean contains(TriggerConfig trigger) {
    return table.containsKey(keyOf(trigger));
  }


  /**
   * Get an enumeration of all triggers in this table.
   */

  public Enumeration elements() {
    return table.elements();
  }


}
