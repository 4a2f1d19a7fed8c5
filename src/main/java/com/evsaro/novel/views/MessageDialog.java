/*
 * Short-lived message dialog with an optional progress bar; the message, progress and persistence
 * are set before show and applied to the msg_dialog views in onStart. Unless setPersistent was
 * called, onStart schedules a DismissRunnable that closes the dialog 2000 ms later. onStop cancels
 * that callback, so a dialog closed early is not dismissed a second time. Volume keys are
 * swallowed while the dialog has focus.
 */
package com.evsaro.novel.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsaro.novel.R;

public final class MessageDialog extends Dialog
{
	private TextView messageView;
	private ProgressBar progressView;
	private String message;
	private boolean showProgress;
	private boolean persistent;
	/**
	 * Created again at each onStart and set to null by dismissInternal; together with dismissTask
	 * it tracks the pending auto-dismiss.
	 */
	private Handler handler;
	private Runnable dismissTask;
	
	public MessageDialog(Context context)
	{
		super(context, R.style.MsgDialog);
    }

	/**
	 * Cannot be unset: once called, the dialog is never auto-dismissed and stays until something
	 * else dismisses it.
	 */
	public final void setPersistent()
	{
		this.persistent = true;
	}

    public final void setMessage(String message)
	{
		// null and empty both become an empty string, which hides the text view in onStart.
		this.message = (message != null && message.length() > 0) ? message : "";
    }
	
	public final void enableProgress()
	{
		this.showProgress = true;
    }

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_dialog);
		this.messageView = (TextView)this.findViewById(R.id.msg_dialog_text);
		this.progressView = (ProgressBar)this.findViewById(R.id.msg_dialog_progress);
	}
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Returning true for both volume keys keeps them from reaching the default handling; every
		// other key passes through.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected final void onStart()
	{
		super.onStart();
		// Runs at every show, so settings changed between shows take effect.
		this.messageView.setText(this.message);
		this.messageView.setVisibility(TextUtils.isEmpty(this.message) ? View.GONE : View.VISIBLE);
		this.progressView.setVisibility(this.showProgress ? View.VISIBLE : View.GONE);
		// The Handler binds to the looper of the calling thread, the UI thread for onStart, so the
		// delayed dismiss runs there.
		this.handler = new Handler();
		this.dismissTask = new DismissRunnable(this);
		if (!this.persistent)
		{
			this.handler.postDelayed(this.dismissTask, 2000);
		}
	}
	
	@Override
	protected final void onStop()
	{
		super.onStop();
		// Passes false: it only cancels the timer, because the dialog is already going away.
		this.dismissInternal(false);
	}
	
	/**
	 * Repeat calls do no harm, because handler and dismissTask are nulled on the first call. For
	 * example, DismissRunnable calls this with true, dismiss leads to onStop, and onStop's call
	 * with false then finds handler null and does nothing.
	 */
	void dismissInternal(boolean dismiss)
	{
		if (this.handler != null)
		{
			if (this.dismissTask != null)
			{
				this.handler.removeCallbacks(this.dismissTask);
				this.dismissTask = null;
			}
			this.handler = null;
		}
		if (dismiss)
		{
			this.dismiss();
		}
	}
}
