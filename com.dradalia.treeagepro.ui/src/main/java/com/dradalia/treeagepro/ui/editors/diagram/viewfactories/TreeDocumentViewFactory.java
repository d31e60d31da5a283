/*
 * Decorates a new diagram view by appending four child node views after the base diagram
 * decoration: one for the tree, then one each for expected values, tables and notes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.viewfactories;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.diagram.ui.view.factories.DiagramViewFactory;
import org.eclipse.gmf.runtime.notation.View;

public class TreeDocumentViewFactory extends DiagramViewFactory {

	@Override
	protected void decorateView(View containerView, IAdaptable semanticAdapter, String semanticHint) {
		super.decorateView(containerView, semanticAdapter, semanticHint);
		PreferencesHint preferencesHint = getPreferencesHint();
		ViewService viewService = getViewService();
		
		// Only the tree view receives the semantic adapter, so it is the only one bound to the
		// model element. The other three get null, and all four are created as persisted views.
		viewService.createNode(semanticAdapter, containerView, "TreeDocument_Tree", -1, true, preferencesHint);	// tree		
		viewService.createNode(null, containerView, "TreeExpectedValues", -1, true, preferencesHint);
		viewService.createNode(null, containerView, "TreeTables", -1, true, preferencesHint);
		viewService.createNode(null, containerView, "TreeDocument_Notes", -1, true, preferencesHint);		
	}
}
