package ca.syberia.bundle;

/**
 * SOH bundle type 36 - Orion source voltages.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class OrionSrcVoltagesSohBoundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 36;

    public OrionSrcVoltagesSohBoundle() { super(BUNDLE_TYPE); }

    public OrionSrcVoltagesSohBoundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new OrionSrcVoltagesSohBoundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new OrionSrcVoltagesSohBoundle(bytes, offset); }

    public String getCsvName() { return "osv"; }

    public String getCsvTitle() { return "Orion source voltages for Instrument: "; }
}
