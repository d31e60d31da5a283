/*
 * Provides a single-document console that meets the same DradaLiaConsole contract as the
 * per-thread console: it reports one thread and one document and ignores thread indexes. Each
 * println opens a short-lived stream that asks for activation on write. Activation is deferred to
 * a reused UI job that brings the console forward only when the Console view is visible. After
 * dispose, messages go to standard error instead.
 */
package com.dradalia.treeagepro.ui.configurators;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.actions.SaveOutputAction;
import com.dradalia.treeagepro.ui.views.ViewHelpAction;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.internal.console.IOConsolePage;
import org.eclipse.ui.internal.console.IOConsolePartitioner;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.swt.widgets.Display;

final class DradaLiaMessageConsole extends MessageConsole implements DradaLiaConsole {
  /**
   * Set only by dispose; println and flushPendingPartitions check it before touching the console.
   */
  private boolean disposed = false;
  /**
   * Created lazily on the first activate call and reused for every later call.
   */
  private UIJob activationJob;

  public DradaLiaMessageConsole(String name) {
    super(name, null);
  }

  public DradaLiaMessageConsole(String name, String type) {
    this(name);
    if (type != null) {
      setType(type);
    }
  }

  @Override
  public String getHelpContextId() {
    return ViewsHelpContants.CONSOLE;
  }

  @Override
  public int getThreadsNum() {
    return 1;
  }

  @Override
  public List<IDocument> getDocuments() {
    return List.of(getDocument());
  }

  @Override
  public IOConsolePartitioner getPartitioner() {
    // Narrows the partitioner to the internal IOConsolePartitioner type so that its private
    // queueJob can be read.
    return (IOConsolePartitioner) super.getPartitioner();
  }

  @Override
  public IPageBookViewPage createPage(IConsoleView view) {
    return new IOConsolePage(this, view) {
      @Override
      protected void configureToolBar(IToolBarManager mgr) {
        super.configureToolBar(mgr);

        // Only a console whose type is "Calc" gets the save-output action, while every page gets
        // the help action.
        if ("Calc".equals(DradaLiaMessageConsole.this.getType())) {
          mgr.appendToGroup("outputGroup", new SaveOutputAction());
        }
        mgr.add(new ViewHelpAction(ViewsHelpContants.CONSOLE));
      }
    };
  }

  @Override
  public void flushPendingPartitions() {
    if (isDisposed()) {
      return;
    }
    // Calls from the display thread return without waiting for queued output (the queue job runs there).
    if (Display.getCurrent() != null) {
      return;
    }
    final IOConsolePartitioner partitioner = getPartitioner();
    try {
      // Waits on the partitioner's private queueJob so pending output has reached the document;
      // reflection failures are logged.
      final Field jobField = IOConsolePartitioner.class.getDeclaredField("queueJob");
      jobField.setAccessible(true);
      Job job = (Job) jobField.get(partitioner);
      job.join();
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }

  }


  @Override
  public synchronized void println(String message) {
    if (isDisposed()) {
      // After dispose, output goes to standard error with a prefix rather than into the console.
      System.err.println("Disposed console says: " + message);
      return;
    }
    try (MessageConsoleStream stream = newMessageStream()) {
      // Activate-on-write makes each write ask the console to activate, which runs through the
      // activate override below.
      stream.setActivateOnWrite(true);
      stream.println(message);
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }

  @Override
  public void activate() {

    if (activationJob == null) {
      activationJob = new UIJob("Console view activation") {
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
          // Runs on the UI thread and does nothing without an active window and page; it activates
          // only when the Console view is present in the page and its part is visible.
          IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
          IWorkbenchPage page = window == null ? null : window.getActivePage();
          if (page == null) {
            return Status.OK_STATUS;
          }
          IViewReference reference = page.findViewReference(IConsoleConstants.ID_CONSOLE_VIEW);
          if (reference != null && page.isPartVisible(reference.getPart(false))) {
            DradaLiaMessageConsole.super.activate();
          }

          return Status.OK_STATUS;
        }
      };
    }

    // The job is scheduled only when it is neither running nor waiting, so a burst of writes
    // collapses into one pending activation.
    if (activationJob.getState() != Job.RUNNING && activationJob.getState() != Job.WAITING) {
      activationJob.schedule();
    }

  }

  @Override
  public void println(String message, int threadNum) {
    // The thread number is ignored, and all output goes to the single document.
    println(message);
  }


  @Override
  protected void dispose() {
    super.dispose();
    // Marks the console so that later println calls fall back to standard error and flushes return
    // at once.
    disposed = true;
  }

  public boolean isDisposed() {
    return disposed;
  }
}
