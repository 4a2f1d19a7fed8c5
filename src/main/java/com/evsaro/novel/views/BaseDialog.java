/*
 * Two-button confirmation dialog. setContent stores the caption, the message and the button labels
 * in four DialogItem parts. onCreate binds those parts to the views of the app_dialog layout, and
 * refresh copies the texts into the views and sizes the window and the buttons. onStart then
 * aligns the message by whether it fits the width, and a click on either button reports that
 * button's stored int value to the DialogListener and dismisses. The negative button's visibility
 * is set only in onCreate, so its label and value must both be set before the first show.
 */
package com.evsaro.novel.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsaro.novel.R;

public class BaseDialog extends Dialog implements View.OnClickListener
{
	protected DialogListener listener;
	protected DialogItem captionPart;
	protected DialogItem messagePart;
	protected DialogItem positivePart;
	protected DialogItem negativePart;
	/**
	 * Values handed to the listener on a click; a negativeValue of 0 or less hides the negative
	 * button when onCreate runs.
	 */
	protected int positiveValue;
	protected int negativeValue;
	/**
	 * Window width in pixels from the last refresh, or 0 before any refresh or without a window;
	 * onStart measures the message against it.
	 */
	protected int dialogWidth;
	
	public BaseDialog(Context context, DialogListener listener)
	{
		super(context, R.style.Dialog);
		this.listener = listener;
    }

    /**
     * Button labels are string resource ids. positiveButton is always looked up, while a
     * negativeButton of 0 or less gives an empty label, which hides that button in onCreate.
     */
    public final void setContent(String caption, String message, int positiveButton, int negativeButton)
	{		
		// Parts are created by whichever of setContent or onCreate runs first and are reused
		// afterwards, so this may be called before the dialog is shown.
		this.captionPart = this.ensurePart(this.captionPart);
		this.captionPart.text = caption;
		this.messagePart = this.ensurePart(this.messagePart);
		this.messagePart.text = message;

		final Context context = this.getContext();
		this.positivePart = this.ensurePart(this.positivePart);
		this.positivePart.text = context.getString(positiveButton);
		this.negativePart = this.ensurePart(this.negativePart);
		this.negativePart.text = (negativeButton > 0) ? context.getString(negativeButton) : "";
		// Once created, the shown labels take the new texts at once.
		if (this.captionPart.textView != null)
		{
			this.refresh();
		}
    }
	
	public final void setButtonValues(int positive, int negative)
	{		
		this.positiveValue = positive;
		this.negativeValue = negative;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_dialog);

		// Texts stored by an earlier setContent are kept; only the view references are attached
		// here.
		this.captionPart = this.ensurePart(this.captionPart);
		this.captionPart.textView = (TextView)this.findViewById(R.id.dialog_caption);

		this.messagePart = this.ensurePart(this.messagePart);
		this.messagePart.textView = (TextView)this.findViewById(R.id.dialog_message);

		this.positivePart = this.ensurePart(this.positivePart);
		this.positivePart.textView = (TextView)this.findViewById(R.id.dialog_btn_positive);
		this.positivePart.textView.setOnClickListener(this);

		this.negativePart = this.ensurePart(this.negativePart);
		this.negativePart.textView = (TextView)this.findViewById(R.id.dialog_btn_negative);
		this.negativePart.textView.setOnClickListener(this);

		// For example, setContent with negativeButton 0 gives an empty label, so the button is
		// GONE; a label with setButtonValues(1, 0) is also GONE.
		boolean visible = (this.negativePart.text != null && this.negativePart.text.length() > 0 && this.negativeValue > 0);
		this.negativePart.textView.setVisibility(!visible ? View.GONE : View.VISIBLE);

		// Runs only after all four textViews are bound, because refresh dereferences each part's
		// view.
		this.refresh();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		TextView textView = null;
		if (this.messagePart != null)
		{
			textView = this.messagePart.textView;
		}
		if (textView != null)
		{
			TextPaint paint = textView.getPaint();
			int messageWidth = 0;
			if (this.messagePart.text != null && this.messagePart.text.length() > 0)
			{				
				messageWidth = (int)paint.measureText(this.messagePart.text);
			}
			// Leaves 20 pixels of margin. A 648-pixel dialog gives 628, so a message measuring 600
			// is centered and one measuring 700 is left-aligned; with dialogWidth 0 the canvas is
			// -20 and every message is left-aligned.
			int canvasWidth = this.dialogWidth - 20;
			int gravity = (canvasWidth > messageWidth) ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
			textView.setGravity(gravity);
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// Without a listener the click is not reported, but the dialog still dismisses below.
		if (this.listener != null)
		{
			switch (view.getId())
			{
				case R.id.dialog_btn_positive:
					this.listener.onDialogButton(this.positiveValue);
					break;
				case R.id.dialog_btn_negative:
					this.listener.onDialogButton(this.negativeValue);
					break;
				default:
					break;
			}
		}
		this.dismiss();
	}

	/**
	 * Needs every part's textView bound, so it may run only after onCreate; this is why setContent
	 * first checks captionPart.textView.
	 */
	protected void refresh()
	{
		DialogItem[] parts = new DialogItem[]{this.captionPart, this.messagePart, this.positivePart, this.negativePart};
		
		for (int i=0; i <parts.length; ++i)
		{
			DialogItem item = parts[i];
			item.textView.setText(item.text);
		}
		this.dialogWidth = this.computeWidth();
		this.setButtonWidths(this.dialogWidth);
	}

	/**
	 * Resizes the window as a side effect: it centers the window horizontally and sets the width
	 * to 90% of the display, e.g. 720 pixels gives 648. Returns 0 when there is no window.
	 */
	protected final int computeWidth()
	{
		int width = 0;
		final Window window = this.getWindow();
		if (window != null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = window.getWindowManager();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.width = (int)(metrics.widthPixels * 0.9);
			window.setAttributes(lp);
			width = lp.width;
		}
		return width;
	}

	/**
	 * Each button gets two fifths of the dialog width, e.g. (648 * 2) / 5 = 259 by integer
	 * division; a width of 0 leaves the laid-out sizes.
	 */
	protected final void setButtonWidths(int dialogWidth)
	{
		if (dialogWidth > 0)
		{
			final int buttonWidth = (dialogWidth * 2) / 5;
			this.positivePart = this.ensurePart(this.positivePart);
			this.positivePart.textView.setWidth(buttonWidth);
			this.negativePart = this.ensurePart(this.negativePart);
			this.negativePart.textView.setWidth(buttonWidth);
		}
	}
	
	/**
	 * Returns the given part, or a new empty one for null; callers must assign the result back to
	 * their field for the new part to be kept.
	 */
	protected final DialogItem ensurePart(DialogItem item)
	{
		if (item == null)
		{
			item = new DialogItem(this);
		}
		return item;
	}
}
