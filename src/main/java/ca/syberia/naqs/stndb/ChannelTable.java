package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines a table of channels.
 * 
 */

public
class ChannelTable {
  /**
   * Entries are keyed by the upper-cased dotted name, so name lookups ignore case. Channel keys
   * (ID codes) are not indexed; get(int) scans every entry.
   */
  private Hashtable table = new Hashtable();
  

  /** Return key for the hash table. */
  private String keyOf(String name) {
    return name.toUpperCase();
  }


  /**
   * Add a channel to the table.  If a channel with the same name
   * exists, it is replaced by the new channel.
   *
   * @param channel configuration to add.
   * @return displaced channel, if any.
   */

  public ChannelConfig add(ChannelConfig channel) {
    String name  = channel.getDottedName();
    // Replacement is by name only. Two channels with different names but the same key can both be
    // stored.
    return (ChannelConfig) table.put(keyOf(name), channel);
  }


  /**
   * Test whether a channel is configured in the table.
   * @returns true if either name or key is configured in the table.
   */
  
  public boolean contains(ChannelConfig channel) {
    String name  = channel.getDottedName();
    int    key   = channel.getKey();
    
    // Matches on the name or on the key. This can return true even when add() would displace
    // nothing.
    if (contains(name)) {
      return true;
    }
    
    if (contains(key)) {
      return true;
    }
    
    return false;
  }
  

  /** Test whether a channel with the given name is configured. */
  public boolean contains(String name) {
    return table.containsKey(keyOf(name));
  }
  

  /**
   * Get an existing channel by name.
   * @returns null if the name is not configured in the table.
   */

  public ChannelConfig get(String name) {
    return (ChannelConfig) table.get(keyOf(name));
  }
  

  /**
   * Remove an existing channel from the table.
   *
   * @return displaced channel, or null.
   */
  
  public ChannelConfig remove(String name) {
    return (ChannelConfig) table.remove(keyOf(name));
  }
  
  
  /** Test whether a channel of the given key is configured. */
  public boolean contains(int key) {
    if (get(key) != null) {
      return true;
    }
    return false;
  }
  

  /**
   * Get an existing channel by key.
   * @returns null if the key is not configured.
   */
  
  public ChannelConfig get(int key) {
    ChannelConfig channel;

    // This is a linear scan. If several channels share a key, whichever the Hashtable enumerates
    // first is returned.
    for (Enumeration e = table.elements(); e.hasMoreElements();) {
      channel = (ChannelConfig) e.nextElement();
      if (channel.getKey() == key) {
        return channel;
      }
    }

    return null;
  }
  

  /**
   * Remove an existing channel from the table.
   *
   * @return displaced channel, or null.
   */
  
  public ChannelConfig remove(int key) {
    ChannelConfig channel = get(key);
    
    if (channel != null) {
      table.remove(keyOf(channel.getDottedName()));
    }
    
    return channel;
  }
  

  /**
   * Find the key of a configured channel from its name.
   * @return 0 if the channel is not configured.
   */
  
  public int findKeyOf(String name) {
    ChannelConfig channel = get(name);

    if (channel != null) {
      return channel.getKey();
    }

    // 0 means not found, so a channel whose key is 0 cannot be told apart from a missing one.
    return 0;
  }
  

  /**
   * Get an enumeration of all channels in this
   * table.
   */

  public Enumeration elements() {
    return table.elements();
  }

  
  /** Get the number of channels configured here. */
  public int size() {
    return table.size();
  }


}
