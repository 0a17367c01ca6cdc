package ca.syberia.bundle;

import ca.syberia.util.LittleEndian;

/**
* SOH Bundle type 0x18 - Event
* <p>
* <TABLE BORDER>
* <TR><TD>Offset</TD><TD>Num</TD><TD>Type</TD><TD>Contents</TD></TR>
* <TR><TD>$00</TD><TD>1</TD><TD>byte</TD><TD>Type = 0x18</TD></TR>
* <TR><TD>$01</TD><TD>4</TD><TD>long</TD><TD>Event start, secs since 1970, GMT</TD></TR>
* <TR><TD>$05</TD><TD>1</TD><TD>byte</TD><TD>Cause (4 = calibration)</TD></TR>
* <TR><TD>$06</TD><TD>6</TD><TD>byte</TD><TD>Trigger of channels 0 to 5 (1 = in the event)</TD></TR>
* <TR><TD>$0C</TD><TD>4</TD><TD>long</TD><TD>End time, msecs after the event start</TD></TR>
* </TABLE>
*/
public class EventBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 0x18;

    static final int OFFSET_TO_CAUSE    =  5;
    static final int OFFSET_TO_TRIGGERS =  6;
    static final int OFFSET_TO_END_TIME = 12;

    public EventBundle() { super(BUNDLE_TYPE); }

    public EventBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new EventBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new EventBundle(bytes, offset); }

    public int getCause() { return guts[OFFSET_TO_CAUSE] & 0xff; }

    public int getTrigger(int channel) { return guts[OFFSET_TO_TRIGGERS + channel] & 0xff; }

    public long getEndTime() { return LittleEndian.readUInt(guts, OFFSET_TO_END_TIME); }

    public String getCsvName() { return "evt"; }

    public String getCsvTitle() { return "Events for Instrument: "; }
}
