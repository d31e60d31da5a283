/*
 * Builds GMF connection views with the standard connection decoration, then marks them not
 * visible. The edge therefore stays in the notation model but is not drawn.
 */
package com.dradalia.treeagepro.ui.editors.diagram.viewfactories;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.diagram.ui.view.factories.ConnectionViewFactory;
import org.eclipse.gmf.runtime.notation.View;

public class InvisibleConnectionViewFactory extends ConnectionViewFactory {

	@Override
	protected void decorateView(View containerView, View view, IAdaptable semanticAdapter, String semanticHint, int index, boolean persisted) {
		
		super.decorateView(containerView, view, semanticAdapter, semanticHint, index, persisted);
		view.setVisible(false);

	}
	
}
