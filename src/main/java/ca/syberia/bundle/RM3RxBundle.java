package ca.syberia.bundle;

/**
* SOH Bundle type 29 - RM3 receiver
* <p>
* <TABLE BORDER>
* <TR><TD>Offset</TD><TD>Num</TD><TD>Type</TD><TD>Contents</TD></TR>
* <TR><TD>$00</TD><TD>1</TD><TD>byte</TD><TD>Type = 29</TD></TR>
* <TR><TD>$01</TD><TD>4</TD><TD>long</TD><TD>Secs since 1970, GMT</TD></TR>
* <TR><TD>$05</TD><TD>1</TD><TD>byte</TD><TD>Receiver number, 1 to 4</TD></TR>
* </TABLE>
* The other fields are not decoded: the CSV lines show the raw words (SohBundle).
*/
public class RM3RxBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 29;

    static final int OFFSET_TO_RECEIVER = 5;

    public RM3RxBundle() { super(BUNDLE_TYPE); }

    public RM3RxBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new RM3RxBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new RM3RxBundle(bytes, offset); }

    // one file per receiver: "rx1" to "rx4"
    public String getCsvName() { return "rx" + guts[OFFSET_TO_RECEIVER]; }

    public String getCsvTitle() { return "RM3 receiver " + guts[OFFSET_TO_RECEIVER] + " for Instrument: "; }
}
