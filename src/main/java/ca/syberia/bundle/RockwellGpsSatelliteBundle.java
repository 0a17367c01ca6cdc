package ca.syberia.bundle;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/** 
 * Accessors for accessing the GPS channel SOH.
 * The data is actually further divided into 5 lines of data, each
 * line represents GPS channel informations.
 */
public class RockwellGpsSatelliteBundle extends SohBundle {

  /** Identifies this type of blockette. */
  public static final int BUNDLE_TYPE = 15;

  /** Number of channels held in the bundle. */
  static final int MAX_CHANNELS = 5;

  /** Offset into raw data to byte indicating the GPS status flags. */
  static final int OFFSET_TO_STATUS = 5;

  /** Offset into raw bytes to start of the channel data. */
  static final int OFFSET_TO_CHANNELS = 7;

  /** Masks and shifts for extracting bits from the status integer. */
  static final int PRN_MASK = 0x1f;
  /**
   * Each channel word packs the PRN in bits 0-4, the SNR in bits 8-13 and the activity in bits
   * 14-15. For 0x8A17 this gives PRN 23, SNR 10 and activity 2.
   */
  static final int PRN_SHIFT = 0;
  static final int SNR_MASK = 0x3f;
  static final int SNR_SHIFT = 8;
  static final int ACT_MASK = 0x03;
  static final int ACT_SHIFT = 14;

  /**
   * The status word packs altitude info in bits 0-2, nav mode in bit 3, satellites used in bits
   * 4-6, cold start in bit 7, figure of merit in bits 8-11, utility in bits 12-14 and DGPS in bit
   * 15.
   */
  static final int ALT_INFO_MASK = 0x07;
  static final int ALT_INFO_SHIFT = 0;

  static final int NAV_MODE_MASK = 0x01;
  static final int NAV_MODE_SHIFT = 3;

  static final int NUM_USED_MASK = 0x07;
  static final int NUM_USED_SHIFT = 4;

  static final int COLD_START_MASK = 0x01;
  static final int COLD_START_SHIFT = 7;

  static final int FIG_MERIT_MASK = 0x0f;
  static final int FIG_MERIT_SHIFT = 8;
  
  static final int UTILITY_MASK = 0x07;
  static final int UTILITY_SHIFT = 12;

  static final int DGPS_USED_MASK = 0x01;
  static final int DGPS_USED_SHIFT = 15;
  

  /** 
   * Constructor for an empty GPS satellite channel bundle.
   * Mainly used by clients who want to create a "factory" of
   * GPS satellite channel bundles.
   */
  public RockwellGpsSatelliteBundle() {
    super(BUNDLE_TYPE);
  }


  /** 
   * Constructor for a RockwellGpsSatelliteBundle bundle from original byte source.
   * @param rawData the raw data source from which this bundle is extracted
   * @param index the index into rawData of the start of the bundle
   */
  public RockwellGpsSatelliteBundle(byte [] rawData, int index) {
 
    super(rawData, index, BUNDLE_TYPE);
  }
  

  /**
   * Constructor for giving this bundle guts and timestamp based
   * upon a generic sohbundle instance.
   * Throws InvalidInputException if bundle cannot be cloned from
   * that passed in.
   * @param bundle the SohBundle from which to steal guts and timestamp.
   * @throws InvalidInputException if sohBundle of incorrect type
   */
  public RockwellGpsSatelliteBundle(SohBundle bundle) 
      throws InvalidInputException {
    super(bundle, BUNDLE_TYPE);
  }
  
  /** Clients can use these as "factories". */
  public SohBundle createBundle() {
    return new RockwellGpsSatelliteBundle();
  }

  /**
   * Returns int containing encoded bits holding status information
   * about the GPS system.
   * @return encoded status information.
   */
  public int getStatusBits() {
    // These are the two bytes at offsets 5 and 6, just before the channel words at 7. Callers
    // shift and then mask, so each field stays within its own width whatever the high bits hold.
    return LittleEndian.readShort(guts, OFFSET_TO_STATUS);
  }


  /** Codes off the navigation state as an English string */
  public String getNavState() {

    int status = getStatusBits();
    // Nav mode takes priority. With bit 3 set the tracking count is never consulted, and bit 1 of
    // the altitude info selects 2D over 3D.
    int navMode = (status >> NAV_MODE_SHIFT) & NAV_MODE_MASK;
    int altInfo = (status >> ALT_INFO_SHIFT) & ALT_INFO_MASK;

    if (navMode != 0) {   // then I am in nav mode
      if ((altInfo & 0x02) != 0)
          return "2DNav";
      else
          return "3DNav";
    }
     
    // Outside nav mode, one channel with activity 2 or more is enough to report Tracking. The cold
    // start bit plays no part in this string.
    int numTracking = getNumberOfSatellitesBeingTracked();

    if (numTracking > 0)
         return "Tracking";
         
    return "Searching";
     
  }




  /** 
   * Codes off the navigation state as an integer.
   * 1 = GPS Cold Start
   * 2 = GPS Searching (not cold-start - i.e., not initializing ?)
   * 3 = GPS Navigating 2D
   * 4 = GPS Navigating 3D
   */
  public int getNavStateAsInt() {
     
    int status = getStatusBits();
    int navMode = (status >> NAV_MODE_SHIFT) & NAV_MODE_MASK;
    int altInfo = (status >> ALT_INFO_SHIFT) & ALT_INFO_MASK;


    // Unlike getNavState, this never reports tracking. Outside nav mode it gives only cold start
    // (1) or searching (2).
    if (navMode != 0) {
      if ((altInfo & 0x02) != 0)
          return 3;
      else
          return 4;
    }


    // This is bit 7. When it is clear, 2 is returned even while satellites are being tracked.
    int	coldStart = (status >> COLD_START_SHIFT) & 0x01;
    if (coldStart != 0)
       return 1;
    else
       return 2;  


  }


  public int getFigureOfMerit() {

    int status = getStatusBits();
    // Bits 8-11, so the result is always 0 to 15.
    return (status >> FIG_MERIT_SHIFT) & FIG_MERIT_MASK;
  }



  /** 
   * Gets one channel of information from the satellite info.
   * @parameter channel is channel number of 0 to MAX_CHANNELS-1
   * @return encoded bits representing PRN, SNR, and activity
   */
  public int getChannelInfo(int channel) {
    
    // An out-of-range channel reads as 0 instead of throwing. That decodes to PRN 0, SNR 0 and
    // activity 0.
    if ((channel < 0) || (channel >= MAX_CHANNELS))
      return 0;

    // Channel n is the little-endian short at 7 + 2n, so channel 4 occupies bytes 15 and 16.
    return LittleEndian.readShort(guts, OFFSET_TO_CHANNELS + channel 
				  * 2);
  }


  /** 
   * Gets the PseudoRandom Noise Code (PRN) for one channel of
   * the satellite information.
   * Channel numbers are 0 to MAX_CHANNELS-1
   */
  public int getSatellitePRN(int channel) {

    return ((getChannelInfo(channel) >> PRN_SHIFT) & PRN_MASK);
  }

  
  /**  
   * Gets the signal level for one channel of the GPS satellite information.
   * This is extracted as 6 bits of the 16-bit word.
   *
   */
  public int getChannelSNR(int channel) {
    return ((getChannelInfo(channel) >> SNR_SHIFT) & SNR_MASK);
  }

  /**  
   * Gets the activity code for one channel of the GPS satellite information.
   * @return 0 if inactive, 1 if acquiring, 2 if tracking phase lock loop
   */
  public int getChannelActivity(int channel) {

    // Two bits, so 0 to 3. getNumberOfSatellitesBeingTracked counts codes 2 and 3.
    return ((getChannelInfo(channel) >> ACT_SHIFT) & ACT_MASK);
  }

  /** 
   * Gets the maximum signal level (snr) from the 5 (MAX_CHANNELS)
   * channels
   */
  public int getMaxSNRatio() {
    
    // Starting at 0 means silent channels give 0 and the result is never negative. Each SNR is at
    // most 63.
    int maxSN = 0;

    for (int i = 0; i < MAX_CHANNELS; i++) {
      int sn = getChannelSNR(i);

      if (sn > maxSN)
	maxSN = sn;
    }
    
    return maxSN;
  }

  /**
   * Calculates the number of satellites the GPS is currently tracking.
   *
   */
  public int getNumberOfSatellitesBeingTracked() {

    int numSats = 0;

    for (int i = 0; i < MAX_CHANNELS; i++) {
      int act = getChannelActivity(i);
      
      // Codes 2 and 3 both count as tracking, so the result is 0 to MAX_CHANNELS.
      if (act >= 2)
	numSats += 1;
    }

    return numSats;
  }



  /** 
   * Extracts number of satellites used from the 
   * status info
   */
  public int getNumSatellitesUsed() {

    int status = getStatusBits();
    // Three bits, so at most 7.
    return (status >> NUM_USED_SHIFT) & NUM_USED_MASK;
  }



/** 
 * Extracts the autosurveymode
 */
  public int getAutoSurveyModeNum() {

    int status = getStatusBits();
    // Takes the single bit at position 4 of the status word, so the result is 0 or 1.
    return (status >> NUM_USED_SHIFT) & 0x01;
  }


/** 
 * Extracts the insufficient vis sats flag
 */
  public int getInsufficientVisSatellitesNum() {

    int status = getStatusBits();
    // Takes the single bit at position 3, so the result is 0 or 1.
    return (status >> NAV_MODE_SHIFT) & 0x01;
  }


/** 
 * Extracts the engine powered flag
 */
  public int getEnginePoweredNum() {

    int status = getStatusBits();
    // Takes the single bit at position 0, so the result is 0 or 1.
    return (status) & NAV_MODE_MASK;
  }



  /**
   * Returns an instance of RockwellGpsSatelliteBundle from the data.
   * Needed by SohBundle.
   */
  public SohBundle createBundle(byte [] rawData, int index) {

    return new RockwellGpsSatelliteBundle(rawData, index);
  }




    /** The following methods implement the CsvDataLogger interface */

    public String getCsvName() 
    {
        return ("gst");
    }

    public String getCsvTitle() 
    {
        return "Gps Channel SOH for Instrument";
    }

    public String getCsvData() 
    {

        StringBuffer  csv;                    // temp
        // The fields after the date follow reading columns 2 to 20: nav state, figure of merit,
        // satellites used, satellites tracked, then activity, SNR and PRN for each of the five
        // channels.
        csv = new StringBuffer(getCsvDateString());


        // Overall Navigation State,
        // Figure of Merit,
        // NumberOfSatellitesUsed, NumberPossiblyAvailable

        Format f = new Format("%2d");

        csv.append("," + f.form(getNavStateAsInt()));
            // overall state as int
        csv.append("," + f.form(getFigureOfMerit()));
            // figure of merit
        csv.append("," + f.form(getNumSatellitesUsed()));

        int numTracked = getNumberOfSatellitesBeingTracked();
        csv.append("," + f.form(numTracked));


        // Channel Tracking Status for 5 Channels


        for(int chan = 0; chan < MAX_CHANNELS; chan++) {
            int act = getChannelActivity(chan);
            csv.append("," + f.form(act));
        }


        // Signal Level for 5 Channels


        f = new Format("%3d");
        // The %3d width set here for SNR also applies to the PRN columns below.
        for(int chan = 0; chan < MAX_CHANNELS; chan++) {
            int snr = getChannelSNR(chan);
            csv.append("," + f.form(snr));
        }



        // Satellite Number for 5 Channels

        for(int chan = 0; chan < MAX_CHANNELS; chan++) {
            int satnum = getSatellitePRN(chan);
            csv.append("," + f.form(satnum));
        }


        return (csv.toString());

    }




	public String getDataTypeByIndex(int inx)
    {

        String value = "";

        switch (inx) 
        {
           case  0: value = "time";  break;
           case  1: value = "formattedTime";  break;

           default:
            // Indexes 2 to 20 are all integers. Index 21 and above gives an empty string.
            if (inx < 21)
               value = "integer";    // all remaining are integers
        }

        return value;

    }



    
    public Object getReadingByIndex(int inx)
    {

        Object  value = null;

        switch (inx) 
        {
           // Indexes must agree with getReadingHeaderByIndex, getDataTypeByIndex and the *_COL
           // constants. Any index outside 0-20 returns null.
           case  0: value = new Long(getLongSeconds());  break;
           case  1: value = csvDateFormat.format(getLongSeconds());  break;

           case  2: value = new Integer(getNavStateAsInt());  break;
           case  3: value = new Integer(getFigureOfMerit());  break;
           case  4: value = new Integer(getNumSatellitesUsed());  break;
           case  5: value = new Integer(getNumberOfSatellitesBeingTracked());  break;

           case  6: value = new Integer(getChannelActivity(0));  break;  
           case  7: value = new Integer(getChannelActivity(1));  break;
           case  8: value = new Integer(getChannelActivity(2));  break;
           case  9: value = new Integer(getChannelActivity(3));  break;
           case 10: value = new Integer(getChannelActivity(4));  break;

           case 11: value = new Integer(getChannelSNR(0));  break;  
           case 12: value = new Integer(getChannelSNR(1));  break;
           case 13: value = new Integer(getChannelSNR(2));  break;
           case 14: value = new Integer(getChannelSNR(3));  break;
           case 15: value = new Integer(getChannelSNR(4));  break;

           case 16: value = new Integer(getSatellitePRN(0));  break;  
           case 17: value = new Integer(getSatellitePRN(1));  break;
           case 18: value = new Integer(getSatellitePRN(2));  break;
           case 19: value = new Integer(getSatellitePRN(3));  break;
           case 20: value = new Integer(getSatellitePRN(4));  break;

        }

        return value;

    }



  public int getPrecisionByIndex(int inx)
  {

    int value = 0;

    switch (inx) 
        {
           // Every column is reported with zero decimal places.
           default: value = 0;
        }

        return value;

  }



  public String getReadingHeaderByIndex(int inx)
  {
    String value = "";

    switch (inx) {
           case  0: value = "Time(longsecs)";  break;
           case  1: value = "Time(date-time)";  break;
           case  2: value = "SolnState";  break;
           case  3: value = "FigMerit";  break;
           case  4: value = "NSatForSoln";  break;
           case  5: value = "NSatTracked";  break;
           case  6: value = "Act1";  break;
           case  7: value = "Act2";  break;
           case  8: value = "Act3";  break;
           case  9: value = "Act4";  break;
           case 10: value = "Act5";  break;
           case 11: value = "SNR1";  break;
           case 12: value = "SNR2";  break;
           case 13: value = "SNR3";  break;
           case 14: value = "SNR4";  break;
           case 15: value = "SNR5";  break;
           case 16: value = "PRN1";  break;
           case 17: value = "PRN2";  break;
           case 18: value = "PRN3";  break;
           case 19: value = "PRN4";  break;
           case 20: value = "PRN5";  break; 
        }

        return value;

    }



  public int getColumnCount()
  {
      return NUMBER_OF_COLUMNS;

  }



  public static final int TIME_IN_SECONDS_COL = 0;
  public static final int FORMATTED_TIME_COL = 1;
  public static final int SOLN_STATE_COL = 2;
  public static final int FIG_MERIT_COL = 3;
  public static final int NSAT_FOR_SOLN_COL = 4;
  public static final int NSAT_TRACKED_COL = 5;

  public static final int ACT_1_COL = 6;
  public static final int ACT_2_COL = 7;
  public static final int ACT_3_COL = 8;
  public static final int ACT_4_COL = 9;
  public static final int ACT_5_COL = 10;

  public static final int SNR_1_COL = 11;
  public static final int SNR_2_COL = 12;
  public static final int SNR_3_COL = 13;
  public static final int SNR_4_COL = 14;
  public static final int SNR_5_COL = 15;

  public static final int PRN_1_COL = 16;  // satellite number
  public static final int PRN_2_COL = 17;
  public static final int PRN_3_COL = 18;
  public static final int PRN_4_COL = 19;
  public static final int PRN_5_COL = 20;




  /**
   * This gives 21 columns: two time columns, four summary values and three groups of five
   * per-channel values. A new column needs a case in every index switch above.
   */
  private static final int NUMBER_OF_COLUMNS = PRN_5_COL+1;

  
  public String getName() {
    return "GPS Satellite Status";
  }
  
}
