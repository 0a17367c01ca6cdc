/*
 * Runs an STA/LTA event detector over packets of integer samples. process adapts to each packet's
 * sample rate and builds the IIR band filter and the STA and LTA averaging filters on first use or
 * after a rate change. When a packet does not follow on in time, it holds back STA/LTA updates
 * while the high-pass stages settle. Each sample then goes through processSample, which forms the
 * STA/LTA ratio and drives a state machine that opens an event when the ratio reaches trigLevel.
 * The event is reported to the handler as start, early and final StaLtaTrigger records: the early
 * one after earlyReportTime seconds or at the end, whichever comes first, and the final one when
 * the ratio falls to 1 or the timeout passes.
 */
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.util.Format;
import ca.syberia.util.Log;

public class StaLtaDetectorImp implements DetectorImp {
    // Symbols for filter orders, stage count and trigger states
    static final int kusMaxTriggerOrder = 5;
    static final int kusMaxTriggerStages = 3;
    /**
     * kusNotTriggered and kusTriggerStart share the value 0. State 0 means idle, and the start
     * record is sent while the state is still 0; issueTrigger then advances it to kusTriggerEarly.
     */
    static final int kusNotTriggered = 0;
    static final int kusTriggerStart = 0;
    static final int kusTriggerEarly = 1;
    static final int kusTriggerFinal = 2;

    // Clip values
    static final double MIN_STA_CONST = 0.0001;
    /**
     * Together with MIN_STA_CONST, these are lower bounds the constructor applies after taking
     * absolute values. MIN_AMP_RATIO instead floors the amplitude ratio in findHPSettlingTime so
     * its logarithm stays finite.
     */
    static final double MIN_LTA_CONST = 0.001;
    static final double MIN_TRIG_LEVEL = 1.50;
    static final double MIN_REPT_TIME = 0.200;
    static final double MIN_AMP_RATIO = 1.e-8;

    // Normalized damping for each Butterworth corner order
    static final double[] damping = { 1.0, 1.0, 0.707, 0.5, 0.382683, 0.30915 };
    // Trigger timeout variabe
    int timeout = 3600;    

    /**
     * triggerID, stnid and handler are fixed at construction and go into every trigger record.
     */
    private int triggerID;
    private String stnid;
    private TriggerHandler handler;
    private boolean isInitialized;
    private int sampleRate;
    private int hpOrder;
    private double hpFreqHz;
    private int lpOrder;
    private double lpFreqHz;
    private double staConst;
    private double ltaConst;
    private double trigLevel;
    private double earlyReportTime;
    /**
     * Three stages suffice because each stage is first or second order and the combined high-pass
     * and low-pass order is held to at most five; initialize sets unused stages to order 0.
     */
    private IirFilter stage[] = new IirFilter[3]; // three stage filter
    private LP1Filter staFilter;
    private LP1Filter ltaFilter;
    private LP1Filter inputLta;    
    /**
     * samplesToSettleHP counts samples still to skip before STA and LTA are fed;
     * samplesToSettleLTA counts samples still fed to them before trigger tests begin.
     */
    private int samplesToSettleHP = 0;
    private int samplesToSettleLTA = 0;
    /**
     * Expected start time of the next packet; reset sets it to -1 so the next packet is normally
     * treated as a gap and the high-pass settling count is recomputed.
     */
    private double nextPacketTime = 0.0;
    private double packetTime;    // runnning variable
    /**
     * sampleNum is the loop index within the current packet, read by sampleTime and the trigger
     * checks, so those only make sense while process is running.
     */
    private int sampleNum;    // runnning variable
    private int sampleToTimeout;    // runnning variable
    /**
     * earlyReportSample and sampleToTimeout are indexes into the current packet, recomputed by
     * setTimeouts whenever an event starts and at each packet start while triggered.
     */
    private int earlyReportSample;
    private double ratio;
    /**
     * Cycles 0 (idle/start), 1 (early), 2 (final) and back to 0.
     */
    private int trigState;
    /**
     * Per-event statistics: set by initStates, updated by updateStates and reported in each
     * trigger record.
     */
    private double triggerTime;
    private double peakSta;
    private double ltaAtStart;
    private int maxPeakToPeak;
    private double startOfMaxPeak;
    private double endOfMaxPeak;
    private int lastSample;
    private int lastReversal;
    private double timeOfLastReversal;
    private int direction;

    public StaLtaDetectorImp(String stnid,
                              int triggerID, 
                              int hpOrder,
                              double hpFreqHz, 
                              int lpOrder,
                              double lpFreqHz, 
                              double staConst,
                              double ltaConst, 
                              double trigLevel,
                              double earlyReportTime,   
                              TriggerHandler handler) {
        this.stnid = stnid;
        this.triggerID = triggerID;
        this.hpOrder = Math.max(Math.min(hpOrder, kusMaxTriggerOrder), 0);   // { 0..kusMaxTriggerOrder } 
        this.hpFreqHz = Math.abs(hpFreqHz);      // Hz
        // This bound uses the hpOrder parameter. For an hpOrder in 0..5 the two orders sum to at
        // most 5; for example, hpOrder 3 allows lpOrder 0..2.
        this.lpOrder = Math.max(Math.min(lpOrder, kusMaxTriggerOrder - hpOrder), 0);     // { 0..kusMaxTriggerOrder-hpOrder }
        this.lpFreqHz = Math.abs(lpFreqHz);      // Hz
        // Absolute values come first, so -2 becomes 2 and 0 is raised to 0.0001.
        this.staConst = Math.max(Math.abs(staConst), MIN_STA_CONST);
        this.ltaConst = Math.max(Math.abs(ltaConst), MIN_LTA_CONST);
        this.trigLevel = Math.max(Math.abs(trigLevel), MIN_TRIG_LEVEL);
        this.earlyReportTime = Math.max(Math.abs(earlyReportTime), MIN_REPT_TIME);   // early report time, sec
        this.handler = handler;

        // Assume one sample per second until we know otherwise...
        sampleRate = 1;

        // Set others
        isInitialized = false;

        // Create classes
        stage[0] = new IirFilter();
        stage[1] = new IirFilter();
        stage[2] = new IirFilter();
        staFilter = new LP1Filter();
        ltaFilter = new LP1Filter();
        inputLta = new LP1Filter();
    }

    public void setSampleRate(int newSampleRate) {
        // Set sample rate
        if (newSampleRate <= 0) {
            newSampleRate = 1;
        }
        // Is IIR init necessary?
        if (sampleRate != newSampleRate) {
            sampleRate = newSampleRate;
            isInitialized = false;
        }
    }

    /**
     * Builds the filter chain for the current rate: high-pass sections, then low-pass sections,
     * each written into the next free stage via usStage, then resets all running state. Orders
     * outside 1..5 add no sections.
     */
    public void initialize() {
        //
        // Initialize the filters
        //
        int usStage = 0;
        // Starting corner:
        switch (hpOrder) {
            // Second-order sections use the Butterworth damping factors. These are 1.414 for order
            // 2, 1.0 for the quadratic of order 3, 1.847759 and 0.7653668 for order 4, and 1.61803
            // and 0.61803 for order 5; odd orders add a first-order section first.
            case 1:
                stage[ usStage ].initialize(1,
                                              true,
                                              hpFreqHz,
                                              1.0,
                                              sampleRate);
                usStage++;
                break;
            case 2:
                stage[ usStage ].initialize(2,
                                              true,
                                              hpFreqHz,
                                              1.414,
                                              sampleRate);
                usStage++;
                break;
            case 3:
                stage[ usStage ].initialize(1,
                                              true,
                                              hpFreqHz,
                                              1.0,
                                              sampleRate);
                usStage++;
                stage[ usStage ].initialize(2,
                                              true,
                                              hpFreqHz,
                                              1.0,
                                              sampleRate);
                usStage++;
                break;
            case 4:
                stage[ usStage ].initialize(2,
                                              true,
                                              hpFreqHz,
                                              1.847759,
                                              sampleRate);
                usStage++;
                stage[ usStage ].initialize(2,
                                              true,
                                              hpFreqHz,
                                              0.7653668,
                                              sampleRate);
                usStage++;
                break;
            case 5:
                stage[ usStage ].initialize(1,
                                              true,
                                              hpFreqHz,
                                              1.0,
                                              sampleRate);
                usStage++;
                stage[ usStage ].initialize(2,
                                              true,
                                              hpFreqHz,
                                              1.61803,
                                              sampleRate);
                usStage++;
                stage[ usStage ].initialize(2,
                                              true,
                                              hpFreqHz,
                                              0.61803,
                                              sampleRate);
                usStage++;
                break;
        }
        // Ending corner:
        switch (lpOrder) {
            // The low-pass corner uses the same layout, starting at the first stage the high-pass
            // sections left free; hpOrder 2 takes stage[0], so lpOrder 3 fills stage[1] and
            // stage[2].
            case 1:
                stage[ usStage ].initialize(1,
                                              false,
                                              lpFreqHz,
                                              1.0,
                                              sampleRate);
                usStage++;
                break;
            case 2:
                stage[ usStage ].initialize(2,
                                              false,
                                              lpFreqHz,
                                              1.414,
                                              sampleRate);
                usStage++;
                break;
            case 3:
                stage[ usStage ].initialize(1,
                                              false,
                                              lpFreqHz,
                                              1.0,
                                              sampleRate);
                usStage++;
                stage[ usStage ].initialize(2,
                                              false,
                                              lpFreqHz,
                                              1.0,
                                              sampleRate);
                usStage++;
                break;
            case 4:
                stage[ usStage ].initialize(2,
                                              false,
                                              lpFreqHz,
                                              1.847759,
                                              sampleRate);
                usStage++;
                stage[ usStage ].initialize(2,
                                              false,
                                              lpFreqHz,
                                              0.7653668,
                                              sampleRate);
                usStage++;
                break;
            case 5:
                stage[ usStage ].initialize(1,
                                              false,
                                              lpFreqHz,
                                              1.0,
                                              sampleRate);
                usStage++;
                stage[ usStage ].initialize(2,
                                              false,
                                              lpFreqHz,
                                              1.61803,
                                              sampleRate);
                usStage++;
                stage[ usStage ].initialize(2,
                                              false,
                                              lpFreqHz,
                                              0.61803,
                                              sampleRate);
                usStage++;
                break;
        }
        // Fill in remaining stages with raw input:
        for (; usStage < kusMaxTriggerStages; usStage++) {
            stage[ usStage ].initialize(0,
                                          false,
                                          0.,
                                          0.,
                                          sampleRate);
        }
        // STA and LTA are simple filters:
        staFilter.initialize(1. / (2.0 * Math.PI * staConst), sampleRate);
        ltaFilter.initialize(1. / (2.0 * Math.PI * ltaConst), sampleRate);
        inputLta.initialize(1. / (2.0 * Math.PI * ltaConst), sampleRate);
        // Take it from the top:
        reset();
        isInitialized = true;
    }

    /**
     * Clears every filter and the trigger state and restarts LTA settling. It leaves
     * samplesToSettleHP alone; process recomputes that when a packet start differs from
     * nextPacketTime.
     */
    private void reset() {
        stage[0].reset();
        stage[1].reset();
        stage[2].reset();
        staFilter.reset();
        ltaFilter.reset();
        inputLta.reset();
        // STA and LTA require same number of points before
        // ratio is valid:
        //
        ratio = 0.;
        trigState = kusNotTriggered;
        // Samples before LTA is settled (AGAIN!)
        samplesToSettleLTA = (int)(ltaConst * sampleRate);
        nextPacketTime = -(1.);
    }

    /**
     * The timeout is in seconds after triggerTime and only takes effect when setTimeouts next
     * runs, at an event start or packet start.
     */
    public void setTriggerTimeout(int newTimeout) {
        timeout = newTimeout;
    }


    /**
     * Handles one packet in order: rate check, lazy initialization, gap test, re-basing of trigger
     * indexes, then each sample through processSample. numSamples must not exceed the length of
     * theSamples.
     */
    public void process(double pktStartTime, int theSamples[], int numSamples, int pktSampleRate) {
        setSampleRate(pktSampleRate);
        if (!isInitialized) initialize();

        packetTime = pktStartTime;

        // Force update of samples to settle HP filters if initial time, packet dropped, or
        // packet delivery is late:
        if ((double) sampleRate * Math.abs(packetTime - nextPacketTime) > 1) {
            samplesToSettleHP = (int)((double) sampleRate * findHPSettlingTime());
        }
        // Save next packet time
        nextPacketTime = packetTime + (double)1 * (double) numSamples / (double) sampleRate;
        // Indexes computed for an earlier packet are relative to that packet's start, so they are
        // recomputed against this packetTime before any sample is handled.
        if (trigState > kusNotTriggered) {
            setTimeouts();// Set up all sample timeouts
        }
        // Process each raw sample received in the packet:
        for (sampleNum = 0; sampleNum < numSamples; sampleNum++) {
            processSample(theSamples[sampleNum]);
        }
    }
  

    /**
     * Estimates in seconds how long the high-pass sections need to settle after a gap, from the
     * fraction of input amplitude they pass, measured or estimated.
     */
    private double findHPSettlingTime()
    {
        if ((hpOrder < 1) || (hpFreqHz < 0.001))
        {
            return(0.0);
        }

        double ampRatio = 1.0;
        // Once the LTA has settled, the filtered LTA over the raw-input LTA (floored at 1)
        // measures the real attenuation. Before that, the ratio is estimated from 0.2 Hz relative
        // to the corner, raised to the high-pass order.
        if (samplesToSettleLTA <= 0)
        {
            ampRatio = ltaFilter.getVal()/Math.max(inputLta.getVal(), 1.0);
        }
        else    // HP order times 20 dB/decade
        {
            double microFreq = 0.2;
            ampRatio = Math.pow(microFreq/hpFreqHz, (double)hpOrder);	
        }

        ampRatio /= 2.0;    // first order roll-off change magnitude
        if (ampRatio > 0.9)    // not enough reduction
        {                      // so no extra settling time needed
            return(0.0);
        }
        // The floor caps -ln(ampRatio) at about 18.4 time constants.
        if (ampRatio < MIN_AMP_RATIO)
        {
            ampRatio = MIN_AMP_RATIO;
        }

        // Example: hpFreqHz 1, hpOrder 2, LTA unsettled gives 0.04, halved to 0.02. The time
        // constant is 1/(2π·1·0.707) ≈ 0.225 s and -ln 0.02 ≈ 3.91, so settling takes about 0.88 s
        // unless 5·ltaConst is smaller.
        double timeConstant = 1.0/(2.0*Math.PI*hpFreqHz*damping[hpOrder]);
        double numTC = -Math.log(ampRatio);	    // settle to amplitude ratio
        double settlingTime = numTC*timeConstant;    // sec

        return(Math.min(settlingTime,5.0*ltaConst));    // safety limit
    }
          
    /**
     * Runs the trigger state machine for one sample once both settling counts are used up. When
     * idle, a ratio at or above trigLevel opens an event and sends the start record. When
     * triggered, a ratio at or below 1.0, or reaching the timeout index, ends the event; otherwise
     * the swing statistics are updated and the early record is sent once its index is reached.
     */
    private void checkTriggerState(int lSample, double ratio) {
        if (trigState == kusNotTriggered) {
            if (ratio >= trigLevel)                     // TRG: should these be > or >= ?  
            {                                            // TRG: What level difference is
                // appropriate to issue a trigger?
                initStates(lSample);
                issueTrigger();
                setTimeouts();
            }
        } else {
            // Set up trigger timeout
            if ((ratio <= 1.0) || (sampleNum >= sampleToTimeout)) {
                // Each issueTrigger call sends the current state and then advances it. From early
                // this sends early, then final, and returns to idle; from final it sends final
                // only.
                if (trigState == kusTriggerEarly) {
                    // TM reissue this DRMTriggerRcd;
                    issueTrigger();
                }
                // TM reissue final terminating DRMTriggerRcd;
                issueTrigger();
            } else // Trigger timeout not expired yet; keep checking for new peak/trough
            {
                updateStates(lSample);            // compare trough/peak value given
                // early report trigger time
                // has elapsed
                if ((trigState == kusTriggerEarly) &&
                        ((sampleNum) >= earlyReportSample)) {
                    // TM issue DRMTriggerRcd;
                    issueTrigger();
                }
            }
        }
    }

    /**
     * The raw absolute value feeds inputLta and the sample runs through all three stages. Only
     * after high-pass settling does the rectified output drive STA, and LTA smooths the STA
     * output, not the raw samples.
     */
    private void processSample(int lSample) {        // Raw input samples are passed to both STA and LTA; this guarantees
        // both have the same delay

        inputLta.update( Math.abs(lSample));

        // Digital IIR filter chain
        stage[0].update(lSample);
        stage[1].update(stage[0].getVal());
        stage[2].update(stage[1].getVal());

        // The filters require time before their output is valid. Skip that many samples
        // before doing any trigger testing:
        if (samplesToSettleHP <= 0) {
            staFilter.update(Math.abs((stage[2].getVal())));  // abs in case dc is left in
            ltaFilter.update(staFilter.getVal());

            // With the 0.01 floor, an STA of 0.5 over an LTA of 0 gives a ratio of 50.
            ratio = staFilter.getVal() / Math.max(ltaFilter.getVal(), .01);  // avoid /0

            // Look for triggers only after LTA is settled:
            if (samplesToSettleLTA <= 0) {
                checkTriggerState(lSample, ratio);
            } else {
                samplesToSettleLTA--;
            }
        } else {
            // While the high-pass stages settle, STA and LTA are not updated at all, so a gap
            // pauses their averages.
            samplesToSettleHP--;
        }
    }
 
    /**
     * Sends one record of the event so far: start time, time elapsed to the current sample, LTA at
     * start and now, peak STA, and the largest swing with its offset from the trigger and its
     * length. The state sent is the one before advancing, which wraps from final to idle.
     */
    private void issueTrigger() {
        StaLtaTrigger trigger = new StaLtaTrigger(stnid, 
            triggerID, 
            triggerTime, 
            (float) (sampleTime() - triggerTime),
            (float) ltaAtStart,
            (float) ltaFilter.getVal(),
            (float) peakSta,
            maxPeakToPeak,
            (float) (startOfMaxPeak - triggerTime),
            (float) (endOfMaxPeak - startOfMaxPeak),
            trigState);
        Log.report(this, 1, Log.INFO, trigger.toString());
        Format ltaFmt = new Format("%.2f");
        Log.report(this, 2, Log.VERBOSE, stnid + " LTA: " + ltaFmt.form(ltaFilter.getVal()));
        handler.put(trigger);
        trigState++;
        if (trigState > kusTriggerFinal)
        {
            trigState = kusNotTriggered;
        }
    }  
    

    /**
     * A packet starting at 100.0 s at 50 samples/s gives 100.5 s for sampleNum 25.
     */
    private double sampleTime() {
        return packetTime + (double)sampleNum / (double)sampleRate;
    }

    /**
     * Captures the event start. The trigger time comes from the current sample index, peak STA and
     * starting LTA come from the current filter values, and swing tracking starts from the
     * triggering sample value, passed as lsampleNum, with no direction yet.
     */
    public void initStates(int lsampleNum) {
        triggerTime = sampleTime();
        peakSta = staFilter.getVal(); // start peak at trigger average
        ltaAtStart = ltaFilter.getVal();  // average at start (time doesn't help me
        // to understand what happened)
        maxPeakToPeak = 0;
        startOfMaxPeak = triggerTime;
        endOfMaxPeak = triggerTime;
        lastSample = lsampleNum;
        lastReversal = lsampleNum; 
        timeOfLastReversal = triggerTime;
        direction = 0;   // initialize
    }
    
    /**
     * Tracks the largest one-directional swing of raw samples since the trigger. A repeated value
     * keeps the direction, and a turn makes that sample the new reference. With reference 10
     * rising, samples 12 and 15 give swings 2 and 5, so maxPeakToPeak becomes 5, ending at the
     * time of 15; a following 13 becomes the new reference.
     */
    public void updateStates(int lSample) {
        int newDir = 0;
        if (lSample > lastSample) {
            newDir = 1;
        } else if (lSample < lastSample) {
            newDir = -1;
        }
        lastSample = lSample;   // TRG: do it here instead?

        if (direction == 0) {   // at start of trigger
            direction = newDir;    // initialize
        }
        // direction stays 0 only while samples repeat the trigger value, and then lDiff is 0.
        if (newDir * direction >= 0) {   // consistent direction, keep looking for peak
            // lDiff normalized to be positive if consistent with direction sense
            int lDiff = direction * (lSample - lastReversal);
            if (lDiff > maxPeakToPeak) {
                maxPeakToPeak = lDiff;
                startOfMaxPeak = timeOfLastReversal;

                endOfMaxPeak = sampleTime();  // TRG: Check updateStates order
                // TRG: to insure correct time tagging
            }
        } else {   // reverse!!
            lastReversal = lSample;  // new reference
            timeOfLastReversal = sampleTime();
            direction = newDir;      // flip direction
        }
        if (staFilter.getVal() > peakSta) {
            peakSta = staFilter.getVal();
        }
    }
        
    /**
     * Converts the early-report time and the timeout, both seconds after triggerTime, into sample
     * indexes of the current packet. They are rounded with +0.5 and clamped to
     * 0..Integer.MAX_VALUE; an index already passed becomes 0 and is met by the next sample
     * checked.
     */
    public void setTimeouts() {
        if (trigState == kusTriggerEarly) {
            double rtmEarlyReport = triggerTime + earlyReportTime;
            // Trigger at packetTime+0.5 s with earlyReportTime 2 at 100 samples/s gives 250.5, so
            // index 250. In a next packet starting 1 s later it becomes 150.
            double rdEarlyReportSample = (rtmEarlyReport - packetTime)*sampleRate + 0.5;
            if (rdEarlyReportSample < (double)0) {
                earlyReportSample = 0;
            } else if (rdEarlyReportSample > (double)Integer.MAX_VALUE) {
                earlyReportSample = Integer.MAX_VALUE;
            } else {
                earlyReportSample = (int)rdEarlyReportSample;
            }
        }
        // In the early and final states the timeout index is refreshed. With timeout 3600 and
        // trigger at packetTime+0.5 s at 100 samples/s it is 360050.
        if (trigState > kusNotTriggered) {
            double rtmTimeout = triggerTime + timeout;
            double rdSampleToTimeout = (rtmTimeout - packetTime)*sampleRate + 0.5;
            if (rdSampleToTimeout < (double)0) {
                sampleToTimeout = 0;
            } else if (rdSampleToTimeout > (double)Integer.MAX_VALUE) {
                sampleToTimeout = Integer.MAX_VALUE;
            } else {
                sampleToTimeout = (int)rdSampleToTimeout;
            }
        }
    }
}
