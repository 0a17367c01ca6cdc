/*
 * Wraps a type 51 bundle and reads two little-endian 4-byte ints from the inherited byte array
 * guts, at offsets 5 and 9.
 */
package ca.syberia.bundle;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
* A StepLevelBundle. Step level.
*/

public class StepLevelBundle extends SohBundle {

	public static final int BUNDLE_TYPE = 51;
	static final int OFFSET_TO_IP = 5;
	/**
	 * Offset 9 is four bytes past the int at 5, so the two fields don't overlap.
	 */
	static final int OFFSET_TO_LEVEL =9;
	
	public StepLevelBundle( byte[] buffer,int index)throws InvalidInputException{
		super(buffer,index,BUNDLE_TYPE,"StepLevelBundle");
	}

	public StepLevelBundle( SohBundle bundle)throws InvalidInputException{
		super( bundle,BUNDLE_TYPE);
	}
	
	public int getTxIp(){
		return LittleEndian.readInt(guts,OFFSET_TO_IP);
	}
	public int getTxLevel(){
		return LittleEndian.readInt(guts,OFFSET_TO_LEVEL);
	}
}
