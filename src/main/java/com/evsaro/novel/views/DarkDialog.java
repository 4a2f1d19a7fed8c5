/*
 * Shows a dialog on the dark_dialog layout with a caption, a message and two buttons, and reports
 * the pressed button's value to a DialogListener. onCreate binds each part to its view once
 * setContentView has run, makes the dialog the click handler of both buttons, sets the negative
 * button's visibility and then calls refresh. onClick passes positiveValue or negativeValue to the
 * listener when one is set.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsaro.novel.R;

public final class DarkDialog extends BaseDialog {
  public DarkDialog(Context context, DialogListener listener) {
    super(context, listener);
  }
  
  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dark_dialog);
    this.captionPart = ensurePart(this.captionPart);
    this.captionPart.textView = (TextView)findViewById(R.id.dark_dialog_caption);
    this.messagePart = ensurePart(this.messagePart);
    this.messagePart.textView = (TextView)findViewById(R.id.dark_dialog_message);
    this.positivePart = ensurePart(this.positivePart);
    this.positivePart.textView = (TextView)findViewById(R.id.dark_dialog_btn_positive);
    this.positivePart.textView.setOnClickListener(this);
    this.negativePart = ensurePart(this.negativePart);
    this.negativePart.textView = (TextView)findViewById(R.id.dark_dialog_btn_negative);
    this.negativePart.textView.setOnClickListener(this);
    // The negative button shows only with text and a value above 0.
    int visibility = View.GONE;
    if (this.negativePart.text != null && this.negativePart.text.length() > 0 && this.negativeValue > 0)
      visibility = View.VISIBLE; 
    this.negativePart.textView.setVisibility(visibility);
    refresh();
  }
  
  @Override
  public final void onClick(View view) {
    if (this.listener != null)
      switch (view.getId()) {
        case R.id.dark_dialog_btn_positive:
          this.listener.onDialogButton(this.positiveValue);
          break;
        case R.id.dark_dialog_btn_negative:
          this.listener.onDialogButton(this.negativeValue);
          break;
      }  
    // The dialog closes on every click, with or without a listener.
    dismiss();
  }
}
