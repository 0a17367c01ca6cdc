package ca.syberia.bundle;

/**
 * SOH bundle type 34 - instrument SOH.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class InstrumentSohBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 34;

    public InstrumentSohBundle() { super(BUNDLE_TYPE); }

    public InstrumentSohBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new InstrumentSohBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new InstrumentSohBundle(bytes, offset); }

    public String getCsvName() { return "ins"; }

    public String getCsvTitle() { return "Instrument SOH for Instrument: "; }
}
