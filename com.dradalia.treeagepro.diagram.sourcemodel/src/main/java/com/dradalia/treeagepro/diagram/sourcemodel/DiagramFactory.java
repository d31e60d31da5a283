package com.dradalia.treeagepro.diagram.sourcemodel;

import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the diagram model. It provides a create method for each non-abstract
 * class of the model.
 * 
 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage
 */
public interface DiagramFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 */
	DiagramFactory eINSTANCE = DiagramFactoryImpl.init();

	DiagramContainer createDiagramContainer();

	DiagramNode createDiagramNode();

	DiagramConnection createDiagramConnection();

	DiagramElement createDiagramElement();

} // DiagramFactory
