/*
 * Read-only queries over a loaded station configuration; SimpleStationDatabase implements them.
 */
package ca.syberia.naqs.stndb;

import ca.syberia.msg.CalibrationInfoTable;
import ca.syberia.msg.ChannelList;

import java.util.Vector;

public interface StationDatabase {
    String getNetworkTag();
    ChannelList getChannelList();
    CalibrationInfoTable getCalibrationTable();
    Vector getTriggers();
    DetectorType getDetector(int type);
    Vector getStations();
    Vector getChannels();
    Vector getInstruments();
}
