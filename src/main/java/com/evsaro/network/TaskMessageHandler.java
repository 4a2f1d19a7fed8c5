package com.evsaro.network;

import android.os.Handler;
import android.os.Message;

final class TaskMessageHandler extends Handler
{
  final TaskManager agent;
  private TaskManager boundAgent;

  public TaskMessageHandler(TaskManager paramTaskManager1, TaskManager paramTaskManager2)
  {
    this.agent = paramTaskManager1;
    this.boundAgent = paramTaskManager2;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    if ((paramMessage != null) && (this.boundAgent != null))
      this.boundAgent.handleMessage(paramMessage.what);
  }
}
