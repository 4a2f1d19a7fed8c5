package com.evsaro.novel.views;

import android.os.Handler;
import android.os.Looper;

/**
 * Background thread with its own message queue, used to load covers one at a time.
 */
final class LooperThread extends Thread
{
	private Handler handler;

	LooperThread()
	{
		super();
	}

	/**
	 * handler is set only once run has started, so posting straight after start waits for it.
	 */
	public final void post(Runnable action)
	{
		if (action != null)
		{
			getHandler().post(action);
		}
	}

	public final void quitLooper()
	{
		getHandler().post(new QuitLooperRunnable(this));
	}

	private synchronized Handler getHandler()
	{
		while (this.handler == null)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
		return this.handler;
	}

	@Override
	public final void run()
	{
		Looper.prepare();

		synchronized (this)
		{
			this.handler = new Handler();
			notifyAll();
		}

		Looper.loop();
	}
}
