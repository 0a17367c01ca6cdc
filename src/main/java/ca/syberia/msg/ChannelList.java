package ca.syberia.msg;

import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A list of information about channels.
 */
public class ChannelList implements Packable
{
    /**
     * Message type returned by getDataType for a packed channel list.
     */
    public static final int MSG_TYPE = 0x96;
    public static final int NO_KEY = -1;
    static final int INT_SIZE = 4;
    static final int NAME_SIZE = 12;
    /**
     * Each entry is a 4-byte key followed by a 12-byte name field, 16 bytes in all.
     */
    static final int ENTRY_SIZE = INT_SIZE + NAME_SIZE;
    static final int OFFSET_TO_SIZE = 0;
    static final int OFFSET_TO_DATA = INT_SIZE;

    /**
     * Maps channel names to KeyedChannels
     */
    private Hashtable table;

    public ChannelList()
    {
	table = new Hashtable();
    }

    /**
     * Replaces any content with the decoded list; throws if the count does not fit in length.
     */
    public ChannelList(byte[] buf, int offset, int length)
	throws InvalidInputException
    {
	table = new Hashtable();
	readFrom(buf, offset, length);
    }

    /**
     * Add a channel to the list, overwriting any existing entry with a
     * matching name. (So it is possible to have different channels with
     * the same key, if not the same name.)
     */
    public void addElement(int key, String name)
    {
	table.put(name, new KeyedChannel(key, name));
    }

    public int size()
    {
	return table.size();
    }

    public boolean contains(int key)
    {
	// Linear scan, because the table is keyed by name and several channels may share one key.
	Enumeration e = elements();
	
	while (e.hasMoreElements()) {
	    KeyedChannel chan = (KeyedChannel)e.nextElement();
	    if (key == chan.getKey())
		return true;
	}
	return false;
    }

    public boolean contains(String name)
    {
	return table.containsKey(name);
    }   
  
    //Merge the given ChannelList into this one, adding only the names
    //not already present
    public void updateChannelListWith(ChannelList aChannelList)
    {
	// Names already present keep their own key; only new names are copied, with the key from
	// aChannelList.
	Iterator i = aChannelList.names();
	while(i.hasNext())
	    {
		String name = (String) i.next();
		if(!contains(name))
		    {
			addElement(aChannelList.getKeyOf(name),name);
		    }
	    }
    }      

    public String getNameOf(int key)
    {
	// With duplicate keys, the name returned depends on Hashtable enumeration order.
	Enumeration e = elements();
	
	while (e.hasMoreElements()) {
	    KeyedChannel chan = (KeyedChannel)e.nextElement();
	    if (key == chan.getKey())
		return chan.getName();
	}
	return null;
    }

    /**
     * @return the key of the named channel, or NO_KEY if nothing is found.
     */
    public int getKeyOf(String name)
    {
	Object o = table.get(name);
	if (o != null)
	    return ((KeyedChannel)o).getKey();
	return NO_KEY;
    }

    /**
     * clear this list before adding more items
     */
    public void clear()
    {
	table.clear();
    }
    
    public Enumeration elements()
    {
	return table.elements();
    }
    
    public Iterator names()
    {
	return table.keySet().iterator();
    }
    
    /**
     * get an array of just the channel keys, optionally for the specified
     * nmxp type only (0 selects all types)
     */    
    public int[] getChannelKeys(int nmxpType)
    {
	// Sized for every entry, then trimmed to the matches.
	int buff[] = new int[size()];
	int numkeys = 0;
	Enumeration en = elements();
	while (en.hasMoreElements()) {
	    KeyedChannel chan = (KeyedChannel)en.nextElement();
	    int key = chan.getKey();
	    if (nmxpType == 0
		|| ChannelKey.getTypeOf(key) == nmxpType) {
		buff[numkeys] = key;
		numkeys++;
	    }
	}
	int keys[] = new int[numkeys];
	System.arraycopy(buff, 0, keys, 0, numkeys);
	return keys;
    }

    /**
     * @return all channel Keys in this ChannelList
     */
    public int[] getChannelKeys()
    {
	return getChannelKeys(0);
    }

    public int getDataType()
    {
	return MSG_TYPE;
    }

    public int getDataLength()
    {
	// Four-byte count plus 16 bytes per entry: 3 channels give 4 + 48 = 52.
	return OFFSET_TO_DATA + size() * ENTRY_SIZE;
    }

    public void writeTo(byte[] b, int offset)
    {
	BigEndian.writeInt(b, offset + OFFSET_TO_SIZE, size());
	offset += OFFSET_TO_DATA;

	// Entries go out in Hashtable enumeration order, not insertion order.
	Enumeration en = elements();
	while (en.hasMoreElements()) {
	    KeyedChannel chan = (KeyedChannel)en.nextElement();
	    BigEndian.writeInt(b, offset, chan.getKey());
	    offset += INT_SIZE;
	    BigEndian.writeString(b, offset, chan.getName(), NAME_SIZE);
	    offset += NAME_SIZE;
	}
    }

    public void readFrom(byte[] b, int offset, int length)
	throws InvalidInputException
    {
	// Cleared first, so a rejected packet leaves the list empty rather than holding old entries.
	clear();
	int nsize = BigEndian.readInt(b, offset + OFFSET_TO_SIZE);
	// At most (length - 4) / 16 entries fit, so length 36 allows 2. A negative count is rejected
	// too.
	if (nsize < 0 || nsize > (length - OFFSET_TO_DATA) / ENTRY_SIZE)
	    throw new InvalidInputException("readFrom: insufficient data");
	offset += OFFSET_TO_DATA;

	for (int i = 0; i < nsize; i++) {
	    int key = BigEndian.readInt(b, offset);
	    offset += INT_SIZE;
	    String name = BigEndian.readString(b, offset, NAME_SIZE);
	    offset += NAME_SIZE;
	    // A repeated name replaces the earlier entry, so size() can end up below nsize.
	    addElement(key, name);
	}
    }

    public String toString()
    {
	return "ChannelList ("
	    + size()
	    + " entries)";
    }
}
