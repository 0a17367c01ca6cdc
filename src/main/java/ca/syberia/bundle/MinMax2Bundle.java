package ca.syberia.bundle;

/**
 * SOH bundle type 2 - minimum and maximum of the second channels.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class MinMax2Bundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 2;

    public MinMax2Bundle() { super(BUNDLE_TYPE); }

    public MinMax2Bundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new MinMax2Bundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new MinMax2Bundle(bytes, offset); }

    public String getCsvName() { return "mm2"; }

    public String getCsvTitle() { return "Min/Max 2 for Instrument: "; }
}
