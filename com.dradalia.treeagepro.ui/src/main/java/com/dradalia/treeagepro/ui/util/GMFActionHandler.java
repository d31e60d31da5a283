/*
 * Adapts a lazily created JFace IAction to an Eclipse command handler. setInitializationData reads
 * the action class name and optional label from the extension parameters. The first call to
 * execute, isEnabled or isHandled creates the action by reflection with the active workbench page,
 * initialises it and subscribes a listener. The listener turns action property changes into
 * handler events and UI refreshes, and updateElement copies the action's label, tooltip and
 * checked state onto menu or toolbar items. dispose detaches the listener and drops the action, so
 * a later call creates a new one.
 */
package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.gmf.runtime.common.ui.action.IActionWithProgress;
import org.eclipse.gmf.runtime.common.ui.action.IDisposableAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Handler that glues GMF actions to commands. The action class is given by the "actionClass"
 * parameter and is instantiated reflectively with the active workbench page; the handler's
 * enablement, handled state and UI element follow the action.
 */
public class GMFActionHandler extends AbstractHandler
    implements IExecutableExtension, IElementUpdater {
  protected static final Trace TRACE = Trace.getInstance("GMFActionHandler");
  protected String commandId;
  protected String overrideLabelText;
  protected String actionClassName;
  protected IAction action;
  private IPropertyChangeListener propertyChangeListener;

  @Override
  public void setInitializationData(IConfigurationElement element, String propertyName, Object data)
      throws CoreException {
    @SuppressWarnings("unchecked")
    Map<String, String> parameters = (Map<String, String>) data;
    actionClassName = parameters.get("actionClass"); //$NON-NLS-1$
    commandId = element.getAttribute("id"); //$NON-NLS-1$
    String overrideLabelText = parameters.get("overrideLabelText"); //$NON-NLS-1$
    // The field is assigned only when the parameter is present, so without it the label comes from
    // the action's text.
    if (overrideLabelText != null) {
      this.overrideLabelText = overrideLabelText;
    }
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    loadAction();
    // Check-box and radio actions are toggled before running, so the action sees its new checked
    // state while it runs.
    if (action.getStyle() == IAction.AS_CHECK_BOX || action.getStyle() == IAction.AS_RADIO_BUTTON) {
      action.setChecked(!action.isChecked());
    }
    Object trigger = event.getTrigger();
    try {
      // A command fired from an SWT widget carries the SWT Event as its trigger, and the action
      // receives it through runWithEvent.
      if (trigger instanceof Event) {
        action.runWithEvent((Event) trigger);
      } else {
        action.run();
      }
    } catch (Exception e) {
      throw new ExecutionException("While executing the action, an exception occurred", e);
    }
    return null;
  }

  protected IAction loadAction() throws ExecutionException {
    // The action is created once and cached until dispose clears it.
    if (action == null) {
      TRACE.log("load action {0} to handle command {1}", new Object[] {actionClassName, commandId});
      try {
        // The named class needs a public constructor taking only an IWorkbenchPage.
        action = (IAction) Class.forName(actionClassName).getConstructor(IWorkbenchPage.class)
            .newInstance(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
      } catch (Exception e) {
        if (!(e instanceof NullPointerException)) {
          // a missing active workbench window or page produces a NullPointerException, which is
          // not logged
          LoggingUtil.getLog().error(e.toString());
        }
        throw new ExecutionException("Error while create action", e); //$NON-NLS-1$
      }
      if (action instanceof IDisposableAction) {
        ((IDisposableAction) action).init();
      }
      // Elements are refreshed so they pick up the new action's text and checked state. The
      // listener is attached only after init().
      refreshElements();
      action.addPropertyChangeListener(createPropertyChangeListener());
    }
    return action;
  }

  /**
   * A load failure becomes false, so isEnabled and isHandled report false instead of throwing.
   * Because action stays null, each later call tries to load again.
   */
  private boolean tryLoadAction() {
    try {
      loadAction();
    } catch (ExecutionException e) {
      return false;
    }
    return true;
  }


  protected IPropertyChangeListener createPropertyChangeListener() {
    propertyChangeListener = event -> {
      // The enabled flag is set only for the "enabled" property and the handled flag only for
      // "handled". Any other property still fires an event, with both flags false, and refreshes
      // the elements.
      fireHandlerChanged(
          new HandlerEvent(GMFActionHandler.this, "enabled".equals(event.getProperty()), //$NON-NLS-1$
              "handled".equals(event.getProperty()))); //$NON-NLS-1$
      refreshElements();
    };
    return propertyChangeListener;
  }

  @Override
  public boolean isEnabled() {
    if (tryLoadAction()) {
      // Progress-capable actions are refreshed first so that their enablement is current before it
      // is read.
      if (action instanceof IActionWithProgress) {
        ((IActionWithProgress) action).refresh();
      }
      return action.isEnabled();
    }
    return false;
  }

  @Override
  public boolean isHandled() {
    if (tryLoadAction()) {
      return action.isHandled();
    }
    return false;
  }

  @Override
  public void dispose() {
    if (action != null) {
      // The listener removed is the one kept by the last createPropertyChangeListener call.
      action.removePropertyChangeListener(propertyChangeListener);
      if (action instanceof IDisposableAction) {
        ((IDisposableAction) action).dispose();
      }
      action = null;
    }
  }

  protected void refreshElements() {
    if (action != null) {
      ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
      if (commandService != null) {
        // A null filter refreshes every UI element bound to this command id.
        commandService.refreshElements(commandId, null);
      }
    }
  }

  @Override
  public void updateElement(final UIElement element, @SuppressWarnings("rawtypes") Map parameters) {
    if (action != null) {
      // SWT widgets may only be touched on the UI thread, so a call from another thread runs the
      // update synchronously on the workbench display.
      if (Display.getCurrent() == null) {
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> updateUI(element));
      } else {
        updateUI(element);
      }
    }
  }

  private void updateUI(UIElement element) {
    String elementText = action.getText();
    String tooltipText = action.getToolTipText();
    // The override label takes precedence. A null action text leaves the element's current text in
    // place.
    if (overrideLabelText != null) {
      element.setText(overrideLabelText);
    } else if (elementText != null) {
      element.setText(elementText);
    }
    if (tooltipText != null) {
      element.setTooltip(tooltipText);
    }
    element.setChecked(action.isChecked());
  }
}
