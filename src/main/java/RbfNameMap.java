/*
 * Sorted map of ring buffers by dotted name. put upper-cases the key but get and remove do not, so
 * lookups need upper-case names. The iterator yields the names in sorted order.
 */
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class RbfNameMap
{
	private TreeMap map;

	public RbfNameMap()
	{ map = new TreeMap(); }

	public RingBuffer put( RingBuffer rbf )
	{ return (RingBuffer)map.put( rbf.getDottedName().toUpperCase(), rbf ); }

	public RingBuffer get( String name )
	{ return (RingBuffer)map.get( name ); }

	public RingBuffer remove( String name )
	{ return (RingBuffer)map.remove( name ); }

	public void clear()
	{ map.clear(); }

	public int size()
	{ return map.size(); }

	public Iterator iterator()
	{ 
		Set keys = map.keySet();
		return keys.iterator(); 
	}
}
