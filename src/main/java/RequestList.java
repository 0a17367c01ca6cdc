/**
 * Pending retransmission requests, held as merged ranges. addRange ignores a first greater than
 * last; otherwise it inserts the range and consolidates. removeFirst and removeLast return null
 * when the list is empty, and take the whole end range when numPackets is below 1 or covers it.
 * Otherwise they split off a piece: with last range 10 - 19, removeLast(4) returns 16 - 19 and
 * leaves 10 - 15.
 */
public class RequestList
{
	private RangeList list;

	public RequestList()
	{ list = new RangeList(); }

	public int size()
	{ return list.size(); }

	public synchronized int packetCount()
	{ return list.totalCount(); }

	public boolean contains( int sequenceNum )
	{ return list.contains( sequenceNum ); }

	public void clear()
	{ list.clear(); }

	public int clearBefore( int firstSeq )
	{ return list.clearBefore( firstSeq ); }

	public void remove( int sequenceNum )
	{ list.remove( sequenceNum ); }

	public void addRange( int first, int last )
	{
		if ( first <= last )
		{
			list.add( new RangeImp( first, last ) );
			list.consolidate();
		}
	}

	public Range removeFirst( int numPackets )
	{
		if ( list.size() < 1 )
			return null;

		RangeImp range = list.firstRange();
		if ( numPackets < 1 || range.size() <= numPackets )
			list.removeFirst();
		else
		{
			int start = range.getStart();
			range.setStart( start+numPackets );

			range = new RangeImp( start, start+numPackets-1 );
		}
		return range;
	}

	public Range removeLast( int numPackets )
	{
		if ( list.size() < 1 )
			return null;

		RangeImp range = list.lastRange();
		if ( numPackets < 1 || range.size() <= numPackets )
			list.removeLast();
		else
		{
			int end = range.getEnd();
			range.setEnd( end-numPackets );

			range = new RangeImp( end+1-numPackets, end );
		}
		return range;
	}

	public void show()
	{ list.show(); }

} //end class RequestList
