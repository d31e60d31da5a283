/*
 * Builds three nodes with a self-loop on the middle one, runs the view builder, and checks node
 * sizes, the triangle layout, the loop's bendpoint, and that one saved .stdx file holds both view
 * and model. The load below uses a plain resource set with no local registration, so it relies on
 * the global .stdx entry made first. The expected sizes trace the label rule: "Healthy" has 7
 * chars, so 50 + 4 × 10 = 90 wide. "Sick\nagain" has a widest line of 5, giving 70 wide, and 2
 * lines, giving 100 high. "Dead" gives 60.
 */
package com.dradalia.treeagepro.diagram.viewmodel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramFactory;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import java.nio.file.Path;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiagramViewBuilderTest {

	@TempDir
	Path dir;

	@Test
	void buildLaysNodesOnPolygonAndSaveWritesViewAndModel() throws Exception {
		// what plugin.xml's extension_parser registers inside the workbench
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("stdx", new XMIResourceFactoryImpl());

		DiagramFactory f = DiagramFactory.eINSTANCE;
		DiagramContainer container = f.createDiagramContainer();
		DiagramNode healthy = node(container, "Healthy");
		DiagramNode sick = node(container, "Sick\nagain");
		DiagramNode dead = node(container, "Dead");
		// Connection order fixes the indexes read later: 0 goes from healthy to sick, 1 is the
		// loop on sick, and 2 goes from sick to dead.
		arc(container, healthy, sick);
		arc(container, sick, sick);
		arc(container, sick, dead);

		// as ConvertToSTDAction.saveSTDAndOpen does
		DiagramViewBuilder builder = new DiagramViewBuilder(container);
		// build runs before save here, so the saved file carries the constraints that build
		// computed.
		builder.build();
		String uri = dir.resolve("model.stdx").toUri().toString();
		builder.save(uri);

		ContainerView view = builder.getView();
		assertEquals(3, view.getNodes().size());
		Rectangle r0 = view.getNodes().get(0).getConstraints();
		Rectangle r1 = view.getNodes().get(1).getConstraints();
		Rectangle r2 = view.getNodes().get(2).getConstraints();
		// size from the label: widest line beyond 3 chars adds 10 each, 50 per line
		assertEquals(new Rectangle(r0.x, r0.y, 90, 50), r0);
		assertEquals(new Rectangle(r1.x, r1.y, 70, 100), r1);
		assertEquals(new Rectangle(r2.x, r2.y, 60, 50), r2);
		// centres on a triangle with sides of 200
		assertEquals(200, r0.getCenter().getDistance(r1.getCenter()), 2);
		assertEquals(200, r1.getCenter().getDistance(r2.getCenter()), 2);
		assertEquals(200, r2.getCenter().getDistance(r0.getCenter()), 2);
		// Besides keeping their spacing, all boxes must lie at positive coordinates.
		assertTrue(r0.x > 0 && r0.y > 0 && r1.x > 0 && r1.y > 0 && r2.x > 0 && r2.y > 0);

		ConnectionView loop = view.getConnections().get(1);
		assertSame(view.getNodes().get(1), loop.getSource());
		assertSame(view.getNodes().get(1), loop.getTarget());
		// Rectangle.getLeft gives the middle of the left edge, here (r1.x, r1.y + 50) for the
		// 100-high box.
		assertEquals(r1.getLeft(), loop.getBendpoints().get(0));
		// A connection between two different nodes gets no bendpoints.
		assertEquals(0, view.getConnections().get(0).getBendpoints().size());

		// the file holds the view and the model it refers to
		Resource in = new ResourceSetImpl().getResource(URI.createURI(uri), true);
		// The view is the first root and the model the second; the casts below depend on that
		// order.
		assertEquals(2, in.getContents().size());
		ContainerView lv = (ContainerView) in.getContents().get(0);
		DiagramContainer lc = (DiagramContainer) in.getContents().get(1);
		// assertSame shows the view's references resolve into the model stored in the same file.
		assertSame(lc, lv.getContainer());
		NodeView lsick = lv.getNodes().get(1);
		assertSame(lc.getNodes().get(1), lsick.getNode());
		assertEquals("Sick\nagain", lsick.getNode().getName());
		// The layout survives the save and reload unchanged.
		assertEquals(r1, lsick.getConstraints());
		assertEquals(r1.getLeft(), lv.getConnections().get(1).getBendpoints().get(0));
		assertSame(lc.getConnections().get(2), lv.getConnections().get(2).getConnection());
		assertSame(lv.getNodes().get(2), lv.getConnections().get(2).getTarget());

		// a single node sits near the top left, pushed right by its width
		DiagramContainer single = f.createDiagramContainer();
		node(single, "Healthy");
		DiagramViewBuilder one = new DiagramViewBuilder(single);
		one.build();
		assertEquals(new Rectangle(67, 25, 90, 50), one.getView().getNodes().get(0).getConstraints());
	}

	/**
	 * The node is appended at call time, so its index matches the order of the calls.
	 */
	private static DiagramNode node(DiagramContainer c, String name) {
		DiagramNode n = DiagramFactory.eINSTANCE.createDiagramNode();
		n.setName(name);
		c.getNodes().add(n);
		return n;
	}

	/**
	 * No name is set; only the ends and the position in the connection list matter to the checks.
	 */
	private static void arc(DiagramContainer c, DiagramNode s, DiagramNode t) {
		DiagramConnection a = DiagramFactory.eINSTANCE.createDiagramConnection();
		a.setSource(s);
		a.setTarget(t);
		c.getConnections().add(a);
	}
}
