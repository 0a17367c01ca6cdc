/*
 * Synchronized hash table of ring buffers, keyed by an int boxed as Integer. put and remove return
 * the buffer previously stored under the key, or null, and elements enumerates the buffers in no
 * set order.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public class RbfTable
{
	private Hashtable table;

	public RbfTable()
	{ table = new Hashtable(); }

	public RingBuffer put( int key, RingBuffer rbf )
	{ return (RingBuffer)table.put( new Integer(key), rbf ); }

	public RingBuffer get( int key )
	{ return (RingBuffer)table.get( new Integer(key) ); }

	public RingBuffer remove( int key )
	{ return (RingBuffer)table.remove(new Integer(key)); }

	public void clear()
	{ table.clear(); }

	public int size()
	{ return table.size(); }

	public Enumeration elements()
	{ return table.elements(); }
}
