/*
 * Builds the view of a tree node. The view gets no layout constraint and, once decorated, receives
 * three child views for label, probability and variables, all bound to the same model node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.viewfactories;

import com.dradalia.model.tree.TreeNode;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.diagram.ui.view.factories.AbstractShapeViewFactory;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceStore;

public class TreeNodeViewFactory extends AbstractShapeViewFactory {

	@Override
	protected LayoutConstraint createLayoutConstraint() {
		return null;
	}
		
	@Override	
	protected void decorateView(View containerView, View view, IAdaptable semanticAdapter, String semanticHint, int index, boolean persisted) {
		super.decorateView(containerView, view, semanticAdapter, semanticHint, index, persisted);
		// When the adapter yields no TreeNode, the child views are still created, with a null
		// adapter, and each follows the parent's persisted flag.
		TreeNode model = semanticAdapter.getAdapter(TreeNode.class);
		EObjectAdapter modelAdapter = model == null ? null : new EObjectAdapter(model); // can be null
		ViewService viewService = getViewService();
		PreferencesHint preferencesHint = getPreferencesHint();
		viewService.createNode(modelAdapter, view, "TreeNode_Label", -1, persisted, preferencesHint);
		viewService.createNode(modelAdapter, view, "TreeNode_Probability", -1, persisted, preferencesHint);
		viewService.createNode(modelAdapter, view, "TreeNode_Variables", -1, persisted, preferencesHint);
	}

	/**
	 * Uses the same preference helper and font cache as the basic node factory.
	 */
	protected void initializeFromPreferences(View view) {
		TreeBasicNodeViewFactory.FontDataLibrary.initializeFromPreferences((IPreferenceStore) getPreferencesHint().getPreferenceStore(), view);
	}
}
