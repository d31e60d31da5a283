package com.dradalia.treeagepro.ui.service;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.Collections;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * Source provider that tracks the editor navigation history and tells whether navigating
 * forward/back is available.
 */
public class NavigationSourceProvider extends AbstractSourceProvider implements IPartListener2 {

  public static final String NAVIGATION_LIST_KEY = "com.dradalia.treeagepro.ui.navigationList";

  private NavigationHistory<IEditorReference> history =
      new NavigationHistory<IEditorReference>();

  // number of upcoming editor activations caused by our own forward/back navigation
  private short ignoreCounter = 0;

  public void init() {
    // minimal init. No editors to map
    try {
      ignoreCounter = 0;
      // Throws NullPointerException when there is no active window or page. The catch below logs
      // this.
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

      IEditorReference ref = (IEditorReference) page.getReference(page.getActiveEditor());
      if (ref != null) {
        // may be null if no editor is active
        history.addEntry(ref);
      }
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }

  /**
   * @return true if the next element after the current is available
   */
  public boolean canGoForward() {
    return history.canGoForward();
  }

  /**
   * @return true if the previous element before the current is available
   */
  public boolean canGoBack() {
    return history.canGoBack();
  }

  /**
   * @post currentEditor is the next one, if available
   */
  public void forward() {
    if (!canGoForward()) {
      return;
    }
    history.forward();
    // Counted before show() so that the brought-to-top event this causes is not recorded as a new
    // entry. Recording it would cut off the forward history.
    ignoreCounter++;
    show();
  }

  /**
   * @post currentEditor is the previous one, if available
   */
  public void back() {
    if (!canGoBack()) {
      return;
    }
    history.back();
    ignoreCounter++;
    show();
  }

  /**
   * activates the currently selected editor.
   */
  private void show() {
    IEditorReference ref = history.getCurrent();
    ref.getPage().showEditor(ref);
    // getEditor(true) restores the editor if it has not been created yet, so activate() gets a
    // real part.
    ref.getPage().activate(ref.getEditor(true));
    // Part events arrive during the calls above. If the editor was already on top, no event came,
    // so any pending ignore is dropped here.
    ignoreCounter = 0;
  }


  @Override
  public void dispose() {
    // After dispose every history call throws NullPointerException, so part events must not reach
    // this provider any more.
    history = null;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public Map getCurrentState() {
    return Collections.emptyMap();
  }


  @Override
  public String[] getProvidedSourceNames() {
    return new String[] {NAVIGATION_LIST_KEY};
  }

  @Override
  public void partActivated(IWorkbenchPartReference partRef) {
    // no op
  }

  @Override
  public void partBroughtToTop(IWorkbenchPartReference partRef) {
    if (partRef instanceof IEditorReference) {

      // Consumes one self-caused event per forward/back step. Only editors count; other parts
      // leave the counter alone.
      if (ignoreCounter > 0) {
        ignoreCounter--;
        return;
      }

      // The history is driven by brought-to-top events, not by activation.
      history.addEntry((IEditorReference) partRef);
    }
  }

  @Override
  public void partClosed(IWorkbenchPartReference partRef) {
    if (partRef instanceof IEditorReference) {
      history.removeEntry((IEditorReference) partRef);
      // Pending ignores are dropped on close, so a closed editor cannot make later real switches
      // go unrecorded.
      ignoreCounter = 0;
    }
  }

  @Override
  public void partDeactivated(IWorkbenchPartReference partRef) {
    // no op
  }

  @Override
  public void partOpened(IWorkbenchPartReference partRef) {
    // no op
  }

  @Override
  public void partHidden(IWorkbenchPartReference partRef) {
    // no op
  }

  @Override
  public void partVisible(IWorkbenchPartReference partRef) {
    // no op
  }

  @Override
  public void partInputChanged(IWorkbenchPartReference partRef) {
    // no op
  }

}
