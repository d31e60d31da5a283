package com.dradalia.treeagepro.ui.util;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gmf.runtime.common.ui.action.IDisposableAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Variant of {@link GMFActionHandler} whose action is also given an action id, derived from the
 * command id by stripping {@link #PREFIX}.
 */
public class GMFParameterizedActionHandler extends GMFActionHandler {
  public static final String PREFIX = "com.dradalia.treeagepro.ui.diagram.command.";
  protected String actionId;

  @Override
  public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
      throws CoreException {
    super.setInitializationData(config, propertyName, data);
    // commandId must be longer than PREFIX; a shorter id throws StringIndexOutOfBoundsException.
    // Only the length is cut, not checked, so "com.dradalia.treeagepro.ui.diagram.command.foo"
    // gives "foo".
    actionId = commandId.substring(PREFIX.length());
  }

  @Override
  protected IAction loadAction() throws ExecutionException {
    if (action == null) {
      TRACE.log("load action {0} to handle command {1}", new Object[] {actionClassName, commandId});
      try {
        // The action class must have a public constructor taking (IWorkbenchPage, String).
        action = (IAction) Class.forName(actionClassName)
            .getConstructor(IWorkbenchPage.class, String.class)
            .newInstance(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), actionId);
      } catch (Exception e) {
        // Unlike the parent, no failure is logged here; it is only rethrown.
        throw new ExecutionException("Error while create action", e); //$NON-NLS-1$
      }
      if (action instanceof IDisposableAction) {
        ((IDisposableAction) action).init();
      }
      refreshElements();
      action.addPropertyChangeListener(createPropertyChangeListener());
    }
    return action;
  }

}
