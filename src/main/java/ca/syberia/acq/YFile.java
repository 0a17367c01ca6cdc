/*
 * Collects channel description fields by name and turns them into the "Name=value" text stored in
 * a ring buffer file header. Each setter stores one field under a fixed key. Doubles are stored as
 * String.valueOf text, so 1.5 becomes "Sensitivity=1.5". Setting a field again replaces its value
 * but keeps its first position, because LinkedHashMap keeps the original insertion order when a
 * key is put again.
 */
package ca.syberia.acq;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 The station and channel description kept in the header of a ring buffer
 file, as lines of "Name=value" text.
 */

public class YFile
{
	/**
	 * getHandle lists the fields in the order they were first set.
	 */
	private LinkedHashMap fields = new LinkedHashMap();

	private void set(String name, String value)
	{
		fields.put(name, value);
	}

	public void setStationName(String value) { set("Station", value); }

	/**
	 * The orientation is stored under the key "Channel".
	 */
	public void setOrientation(String value) { set("Channel", value); }

	public void setComments(String value) { set("Comments", value); }

	public void setNetworkID(String value) { set("Network", value); }

	public void setFormat(String value) { set("Format", value); }

	public void setSensorType(String value) { set("SensorType", value); }

	public void setSensitivityUnits(String value) { set("SensitivityUnits", value); }

	public void setCalUnits(String value) { set("CalUnits", value); }

	public void setSensitivity(double value) { set("Sensitivity", String.valueOf(value)); }

	public void setSensitivityFreq(double value) { set("SensitivityFreq", String.valueOf(value)); }

	public void setResponseFile(String value) { set("ResponseFile", value); }

	public void setLatitude(double value) { set("Latitude", String.valueOf(value)); }

	public void setLongitude(double value) { set("Longitude", String.valueOf(value)); }

	public void setElevation(double value) { set("Elevation", String.valueOf(value)); }

	public void setDepth(double value) { set("Depth", String.valueOf(value)); }

	public void setAzimuth(double value) { set("Azimuth", String.valueOf(value)); }

	public void setDip(double value) { set("Dip", String.valueOf(value)); }

	/**
	 @return the description as it is stored in the ring buffer file.
	 */

	public byte[] getHandle()
	{
		StringBuffer text = new StringBuffer();
		for (Object obj : fields.entrySet())
		{
			Map.Entry entry = (Map.Entry)obj;
			// Each field becomes one line ending in '\n', with no other separator.
			text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		// If no field has been set, this returns an empty array.
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}
}
