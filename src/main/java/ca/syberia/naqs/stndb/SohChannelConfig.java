/*
 * Presents an instrument's Soh stream as a channel. It returns fixed values for orientation,
 * sensor, sensitivity and calibration, and takes its name, buffer size, buffer path and bundle
 * count from the owning InstrumentConfig. SimpleStationDatabase.load creates one for each
 * instrument whose Soh channel name is not NUL. getCalibrationTable leaves it out, because its
 * type is SOH_PACKET rather than DATA_PACKET.
 */
package ca.syberia.naqs.stndb;

import ca.syberia.packet.NmxPacket;

import java.io.IOException;

public class SohChannelConfig extends BaseChannelConfig {

    public SohChannelConfig(
                StationConfig theStation,
                InstrumentConfig theInstrument)
                throws IOException {
        super(theStation, theInstrument);
    }

    /**
     * The channel number 0 here matches the 0 that getKey passes to NmxPacket.getKeyOf.
     */
    public int getChannel() {
        return 0;
    }

    public int getType() {
        return SOH_PACKET;
    }

    public int getFileTag() {
        return 44;
    }

    public double getAzimuth() {
        return 0.0;
    }

    public double getDip() {
        return 0.0;
    }

    public double getDepth() {
        return 0.0;
    }

    public String getChannelName() {
        return instrument.getSohChannelName();
    }

    public int getRingBufferSize() {
        return instrument.getSohBufferSize();
    }

    public String getRingBufferPath() {
        return instrument.getSohBufferPath();
    }

    public String getResponseFile() {
        return "";
    }

    public int getBundlesPerPacket() {
        return instrument.getBundlesPerPacket();
    }

    /**
     * Example: with 15 bundles per packet the length is NmxPacket.BUNDLE_LENGTH times 16.
     */
    public int getPacketLength() {
        // 17 bytes per bundle, one bundle more than the configured count
        return NmxPacket.BUNDLE_LENGTH * (1 + getBundlesPerPacket());
    }

    public String getSensorType() {
        return "SOH";
    }

    public String getSensitivityUnits() {
        return "NONE";
    }

    public String getCalibrationUnits() {
        return "NONE";
    }

    public int getCalEnable() {
        return 0;
    }

    public int getCalRelay() {
        return 0;
    }

    public int getMassCenterEnable() {
        return 0;
    }

    public double getMassCenterDuration() {
        return 1.0;
    }

    public int getCalibrationSource() {
        return 0;
    }

    public double getSensitivity() {
        return 1.0;
    }

    public double getSensitivityFreq() {
        return 1.0;
    }

    public double getCalCoilResistance() {
        return 1.0;
    }

    public double getCalCoilConstant() {
        return 1.0;
    }

    public String getFormat() {
        return "U";
    }

    public int getAppendSize() {
        return 0;
    }

    /**
     * The key depends only on the SOH_PACKET type and the instrument ID, so two instruments with
     * the same ID would produce the same Soh key.
     */
    public int getKey() {
        return NmxPacket.getKeyOf(getType(), 0, getInstrumentID());
    }
}
