/*
 * Delivers each message to the target part view as its what and arg1 values, on the thread of the
 * Handler's Looper.
 */
package com.evsaro.novel.views;

import android.os.Handler;
import android.os.Message;

final class PartHandler extends Handler
{

  final MainPartView owner;
  private MainPartView target;

  public PartHandler(MainPartView view, MainPartView target)
  {
    this.owner = view;
    this.target = target;
  }

  @Override
public final void handleMessage(Message message)
  {
    target.onMessage(message.what, message.arg1);
  }
}
