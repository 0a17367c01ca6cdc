package ca.syberia.bundle;

/**
 * SOH bundle type 0x20 - fast external SOH.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class FastExternalSohBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 0x20;

    public FastExternalSohBundle() { super(BUNDLE_TYPE); }

    public FastExternalSohBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new FastExternalSohBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new FastExternalSohBundle(bytes, offset); }

    public String getCsvName() { return "fes"; }

    public String getCsvTitle() { return "Fast external SOH for Instrument: "; }
}
