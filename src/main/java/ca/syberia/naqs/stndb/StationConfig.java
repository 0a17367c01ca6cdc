/*
 * Holds a station's name, description, coordinates and network. The constructor cuts the name to
 * at most NAME_LENGTH characters, so for example ABCDEFG is stored as ABCDE, and StationTable
 * compares stations by that shortened name.
 */
package ca.syberia.naqs.stndb;

public class StationConfig {

    final static int NAME_LENGTH = 5;
    NetConfig network;
    String stationName;
    String description;
    double latitude;
    double longitude;
    double elevation;

    public StationConfig(String stnName,
                         String stnDescription,
                         double stnLatitude,
                         double stnLongitude,
                         double stnElevation,
                         NetConfig stnNetwork) {
        stationName = stnName;
        description = stnDescription;
        latitude = stnLatitude;
        longitude = stnLongitude;
        elevation = stnElevation;
        network = stnNetwork;
        if (stationName.length() > NAME_LENGTH)
            stationName = stationName.substring(0, NAME_LENGTH);
    }

    public String getStationName() {
        return stationName;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getElevation() {
        return elevation;
    }

    /**
     * Delegates to the shared NetConfig passed in at construction.
     */
    public String getNetworkID() {
        return network.getNetworkID();
    }
}
