/*
 * Posted with a delay by MessageDialog.onStart; when it runs, it cancels the pending state and
 * dismisses the dialog.
 */
package com.evsaro.novel.views;

final class DismissRunnable implements Runnable
{
	final MessageDialog dialog;

	DismissRunnable(MessageDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		this.dialog.dismissInternal(true);
	}
}
