/*
 * Runs a thread that prepares its own Looper, makes a TaskMessageHandler bound to that looper the
 * agent's handler, and loops until quitLooper ends it.
 */
package com.evsaro.network;

import android.os.Looper;

final class LooperThread extends Thread
{
  final TaskManager agent;
  Looper looper = null;

  LooperThread(TaskManager agent)
  {
    this.agent = agent;
  }

  public final void quitLooper()
  {
    if (this.looper != null)
    {
      this.looper.quit();
      this.looper = null;
    }
  }

  @Override
  public final void run()
  {
    Looper.prepare();
    this.looper = Looper.myLooper();
    this.agent.handler = new TaskMessageHandler(this.agent, this.agent);
    Looper.loop();
  }
}
