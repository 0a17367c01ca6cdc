package ca.syberia.bundle;

/**
 * SOH bundle type 37 - Orion powering status.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class OrionPoweringStatusSohBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 37;

    public OrionPoweringStatusSohBundle() { super(BUNDLE_TYPE); }

    public OrionPoweringStatusSohBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new OrionPoweringStatusSohBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new OrionPoweringStatusSohBundle(bytes, offset); }

    public String getCsvName() { return "ops"; }

    public String getCsvTitle() { return "Orion powering status for Instrument: "; }
}
