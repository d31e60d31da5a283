/*
 * Describes the view model's metadata: its package name and namespace, integer IDs for each class,
 * feature and data type, and accessors for the matching EClass, EAttribute, EReference and
 * EDataType objects. The Impl classes switch on these feature IDs in eGet, eSet, eUnset and eIsSet
 * and pass them in change notifications, so each ID must match that feature's position within its
 * class.
 */
package com.dradalia.treeagepro.diagram.viewmodel;

import com.dradalia.treeagepro.diagram.viewmodel.impl.ViewPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ViewPackage extends EPackage {

	String eNAME = "diagram";

	String eNS_URI = "http://www.dradalia.com/modeldefs/viewmodel";

	String eNS_PREFIX = "diagram";

	ViewPackage eINSTANCE = ViewPackageImpl
			.init();

	/**
	 * Class IDs run from 0 to 3, and data type IDs continue from 4 to 6 in the same number space.
	 */
	int CONTAINER_VIEW = 0;

	/**
	 * Feature IDs count from 0 within each class, so the same number names different features in
	 * different classes.
	 */
	int CONTAINER_VIEW__NODES = 0;

	int CONTAINER_VIEW__CONNECTIONS = 1;

	int CONTAINER_VIEW__CONTAINER = 2;

	int CONTAINER_VIEW_FEATURE_COUNT = 3;

	int NODE_VIEW = 1;

	int NODE_VIEW__CONSTRAINTS = 0;

	int NODE_VIEW__NODE = 1;

	int NODE_VIEW_FEATURE_COUNT = 2;

	int CONNECTION_VIEW = 2;

	int CONNECTION_VIEW__COMMENT_LOCATION = 0;

	int CONNECTION_VIEW__SOURCE = 1;

	int CONNECTION_VIEW__TARGET = 2;

	int CONNECTION_VIEW__BENDPOINTS = 3;

	int CONNECTION_VIEW__CONNECTION = 4;

	int CONNECTION_VIEW_FEATURE_COUNT = 5;

	int PROPERTIES = 3;

	int PROPERTIES__MAP = 0;

	int PROPERTIES_FEATURE_COUNT = 1;

	int POINT = 4;

	int RECTANGLE = 5;

	int MAP = 6;

	EClass getContainerView();

	EReference getContainerView_Nodes();

	EReference getContainerView_Connections();

	EReference getContainerView_Container();

	EClass getNodeView();

	EAttribute getNodeView_Constraints();

	EReference getNodeView_Node();

	EClass getConnectionView();

	EAttribute getConnectionView_CommentLocation();

	EReference getConnectionView_Source();

	EReference getConnectionView_Target();

	EAttribute getConnectionView_Bendpoints();

	EReference getConnectionView_Connection();

	EClass getProperties();

	EAttribute getProperties_Map();

	EDataType getPoint();

	EDataType getRectangle();

	EDataType getMap();

	ViewFactory getViewFactory();

}
