package ca.syberia.bundle;

/**
 * SOH bundle type 57 - Libra serial data bytes.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class LibraSerialDataBytesBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 57;

    public LibraSerialDataBytesBundle() { super(BUNDLE_TYPE); }

    public LibraSerialDataBytesBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new LibraSerialDataBytesBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new LibraSerialDataBytesBundle(bytes, offset); }

    public String getCsvName() { return "lsb"; }

    public String getCsvTitle() { return "Libra serial data bytes for Instrument: "; }
}
