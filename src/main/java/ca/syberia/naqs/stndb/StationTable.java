/*
 * Indexes StationConfig objects by station name with case ignored: keyOf upper-cases each name, so
 * abc and ABC refer to the same entry.
 */
package ca.syberia.naqs.stndb;

import java.util.Enumeration;
import java.util.Hashtable;

public class StationTable {

    private Hashtable table = new Hashtable();

    public StationTable() {
    }

    /**
     * Adding under a key that already exists replaces that entry and returns the old station;
     * otherwise it returns null.
     */
    public StationConfig add(StationConfig station) {
        String name = station.getStationName();
        return (StationConfig) table.put(keyOf(name), station);
    }

    public boolean contains(StationConfig station) {
        return contains(station.getStationName());
    }

    public boolean contains(String name) {
        return table.containsKey(keyOf(name));
    }

    public StationConfig get(String name) {
        return (StationConfig) table.get(keyOf(name));
    }

    public StationConfig remove(String name) {
        return (StationConfig) table.remove(keyOf(name));
    }

    public Enumeration elements() {
        return table.elements();
    }

    public int size() {
        return table.size();
    }

    /**
     * Uses String.toUpperCase with the default locale.
     */
    private String keyOf(String name) {
        return name.toUpperCase();
    }
}
