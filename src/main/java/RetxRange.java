/**
 * A retransmission range that adds two things to its base range: the last request or update time,
 * and a request count that selects a growing multiplier for a nominal timeout.
 */
public class RetxRange extends RangeImp {
    private static final int factor[] = {1, 2, 4, 16, 60};
    private static final int maxfac = factor.length - 1;
          
    private int updateTime;   // time the block was requested or updated most recently  
    private int requestCount;

    public RetxRange(int rangeStart, int rangeEnd, int rangeTime, int count) {
        super(rangeStart, rangeEnd);
        updateTime = rangeTime;
        requestCount = count;
    }
    
    public RetxRange(int rangeStart, int rangeEnd, int rangeTime) {
        this(rangeStart, rangeEnd, rangeTime, 0);
    }
    
    public int getUpdateTime() {
        return updateTime;
    }
    
    public void setUpdateTime(int currentTime) {
        updateTime = currentTime; 
    }
    
    public void request(int currentTime) {
        updateTime = currentTime; 
        requestCount++;
    }
    
    /**
     * The count is capped at the last index, so counts 0 to 4 give 1, 2, 4, 16, 60 and higher
     * counts stay at 60; with a nominal timeout of 10, three requests give 160.
     */
    public int getTimeoutFactor() {
        int count = Math.min(requestCount, maxfac);
        return factor[count];
    }
    
    public int getTimeout(int nominalTimeout) {
        return getTimeoutFactor()*nominalTimeout;
    }
    
    /**
     * A new range keeps this range's update time and request count.
     */
    public RangeImp createRange(int rangeStart, int rangeEnd) {
        return new RetxRange(rangeStart, rangeEnd, updateTime, requestCount); 
    }
        
           
    public String toString() {
        return super.toString() + ", " + requestCount + "("+updateTime+")";   
    }
      
}
