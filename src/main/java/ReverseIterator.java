import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Iterates over a list from its last element to its first.
 */
public class ReverseIterator implements Iterator
{
	private ListIterator iter;

	public ReverseIterator( LinkedList list )
	{ iter = list.listIterator( list.size() ); }

	public boolean hasNext()
	{ return iter.hasPrevious(); }

	public Object next()
	{ return iter.previous(); }
}
