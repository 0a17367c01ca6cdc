package ca.syberia.util;

import java.util.LinkedList;

/**
    Queue provides a thread safe FIFO link list. Note that the put() method
    will <b>not</b> block. You must ensure that the queue does not overflow yourself.
*/

public class QueueImpl {
    public synchronized int size()
    {
        return list.size();
    }
    
    public synchronized void clear()
    {
        list.clear();
    }
    
    public synchronized void put(Object obj)
    {
        list.add(obj);
        // Wakes every waiting getter, and each one rechecks for an item.
        notifyAll();
    }
    
    public synchronized Object get()
        throws InterruptedException
    {
        // The loop covers spurious wakeups and another getter taking the item first.
        while (list.isEmpty())
        {
            wait();
        }
        
        return list.removeFirst();
    }
    
    public synchronized Object get(int timeout)
        throws InterruptedException
    {
        // Waits at most once. A timeout of 0 or less returns at once instead of waiting forever as
        // wait(0) would. If another thread took the item, null is returned early.
        if (list.isEmpty() && timeout > 0)
        {
            wait(timeout);
        }
        
        if (list.isEmpty())
        {
            return null;
        }
            
        return list.removeFirst();
    }
    
    private LinkedList list = new LinkedList();
}
