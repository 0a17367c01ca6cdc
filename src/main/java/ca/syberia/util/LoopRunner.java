package ca.syberia.util;

/**
 A Runner whose thread calls open(), then body() repeatedly and tick() once a
 second while stayAlive, then close().
 */

public abstract class LoopRunner extends Runner
{
	private static final int WDG_LOOP_TIMEOUT = 60;

	public LoopRunner()
	{
		super();
	}

	public LoopRunner(String name)
	{
		super(name);
	}

	protected void open() {}

	protected abstract void body();

	protected void tick() {}

	protected void close() {}

	public void run()
	{
		open();
		long lastTick = System.currentTimeMillis();
		while (stayAlive)
		{
			setWdgTimeout(WDG_LOOP_TIMEOUT);
			body();
			long now = System.currentTimeMillis();
			if (now - lastTick >= 1000)
			{
				lastTick = now;
				tick();
			}
		}
		close();
	}
}
