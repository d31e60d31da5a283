/*
 * Creates shape views whose decoration only delegates to the inherited shape decoration, adding no
 * child views or styles of its own.
 */
package com.dradalia.treeagepro.ui.editors.diagram.viewfactories;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.diagram.ui.view.factories.AbstractShapeViewFactory;
import org.eclipse.gmf.runtime.notation.View;

public class TreeDocumentTreeViewFactory extends AbstractShapeViewFactory {

	
	@Override
	protected void decorateView(View containerView, View targetView, IAdaptable semanticAdapter, String semanticHint, int index, boolean persisted) {
		super.decorateView(containerView, targetView, semanticAdapter, semanticHint, index, persisted);
	}
}
