/*
 * Builds a two-node diagram joined by one connection through the generated factory, saves it as
 * XMI in a temporary folder, and reads it back through a second, separate resource set. Because
 * the load uses a fresh set, every object checked comes from the file and not from the ones still
 * in memory. The checks cover names and comments, whether the connection's ends resolve to the
 * loaded nodes themselves, and whether each node's outgoing and incoming lists are filled after
 * loading.
 */
package com.dradalia.treeagepro.diagram.sourcemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiagramModelXmiTest {

	@TempDir
	Path dir;

	@Test
	void factoryObjectsSurviveXmiSaveAndReload() throws Exception {
		DiagramFactory f = DiagramFactory.eINSTANCE;
		DiagramContainer container = f.createDiagramContainer();
		DiagramNode a = f.createDiagramNode();
		a.setName("Healthy");
		a.setComment("start state");
		DiagramNode b = f.createDiagramNode();
		b.setName("Dead");
		DiagramConnection arc = f.createDiagramConnection();
		arc.setName("die");
		arc.setSource(a);
		arc.setTarget(b);
		// Insertion order fixes the list indexes, so the reload reads a back at index 0 and b at
		// index 1.
		container.getNodes().add(a);
		container.getNodes().add(b);
		container.getConnections().add(arc);

		File file = dir.resolve("model.diagram").toFile();
		ResourceSet saveSet = newResourceSet();
		Resource out = saveSet.createResource(URI.createFileURI(file.getAbsolutePath()));
		out.getContents().add(container);
		out.save(null);

		ResourceSet loadSet = newResourceSet();
		Resource in = loadSet.getResource(URI.createFileURI(file.getAbsolutePath()), true);
		DiagramContainer loaded = (DiagramContainer) in.getContents().get(0);

		assertEquals(2, loaded.getNodes().size());
		DiagramNode la = loaded.getNodes().get(0);
		DiagramNode lb = loaded.getNodes().get(1);
		assertEquals("Healthy", la.getName());
		assertEquals("start state", la.getComment());
		DiagramConnection larc = loaded.getConnections().get(0);
		assertEquals("die", larc.getName());
		// assertSame, not assertEquals, proves the reference resolves to the node object inside
		// the loaded container and not to a copy.
		assertSame(la, larc.getSource());
		assertSame(lb, larc.getTarget());
		// sourceConnections/targetConnections are transient: the load must rebuild them
		assertEquals(1, la.getSourceConnections().size());
		assertSame(larc, la.getSourceConnections().get(0));
		assertSame(larc, lb.getTargetConnections().get(0));
		assertEquals(0, la.getTargetConnections().size());
	}

	/**
	 * Each call gives a set that maps the default extension key, which covers any extension
	 * without its own entry, to the XMI factory. It also registers the diagram package under its
	 * namespace URI, so the loader can turn the saved elements back into the generated classes.
	 */
	private static ResourceSet newResourceSet() {
		ResourceSet set = new ResourceSetImpl();
		set.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.put(Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
		set.getPackageRegistry().put(DiagramPackage.eNS_URI, DiagramPackage.eINSTANCE);
		return set;
	}
}
