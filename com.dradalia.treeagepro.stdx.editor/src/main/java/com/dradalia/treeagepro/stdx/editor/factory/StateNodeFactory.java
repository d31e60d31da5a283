/*
 * Supplies GEF creation tools with state nodes: each call creates a new model state and a node
 * view wrapping it, returning the view.
 */
package com.dradalia.treeagepro.stdx.editor.factory;

import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxFactory;

import org.eclipse.gef.requests.CreationFactory;

public class StateNodeFactory implements CreationFactory {
	public Object getNewObject() {
		StateNode node = StdxFactory.eINSTANCE.createStateNode();
		NodeView nodeView = ViewFactory.eINSTANCE.createNodeView();
		// Links the view to its state, which edit parts read through the view.
		nodeView.setNode(node);

		return nodeView;
	}

	public Object getObjectType() {
		return NodeView.class;
	}
}
