package ca.syberia.util;

/**
 A Runner with a queue: append() puts items in, and the thread hands each one
 to process() in order, calls tick() about once a second, open() before and
 close() after.
 */

public abstract class BufferedConsumer extends Runner
{
	private static final int WDG_LOOP_TIMEOUT = 60;
	private static final int TICK_MILLIS = 1000;

	private QueueImpl queue = new QueueImpl();
	private int capacity;
	private int dropCount = 0;

	public BufferedConsumer(String name, int capacity)
	{
		super(name);
		this.capacity = capacity;
	}

	/**
	 Queue an item for processing; it is dropped when the queue is full.
	 */
	public void append(Object obj)
	{
		if (queue.size() < capacity)
		{
			queue.put(obj);
		}
		else if (dropCount++ % capacity == 0)
		{
			Log.report(this, 0, Log.WARNING, "queue full, " + dropCount + " items dropped");
		}
	}

	public int getQsize()
	{
		return queue.size();
	}

	protected void open() {}

	protected abstract void process(Object obj);

	protected void tick() {}

	protected void close() {}

	public void run()
	{
		open();
		long nextTick = System.currentTimeMillis() + TICK_MILLIS;
		while (stayAlive)
		{
			setWdgTimeout(WDG_LOOP_TIMEOUT);
			try
			{
				int wait = (int)Math.max(1, nextTick - System.currentTimeMillis());
				Object obj = queue.get(wait);
				if (obj != null)
				{
					process(obj);
				}
			}
			catch (InterruptedException e) {}
			if (System.currentTimeMillis() >= nextTick)
			{
				nextTick = System.currentTimeMillis() + TICK_MILLIS;
				tick();
			}
		}
		close();
	}
}
