package com.evsaro.network;

final class TaskResultObserver
  implements TaskObserver
{
  final TaskManager manager;

  TaskResultObserver(TaskManager paramTaskManager)
  {
    this.manager = paramTaskManager;
  }

  @Override
  public final void onProgress(NetworkRequest paramNetworkRequest)
  {
    if ((paramNetworkRequest != null) && (this.manager.currentTask != null))
    {
      int i = paramNetworkRequest.getType();
      if (this.manager.currentTask.getType() == i)
        paramNetworkRequest.checkListener();
    }
  }

  @Override
  public final void onResult(NetworkRequest paramNetworkRequest, byte[] paramArrayOfByte, int paramInt)
  {
    if (this.manager.handler != null)
      this.manager.handler.removeMessages(65282);
    if ((paramNetworkRequest != null) && (this.manager.currentTask != null))
    {
      this.manager.suspended = true;
      int i = paramNetworkRequest.getType();
      if (this.manager.currentTask.getType() == i)
        paramNetworkRequest.dispatchData(paramArrayOfByte, i, paramInt);
      this.manager.recycleTask(this.manager.currentTask);
      if (paramNetworkRequest != this.manager.currentTask)
        this.manager.recycleTask(paramNetworkRequest);
      this.manager.currentTask = null;
      this.manager.suspended = false;
    }
    this.manager.scheduleRun();
  }
}
