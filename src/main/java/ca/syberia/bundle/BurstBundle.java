package ca.syberia.bundle;

/**
 * SOH bundle type 52 - Libra burst.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class BurstBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 52;

    public BurstBundle() { super(BUNDLE_TYPE); }

    public BurstBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new BurstBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new BurstBundle(bytes, offset); }

    public String getCsvName() { return "bst"; }

    public String getCsvTitle() { return "Libra burst for Instrument: "; }
}
