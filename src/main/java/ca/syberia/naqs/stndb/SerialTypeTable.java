/*
 * Stores serial channel prototypes keyed by the upper-cased type name, so names match regardless
 * of case. Adding a prototype whose name is already present replaces the old entry.
 */
package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

public class SerialTypeTable {
	private Hashtable table = new Hashtable();


	private String keyOf( String name ) {
		return name.toUpperCase();
	}

	public SerialChannelPrototype add( SerialChannelPrototype prototype ) {
		String name = prototype.getTypeName();
		// Returns the prototype that was replaced, or null if the name was new.
		return (SerialChannelPrototype) table.put( keyOf(name), prototype );
	}
	
	public boolean contains( SerialChannelPrototype prototype ) {
		String name = prototype.getTypeName();
		return contains(name);
	}

	public boolean contains( String name ) {
		return table.containsKey( keyOf(name) );
	}

	public SerialChannelPrototype get( String name ) {
		return (SerialChannelPrototype) table.get( keyOf(name) );
	}

	public SerialChannelPrototype remove( String name ) {
		return (SerialChannelPrototype) table.remove( keyOf(name) );
	}

	public Enumeration elements() {
		// Enumerates the stored prototypes, not their keys, in the Hashtable's unspecified order.
		return table.elements();
	}
	
	public int size() {
		return table.size();
	}
	
}
