/*
 * Base command handler that runs execute(viewer, element) once for each element of the active menu
 * selection, in array order, using the active part's tree viewer. Subclasses supply the action for
 * each element. If the context is not an evaluation context or no tree viewer is found, nothing is
 * done.
 */
package com.dradalia.treeagepro.ui.views;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.navigator.CommonNavigator;

abstract class NavigatorHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
        if (event.getApplicationContext() instanceof IEvaluationContext context) {
			// Casts the menu selection to StructuredSelection without checking its type first.
			StructuredSelection ss = (StructuredSelection) context.getVariable(ISources.ACTIVE_MENU_SELECTION_NAME);

			AbstractTreeViewer treeViewer = getTreeViewer((IAdaptable) context.getVariable(ISources.ACTIVE_PART_NAME));
			if (treeViewer == null)
				return null;
			
			for (Object selected : ss.toArray()) {
				execute(treeViewer, selected);
			}

		}
		return null;

	}
	
	/**
	 * A CommonNavigator gives its common viewer directly. Other parts are adapted to
	 * ISelectionProvider, and the result is used only if it is an AbstractTreeViewer; otherwise
	 * null is returned.
	 */
	private static AbstractTreeViewer getTreeViewer(IAdaptable part) {
		if (part instanceof CommonNavigator) {
			return ((CommonNavigator)part).getCommonViewer();
		} else {
			ISelectionProvider sp = part.getAdapter(ISelectionProvider.class);
			if (sp instanceof AbstractTreeViewer) {
				return (AbstractTreeViewer) sp;
			}
		}
		
		return null;
	}
	
	/**
	 * Called once for each selected element, with the resolved tree viewer passed as
	 * changeSecurityAction.
	 */
	abstract void execute(AbstractTreeViewer changeSecurityAction, Object selected);
}
