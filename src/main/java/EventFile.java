/*
 * Appends event-log lines to a log file chosen by the start time: one line for each final
 * EventPacket and one for each StaLtaTrigger whose phase is 2. Every write opens the file in
 * append mode, prints one line, then flushes and closes it. An IOException is logged, not thrown.
 */
import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

public class EventFile implements EventHandler, TriggerHandler {
   
   /**
    * Used when the configured filename has no extension or ends in a dot.
    */
   public static final String DEFAULT_EXTENSION = "elf";
   private DecimalFormat durationFormatter;
   private NmxDateFormat eventDateFormatter;
   private NmxDateFormat trigDateFormatter;
   private NmxDateFormat fileDateFmt; 
   
   /**
    * Both values are overwritten by the constructor through setPathAndFile.
    */
   private String eventPath = ".";
   private String eventFile = "Naqs.elf";
   
   public EventFile(String pathname, String filename) {

      durationFormatter = new DecimalFormat("00000");
      eventDateFormatter = new NmxDateFormat("EEE MMM dd HH:mm:ss yyyy");
      // The pattern ends in a space, so with the added " " the timestamp is followed by two
      // spaces.
      trigDateFormatter = new NmxDateFormat("yyyy-MM-dd-HH:mm:ss.SSS ");
      // Inserted between the base name and the extension to build the file name.
      fileDateFmt = new NmxDateFormat("_yyyyMMdd");
      
      setPathAndFile(pathname, filename);
      }

   private void write(StaLtaTrigger trig) {

      try {
         String channel = trig.getStnID()
             + "-" + trig.getTriggerID();
         // Centres the channel in a 16 character field, with any odd space after it: "ABC-3" has
         // length 5, giving after 11, before 5, after 6. Longer names get no padding and widen the
         // column.
         int len = channel.length();
         int after = 16 - len;
         int before = after / 2;
         after -= before;
         StringBuffer sb = new StringBuffer();
         while (before-- > 0) {
            sb.append(" ");
            }
         sb.append(channel);
         while (after-- > 0) {
            sb.append(" ");
            }
         channel = sb.toString();
         double startDate = trig.getStartTime();
         PrintWriter elfWriter = open(startDate);
         elfWriter.println("   T        "
                          + trigDateFormatter.format(startDate) + " "
                          + channel + " "
                          + durationFormatter.format(trig.getDuration())
                          + "                    .");
         elfWriter.flush();
         elfWriter.close();
      } catch (IOException e) {
         Log.report(this, 2, Log.ERROR,
                    "Unable to write trigger to ELF: "
                    + e.getMessage());
      }
   }
   private void write(EventPacket pkt) {
       
     try {
         double startDate = pkt.getStart();
         PrintWriter elfWriter = open(startDate);
         elfWriter.println("   E        "
                          + eventDateFormatter.format(startDate)
                          + "        *         "
                          + durationFormatter.format(pkt.getDuration())
                          + "                    .");
         elfWriter.flush();
         elfWriter.close();
      } catch (IOException e) {
         Log.report(this, 2, Log.ERROR,
                    "Unable to write event to ELF: "
                    + e.getMessage());
      }
   }
   public void put(EventPacket pkt) {
      // Non-final packets are ignored here.
      if (pkt.getEventType() == Event.FINAL) {
         write(pkt);
      }
   }
   
   public void put(TriggerPacket pkt) {
      if (pkt instanceof StaLtaTrigger) {
         StaLtaTrigger trig = (StaLtaTrigger) pkt;
         if (trig.getPhase() == 2) {
            write(trig);
         }
      }
   }
   
   private PrintWriter open(double startDate) throws IOException {

      File path = new File(eventPath);                    
      // Creates any missing directories on every write; if that fails, the FileWriter constructor
      // throws and the caller logs the error.
      path.mkdirs();
      String elfName = buildElfName(startDate);
  
      File file  = new File(eventPath, elfName);
   
      return new PrintWriter(new FileWriter(file.getPath(), true));  // true implies append to an existing file
      }

   /**
    * Splits at the last dot and inserts the date suffix: "NaqsNT.elf" becomes "NaqsNT" plus the
    * suffix plus ".elf", while "events" with no dot becomes "events" plus the suffix plus ".elf".
    */
   public String buildElfName(double startDate) {

      String filename = eventFile;
      String baseName = filename;
      String extension = "";

      int lastDot = filename.lastIndexOf('.');

      if (lastDot >= 0) {
         baseName = filename.substring(0, lastDot);
         extension = filename.substring(lastDot + 1);
         }

      if (extension.length() < 1) {
         extension = DEFAULT_EXTENSION;
         }

      String elfName = baseName
                       + fileDateFmt.format(startDate)
                       + "." + extension;

      return elfName;
      }
      
         
   /**
    * Takes effect at the next write, since open reads both fields each time.
    */
   public void setPathAndFile(String pathname, String filename) {
      eventPath = pathname;
      eventFile = filename;
   }

}   // end of class EventFile
