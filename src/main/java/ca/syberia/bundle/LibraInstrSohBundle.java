package ca.syberia.bundle;

/**
 * SOH bundle type 48 - Libra instrument SOH.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class LibraInstrSohBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 48;

    public LibraInstrSohBundle() { super(BUNDLE_TYPE); }

    public LibraInstrSohBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new LibraInstrSohBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new LibraInstrSohBundle(bytes, offset); }

    public String getCsvName() { return "lis"; }

    public String getCsvTitle() { return "Libra instrument SOH for Instrument: "; }
}
