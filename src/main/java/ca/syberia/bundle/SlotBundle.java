package ca.syberia.bundle;

import ca.syberia.packet.Instrument;
import ca.syberia.util.InvalidInputException;

/**
* SOH Bundle - common base of slot related bundles
* <p>
* <TABLE BORDER>
* <TR><TD>$05</TD><TD>4</TD><TD>long</TD><TD>ID/IP of other end of slot</TD></TR>
* </TABLE>
*/
public abstract class SlotBundle extends SohBundle
{
    static final int     OFFSET_TO_IP     =  5;

	public SlotBundle(int bundleType)
	{
		super(bundleType);
	}

	public SlotBundle(byte[] bytes, int offset, int bundleType)
	{
		super(bytes, offset, bundleType);
	}
	
	public SlotBundle(int bundleType, int time)
	{
		super(bundleType, time);
	}

    public SlotBundle(SohBundle rhs, int bundleType) throws InvalidInputException
	{
		super(rhs, bundleType);
	}

        public SlotBundle(byte[] bytes, int offset, int type, String name) throws InvalidInputException
        {
            super(bytes, offset, type, name);
        }

    /**
     * The value subclasses pass to getSlotIdName.
     */
    public abstract int getSlotId();

    // hrd_id, ASCII IP from IP4.getHostAddress(), or "ALL" or "TEST"
	public String getSlotIdName(int hrdid)
	{
        // Only the low 16 bits are tested here, so any value ending in 0x0000 reads as "TEST",
        // e.g. 0x12340000. This check runs before the IP test.
        if((hrdid & 0xffff) == 0x0)
            return "TEST";
        // Low 16 bits all set reads as "ALL", whatever the high bits hold.
        if((hrdid & 0xffff) == 0xffff)
            return "ALL";
            
        // A value that fits in 16 bits is an instrument id. Any high bit set makes it an IPv4
        // address.
        if((hrdid & 0xffff0000) == 0)
            return Instrument.getNameOf(hrdid);
        else
            return IP4.getHostAddress(hrdid);
    }
}
