/*
 * Describes one serial data channel on a station's instrument. It takes its name, description,
 * payload size, port and ring-buffer settings from a shared SerialChannelPrototype. Sensor and
 * calibration getters return fixed values of zero, one or "NONE". The port, ring-buffer size and
 * ring-buffer path can each be overridden per channel through the setters. Until a setter is
 * called, the matching getter falls back to the prototype.
 */
package ca.syberia.naqs.stndb;

import ca.syberia.packet.NmxPacket;

import java.io.IOException;

public class SerialChannelConfig extends BaseChannelConfig {

	SerialChannelPrototype prototype;
	/**
	 * A null here means the value is not overridden, and the getter reads the prototype instead.
	 */
	Integer port = null;
	Integer ringBufferSize = null;
	String ringBufferPath = null;
	
	public SerialChannelConfig( StationConfig theStation,
			InstrumentConfig theInstrument, SerialChannelPrototype thePrototype )
	throws IOException {
		
		super( theStation, theInstrument );
		
		prototype = thePrototype;
				
		// Checks the prototype after super, so a null prototype fails construction with an
		// IOException rather than later with a NullPointerException in the getters.
		validate();
		
	}

	private void validate() throws IOException {
		if( prototype == null ) {
			throw new IOException( "null prototype in SerialChannelConfig" );
		}
	}
	
	public String getChannelName() {
		return prototype.getChannelName();
	}

	public String getDescription() {
		return prototype.getDescription();
	}

	public int getPacketLength() {
		// Adds the packet header to the prototype's payload; a payload of 100 bytes gives
		// NmxPacket.HEADER_LENGTH plus 100.
		return NmxPacket.HEADER_LENGTH + prototype.getBytesPerPacket();
	}

	public int getType() {
		return NmxPacket.SERIAL_TYPE;
	}

	public int getFileTag() {
		return 45;
	}

	public double getAzimuth() {
		return 0;
	}

	public double getDip() {
		return 0;
	}

	public double getDepth() {
		return 0;
	}

	public String getResponseFile() {
		return "";
	}

	public String getSensorType() {
		return "NONE";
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
		return 1;
	}

	public int getCalibrationSource() {
		return 0;
	}

	public double getSensitivity() {
		return 1;
	}

	public double getSensitivityFreq() {
		return 1;
	}

	public double getCalCoilResistance() {
		return 1;
	}

	public double getCalCoilConstant() {
		return 1;
	}

	public int getChannel() {
		if( port != null ) {
			return port.intValue();
		} else {
			return prototype.getPort();
		}
	}
	
	public int getRingBufferSize() {
		if( ringBufferSize != null ) {
			return ringBufferSize.intValue();
		} else {
			return prototype.getRingBufferSize();
		}
	}

	public String getRingBufferPath() {
		if( ringBufferPath != null ) {
			return ringBufferPath;
		} else {
			return prototype.getRingBufferPath();
		}
	}

	public String getFormat() {
		return "X";
	}

	public int getKey() {
		// Uses the effective port, so calling setPort after construction changes the key this
		// channel reports.
		return NmxPacket.getKeyOf( getType(), getChannel(), getInstrumentID() );
	}
	
	// -------- Setters -----------
	public void setPort( int val ) {
		port = new Integer(val);
	}
	
	public void setRingBufferSize( int val ) {
		ringBufferSize = new Integer(val);
	}
	
	public void setRingBufferPath( String name ) {
		ringBufferPath = name;
	}

}
