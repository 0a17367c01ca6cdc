/*
 * Keeps sensor configurations in a hash table keyed by the upper-cased type name, so lookups
 * ignore case: "sts2" and "STS2" reach the same entry.
 */
package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

public class SensorTable {
	private Hashtable table = new Hashtable();


	private String keyOf( String name ) {
		return name.toUpperCase();
	}

	public SensorConfig add( SensorConfig sensor ) {
		String name = sensor.getTypeName();
		// A second sensor with the same name replaces the first; the replaced entry is returned,
		// or null if the name was new.
		return (SensorConfig) table.put( keyOf(name), sensor );
	}
	
	public boolean contains( SensorConfig sensor ) {
		String name = sensor.getTypeName();
		return contains(name);
	}

	public boolean contains( String name ) {
		return table.containsKey( keyOf(name) );
	}

	public SensorConfig get( String name ) {
		return (SensorConfig) table.get( keyOf(name) );
	}

	public SensorConfig remove( String name ) {
		return (SensorConfig) table.remove( keyOf(name) );
	}

	public Enumeration elements() {
		return table.elements();
	}
	
	public int size() {
		return table.size();
	}
}
