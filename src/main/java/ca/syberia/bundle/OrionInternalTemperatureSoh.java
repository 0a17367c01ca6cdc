package ca.syberia.bundle;

/**
 * SOH bundle type 35 - Orion internal temperature.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class OrionInternalTemperatureSoh extends SohBundle
{
    public static final int BUNDLE_TYPE = 35;

    public OrionInternalTemperatureSoh() { super(BUNDLE_TYPE); }

    public OrionInternalTemperatureSoh(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new OrionInternalTemperatureSoh(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new OrionInternalTemperatureSoh(bytes, offset); }

    public String getCsvName() { return "oit"; }

    public String getCsvTitle() { return "Orion internal temperature for Instrument: "; }
}
