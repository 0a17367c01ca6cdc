package ca.syberia.bundle;

/**
 * IPv4 address helpers.
 */
public class IP4
{
    private IP4() {}

    /**
     * @param address an IPv4 address, most significant byte first.
     * @return the address in dotted form, such as "192.168.1.20".
     */
    public static String getHostAddress(int address)
    {
        return ((address >> 24) & 0xff) + "." + ((address >> 16) & 0xff) + "."
            + ((address >> 8) & 0xff) + "." + (address & 0xff);
    }
}
