package ca.syberia.bundle;

/**
 * SOH bundle type 59 - authentication SOH.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class AuthenticationSohBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 59;

    public AuthenticationSohBundle() { super(BUNDLE_TYPE); }

    public AuthenticationSohBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new AuthenticationSohBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new AuthenticationSohBundle(bytes, offset); }

    public String getCsvName() { return "aut"; }

    public String getCsvTitle() { return "Authentication SOH for Instrument: "; }
}
