package com.evsaro.network;

import com.evsaro.util.Logger;

import java.util.Vector;

final class TaskDispatcher extends Thread
{
  final TaskManager agent;
  private final int idleDelayMs;
  private NetworkRequest currentTask;
  private Vector fallbackImpls;
  private Vector implCache;
  private String currentUrl;
  private final int pollDelayMs;
  private boolean stopped;
  private TaskObserver observer;

  public TaskDispatcher(TaskManager paramTaskManager, TaskObserver paramTaskObserver)
  {
    this.agent = paramTaskManager;
    this.idleDelayMs = 100;
    this.pollDelayMs = 20;
    this.stopped = true;
    this.observer = paramTaskObserver;
    this.currentUrl = "";
    this.implCache = new Vector();
    this.fallbackImpls = null;
  }

  private static NetworkImpl findImpl(int paramInt, Vector paramVector)
  {
    int i = paramVector != null ? paramVector.size() : 0;
    for (int j = 0; j < i; j++)
    {
      NetworkImpl localNetworkImpl = (NetworkImpl)paramVector.elementAt(j);
      if ((localNetworkImpl != null ? localNetworkImpl.getType() : 0) == paramInt)
        return localNetworkImpl;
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

  public final synchronized void submitTask(NetworkRequest paramNetworkRequest)
  {
    if (paramNetworkRequest != null)
    {
      Logger.debug("Feed a new task, type = " + paramNetworkRequest.getType());
      this.currentTask = paramNetworkRequest;
      Logger.debug("Assign a new task.");
      if (this.stopped)
      {
        this.stopped = false;
        start();
      }
      notifyAll();
    }
  }

  public final void cancelByType(int paramInt)
  {
    if (this.implCache == null)
      return;
    int i = this.implCache.size();
    for (int j = 0; j < i; j++)
    {
      NetworkImpl localNetworkImpl = (NetworkImpl)this.implCache.elementAt(j);
      if ((localNetworkImpl != null) && ((paramInt == 0) || (localNetworkImpl.getType() == paramInt)))
        localNetworkImpl.cancel();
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
          if ((this.currentUrl == null) || (this.currentUrl.length() <= 0))
          {
            Logger.debug("Invalid URL for the task!");
            sleep(this.idleDelayMs);
            continue;
          }
          NetworkRequest localObject = this.currentTask;
          Logger.debug("-- NetworkAgent sendTask --- ");
          int i = 0;
          if (localObject != null)
            i = localObject.getMode();
          NetworkImpl localNetworkImpl;
          if (this.implCache == null)
          {
            Logger.debug("Implementation array is empty!");
            localNetworkImpl = null;
          }
          else
          {
            localNetworkImpl = findImpl(i, this.implCache);
            if (localNetworkImpl == null)
              localNetworkImpl = findImpl(i, this.fallbackImpls);
            if (localNetworkImpl == null)
            {
              switch (i)
              {
              case 1:
                localNetworkImpl = createImpl("com.evsaro.network.HttpImpl");
                break;
              case 2:
                localNetworkImpl = createImpl("com.evsaro.network.HttpsImpl");
                break;
              case 3:
                localNetworkImpl = createImpl("com.evsaro.network.SocketImpl");
                break;
              case 4:
                localNetworkImpl = createImpl("com.evsaro.network.HttpCltImpl");
                break;
              default:
                Logger.error("Invalid protocol type!");
                break;
              }
              if (localNetworkImpl != null)
                this.implCache.add(localNetworkImpl);
            }
          }
          if (localNetworkImpl != null)
            localNetworkImpl.execute(localObject);
          this.currentTask = null;
        }
        sleep(this.pollDelayMs);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  private NetworkImpl createImpl(String paramString)
  {
    NetworkImpl localNetworkImpl;
    try
    {
      localNetworkImpl = (NetworkImpl)Class.forName(paramString).getConstructor(new Class[] { TaskObserver.class }).newInstance(new Object[] { this.observer });
      return localNetworkImpl;
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      localClassNotFoundException.printStackTrace();
      return null;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
}
