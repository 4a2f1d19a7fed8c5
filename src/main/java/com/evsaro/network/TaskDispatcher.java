/*
 * Runs network tasks one at a time on a background thread. submitTask fills a single slot and
 * starts the thread on first use, and run takes the slot's task, picks a NetworkImpl for the
 * task's mode and executes it. Implementations are looked up in a cache, then in a fallback list.
 * Otherwise one is created by reflection with the shared observer and added to the cache.
 */
package com.evsaro.network;

import com.evsaro.util.Logger;

import java.util.Vector;

final class TaskDispatcher extends Thread
{
  final TaskManager agent;
  private final int idleDelayMs;
  private NetworkRequest currentTask;
  private Vector fallbackImpls;
  /**
   * run adds each new impl here so later tasks of the same mode can reuse it; cancelByType cancels
   * only impls in this list.
   */
  private Vector implCache;
  private String currentUrl;
  private final int pollDelayMs;
  private boolean stopped;
  private TaskObserver observer;

  public TaskDispatcher(TaskManager agent, TaskObserver observer)
  {
    this.agent = agent;
    this.idleDelayMs = 100;
    this.pollDelayMs = 20;
    this.stopped = true;
    this.observer = observer;
    this.currentUrl = "";
    this.implCache = new Vector();
    this.fallbackImpls = null;
  }

  /**
   * A null list counts as empty, and a null entry compares as type 0.
   */
  private static NetworkImpl findImpl(int type, Vector impls)
  {
    int count = impls != null ? impls.size() : 0;
    for (int i = 0; i < count; i++)
    {
      NetworkImpl impl = (NetworkImpl)impls.elementAt(i);
      if ((impl != null ? impl.getType() : 0) == type)
        return impl;
    }
    return null;
  }

  public final synchronized boolean hasPendingTask()
  {
    return this.currentTask != null;
  }

  public final void stopDispatcher()
  {
    this.stopped = true;
  }

  /**
   * A task that run has not yet picked up is replaced, not queued. The first call starts the
   * thread; run polls with sleep and does not wait on this object.
   */
  public final synchronized void submitTask(NetworkRequest task)
  {
    if (task != null)
    {
      Logger.debug("Feed a new task, type = " + task.getType());
      this.currentTask = task;
      Logger.debug("Assign a new task.");
      if (this.stopped)
      {
        this.stopped = false;
        start();
      }
      notifyAll();
    }
  }

  /**
   * Type 0 cancels every cached impl; any other value cancels only impls whose getType matches.
   */
  public final void cancelByType(int type)
  {
    if (this.implCache == null)
      return;
    int count = this.implCache.size();
    for (int i = 0; i < count; i++)
    {
      NetworkImpl impl = (NetworkImpl)this.implCache.elementAt(i);
      if ((impl != null) && ((type == 0) || (impl.getType() == type)))
        impl.cancel();
    }
  }

  @Override
  public final void run()
  {
    try
    {
      while (!this.stopped)
      {
        if (this.currentTask == null)
        {
          sleep(this.idleDelayMs);
          continue;
        }
        synchronized (this.currentTask)
        {
          this.currentUrl = this.currentTask.getHost();
          // A null or empty host keeps the task in the slot, so it is retried every 100 ms until a
          // new task replaces it.
          if ((this.currentUrl == null) || (this.currentUrl.length() <= 0))
          {
            Logger.debug("Invalid URL for the task!");
            sleep(this.idleDelayMs);
            continue;
          }
          NetworkRequest task = this.currentTask;
          Logger.debug("-- NetworkAgent sendTask --- ");
          int mode = 0;
          if (task != null)
            mode = task.getMode();
          NetworkImpl impl;
          if (this.implCache == null)
          {
            Logger.debug("Implementation array is empty!");
            impl = null;
          }
          else
          {
            impl = findImpl(mode, this.implCache);
            if (impl == null)
              impl = findImpl(mode, this.fallbackImpls);
            // Modes other than 1 to 4, including 0, yield no impl.
            if (impl == null)
            {
              switch (mode)
              {
              case 1:
                impl = createImpl("com.evsaro.network.HttpImpl");
                break;
              case 2:
                impl = createImpl("com.evsaro.network.HttpsImpl");
                break;
              case 3:
                impl = createImpl("com.evsaro.network.SocketImpl");
                break;
              case 4:
                impl = createImpl("com.evsaro.network.HttpCltImpl");
                break;
              default:
                Logger.error("Invalid protocol type!");
                break;
              }
              if (impl != null)
                this.implCache.add(impl);
            }
          }
          if (impl != null)
            impl.execute(task);
          // The slot is cleared even when no impl was found, so a task with an unsupported mode is
          // dropped.
          this.currentTask = null;
        }
        sleep(this.pollDelayMs);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The class needs a public constructor taking a TaskObserver. Any lookup or construction failure
   * gives null, which run treats as no impl.
   */
  private NetworkImpl createImpl(String className)
  {
    try
    {
      return (NetworkImpl)Class.forName(className).getConstructor(new Class[] { TaskObserver.class }).newInstance(new Object[] { this.observer });
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
