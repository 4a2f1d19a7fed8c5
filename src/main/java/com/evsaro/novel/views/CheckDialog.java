/*
 * Shows a yes/no confirmation dialog that also carries a checkbox, built on BaseDialog's caption,
 * message and two button parts. showCheckDialog stores the checkbox text and passes the caption
 * and message strings to setContent. onCreate inflates the layout, binds each part to its TextView
 * and then calls refresh, which copies each part's text into its view and sizes the buttons. A
 * button click reports that button's value to the listener and dismisses the dialog. The checkbox
 * state can be read afterwards through isSyncToSettingChecked.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evsaro.novel.R;

public final class CheckDialog extends BaseDialog {
    
    /**
     * Null until onCreate runs; showCheckDialog checks it to decide whether to apply the text now
     * or leave it for onCreate.
     */
    private CheckBox syncCheckBox;
    
    private int syncTextResId;
    
    /*
     * Constructors
     */
    public CheckDialog(Context context, DialogListener listener) {
        super(context, listener);
    }
    
    /**
     * The checkbox text id is saved here and applied in onCreate, or at once when the dialog has
     * been shown before.
     */
    public final void showCheckDialog(int captionResId, int messageResId,
            int syncTextId) {
        syncTextResId = syncTextId;
        if (syncCheckBox != null) {
            syncCheckBox.setText(syncTextId);
        }
        Context context = getContext();
        // The button labels are fixed to yes and no; only the caption and message come from the
        // caller.
        setContent(context.getString(captionResId),
                context.getString(messageResId), R.string.yes, R.string.no);
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_check_dialog);
        
        captionPart = ensurePart(captionPart);
        captionPart.textView = (TextView) findViewById(R.id.check_dialog_caption);
        
        messagePart = ensurePart(messagePart);
        messagePart.textView = (TextView) findViewById(R.id.check_dialog_message);
        
        positivePart = ensurePart(positivePart);
        positivePart.textView = (TextView) findViewById(R.id.check_dialog_btn_positive);
        // Both buttons share this dialog as their click listener, and onClick tells them apart by
        // view id.
        positivePart.textView.setOnClickListener(this);
        
        negativePart = ensurePart(negativePart);
        negativePart.textView = (TextView) findViewById(R.id.check_dialog_btn_negative);
        negativePart.textView.setOnClickListener(this);
        
        syncCheckBox = (CheckBox) findViewById(R.id.sync_to_setting);
        syncCheckBox.setText(syncTextResId);
        // refresh needs all four parts bound, so it may only run after the lookups above.
        refresh();
    }
    
    @Override
    protected final void refresh() {
        // All four parts must exist with a text view bound, otherwise this loop throws.
        DialogItem[] items = { captionPart, messagePart, positivePart,
                negativePart };
        for (int idx = 0; idx < items.length; ++idx) {
            DialogItem item = items[idx];
            item.textView.setText(item.text);
        }
        super.computeWidth();
        // The width from computeWidth is kept in dialogWidth and passed to setButtonWidths, so
        // both buttons are sized from the same value.
        dialogWidth = super.computeWidth();
        super.setButtonWidths(dialogWidth);
    }
    
    @Override
    public final void onClick(View view) {
        // Without a listener the click still dismisses the dialog; a view with any other id is not
        // reported but also dismisses it.
        if (listener != null) {
            int id = view.getId();
            switch (id) {
            case R.id.check_dialog_btn_positive:
                listener.onDialogButton(positiveValue);
                break;
            case R.id.check_dialog_btn_negative:
                listener.onDialogButton(negativeValue);
                break;
            default:
                break;
            }
        }
        dismiss();
    }
    
    /**
     * syncCheckBox is assigned only in onCreate, so calling this before the dialog is created
     * throws a NullPointerException.
     */
    public final boolean isSyncToSettingChecked() {
        return syncCheckBox.isChecked();
    }

}
