import ca.syberia.msg.CalibrationInfo;

/**
 * Channels of one instrument that are calibrated together. Relays 1..6 are held as bits 1, 2, 4
 * ... 32 in relayBits.
 */
public class CalibrationSet 
{
    public final static double dacResistance = 500;         // Ohms
    public final static double maxVolts = 5;                // Volts
    public final static double maxAmps = 0.035;             // Amps
    public static final int HRD_CAL = 0;
    public static final int TRIDENT_CAL = 1;
    public static final int CURRENT_CAL = 0;
    public static final int VOLTAGE_CAL = 1;
    public static final int HRD_VOLTAGE = 0;
    public static final int TRIDENT_VOLTS = 1;
    public static final int TRIDENT_AMPS = 2;

    private int ID;                 // NaqsServer instrument ID
    private int relayBits;          // The sum of member channels (1, 2, 4, 8, ...)
    private boolean sharedCoil;     // Whether to divide DAC current by # relays or not
    private int enableBits;         // Not implemented yet.
    private int calUnits;           // 0=amps, 1=volts
    private double coilResistance;  // Ohms
    private double coilConstant;    // velocity response
    private int calSource;          // 0 = HRD | 1 = Trident
    
    public CalibrationSet()
    {
        ID = -1;
        relayBits = 0;
        sharedCoil = false;
        enableBits = 0;
        calUnits = 0;
        coilResistance = 1;
        coilConstant = 1;
    }
    
    public CalibrationSet (CalibrationInfo channel)
    {
        this();
        add (channel);
    }
    
    private void add (CalibrationInfo channel)
    {
        // a negative ID means no instrument ID assigned yet; take the channel's
        if (ID < 0)
            ID = channel.getInstrumentID();
        // While no relay bit is set, including after channels with relay 0, each added channel
        // overwrites the coil settings. After that, isCompatible keeps later channels consistent
        // with them.
        if (relayBits == 0)
        {
            calUnits = channel.getCalUnits();
            coilResistance = channel.getCoilResistance();
            coilConstant = channel.getCoilConstant();
            sharedCoil = channel.isSharedCoil();
            calSource = channel.getCalSource();
        }

        int relay = channel.getCalRelay();
        // Out-of-range relays become 0, and (1 << 0) >> 1 = 0 sets no bit. Relay 3 gives (1 << 3)
        // >> 1 = 4.
        if ((relay < 1) || (relay > 6)) 
            relay = 0;
        relayBits |= (1 << relay) >> 1;

        int enable = channel.getCalEnable();
        // Enables 1..3 map to bits 1, 2 and 4 in the same way.
        if ((enable < 1) || (enable > 3))
            enable = 0;
        enableBits |= (1 << enable) >> 1;
    }
    
    public boolean isCompatible (CalibrationInfo channel)
    {
        // Once an ID is assigned, only channels of the same instrument fit.
        if ((ID >= 0) && (channel.getInstrumentID() != ID))
        {
            return false;
        }
        // don't check compatibility if this is an uncalibrated channel, or if this CalibrationSet is empty
        if ((relayBits == 0) || (channel.getCalRelay() == 0))
            return true;
        // Exact double equality, so the coil values must match bit for bit.
        if ((isSharedCoil() != channel.isSharedCoil()) ||
            (getCalUnits() != channel.getCalUnits()) ||
            (getCoilResistance() != channel.getCoilResistance()) ||
            (getCoilConstant() != channel.getCoilConstant()) ||
            (getCalSource() != channel.getCalSource()))
        {
            return false;
        }
        
        return true;
    }
    
    public boolean addChannel (CalibrationInfo channel)
    {
        if (isCompatible (channel))
        {
            add (channel);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public int countRelays()
    {
        int count = 0;
        // Bits 1..32 cover the six relays that add() can set.
        for (int bit=1; bit<64; bit *= 2)           // arb. # seismometer bits
            if ((relayBits & bit) == bit)
                count++;
        return count;
    }
    
    /**
     * Example: Trident current cal, coilConstant 1, one relay, 1 Hz. unitResponse = 6.283e-6, so
     * 0.035 / 6.283e-6 gives about 5570 um/s.
     */
    public double getMaxVelocity (double frequency)
    // Returns the maximum cal velocity [um/s] without clipping
    // Assumes velocity is cal at 1 micron/sec.
    {
        double unitResponse = getAmplitude (frequency, 1);
        // Zero when no relay bit is set.
        if (unitResponse == 0)
            return 0;       // no response for this set at this frequency
        if ((calSource == TRIDENT_CAL) && (calUnits == CURRENT_CAL))
            return (maxAmps / unitResponse);
        else
            return (maxVolts / unitResponse);
    }
    
    public double getAmplitude (double frequency, double velocity)        
    // accn * seismometer sensitivity (either Vel/Accn or V/Accn)
    // velocity [micron/s] * 2 * pi * freq [Hz] ---> [m/s/s]
    // current is modified by coil resistance |G|
    {
        int numRelays = countRelays();
        if (numRelays == 0)
            return 0;
        // A shared coil counts as a single relay.
        if (isSharedCoil())
            numRelays = 1;
        
        // 1 um/s at 1 Hz gives 6.283e-6 m/s/s.
        double accn = 2 * Math.PI * frequency * velocity * 1e-6;
        if (calSource == TRIDENT_CAL)    // Trident, current or voltage cal available.
        {
            if (calUnits == VOLTAGE_CAL)
                return (coilConstant * accn);                                   // V/meter for voltage cals
            else
                return (numRelays * coilConstant * accn);                       // Amps/meter for current cals
        }
        else                                                                    // if (calSource == HRD_CAL)
        {
            double cfactor = (calUnits == VOLTAGE_CAL) ? coilResistance : 1;    // divide out seismometer |G|
            double coilAmps = (coilConstant * accn) / cfactor;                  // Amps * Gs / meter for each seis, compensated for |G|
            double totalAmps = numRelays * coilAmps;
            // Example: voltage cal, coilResistance 100, coilConstant 1, 2 relays, accn 6.283e-6.
            // coilAmps = 6.283e-8 and totalAmps = 1.257e-7, so 1.257e-7 * (500 + 50) gives about
            // 6.91e-5 V.
            return (totalAmps * (dacResistance + (coilResistance / numRelays)));  // Volts = Amps * Ohms
        }
    }
    
    /**
     * The limit is 0.035 A for Trident current cals and 5 V otherwise.
     */
    public double getClippedAmplitude (double frequency, double velocity)
    {
        double amplitude = getAmplitude (frequency, velocity);
        if ((calSource == TRIDENT_CAL) && (calUnits == CURRENT_CAL))
            return Math.min (amplitude, maxAmps);
        else
            return Math.min (amplitude, maxVolts);
    }
    
    public int getCalType()
    {
        int calType;
        // HRD sources always report HRD_VOLTAGE, whatever calUnits holds.
        if (calSource == TRIDENT_CAL)
            if (calUnits == VOLTAGE_CAL)
                calType = TRIDENT_VOLTS;
            else
                calType = TRIDENT_AMPS;
        else
            calType = HRD_VOLTAGE;
        return calType;
    }
    
    // protected accessors
    protected int getCalUnits()                 { return calUnits; }
    protected int getRelayBits()                { return relayBits; }
    protected int getEnableBits()               { return enableBits; }
    protected int getInstrumentID()             { return ID; }
    protected boolean isSharedCoil()            { return sharedCoil; }
    protected double getCoilResistance()        { return coilResistance; }
    protected double getCoilConstant()          { return coilConstant; }
    protected int getCalSource()                { return calSource; }

}
