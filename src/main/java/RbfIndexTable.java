import java.util.Iterator;

/**
 * Maps sequence numbers to buffer indices through MappedRange, keeping about capacity of the
 * newest numbers.
 */
public class RbfIndexTable
{
	private RangeList list;
	private int capacity;

	public RbfIndexTable()
	{
		list = new RangeList();
		capacity = 100;
	}

    public void setCapacity( int numPackets )
    { capacity = numPackets; }

    public int getCapacity()
    { return capacity; }

	public int size()
	{ return list.size(); }

	public void clear()
	{ list.clear(); }

	public void addRange( int first, int last, int indexOfFirst )
	{ 
		if ( first <= last )
		{
			MappedRange range = new MappedRange( first, last, indexOfFirst );
			// A range overlapping an existing one is ignored without notice.
			if ( !list.intersects( range ) )
			{
				list.add( range );
				trim();
			}
		}
	}

	public void append( int sequence, int index )
	{
		MappedRange range = null;
		if ( size() > 0 )
			range = (MappedRange)list.lastRange();

		//-- if buffer position is before last for any reason, clear the table
		//-- and re-initialize - user should zero packets to re-init position
		if ( range != null && sequence < range.getEnd() )
			clear();

		//-- if already mapped to this buffer position, stretch end of range
		if ( size() > 0 && index == range.getIndexOf(sequence) )
		{
			// After a clear the table is empty, so this branch is not taken and a fresh range is
			// added.
			range.setEnd( sequence );
			trim();
		}
		else
			addRange( sequence, sequence, index );
	}

	public int getFirstSequence()
	{ 
		// 0 is returned when empty and cannot be told apart from a real 0.
		if ( size() > 0 )
			return list.firstStart();
		else
			return 0;
	}

	public IndexMap getIndexMap( int sequence )
	{
		return (IndexMap)list.getRange( sequence );
	}

	public void trim()
	{
		// A range is left IFF the capacity is not exhausted before the range
		// is examined - capacity must be positive before examination, and
		// the range is trimmed if capacity is not positive after exam.

		int count = capacity;
		Iterator iter = list.reverseIterator();
		while ( count >= 0 && iter.hasNext() )
		{
			Range range = (Range)iter.next();
			count -= range.size();

			if ( count <= 0 )
			{
				// For example, with capacity 100, a newest range of 60 and the next of 50, count
				// falls to -10. Clearing before start + 10 keeps 40 of it, 100 in all, and removes
				// every older range. At count 0 the whole range stays.
				list.clearBefore( range.getStart() - count );
				// -1 ends the loop.
				count = -1;
			}
		}
	} //end trim()
		
} //end class RbfIndexTable
