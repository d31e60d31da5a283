package com.dradalia.treeagepro.diagram.sourcemodel;

import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the generic diagram model. It contains accessors for the meta objects of
 * each class and each feature of each class.
 * 
 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramFactory
 */
public interface DiagramPackage extends EPackage {

	String eNAME = "diagram";

	String eNS_URI = "http://www.dradalia.com/modeldefs/diagram";

	String eNS_PREFIX = "diagram";

	/**
	 * The singleton instance of the package, built and registered by DiagramPackageImpl.init().
	 */
	DiagramPackage eINSTANCE = DiagramPackageImpl.init();

	/**
	 * Classifier and feature IDs are positional and match the ids given in
	 * DiagramPackageImpl.createPackageContents and the cases of DiagramSwitch. Node and connection
	 * inherit name (0) and comment (1) from DiagramElement, so their own features start at 2.
	 */
	int DIAGRAM_CONTAINER = 0;

	int DIAGRAM_CONTAINER__NODES = 0;

	int DIAGRAM_CONTAINER__CONNECTIONS = 1;

	int DIAGRAM_CONTAINER_FEATURE_COUNT = 2;

	int DIAGRAM_NODE = 1;

	int DIAGRAM_NODE__NAME = 0;

	int DIAGRAM_NODE__COMMENT = 1;

	int DIAGRAM_NODE__SOURCE_CONNECTIONS = 2;

	int DIAGRAM_NODE__TARGET_CONNECTIONS = 3;

	int DIAGRAM_NODE_FEATURE_COUNT = 4;

	int DIAGRAM_CONNECTION = 2;

	int DIAGRAM_CONNECTION__NAME = 0;

	int DIAGRAM_CONNECTION__COMMENT = 1;

	int DIAGRAM_CONNECTION__SOURCE = 2;

	int DIAGRAM_CONNECTION__TARGET = 3;

	int DIAGRAM_CONNECTION_FEATURE_COUNT = 4;

	int DIAGRAM_ELEMENT = 3;

	int DIAGRAM_ELEMENT__NAME = 0;

	int DIAGRAM_ELEMENT__COMMENT = 1;

	int DIAGRAM_ELEMENT_FEATURE_COUNT = 2;

	EClass getDiagramContainer();

	EReference getDiagramContainer_Nodes();

	EReference getDiagramContainer_Connections();

	EClass getDiagramNode();

	EReference getDiagramNode_SourceConnections();

	EReference getDiagramNode_TargetConnections();

	EClass getDiagramConnection();

	EReference getDiagramConnection_Source();

	EReference getDiagramConnection_Target();

	EClass getDiagramElement();

	EAttribute getDiagramElement_Name();

	EAttribute getDiagramElement_Comment();

	DiagramFactory getDiagramFactory();

} // DiagramPackage
