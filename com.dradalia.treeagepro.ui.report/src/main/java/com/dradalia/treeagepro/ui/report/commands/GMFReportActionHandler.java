/*
 * Creates, on first use, the JFace action that carries out a report command and caches it for
 * later calls. The action class is loaded by name and built through its constructor that takes the
 * active workbench page. Disposable actions are then initialised, elements are refreshed and a
 * listener from createPropertyChangeListener is attached.
 */
package com.dradalia.treeagepro.ui.report.commands;

import com.dradalia.treeagepro.ui.util.GMFActionHandler;
import com.dradalia.treeagepro.ui.util.Trace;

import java.lang.reflect.Constructor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gmf.runtime.common.ui.action.IDisposableAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Use action to handle a command.
 */
public class GMFReportActionHandler extends GMFActionHandler {

    protected static final Trace TRACE = Trace.getInstance("GMFReportActionHandler");

    protected IAction loadAction() throws ExecutionException {
        // These steps run only while action is still null, and later calls return the cached
        // instance.
        if (action == null) {
            TRACE.log("load action {0} to handle command {1}", new Object[]{actionClassName, commandId});
            try {
                Class<?> clazz = Class.forName(actionClassName);
                Constructor<?> ctor = clazz.getConstructor(IWorkbenchPage.class);
                // The class must declare a public constructor taking exactly an IWorkbenchPage. A
                // missing class or constructor, a failed instantiation or a class that is not an
                // IAction all end in the catch below.
                action = (IAction) ctor.newInstance(new Object[]{
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()});
            } catch (Exception e) {
                throw new ExecutionException("Error while create action", e);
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
