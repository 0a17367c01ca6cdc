package ca.syberia.bundle;

/**
 * SOH bundle type 67 - NMXbus device list.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class NmxBusDeviceListBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 67;

    public NmxBusDeviceListBundle() { super(BUNDLE_TYPE); }

    public NmxBusDeviceListBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new NmxBusDeviceListBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new NmxBusDeviceListBundle(bytes, offset); }

    public String getCsvName() { return "nbd"; }

    public String getCsvTitle() { return "NMXbus device list for Instrument: "; }
}
