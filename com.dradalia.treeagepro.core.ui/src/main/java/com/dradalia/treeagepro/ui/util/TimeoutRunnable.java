/*
 * Debounces a task: each call schedules the wrapped Runnable after a delay, and a scheduled run
 * fires only if no newer call happened in the meantime. createUIRunnable wraps a task so it runs
 * on the SWT display thread of an optional control. The task is skipped once that control is
 * disposed.
 */
package com.dradalia.treeagepro.ui.util;

import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TimeoutRunnable implements Runnable {

  /**
   * A single static scheduler thread is shared by every instance, so due tasks from different
   * instances run one after another.
   */
  private static ScheduledExecutorService threadPool =  Executors.newScheduledThreadPool(1);

  private long sleepInterval;
  private Runnable r;
  private volatile AtomicInteger lastId = new AtomicInteger(0);

  public TimeoutRunnable(long interval, Runnable r) {
    sleepInterval = interval;
    this.r = r;
  }

  public static TimeoutRunnable createUIRunnable(long interval, Optional<Control> control, Runnable runnable) {
    return new TimeoutRunnable(interval, () -> {
      Display d = control.isPresent() ? (!control.get().isDisposed() ? control.get().getDisplay() : null) : Display.getDefault();
      if (d != null) {
        if (Display.getCurrent() == d) {
          runnable.run();
        } else {
          d.asyncExec(() -> {
            if (!control.isPresent() || !control.get().isDisposed()) {
              runnable.run();
            }
          });
        }
      }
    });
  }

  public void run(long delayMillis) {
    // For example, run(100) at t=0 and again at t=50 gives ids 1 and 2. The first task sees lastId
    // 2 and skips, and only the second runs, at t=150.
    int id = lastId.incrementAndGet();
    threadPool.schedule(() -> {
      if (lastId.get() == id) {
        r.run();
      }
    }, delayMillis, TimeUnit.MILLISECONDS);
  }

  @Override
  public void run() {
    run(sleepInterval);
  }
}
