package ca.syberia.bundle;

/**
 * RockwellGpsSatelliteBundle provides a simple refresentation of a satellite
 *  information in that bundle.
 **/
public class SatelliteChannelInfo
{
   /**
    * A plain holder with public fields and no checks; every field starts at zero.
    */
   public int uSecFlag = 0;
   public int channel = 0;       // Satellite Channel
   public int acquFlags = 0;     // Acquistion flags
   public int prn = 0;           // Satellite PRN number
   public float elevation = 0;   // Elevation in degrees
   public float azimuth = 0;     // Azimuth in degrees
   public int signalLevel = 0;   // Signal level
}
