package ca.syberia.bundle;

/**
 * SOH bundle type 56 - Libra operation state.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class LibraOperationStateBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 56;

    public LibraOperationStateBundle() { super(BUNDLE_TYPE); }

    public LibraOperationStateBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new LibraOperationStateBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new LibraOperationStateBundle(bytes, offset); }

    public String getCsvName() { return "los"; }

    public String getCsvTitle() { return "Libra operation state for Instrument: "; }
}
