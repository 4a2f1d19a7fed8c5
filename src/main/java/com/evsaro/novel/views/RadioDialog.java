/*
 * Shows a single-choice list dialog: a ListView on the app_radio_dialog layout shows a
 * StringListAdapter's rows under a caption. Picking a row marks it in the adapter and reports its
 * position to a RadioSelectListener. setListeners must run before the dialog is created, because
 * onCreate attaches the adapter, and refreshes the caption, only if the adapter is already set. A
 * row click uses both the adapter and the listener. selectItem marks a row from code without
 * notifying the listener.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.features.StringListAdapter;

public final class RadioDialog extends BaseDialog implements AdapterView.OnItemClickListener {
  private ListView listView;
  
  private StringListAdapter adapter;
  
  private RadioSelectListener selectListener;
  
  public RadioDialog(Context context, DialogListener listener) {
    super(context, listener);
  }
  
  public final void setListeners(RadioSelectListener selectListener, StringListAdapter adapter) {
    this.selectListener = selectListener;
    this.adapter = adapter;
  }
  
  public final void selectItem(int position) {
    int count;
    if (this.listView != null) {
      count = this.listView.getCount();
    } else {
      count = 0;
    } 
    // Out-of-range positions are ignored, as is any position before onCreate has found the list,
    // since the count is then 0. For example, with 3 rows, position 3 does nothing.
    if (position >= 0 && position < count) {
      this.adapter.setSelected(position);
      this.adapter.notifyDataSetChanged();
    } 
  }
  
  /**
   * The string becomes the caption text, not the message. It reaches the screen when refresh next
   * runs.
   */
  public final void setMessage(int resId) {
    String message = getContext().getString(resId);
    this.captionPart = ensurePart(this.captionPart);
    this.captionPart.text = message;
  }
  
  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.app_radio_dialog);
    this.captionPart = ensurePart(this.captionPart);
    this.captionPart.textView = (TextView)findViewById(R.id.radio_dialog_caption);
    this.listView = (ListView)findViewById(R.id.radio_list);
    this.listView.setOnItemClickListener(this);
    if (this.adapter != null) {
      this.listView.setAdapter(this.adapter);
      refresh();
    } 
  }
  
  @Override
  protected final void refresh() {
    // Only the caption's text is pushed to its view; the message and button parts are left as they
    // are.
    int index = 0;
    DialogItem[] items = new DialogItem[1];
    items[0] = this.captionPart;
    int count = items.length;
    while (index < count) {
      DialogItem dialogItem = items[index];
      dialogItem.textView.setText(dialogItem.text);
      index++;
    } 
    super.computeWidth();
  }
  
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    this.adapter.setSelected(position);
    this.adapter.notifyDataSetChanged();
    this.selectListener.onRadioSelected(position);
  }
}
