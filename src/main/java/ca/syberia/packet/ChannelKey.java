package ca.syberia.packet;

/**
 * A channel key identifies one channel of one instrument in a single int:
 * instrument id in the high 16 bits, then the channel type (1 time series,
 * 2 state of health, 6 serial) and the channel number in the low bytes.
 */
public class ChannelKey
{
    private ChannelKey() {}

    public static int getKeyOf(int type, int channel, int instrumentID)
    {
        return (instrumentID << 16) | ((type & 0xff) << 8) | (channel & 0xff);
    }

    public static int getIDOf(int key)
    {
        return (key >> 16) & 0xffff;
    }

    public static int getTypeOf(int key)
    {
        return (key >> 8) & 0xff;
    }

    public static int getChannelOf(int key)
    {
        return key & 0xff;
    }

    /**
     * @return the key in printable form, such as "Trident-1234/1/0".
     */
    public static String getKeyStringOf(int key)
    {
        return Instrument.getNameOf(getIDOf(key)) + "/" + getTypeOf(key) + "/" + getChannelOf(key);
    }
}
