/*
 * Supplies GEF creation tools with transition arcs: each call builds a new model arc and a
 * connection view wrapping it.
 */
package com.dradalia.treeagepro.stdx.editor.factory;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.stdx.model.StdxFactory;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import org.eclipse.gef.requests.CreationFactory;

public class StateArcFactory implements CreationFactory {
    public Object getNewObject() {
        TransitionArc arc = StdxFactory.eINSTANCE.createTransitionArc();
	ConnectionView arcView = ViewFactory.eINSTANCE.createConnectionView();
	arcView.setConnection(arc);
	
	// The view, not the bare arc, is returned, matching the type reported by getObjectType.
	return arcView;
    }

    public Object getObjectType() {
	return ConnectionView.class;
    }
}
