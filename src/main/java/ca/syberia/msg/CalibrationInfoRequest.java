/*
 * A bodiless request identified only by type 102. The byte-array constructor reads nothing from
 * its buffer.
 */
package ca.syberia.msg;

public class CalibrationInfoRequest extends EmptyMessage {

  public CalibrationInfoRequest() 
  {
  }

  public CalibrationInfoRequest(byte[] buffer, int offset, int length)
  {   
  }


  public static final int MSG_TYPE = 102;

  public int getDataType() 
  {
    return MSG_TYPE;
  }

  public String toString() 
  {
    return "CalibrationInfoRequest";
  }
}
