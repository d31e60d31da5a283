/*
 * Routes console output into one MessageConsole per worker thread and shows them through a
 * MultiTabConsolePage that has a tab per console. A message with a thread index goes to that
 * console, an index at or past the thread count goes to every console, and a negative index is
 * dropped. The constructor registers a heap-memory listener; once the collection usage threshold
 * is crossed, that listener flushes queued output, clears every console and prints a notice.
 * dispose removes the listener again. Flushing and clearing reach private Eclipse console jobs
 * through reflection, and they wait on those jobs only off the display thread.
 */
package com.dradalia.treeagepro.ui.configurators;

import com.google.common.collect.Lists;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.console.AbstractConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.internal.console.IOConsolePartitioner;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.swt.widgets.Display;

class DradaLiaMessageCalcConsole extends AbstractConsole implements DradaLiaConsole {
  /**
   * Fixed at construction, this sets how many consoles exist, the valid per-thread index range 0
   * to numThreads - 1, and the tab count of each page.
   */
  private final int numThreads;
  /**
   * Index i holds the console named "Thread " + i, and the list is filled only in the constructor.
   */
  private final List<MessageConsole> fConsoles = Lists.newArrayList();

  /**
   * Queued output is flushed first so the clear also removes it. Not synchronized, so no lock is
   * held while waiting for the console jobs.
   */
  private void handleLowMemory() {
    flushPendingPartitions();
    clearConsole();
    println(
      "\n................................................\nJava VM has run out of memory, the console has been cleaned\n");
  }

  /**
   * Only collection-threshold notifications trigger the cleanup, and every other notification type
   * is ignored.
   */
  private final NotificationListener memoryListener = (notification, handback) -> {
    if (notification.getType().equals(MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED)) {
      handleLowMemory();
    }
  };

  public DradaLiaMessageCalcConsole(String name, int numThreads) {
    super(name, null);
    this.numThreads = numThreads;
    for (int i = 0; i < numThreads; i++) {
      MessageConsole console = createConsole("Thread " + i);
      fConsoles.add(console);
    }

    try {
      MemoryPoolMXBean collectedBean = null;
      // The loop keeps the last heap pool that supports usage thresholds, so when there are
      // several such pools only the final one is watched.
      for (MemoryPoolMXBean mbean : ManagementFactory.getMemoryPoolMXBeans()) {
        if (mbean.getType() == MemoryType.HEAP && mbean.isUsageThresholdSupported()) {
          collectedBean = mbean;
        }
      }
      // The threshold is 90% of the pool maximum, rounded down, so a 1000 MB maximum gives 900 MB;
      // the listener fires when usage after a collection exceeds it.
      collectedBean.setCollectionUsageThreshold((long) Math.floor(collectedBean.getUsage().getMax() * 0.9));
      NotificationEmitter emitter = (NotificationEmitter) ManagementFactory.getMemoryMXBean();
      emitter.addNotificationListener(memoryListener, null, null);
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }

  public DradaLiaMessageCalcConsole(String name, int numThreads, String type) {
    this(name, numThreads);
    if (type != null) {
      setType(type);
    }
  }

  @Override
  public String getHelpContextId() {
    return ViewsHelpContants.CONSOLE;
  }

  @Override
  public IPageBookViewPage createPage(IConsoleView view) {
    // The page receives an unmodifiable copy of the console list and uses the thread count as its
    // tab count.
    return new MultiTabConsolePage(List.copyOf(fConsoles), view, numThreads);
  }

  @Override
  public int getThreadsNum() {
    return numThreads;
  }

  private static MessageConsole createConsole(String name) {
    return new MessageConsole(name, null);
  }

  @Override
  public void setWaterMarks(int low, int high) {
    // The same low and high water marks are applied to every thread console.
    fConsoles.forEach(console -> console.setWaterMarks(low, high));
  }

  @Override
  public void clearConsole() {
    // Every console is cleared first, and then the method waits for each console's trim job to
    // finish the removal.
    fConsoles.forEach(IOConsole::clearConsole);
    waitForTrim();
  }

  @Override
  public List<IDocument> getDocuments() {
    // Returns one document per thread console, in thread index order.
    return fConsoles.stream().map(TextConsole::getDocument).collect(Collectors.toList());
  }

  private void waitForTrim() {
    // On the display thread this returns at once, so clearConsole may return before trimming ends.
    if (Display.getCurrent() != null) {
      return;
    }

    try {
      // Reads the private trimJob of each console's partitioner by reflection and joins it; any
      // reflection failure is logged and ends the wait.
      final Field jobField = IOConsolePartitioner.class.getDeclaredField("trimJob");
      jobField.setAccessible(true);

      for (MessageConsole console : fConsoles) {
        Job job = (Job) jobField.get(getPartitioner(console));
        job.join();
      }
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }

  @Override
  public void flushPendingPartitions() {
    // On the display thread queued output is not flushed, so handleLowMemory may clear before it lands.
    if (Display.getCurrent() != null) {
      return;
    }
    try {
      // Joins each partitioner's private queueJob so that output already written has reached the
      // documents before the caller continues.
      final Field jobField = IOConsolePartitioner.class.getDeclaredField("queueJob");
      jobField.setAccessible(true);

      for (MessageConsole console : fConsoles) {
        Job job = (Job) jobField.get(getPartitioner(console));
        job.join();
      }
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }

  private IOConsolePartitioner getPartitioner(MessageConsole console) {
    try {
      // Reads the private partitioner field of IOConsole; if that fails, the stack trace is
      // printed and null is returned.
      final Field partitionerField = IOConsole.class.getDeclaredField("partitioner");
      partitionerField.setAccessible(true);
      return (IOConsolePartitioner) partitionerField.get(console);
    } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
      e.printStackTrace();
    }
    return null;
  }

  private MessageConsoleStream newMessageStream(int threadNum) {
    // Each call opens a fresh stream on the chosen console, and the caller closes it after one
    // write.
    return fConsoles.get(threadNum).newMessageStream();
  }

  @Override
  public synchronized void println(String message, int messageThreadNum) {
    // Negative thread numbers are ignored without any output.
    if (messageThreadNum < 0) {
      return;
    }

    // print it to all consoles
    if (messageThreadNum >= numThreads) {
      // For example, with 4 threads an index of 4 or more calls println(message), which calls this
      // method for 0 to 3; the nested calls proceed because the lock is reentrant.
      println(message);
      return;
    }

    // The method is synchronized, so writes from several threads are serialized, and the stream is
    // closed after each message.
    try (MessageConsoleStream stream = newMessageStream(messageThreadNum)) {
      stream.println(message);
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }

  @Override
  public void println(String message) {
    // Writes the message to every thread console in index order.
    for (int i = 0; i < numThreads; i++) {
      println(message, i);
    }
  }

  @Override
  protected void dispose() {
    super.dispose();
    try {
      NotificationEmitter emitter = (NotificationEmitter) ManagementFactory.getMemoryMXBean();
      // Removes the listener added in the constructor so the memory MXBean no longer calls this
      // console; any failure is logged.
      emitter.removeNotificationListener(memoryListener);
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }
}
