/*
 * Wraps a type 50 bundle and reads its fields from the inherited byte array guts in little-endian
 * order: a 4-byte int at offset 5, another int at 9 and a float at 13.
 */
package ca.syberia.bundle;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
* A StepFrequencyBundle. Step frequency.
*/

public class StepFrequencyBundle extends SohBundle {

	public static final int BUNDLE_TYPE = 50;
	static final int OFFSET_TO_IP = 5;
	static final int OFFSET_TO_TXFREQ =9;
	static final int OFFSET_TO_RXFREQ=13;
	
	public StepFrequencyBundle( byte[] buffer,int index )throws InvalidInputException{
		super(buffer,index,BUNDLE_TYPE,"StepFrequencyBundle");	
	}	
	
	public StepFrequencyBundle( SohBundle bundle)throws InvalidInputException{
		super( bundle,BUNDLE_TYPE);
	}
	
	public int getTxIp(){
		return LittleEndian.readInt(guts,OFFSET_TO_IP);
	}
	public int getTxFreq(){
		return LittleEndian.readInt(guts,OFFSET_TO_TXFREQ);
	}
	/**
	 * Unlike the two int fields, these four bytes are decoded as a float.
	 */
	public float getRxFreq(){
		return LittleEndian.readFloat(guts,OFFSET_TO_RXFREQ);
	}
}
