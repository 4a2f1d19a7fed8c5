/*
 * Forwards each non-null message's what code to the bound TaskManager's handleMessage, on the
 * looper of the thread that created the handler.
 */
package com.evsaro.network;

import android.os.Handler;
import android.os.Message;

final class TaskMessageHandler extends Handler
{
  final TaskManager agent;
  private TaskManager boundAgent;

  public TaskMessageHandler(TaskManager agent, TaskManager boundAgent)
  {
    this.agent = agent;
    this.boundAgent = boundAgent;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    if ((msg != null) && (this.boundAgent != null))
      this.boundAgent.handleMessage(msg.what);
  }
}
