package ca.syberia.bundle;

/**
 * SOH bundle type 1 - minimum and maximum of the first channels.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class MinMax1Bundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 1;

    public MinMax1Bundle() { super(BUNDLE_TYPE); }

    public MinMax1Bundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new MinMax1Bundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new MinMax1Bundle(bytes, offset); }

    public String getCsvName() { return "mm1"; }

    public String getCsvTitle() { return "Min/Max 1 for Instrument: "; }
}
