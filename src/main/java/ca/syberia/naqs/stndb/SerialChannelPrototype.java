/*
 * Holds the settings shared by all serial channels of one type: the channel name, description,
 * port, payload bytes per packet and ring-buffer size and path. The constructor stores every value
 * and then shortens the channel name to at most NAME_LENGTH characters.
 */
package ca.syberia.naqs.stndb;

import java.io.IOException;

public class SerialChannelPrototype {

	static final int NAME_LENGTH = 3;
	
	/**
	 * SerialTypeTable files the prototype under this name, compared without regard to case.
	 */
	private String typeName;
	private String channelName;
	private String description;
	private int port;
	private int bytesPerPacket;
	private int ringBufferSize;
	private String ringBufferPath;

	public SerialChannelPrototype( String theTypeName, String theChannelName,
			String theDescription, int thePort, int theBytesPerPacket,
			int theRingBufferSize, String theRingBufferPath ) throws IOException {

		typeName = theTypeName;
		channelName = theChannelName;
		description = theDescription;
		port = thePort;
		bytesPerPacket = theBytesPerPacket;
		ringBufferSize = theRingBufferSize;
		ringBufferPath = theRingBufferPath;
		
		validate();
	}

	private void validate() throws IOException {
		// A longer name is cut, so "ABCD" becomes "ABC". A null name throws a NullPointerException
		// here, not an IOException.
		if( channelName.length() > NAME_LENGTH ) {
			channelName = channelName.substring( 0, NAME_LENGTH );
		}
	}
	
	public String getTypeName() {
		return typeName;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getDescription() {
		return description;
	}

	public int getPort() {
		return port;
	}

	public int getBytesPerPacket() {
		return bytesPerPacket;
	}

	public int getRingBufferSize() {
		return ringBufferSize;
	}

	public String getRingBufferPath() {
		return ringBufferPath;
	}

	
}
