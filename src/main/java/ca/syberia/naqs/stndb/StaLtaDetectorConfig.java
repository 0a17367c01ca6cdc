package ca.syberia.naqs.stndb;

/**
 * Parameters of an STA/LTA trigger detector bound to one channel, which is identified by its key
 * and dotted name.
 */
public interface StaLtaDetectorConfig {

    int getKey();

    String getDottedName();

    int getTriggerType();

    int getStcDelay();

    // trigger specific high pass filter order
    int getHpOrder();

    // trigger specific high pass filter corner frequency
    double getHpCornerHz();

    // trigger specific low pass filter order
    int getLpOrder();

    // trigger specific low pass filter corner frequency
    double getLpCornerHz();

    double getStaConstant();

    double getLtaConstant();

    // trigger ratio
    double getTriggerRatio();

    // early report delay
    double getEarlyReportDelay();
}
