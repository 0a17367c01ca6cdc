/**
 * Contract for an inclusive span of sequence numbers, start through end.
 */
public interface Range
{
	public int getStart();
	public int getEnd();
	public int size();

	public boolean contains(int sequenceNum);
	public boolean intersects(Range range);
}
