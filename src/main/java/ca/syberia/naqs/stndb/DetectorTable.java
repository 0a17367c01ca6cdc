package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines a table of detector parameters.
 * 
 */

public
class DetectorTable {
  /**
   * Detectors are keyed by the upper-cased name. Lookups by type scan every entry.
   */
  private Hashtable table = new Hashtable();
  

  /** Return key for the hash table. */
  private String keyOf(String name) {
    return name.toUpperCase();
  }


  /**
   * Add a detector to the table.  If a detector with the same name
   * exists, it is replaced by the new detector.
   *
   * @param detector configuration to add.
   * @return displaced detector, if any.
   */

  public DetectorType add(DetectorType detector) {
    String name  = detector.getName();
    // Replacement is by name only. Detectors with different names but the same type are all kept.
    return (DetectorType) table.put(keyOf(name), detector);
  }


  /**
   * Test whether a detector type is configured in the table.
   * @returns true if either name or type is configured in the table.
   */
  
  public boolean contains(DetectorType detector) {
    String name = detector.getName();
    int    type = detector.getType();
    
    // True if either the name or the type is already present. This can be true even when add()
    // would displace nothing.
    if (contains(name)) {
      return true;
    }
    
    if (contains(type)) {
      return true;
    }
    
    return false;
  }
  

  /** Test whether a detector can be obtained by name. */
  public boolean contains(String name) {
    return table.containsKey(keyOf(name));
  }
  

  /**
   * Get an existing detector by name.
   * @returns null if the name is not configured in the table.
   */

  public DetectorType get(String name) {
    return (DetectorType) table.get(keyOf(name));
  }
  

  /**
   * Remove an existing detector from the table.
   *
   * @return displaced detector parameters, or null.
   */
  
  public DetectorType remove(String name) {
    return (DetectorType) table.remove(keyOf(name));
  }
  
  
  /** Test whether a detector of the given type is configured. */
  public boolean contains(int type) {
    if (get(type) != null) {
      return true;
    }
    return false;
  }
  

  /**
   * Get an existing detector by type.
   * @returns null if the type is not configured in the table.
   */
  
  public DetectorType get(int type) {
    DetectorType detector;

    // If several detectors share a type, whichever the Hashtable enumerates first is returned.
    for (Enumeration e = table.elements(); e.hasMoreElements();) {
      detector = (DetectorType) e.nextElement();
      if (detector.getType() == type) {
        return detector;
      }
    }

    return null;
  }
  

  /**
   * Remove an existing detector from the table.
   *
   * @return displaced detector, or null.
   */
  
  public DetectorType remove(int type) {
    DetectorType detector = get(type);
    
    if (detector != null) {
      // Only the first match is removed. Other detectors with the same type stay in the table.
      table.remove(keyOf(detector.getName()));
    }
    
    return detector;
  }
  

  /**
   * Get an enumeration of all detector parameters in this
   * table.
   */

  public Enumeration elements() {
    return table.elements();
  }

  
  /** Get the number of detectors configured here. */
  public int size() {
    return table.size();
  }


}
