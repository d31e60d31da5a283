/*
 * Creates the diagram model's objects, whose constructors are protected so that code outside this
 * package goes through here. init returns the factory registered for the package's namespace URI,
 * else a fresh one. create(EClass) lets EMF, for example when loading a file, build an object from
 * its class by switching on the classifier id fixed in DiagramPackage.
 */
package com.dradalia.treeagepro.diagram.sourcemodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramFactory;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 * 
 */
public class DiagramFactoryImpl extends EFactoryImpl implements DiagramFactory {

	/**
	 * Returns the factory registered for the namespace URI, else a new one. DiagramPackageImpl's
	 * constructor reads DiagramFactory.eINSTANCE, so this runs before the package is registered.
	 */
	public static DiagramFactory init() {
		// Any exception from the registry lookup is logged, not thrown, and a new factory is
		// returned instead.
		try {
			DiagramFactory theDiagramFactory = (DiagramFactory) EPackage.Registry.INSTANCE
					.getEFactory(DiagramPackage.eNS_URI);
			if (theDiagramFactory != null) {
				return theDiagramFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DiagramFactoryImpl();
	}

	public DiagramFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Ids are positional: 0 container, 1 node, 2 connection, 3 element. Example:
		// getDiagramNode() has id 1, so a DiagramNodeImpl comes back; any other id throws
		// IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
			case DiagramPackage.DIAGRAM_CONTAINER:
				return createDiagramContainer();
			case DiagramPackage.DIAGRAM_NODE:
				return createDiagramNode();
			case DiagramPackage.DIAGRAM_CONNECTION:
				return createDiagramConnection();
			case DiagramPackage.DIAGRAM_ELEMENT:
				return createDiagramElement();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public DiagramContainer createDiagramContainer() {
		DiagramContainerImpl diagramContainer = new DiagramContainerImpl();
		return diagramContainer;
	}

	@Override
	public DiagramNode createDiagramNode() {
		DiagramNodeImpl diagramNode = new DiagramNodeImpl();
		return diagramNode;
	}

	@Override
	public DiagramConnection createDiagramConnection() {
		DiagramConnectionImpl diagramConnection = new DiagramConnectionImpl();
		return diagramConnection;
	}

	@Override
	public DiagramElement createDiagramElement() {
		DiagramElementImpl diagramElement = new DiagramElementImpl();
		return diagramElement;
	}

} //DiagramFactoryImpl
