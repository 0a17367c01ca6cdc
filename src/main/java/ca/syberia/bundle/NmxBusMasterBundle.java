package ca.syberia.bundle;

/**
 * SOH bundle type 63 - NMXbus master.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class NmxBusMasterBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 63;

    public NmxBusMasterBundle() { super(BUNDLE_TYPE); }

    public NmxBusMasterBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new NmxBusMasterBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new NmxBusMasterBundle(bytes, offset); }

    public String getCsvName() { return "nbm"; }

    public String getCsvTitle() { return "NMXbus master for Instrument: "; }
}
