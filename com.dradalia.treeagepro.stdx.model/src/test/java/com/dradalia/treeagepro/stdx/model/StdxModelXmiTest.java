/*
 * Two tests cover the stdx model. The first builds a container with two states and two arcs, saves
 * it as XMI in a temporary folder and reloads it in a fresh resource set to check the counter,
 * ids, names and arc endpoints. The second adapts a state node through the item provider adapter
 * factory, edits its name through a property descriptor and then checks the read-only id and the
 * label text.
 */
package com.dradalia.treeagepro.stdx.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.stdx.model.impl.TransitionArcImpl;
import com.dradalia.treeagepro.stdx.model.provider.StdxItemProviderAdapterFactory;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stdx model builds a diagram, writes it as XMI and reads it back. */
class StdxModelXmiTest {

	@TempDir
	Path dir;

	/**
	 * Adding the node to the container's nodes makes it contained, so it is saved with the
	 * container and can be the target of arc references.
	 */
	private static StateNode state(StdxContainer container, String id, String name) {
		StateNode node = StdxFactory.eINSTANCE.createStateNode();
		node.setId(id);
		node.setName(name);
		container.getNodes().add(node);
		return node;
	}

	private static ResourceSet resourceSet() {
		ResourceSet set = new ResourceSetImpl();
		// The "*" key maps every file extension to the XMI factory, so the ".stdx" file is written
		// and read as XMI without any extension being registered.
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		return set;
	}

	@Test
	void savesAndReloadsStatesAndArcs() throws Exception {
		StdxContainer container = StdxFactory.eINSTANCE.createStdxContainer();
		StateNode healthy = state(container, "1", "Healthy");
		StateNode dead = state(container, "2", "Dead");
		TransitionArc die = StdxFactory.eINSTANCE.createTransitionArc();
		die.setName("die");
		die.setSource(healthy);
		die.setTarget(dead);
		container.getConnections().add(die);
		// The converters create arcs directly with the implementation's constructor.
		TransitionArc stay = new TransitionArcImpl();
		stay.setSource(healthy);
		// This self-loop leaves healthy as the source of both arcs, which is what the final
		// assertion counts as two source connections.
		stay.setTarget(healthy);
		container.getConnections().add(stay);
		container.setStatesCounter(2);

		URI uri = URI.createFileURI(dir.resolve("model.stdx").toString());
		Resource out = resourceSet().createResource(uri);
		out.getContents().add(container);
		out.save(null);

		// A second resource set forces a real parse of the saved file instead of returning the
		// resource already held in memory.
		Resource in = resourceSet().getResource(uri, true);
		StdxContainer loaded = (StdxContainer) in.getContents().get(0);
		assertEquals(2, loaded.getStatesCounter());
		StateNode first = (StateNode) loaded.getNodes().get(0);
		StateNode second = (StateNode) loaded.getNodes().get(1);
		assertEquals(List.of("1", "Healthy", "2", "Dead"),
				List.of(first.getId(), first.getName(), second.getId(), second.getName()));
		TransitionArc arc = (TransitionArc) loaded.getConnections().get(0);
		assertEquals("die", arc.getName());
		// assertSame checks that the arc's references were resolved to the very node objects
		// loaded in the same resource.
		assertSame(first, arc.getSource());
		assertSame(second, arc.getTarget());
		// The unnamed arc made with the implementation's constructor still comes back as a
		// TransitionArc.
		assertTrue(loaded.getConnections().get(1) instanceof TransitionArc);
		assertEquals(2, first.getSourceConnections().size());
	}

	@Test
	void propertySheetEditsStateName() {
		StdxContainer container = StdxFactory.eINSTANCE.createStdxContainer();
		StateNode node = state(container, "1", "Healthy");
		StdxItemProviderAdapterFactory factory = new StdxItemProviderAdapterFactory();

		IItemPropertySource source = (IItemPropertySource) factory.adapt(node, IItemPropertySource.class);
		List<IItemPropertyDescriptor> descriptors = source.getPropertyDescriptors(node);
		// The order matters: the steps below take index 0 as Name and index 2 as Id.
		assertEquals(List.of("Name", "Comment", "Id"),
				descriptors.stream().map(d -> d.getDisplayName(node)).toList());
		// Setting the value through the descriptor writes it into the model object, as the next
		// assertion checks.
		descriptors.get(0).setPropertyValue(node, "Sick");
		assertEquals("Sick", node.getName());
		// Id is shown in the property sheet but cannot be edited there.
		assertFalse(descriptors.get(2).canSetProperty(node));
		IItemLabelProvider labels = (IItemLabelProvider) factory.adapt(node, IItemLabelProvider.class);
		// The label is the type string and the current name joined by a space, so it shows the
		// name set through the descriptor.
		assertEquals("State Node Sick", labels.getText(node));
	}
}
