/**
 * Mutable inclusive span of ints. size counts both ends, so 3 - 5 has size 3, and any range whose
 * start is past its end has size 0. intersects is true when the two spans share at least one
 * number. copy goes through createRange, so a subclass that overrides createRange copies as its
 * own type.
 */
public class RangeImp implements Range
{
	private int start, end;

	public RangeImp( int rangeStart, int rangeEnd )
	{
		start = rangeStart;
		end = rangeEnd;
	}

	public int getStart()
	{ return start; }

	public int getEnd()
	{ return end; }
		
	public void setStart( int rangeStart )
	{ start = rangeStart; }

	public void setEnd( int rangeEnd )
	{ end = rangeEnd; }

	public int size()
	{
		if ( start <= end )
			return end+1 - start;
		else
			return 0;
	}

	public boolean contains(int sequence)
	{
		if ( sequence >= start && sequence <= end )
			return true;
		else
			return false;
	}

	public boolean intersects(Range range)
	{ 
		if ( end >= range.getStart() && 
		     start <= range.getEnd() )
			return true;
		else
			return false;
	}

	public final RangeImp copy()
	{ return createRange( start, end ); }

	public RangeImp createRange( int rangeStart, int rangeEnd )
	{ return new RangeImp( rangeStart, rangeEnd ); }

	public String toString()
	{ return "" + start + " - " +  end; }

} // end class RangeImp
