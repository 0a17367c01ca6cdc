package ca.syberia.msg;

/**
 * A channel of the channel list: its key and its name.
 */
public class KeyedChannel
{
    private int key;
    private String name;

    public KeyedChannel(int key, String name)
    {
	this.key = key;
	this.name = name;
    }

    public int getKey()
    {
	return key;
    }

    public String getName()
    {
	return name;
    }
}
