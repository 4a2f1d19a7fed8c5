/*
 * Posted to a LooperThread, so when it runs Looper.myLooper is that thread's looper, and quitting
 * it ends the thread's loop.
 */
package com.evsaro.novel.views;

import android.os.Looper;

final class QuitLooperRunnable implements Runnable
{
	final LooperThread thread;

	QuitLooperRunnable(LooperThread thread)
	{
		this.thread = thread;
	}

	@Override
	public final void run()
	{
		Looper.myLooper().quit();
	}
}
