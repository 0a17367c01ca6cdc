/*
 * Keeps an ordered list of sequence-number ranges and tallies how many numbers and ranges were
 * dropped as lost. add keeps the list sorted by start, consolidate merges neighbours, and
 * clearBefore, remove and clear shrink the list. clearBefore depends on that ascending order,
 * since it only ever looks at the first range. The lost counters grow as ranges are cleared or
 * trimmed away, and callers read or zero them.
 */
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class RangeList
{
	private LinkedList list;
	private int lostPackets = 0;
	private int lostRanges = 0;

	public RangeList()
	{ list = new LinkedList(); }

	public int size()
	{ return list.size(); }

	public int totalCount()
	{
		int count = 0;
		Iterator iter = iterator();
		while( iter.hasNext() )
		{
			RangeImp range = (RangeImp)iter.next();
			count += range.size();
		}

		return count;
	}

	public int getLostRangeCount()
	{ return lostRanges; }

	public int getLostPacketCount()
	{ return lostPackets; }

	public void incrementLostCount( int packetsLost )
	{
		lostPackets += packetsLost;
		++lostRanges;
	}

	public void resetLostCount()
	{
		lostPackets = 0;
		lostRanges = 0;
	}

	public RangeImp removeFirst()
	{ return (RangeImp)list.removeFirst(); }

	public RangeImp removeLast()
	{ return (RangeImp)list.removeLast(); }

	public RangeImp firstRange()
	{ return (RangeImp)list.getFirst(); }

	public RangeImp lastRange()
	{ return (RangeImp)list.getLast(); }

	public int firstStart()
	{ return firstRange().getStart(); }

	public int lastEnd()
	{ return lastRange().getEnd(); }

	/**
	 * Inserts before the first range whose start is greater, or at the end, so a range with an
	 * equal start lands after the existing one. Overlap is allowed here and is left for
	 * consolidate to merge.
	 */
	public void add( RangeImp range )
	{
		int position = range.getStart();
		boolean pending = true;

		ListIterator iter = list.listIterator();
		while ( pending && iter.hasNext() )
		{
			Range next = (Range)iter.next();
			if ( next.getStart() > position )
			{
				iter.previous();
				iter.add( range );
				pending = false;
			}
		}

		if ( pending )
			iter.add( range );
	}

	public boolean remove( RangeImp range )
	{ return list.remove(range); }

	public void consolidate()
	{
		ListIterator iter = listIterator();
		if ( iter.hasNext() )
		{
			RangeImp range = (RangeImp)iter.next();
			while ( iter.hasNext() )
			{
				RangeImp next = (RangeImp)iter.next();
				// does first touch or overlap second?
				if ( range.getEnd()+1 >= next.getStart() )
				{
					// Example: 3 - 5 followed by 6 - 8 gives 5+1 >= 6, so they merge into 3 - 8
					// and the second range is removed. max keeps the earlier end when the later
					// range lies wholly inside.
					range.setEnd( Math.max( range.getEnd(), next.getEnd() ) );
					iter.remove();
				}
				else
					range = next;
			}
		}
	}

	/**
	 * Drops every number below firstSeq and returns how many were dropped. Example: ranges 2 - 4
	 * and 7 - 10 with firstSeq 8 remove 2 - 4 (3 numbers) and trim 7 - 10 to 8 - 10 (1 number),
	 * returning 4.
	 */
	public int clearBefore( int firstSeq )
	{
		int removeCount = 0;

		//-- remove first range if all obsolete
		while ( size() > 0 && firstRange().getEnd() < firstSeq )
		{
			RangeImp range = firstRange();
			removeCount += range.size();

			lostPackets += range.size();
			++lostRanges;

			remove( range );
		}

		//-- trim first range if touched by obsolete sequence numbers 
		if ( size() > 0 && firstRange().getStart() < firstSeq )
		{
			RangeImp range = firstRange();
			int rangeStart = range.getStart();
			removeCount += firstSeq - rangeStart;

			// A trimmed range still exists, so only the packet count grows here, not the range
			// count.
			lostPackets += firstSeq - rangeStart;

			range.setStart( firstSeq );
		}

		return removeCount;
	}

	public void remove( int sequenceNum )
	{
		ListIterator iter = listIterator();
		while ( iter.hasNext() )
		{
			RangeImp range = (RangeImp)iter.next();
			if ( range.contains( sequenceNum ) )
			{
				int rangeStart = range.getStart();
				int rangeEnd = range.getEnd();

				//-- list contains a singleton, and we want this member
				if ( rangeStart == rangeEnd )
					iter.remove();
				//-- first entry in range
				else if ( rangeStart == sequenceNum )
					range.setStart( sequenceNum+1 );
				//-- last entry
				else if ( rangeEnd == sequenceNum )
					range.setEnd( sequenceNum-1 );
				else
				{
					// A number strictly inside the range splits it. The copy becomes the upper
					// half, and iter.add places it right after the original, so the list stays in
					// order. Example: removing 5 from 3 - 8 leaves 3 - 4 and 6 - 8.
					RangeImp nextb = range.copy();
					range.setEnd( sequenceNum-1 );
					nextb.setStart( sequenceNum+1 );

					iter.add( nextb );
				}

				//-- done!
				break;
			}
		}
	}

	public boolean intersects( Range rhs )
	{
		Iterator iter = iterator();
		while( iter.hasNext() )
		{
			RangeImp range = (RangeImp)iter.next();
			if ( range.intersects( rhs ) )
				return true;
		}

		return false;
	}

	public boolean contains( int sequenceNum )
	{
		Iterator iter = iterator();
		while( iter.hasNext() )
		{
			RangeImp range = (RangeImp)iter.next();
			if ( range.contains(sequenceNum) )
				return true;
		}

		return false;
	}

	public RangeImp getRange( int sequenceNum )
	{
		ListIterator iter = listIterator();
		while ( iter.hasNext() )
		{
			RangeImp range = (RangeImp)iter.next();
			if ( range.contains( sequenceNum ) )
				return range;
		}

		return null;
	}

	public void clear()
	{
		// Everything still listed counts as lost before the list is emptied.
		lostRanges += size();
		lostPackets += totalCount();

		list.clear();
	}

	public ListIterator listIterator()
	{ return list.listIterator(); }

	public Iterator iterator()
	{ return list.iterator(); }

	public Iterator reverseIterator()
	{ return new ReverseIterator( list ); }

	public void show()
	{
		int rangeNum = 0;
		Iterator iter = iterator();
		while( iter.hasNext() )
			System.out.println( "range " + ++rangeNum + ": " + iter.next() );

		System.out.println();
	}

	public void showBack()
	{
		int rangeNum = 0;
		Iterator iter = reverseIterator();
		while( iter.hasNext() )
			System.out.println( "range " + ++rangeNum + ": " + iter.next() );

		System.out.println();
	}

} // end class RangeList
