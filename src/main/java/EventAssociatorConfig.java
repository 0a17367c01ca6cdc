/*
 * Holds the six EventAssociator settings as range-checked parameters and keeps them in step from
 * three sources: a parsed text section via load, another config via update, and binary
 * serialisation via saveGuts and restoreGuts. Each getter returns the parameter's current value,
 * and the setters are what load uses to fill them in. Defaults are directory "data", file
 * "NaqsNT.elf", 3 triggers to start, a 20 second coincidence window, a 20 second event timeout,
 * and trigger saving on.
 */
import ca.syberia.naqs.config.BoolEnum;
import ca.syberia.naqs.config.BoolParam;
import ca.syberia.naqs.config.IntParam;
import ca.syberia.naqs.config.IntRange;
import ca.syberia.naqs.config.SerialInStream;
import ca.syberia.naqs.config.SerialOutStream;
import ca.syberia.naqs.config.Serialisable;
import ca.syberia.naqs.config.SerialiseException;
import ca.syberia.naqs.config.StringParam;
import ca.syberia.naqs.config.StringRange;
import ca.syberia.naqs.config.UpdateException;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.util.SimpleParser;

import java.io.IOException;

/**
 * Event associator configuration parameters. Set of config parameters for
 * EventAssociator.
 */
public class EventAssociatorConfig implements Serialisable {

    private StringRange namelen;
    private StringParam pathname;
    private StringParam filename;
    private IntRange trigCount;
    private IntParam trigsToStart;
    private IntRange timeRange;
    private IntParam coinWindowSize;
    private IntParam eventTimeout;
    private BoolEnum saveChoices;
    private BoolParam saveTrigs;

    public EventAssociatorConfig() {

        // One length range shared by both pathname and filename, so changing it affects both
        // string parameters.
        namelen       = new StringRange(1, 128);
        pathname      = new StringParam("Event Directory", "data", 
                        18, namelen);
        filename      = new StringParam("Event filename", "NaqsNT.elf", 
                        18, namelen);
                        
        
        trigCount     = new IntRange(1,100);
        trigsToStart  = new IntParam("Trigs To Start", 3, 
                        18, trigCount);
        // A single 0 to 3600 range bounds both the coincidence window and the event timeout.
        timeRange     = new IntRange(0, 3600);
        coinWindowSize = new IntParam("Coincidence Window", 20, 
                        18, timeRange);
        eventTimeout = new IntParam("Event Timeout", 20, 
                        18, timeRange);
                        
        // saveTrigs is built over these Yes/No choices, and load hands it the raw SaveTriggers
        // text rather than a boolean.
        saveChoices   = new BoolEnum("Yes", "No");        
        saveTrigs     = new BoolParam("Trigs", true, 0,
                        saveChoices);
        
    }


    /**
     * Each parameter is pushed in its own try block, so a rejected value is posted to result and
     * the remaining parameters are still offered; the mode is passed through unchanged to every
     * putValue.
     */
    public void update(EventAssociatorConfig newConfig, UpdateMode mode,
                       UpdateResult result) {

      try {
          pathname.putValue(newConfig.getPathname(), mode);
      }
      catch (UpdateException ue) {
         result.postException(this, ue);
      }
      try {
          filename.putValue(newConfig.getFilename(), mode);
      }
      catch (UpdateException ue) {
         result.postException(this, ue);
      }
      try {
          trigsToStart.putValue(newConfig.getTrigsToStart(), mode);
      } 
      catch (UpdateException ue) {
         result.postException(this, ue);
      }
      try {
         coinWindowSize.putValue(newConfig.getWindowSize(), mode);
      } 
      catch (UpdateException ue) {
         result.postException(this, ue);
      }
      try {
         eventTimeout.putValue(newConfig.getEventTimeout(), mode);
      }
      catch (UpdateException ue) {
         result.postException(this, ue);
      }
      try {
         saveTrigs.putValue(newConfig.getSaveTrigs(), mode);
      }
      catch (UpdateException ue) {
         result.postException(this, ue);
      }


    }
    public String getPathname() {
        return pathname.getValue();
    }
    
    public String getFilename() {
        return filename.getValue();
    }
    
    public int getTrigsToStart() {
        return trigsToStart.getValue();
    }
    
    public int getEventTimeout() {
        return eventTimeout.getValue();
    }
    
    public int getWindowSize() {
        return coinWindowSize.getValue();
    }

    public boolean getSaveTrigs() {
        return saveTrigs.getValue();
    }

    /**
     * The setters call the single-argument putValue with no mode and no UpdateException handling;
     * load relies on them.
     */
    public void setPathname(String name) {
        pathname.putValue(name);
    }
    
    public void setFilename(String name) {
        filename.putValue(name);
    }
    
    public void setTrigsToStart(int newVal) {
        trigsToStart.putValue(newVal);
    }
    
    public void setEventTimeout(int waitVal) {
        eventTimeout.putValue(waitVal);
    }
    
    public void setWindowSize(int sizeVal) {
        coinWindowSize.putValue(sizeVal);
    }
    
    public void setSaveTrigs(boolean save) {
        saveTrigs.putValue(save);
    }

    /**
     * The three shared ranges are written before the six parameters; restoreGuts reads them back
     * in exactly this order, so a new field must go at the same position in both methods.
     */
    public void saveGuts(SerialOutStream strm) throws SerialiseException {

        strm.serialiseObject(namelen);
        strm.serialiseObject(trigCount);
        strm.serialiseObject(timeRange);

        pathname.saveGuts(strm);
        filename.saveGuts(strm);
        trigsToStart.saveGuts(strm);
        coinWindowSize.saveGuts(strm);
        eventTimeout.saveGuts(strm);
        saveTrigs.saveGuts(strm);

        }

    /**
     * Restores into the objects created by the constructor, mirroring the order of saveGuts.
     */
    public void restoreGuts(SerialInStream strm) throws SerialiseException {

        strm.deserialiseObject(namelen);
        strm.deserialiseObject(trigCount);
        strm.deserialiseObject(timeRange);

        pathname.restoreGuts(strm);
        filename.restoreGuts(strm);
        trigsToStart.restoreGuts(strm);
        coinWindowSize.restoreGuts(strm);
        eventTimeout.restoreGuts(strm);
        saveTrigs.restoreGuts(strm);
        }


    /**
     * Reads the EventAssociator section by key; an IOException from the parser propagates to the
     * caller with earlier values already set.
     */
    public void load(SimpleParser input) throws IOException {

      input.getHeader("EventAssociator");
      setPathname(input.readString("EventPath"));
      setFilename(input.readString("EventFile"));
      setTrigsToStart(input.readInt("TrigsToStart"));
      setWindowSize(input.readInt("CoincidenceWindow"));
      setEventTimeout(input.readInt("EventTimeout"));
      saveTrigs.putValue(input.readString("SaveTriggers"));
    }}
