/*
 * Keeps an ordered list of retransmission ranges on top of a RangeList, each entry a RetxRange
 * carrying an update time. append only adds a range that starts after the current last range.
 * remove stamps the range holding a sequence number with a time before deleting that number from
 * the list. Counting, lost-count, clearing and printing calls pass straight through to the list.
 */
import java.util.Iterator;

public class RetxList {
    private RangeList list;
    
    public RetxList() {
        super();
        list = new RangeList();
    }
    
    public int size() {
        return list.size();    
    }
    
    public int rangeCount() {
        return list.size();
    }
            
    public synchronized int packetCount() {
        return list.totalCount();
    }
    
    public int getLostRangeCount() {
        return list.getLostRangeCount();
    }

    public int getLostPacketCount() {
        return list.getLostPacketCount();
    }

    public void incrementLostCount(int packetsLost) {
        list.incrementLostCount(packetsLost);
    }

    public void resetLostCount() {
        list.resetLostCount();
    }

    public void append(int rangeStart, int rangeEnd, int rangeTime) {
        // A reversed range such as (10, 5) is ignored.
        if (rangeStart > rangeEnd) {
            return;
        }
        // An empty list accepts any valid range; otherwise the range must start after the last
        // range's end, so (40, 50, t) after a last range ending at 46 is silently dropped, not
        // merged or reordered.
        if (size() < 1 || rangeStart > list.lastRange().getEnd()) {
            list.add(new RetxRange(rangeStart, rangeEnd, rangeTime));
        }    
    }
    
    public int clearBefore(int firstSeq) {
        return list.clearBefore(firstSeq);    
    }
       
    /**
     * The time is stamped while the range is still in the list, and RetxRange.createRange copies
     * that time into each range it builds; a number held by no range leaves the list unchanged.
     */
    public void remove(int sequenceNum, int timeOfSplit) {
        RetxRange range = (RetxRange)list.getRange(sequenceNum);
        if (range != null) {
            range.setUpdateTime(timeOfSplit);
            list.remove(sequenceNum);
        }
    }
    
    public boolean contains(int sequenceNum) {
        return list.contains(sequenceNum);
    }
    
    public void clear() {
        list.clear();    
    }
    
    public Iterator iterator() {
        return list.iterator();
    }
    
    public Iterator reverseIterator() {
        return list.reverseIterator();
    }
    
    public void show() {
        list.show();    
    }    
    
    public void showBack() {
        list.showBack();
    }
    
    public void showStats() {
        System.out.println("C:"+packetCount()+
                           " ("+rangeCount()+")"+
                           " U:"+getLostPacketCount()+
                           " ("+getLostRangeCount()+")" );
    }

    /**
     * Demonstration run that builds six ranges, calls remove on numbers inside and at the edges of
     * them, then clears older ranges, printing the list and counts after each step.
     */
    public static void main(String args[]) throws Exception {
        RetxList bl = new RetxList();
        bl.append(3 , 4, 5); 
        bl.append(13, 14, 15); 
        bl.append(23, 34, 8);
        bl.append(43, 46, 50);
        bl.append(62, 64, 85);
        bl.append(103, 204, 50);
        bl.show();
        
        bl.remove(30, 12);
        bl.show();
        bl.remove(62, 13);
        bl.show();
        bl.remove(64, 14);
        bl.show();
        bl.remove(64, 15);
        bl.show();
        bl.remove(63, 16);
        bl.show();
        bl.showBack();
        bl.remove(106, 17);
        bl.show();
        bl.remove(103, 17);
        bl.show();
        bl.remove(105, 17);
        bl.show();
        bl.remove(104, 17);
        bl.show();
        
        bl.showStats();
        bl.clearBefore(16);
        bl.show();
        bl.showStats();
        bl.clearBefore(32);
        bl.show();
        bl.showStats();
    }

}
