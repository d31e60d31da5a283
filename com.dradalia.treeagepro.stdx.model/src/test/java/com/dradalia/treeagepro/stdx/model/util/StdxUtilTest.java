/*
 * Tests for the generated util classes. The model switch picks the most specific overridden case
 * for an object and falls back along its supertypes to the default case. The adapter factory
 * creates a NodeView adapter for state nodes, attaches it and reuses it, and gives arcs none.
 */
package com.dradalia.treeagepro.stdx.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramFactory;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxFactory;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

/** The util jobs of the state model: the model switch and the adapter factory built on it. */
class StdxUtilTest {

	@Test
	void switchFallsBackThroughDiagramSupertypes() {
		// Only four cases are overridden, so every other class has to resolve through one of its
		// supertypes.
		StdxSwitch<String> names = new StdxSwitch<String>() {
			@Override
			public String caseStdxContainer(StdxContainer object) {
				return "container";
			}

			@Override
			public String caseDiagramNode(DiagramNode object) {
				return "node";
			}

			@Override
			public String caseDiagramElement(DiagramElement object) {
				return "element";
			}

			@Override
			public String defaultCase(EObject object) {
				return "other";
			}
		};
		StdxFactory f = StdxFactory.eINSTANCE;
		// A state node has no case of its own and lands on caseDiagramNode, and the arc falls back
		// to caseDiagramElement. A plain diagram node gets "other" even though caseDiagramNode is
		// overridden, so the switch does not dispatch on objects from the diagram package.
		assertEquals(List.of("node", "container", "element", "other"),
				List.of(names.doSwitch(f.createStateNode()), names.doSwitch(f.createStdxContainer()),
						names.doSwitch(f.createTransitionArc()),
						names.doSwitch(DiagramFactory.eINSTANCE.createDiagramNode())));
	}

	@Test
	void adapterFactoryGivesStateNodesANodeViewAdapterOnly() {
		StdxAdapterFactory factory = new StdxAdapterFactory();
		StateNode node = StdxFactory.eINSTANCE.createStateNode();
		TransitionArc arc = StdxFactory.eINSTANCE.createTransitionArc();

		assertTrue(factory.isFactoryForType(StdxPackage.eINSTANCE));
		assertTrue(factory.isFactoryForType(node));
		// The factory accepts its own package and that package's objects, but not objects of the
		// diagram package.
		assertFalse(factory.isFactoryForType(DiagramFactory.eINSTANCE.createDiagramNode()));

		Adapter adapter = factory.adapt(node, NodeView.class);
		assertTrue(adapter.isAdapterForType(NodeView.class));
		assertFalse(adapter.isAdapterForType(DiagramConnection.class));
		// adapt attaches the new adapter to the node's adapter list.
		assertTrue(node.eAdapters().contains(adapter));
		// A second call finds the attached adapter and returns it instead of creating another.
		assertSame(adapter, factory.adapt(node, NodeView.class));
		// Arcs get no NodeView adapter: adapt returns null and leaves the arc's adapter list
		// empty.
		assertNull(factory.adapt(arc, NodeView.class));
		assertTrue(arc.eAdapters().isEmpty());
	}
}
