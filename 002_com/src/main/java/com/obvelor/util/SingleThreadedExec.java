package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * <p>
 *
 * The SingleThreadedExec class is an easy way to create a thread and only one
 * that will execute requests that are placed into the queue.  This is handy
 * when we need stop/start views and re-create them at runtime or when we need
 * to asynchronously pump data.
 * <p>
 */

public class SingleThreadedExec
{
  ExecutorService execService;
  String name;

  public SingleThreadedExec(String name)
  {
    this.name = name;
    execService = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
  }

  /**
   * This method queues the runMe Runnable passed in to the execution queue.  It
   * doesn't return until it's executed one way or the other.  If it completes
   * normally the method just returns, otherwise an Exception is thrown.
   */

  public void call(Runnable runMe) throws Exception
  {
    Future future = execService.submit(runMe);
    future.get();
    // should throw exception if completed exceptionally
  }

  public void destroy()
  {
    execService.shutdownNow();
  }

  class DaemonThreadFactory implements ThreadFactory
  {
    public Thread newThread(Runnable r)
    {
      Thread t = new Thread(r);
      t.setDaemon(true);
      t.setName(ModuleITKOUtils.resources.get("autogen.util.SingleThreadedExec.DaemonThreadFactory.str.0", new String[] { SingleThreadedExec.this.name }));
      return t;
    }
  }
}
