/*
 * Records a calibration event for an instrument: event text, an identifier and a timestamp. It can
 * be built directly, from a log packet whose message begins with "Calibration", or from serialized
 * bytes. On the wire it is a 4-byte instrument ID, an 8-byte millisecond time, then msg and
 * identifier. For each string the offset moves by its byte length plus one. Text matching on msg
 * classifies start, stop and rejection events.
 */
package ca.syberia.msg;

import ca.syberia.packet.LogPacket;
import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.util.Date;

public class CalibrationEventMessage implements Packable {

  public static final int MSG_TYPE = 194;
  
  int instrumentID;
  Date msgTime;
  String msg;
  String identifier;
  
  public CalibrationEventMessage(int instrumentID, String msg, String identifier) {
    this.instrumentID = instrumentID;
    msgTime = new Date();
    // new String throws NullPointerException on a null msg or identifier, so both must be
    // non-null.
    this.msg = new String(msg);
    this.identifier = new String(identifier);
  }
  
  // Creates event info from a log packet
  public CalibrationEventMessage(LogPacket lp) throws InvalidInputException {
    this.instrumentID = lp.getInstrumentID();
    // The cast to long binds before the multiply, so packet seconds become milliseconds in long
    // arithmetic.
    this.msgTime = new Date((long) lp.getPacketTime() * 1000);
    String logMessage = lp.getMessage();
    // The prefix check is case-sensitive, and it runs before parsing so no fields besides ID and
    // time are set on failure.
    if (!logMessage.startsWith("Calibration")) throw new InvalidInputException("Must start with "
        + "'Calibration' keyword");
    parseMessageContents(logMessage);
  }
  
  public CalibrationEventMessage(byte[] buffer, int offset, int length) throws InvalidInputException {
    readFrom(buffer, offset, length);
  }
  
  public int getInstrumentID() {
    return instrumentID;
  }
  
  public String getIdentifier() {
    return identifier;
  }
  
  public String getMsg() {
    return this.msg;
  }
  
  public Date getMsgTime() {
    return this.msgTime;
  }
  
  public void setMsg(String newMsg) {
    this.msg = newMsg;
  }
  
  public void setMsgTime(Date date) {
    this.msgTime = date;
  }
  
  public int getDataType() {
    return MSG_TYPE;
  }
  
  public void writeTo(byte[] buffer, int offset) {
    BigEndian.writeInt(buffer, offset, instrumentID); offset += 4;
    BigEndian.writeLong(buffer, offset, msgTime.getTime()); offset += 8;
    // The step is the default-charset byte length of msg plus one, the same per-string size
    // getDataLength counts.
    BigEndian.writeString(buffer, offset, msg, buffer.length); offset += msg.getBytes().length+1;
    BigEndian.writeString(buffer, offset, identifier, buffer.length); 
  }
  
  public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
    // Checked against the array end, not the length argument. Fewer than 20 bytes throws before
    // any field changes.
    if ((buffer.length - offset) < 20)
      throw new InvalidInputException("Not enough bytes to read");
    else {
      instrumentID = BigEndian.readInt(buffer, offset); offset += 4;
      msgTime = new Date(BigEndian.readLong(buffer, offset)); offset += 8;
      // The identifier's position is found by re-encoding the msg just read. It lands correctly
      // only if that encoding reproduces the bytes on the wire.
      msg = BigEndian.readString(buffer, offset, length); offset += msg.getBytes().length+1;
      identifier = BigEndian.readString(buffer, offset, length);  
      
    }
  }
  
  public int getDataLength() {
    // Example: msg "ok" and identifier "c1" give 4 + 8 + 3 + 3 = 18 bytes.
    return 4 + 8 + msg.getBytes().length + 1 + identifier.getBytes().length + 1;
  }
  
  /**
   * The leading and trailing .* make this a case-sensitive substring test. Because . does not
   * cross line terminators, a word after a newline is not found.
   */
  public boolean isRejectionMessage() {
    if (msg.matches(".*rejected.*"))
      return true;
    return false;
  }  
  
  /**
   * Either "finished" or "aborted" anywhere in msg counts as a stop.
   */
  public boolean isStopMessage() {
    if (msg.matches(".*finished.*") || msg.matches(".*aborted.*"))
      return true;
    return false;
  }
  
  public boolean isStartMessage() {
    if (msg.matches(".*started.*"))
      return true;
    return false;
  }
  
  public String toString() {
    return "CalibrationEventMessage: " + msg;
  }
  
  public boolean equals(Object obj) {
    // Null strings not handled..
    if (obj instanceof CalibrationEventMessage) {
      CalibrationEventMessage equalMessage = (CalibrationEventMessage) obj;
      if (this.getInstrumentID() != equalMessage.getInstrumentID()) return false;
      if (!this.getMsgTime().equals(equalMessage.getMsgTime())) return false;
      if (!this.getMsg().equals(equalMessage.getMsg())) return false;
      if (!this.getIdentifier().equals(equalMessage.getIdentifier())) return false;
      return true;
    }
    return false;
  }
  
  // Only the fields without setters, so a message keeps its hash in a table
  public int hashCode() {
    // Equal messages share instrumentID and identifier, so this hash agrees with equals.
    return instrumentID ^ identifier.hashCode();
  }
  
  private void parseMessageContents(String logMessage) {
    // The pattern splits on <id>, </id> and case variants. For example, "Calibration <id>abc</id>
    // started" splits into "Calibration ", "abc", " started", giving identifier "abc" and msg
    // "started".
    String [] splitString = logMessage.split("<\\/*[iI][dD]>");
    // Without a tagged identifier, the whole log text is kept as msg and the identifier becomes
    // "unknown".
    if (splitString.length < 3) {
      msg = new String(logMessage);
      identifier = new String("unknown");
    }
    else {
      identifier = new String(splitString[1].trim());
      msg = new String(splitString[2].trim());
    }
  }
  
}
