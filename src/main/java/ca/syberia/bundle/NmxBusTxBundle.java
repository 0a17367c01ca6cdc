package ca.syberia.bundle;

/**
 * SOH bundle type 66 - NMXbus transmit.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class NmxBusTxBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 66;

    public NmxBusTxBundle() { super(BUNDLE_TYPE); }

    public NmxBusTxBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new NmxBusTxBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new NmxBusTxBundle(bytes, offset); }

    public String getCsvName() { return "nbt"; }

    public String getCsvTitle() { return "NMXbus transmit for Instrument: "; }
}
