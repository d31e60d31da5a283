package com.dradalia.treeagepro.ui.reports.viewers;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

/**
 * Queues JavaScript code for asynchronous execution
 */
public class JSRenderer
{
   private final JSViewer reportViewer;
   private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
   private final AtomicBoolean pending = new AtomicBoolean();
   /**
    * Volatile, so a shutdown set on one thread is seen by schedule() called on others.
    */
   private volatile boolean shutdown = false;

   public JSRenderer(final JSViewer reportViewer)
   {
      this.reportViewer = reportViewer;
   }

   /**
    * Execute script asynchronously on the JavaFX application thread
    */
   public Object execute(final String script)
   {
      // A run is posted only when none is pending, so one pending run drains the whole batch
      // in offer order on the JavaFX thread.
      queue.offer(script);
      if (pending.compareAndSet(false, true))
      {
         schedule();
      }
      return null; // no return value
   }

   /*
    * Execute script synchronously, dropping any pending scripts
    */
   public Object executeSync(final String script)
   {
      // Pending scripts are dropped so none of them runs after this one.
      reset();
      return reportViewer.executeScriptSync(script);
   }

   /**
    * Discard all pending scripts
    */
   public void reset()
   {
      queue.clear();
   }

   /**
    * Process all queued scripts
    */
   private void run()
   {
      pending.set(false);
      while (!queue.isEmpty())
      {
         final var script = queue.poll();
         reportViewer.executeScriptSync(script);
      }
   }

   /**
    * Schedule processing of the queued scripts, unless shut down
    */
   private void schedule()
   {
      // After shutdown no new run is posted, but one already posted still drains the queue.
      if (!shutdown)
      {
         Platform.runLater(this::run);
      }
   }

   /**
    * Mark this renderer as no longer usable
    */
   public void shutdown()
   {
      shutdown = true;
   }
}
