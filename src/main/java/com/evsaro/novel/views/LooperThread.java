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
	 * handler is set only once run has started, so posting straight after start can meet a null
	 * handler.
	 */
	public final void post(Runnable action)
	{
		if (action != null)
		{
			this.handler.post(action);
		}
	}

	public final void quitLooper()
	{
		this.handler.post(new QuitLooperRunnable(this));
	}

	@Override
	public final void run()
	{
		Looper.prepare();

		this.handler = new Handler();

		Looper.loop();
	}
}
