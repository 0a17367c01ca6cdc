/*
 * Keeps calibration event messages mapped to expiry dates, with each message itself as the HashMap
 * key. Lookups by identifier or instrument ID scan every key and return the first match in HashMap
 * iteration order, which is unspecified. add drops any entry with the same identifier first, so
 * identifiers stay unique. Serialized form is a 4-byte count, then for each entry the message
 * bytes followed by an 8-byte expiry in milliseconds, with 0 for none.
 */
package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class CalibrationList implements Packable {
  
  public static final int MSG_TYPE = 194;
  public static final int NO_KEY = -1;
  
  /**
   * Keys are CalibrationEventMessage objects found through their equals and hashCode. Values are
   * expiry Dates and may be null.
   */
  private HashMap calibrationTable;
  
  public CalibrationList() {
    calibrationTable = new HashMap();
  }
  
  public CalibrationList(byte[] buffer, int offset, int length) throws InvalidInputException {
    this();
    readFrom(buffer, offset, length);
  }
  
  // Get message with given identifier (a key of sorts)
  public CalibrationEventMessage getMessage(String identifier) {
    Iterator iter = messageIterator();
    CalibrationEventMessage cem;
    String curID;
    while (iter.hasNext()) {
      cem = (CalibrationEventMessage) iter.next();
      curID = cem.getIdentifier();
      if (curID.equals(identifier)) return cem;
    }
    return null;
  }
  
  // Get message with given instrument ID
  public CalibrationEventMessage getMessage(int instrumentID) {
    Iterator iter = messageIterator();
    CalibrationEventMessage cem;
    int curID;
    while (iter.hasNext()) {
      cem = (CalibrationEventMessage) iter.next();
      curID = cem.getInstrumentID();
      if (curID == instrumentID) return cem;
    }
    return null;
  }
  
  public Date getExpiry(CalibrationEventMessage cem) {
    // Returns null both when the message is absent and when it was stored with no expiry. An equal
    // but distinct message object finds the same entry.
    return (Date) calibrationTable.get(cem);
  }
  
  public CalibrationEventMessage getCalibrationEventMessage(String identifier) {
    return getMessage(identifier);
  }
  
  // Create our own cem given instrumentID, msg, and identifier
  public void add(int instrumentID, String msg, String identifier, Date expireDate) {
    CalibrationEventMessage cem = new CalibrationEventMessage(instrumentID, msg, identifier);
    add(cem, expireDate);
  }
  
  // Add new message. Note that any message already using this identifier will be removed first.
  public void add(CalibrationEventMessage cle, Date expireDate) {
    // Removing by identifier first matters because two messages with the same identifier but
    // different text or time are different keys and would otherwise both stay.
    remove(cle.getIdentifier());
    calibrationTable.put(cle, expireDate);
  }
  
  public void remove(String identifier) {
    CalibrationEventMessage removeMessage = getMessage(identifier);
    if (removeMessage != null)
      remove(removeMessage);
  }
  
  public void remove(CalibrationEventMessage removeMessage) {
    calibrationTable.remove(removeMessage);
  }
  
  // Return number of messages in list
  public int size() {
    return calibrationTable.size();
  }
  
  // Is this event message already part of the list? (Check via the identifier)
  public boolean contains(String identifier) {
    Iterator iter = messageIterator();
    CalibrationEventMessage event;
    while (iter.hasNext()) {
      event = (CalibrationEventMessage) iter.next();
      if (event.getIdentifier().equals(identifier)) return true;
    }
    return false;
  }
  
  // Is this event message already part of the list (via the instrument ID)
  public boolean contains(int instrumentID) {
    Iterator iter = messageIterator();
    CalibrationEventMessage event;
    while (iter.hasNext()) {
      event = (CalibrationEventMessage) iter.next();
      if (event.getInstrumentID() == instrumentID) return true;
    }
    return false;
  }
    
  // Has this message expired yet?
  public boolean isExpired(CalibrationEventMessage message) {
    Date expiryDate = getExpiry(message);
    if (expiryDate != null) {
      // A message expires only once its expiry is strictly before now. A null expiry never
      // expires.
      if (expiryDate.before(new Date()))
        return true;
    }
    return false;
  }
  
  // Remove old messages
  public void removeExpired() {
    Iterator iter = messageIterator();
    CalibrationEventMessage cem;
    while (iter.hasNext()) {
      cem = (CalibrationEventMessage) iter.next();
      if (isExpired(cem))
        iter.remove();
    }
  }
  
  public void clear() {
    calibrationTable.clear();
  }
  
  public Iterator messageIterator() {
    return calibrationTable.keySet().iterator();
  }
  
  public int getDataType() {
    return MSG_TYPE;
  }
  
  public int getDataLength() {
    // Four bytes for the count, plus each message's length and 8 expiry bytes. For example, one
    // 18-byte message gives 4 + 26 = 30.
    int dataSize = 4;
    Iterator iter = messageIterator();
    CalibrationEventMessage event;
    while (iter.hasNext()) {
      event = (CalibrationEventMessage) iter.next();
      dataSize += (event.getDataLength() + 8);
    }
    return dataSize;
  }
  
  public void writeTo(byte[] buffer, int offset) {
    BigEndian.writeInt(buffer, offset, size()); offset += 4;
    Iterator iter = messageIterator();
    while (iter.hasNext()) {
      CalibrationEventMessage event = (CalibrationEventMessage) iter.next();
      event.writeTo(buffer, offset);
      offset += event.getDataLength();
      Date expiry = this.getExpiry(event);
      // A null expiry is written as 0, and readFrom maps 0 back to null, so an expiry of exactly
      // epoch zero reads back as no expiry.
      BigEndian.writeLong(buffer, offset, expiry == null ? 0 : expiry.getTime()); offset += 8;
    }
  }
  
  public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
    // Wipe out all old values and start with new ones
    this.clear();
    int nsize = BigEndian.readInt(buffer, offset); offset += 4;
    CalibrationEventMessage entry;
    Date expiry;
    for (int i=0; i<nsize; i++) {
      entry = new CalibrationEventMessage(buffer, offset, length);
      // The offset moves by the length the parsed message computes for itself, so later entries
      // depend on that matching the bytes consumed.
      offset += entry.getDataLength();
      long expiryTime = BigEndian.readLong(buffer, offset);
      expiry = expiryTime == 0 ? null : new Date(expiryTime);
      // add drops any earlier entry with the same identifier, so duplicates in the input keep only
      // the last. size() can end up below nsize.
      add(entry, expiry);
      offset += 8;
    }
  }
  
  public String toString() {
    return "CalibrationList (" + this.size() + " entries)";
  }
}
