/*
 * Lets network implementations report back to a TaskManager; progress and result data reach a task
 * only when its type matches the manager's current task.
 */
package com.evsaro.network;

final class TaskResultObserver
  implements TaskObserver
{
  final TaskManager manager;

  TaskResultObserver(TaskManager manager)
  {
    this.manager = manager;
  }

  @Override
  public final void onProgress(NetworkRequest task)
  {
    if ((task != null) && (this.manager.currentTask != null))
    {
      int type = task.getType();
      if (this.manager.currentTask.getType() == type)
        task.checkListener();
    }
  }

  /**
   * When a current task exists, both it and the reported task are recycled, once if they are the
   * same object, even on a type mismatch, and suspended is set while this happens; scheduleRun is
   * always called.
   */
  @Override
  public final void onResult(NetworkRequest task, byte[] rawData, int state)
  {
    if (this.manager.handler != null)
      this.manager.handler.removeMessages(65282);
    if ((task != null) && (this.manager.currentTask != null))
    {
      this.manager.suspended = true;
      int type = task.getType();
      if (this.manager.currentTask.getType() == type)
        task.dispatchData(rawData, type, state);
      this.manager.recycleTask(this.manager.currentTask);
      if (task != this.manager.currentTask)
        this.manager.recycleTask(task);
      this.manager.currentTask = null;
      this.manager.suspended = false;
    }
    this.manager.scheduleRun();
  }
}
