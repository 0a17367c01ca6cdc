package ca.syberia.bundle;

/**
 * SOH bundle type 49 - Libra environment SOH.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class LibraEnvironSohBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 49;

    public LibraEnvironSohBundle() { super(BUNDLE_TYPE); }

    public LibraEnvironSohBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new LibraEnvironSohBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new LibraEnvironSohBundle(bytes, offset); }

    public String getCsvName() { return "les"; }

    public String getCsvTitle() { return "Libra environment SOH for Instrument: "; }
}
