package com.dradalia.treeagepro.stdx.model;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;
import com.dradalia.treeagepro.stdx.model.impl.StdxPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the state-transition diagram model. It contains
 * accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class.</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.dradalia.treeagepro.stdx.model.StdxFactory
 * @model kind="package"
 * @generated
 */
public interface StdxPackage extends EPackage {
	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "stdx";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "http://www.dradalia.com/modeldefs/stdx";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "com.dradalia.treeagepro.model.stdx";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	StdxPackage eINSTANCE = StdxPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.stdx.model.impl.StateNodeImpl
	 * <em>State Node</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.stdx.model.impl.StateNodeImpl
	 * @see com.dradalia.treeagepro.stdx.model.impl.StdxPackageImpl#getStateNode()
	 * @generated
	 */
	int STATE_NODE = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STATE_NODE__NAME = DiagramPackage.DIAGRAM_NODE__NAME;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STATE_NODE__COMMENT = DiagramPackage.DIAGRAM_NODE__COMMENT;

	/**
	 * The feature id for the '<em><b>Source Connections</b></em>' reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STATE_NODE__SOURCE_CONNECTIONS = DiagramPackage.DIAGRAM_NODE__SOURCE_CONNECTIONS;

	/**
	 * The feature id for the '<em><b>Target Connections</b></em>' reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STATE_NODE__TARGET_CONNECTIONS = DiagramPackage.DIAGRAM_NODE__TARGET_CONNECTIONS;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STATE_NODE__ID = DiagramPackage.DIAGRAM_NODE_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>State Node</em>' class. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STATE_NODE_FEATURE_COUNT = DiagramPackage.DIAGRAM_NODE_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.stdx.model.impl.StdxContainerImpl
	 * <em>Container</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.stdx.model.impl.StdxContainerImpl
	 * @see com.dradalia.treeagepro.stdx.model.impl.StdxPackageImpl#getStdxContainer()
	 * @generated
	 */
	int STDX_CONTAINER = 1;

	/**
	 * The feature id for the '<em><b>Nodes</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STDX_CONTAINER__NODES = DiagramPackage.DIAGRAM_CONTAINER__NODES;

	/**
	 * The feature id for the '<em><b>Connections</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STDX_CONTAINER__CONNECTIONS = DiagramPackage.DIAGRAM_CONTAINER__CONNECTIONS;

	/**
	 * The feature id for the '<em><b>States Counter</b></em>' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STDX_CONTAINER__STATES_COUNTER = DiagramPackage.DIAGRAM_CONTAINER_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Container</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STDX_CONTAINER_FEATURE_COUNT = DiagramPackage.DIAGRAM_CONTAINER_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '{@link com.dradalia.treeagepro.stdx.model.impl.TransitionArcImpl
	 * <em>Transition Arc</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.dradalia.treeagepro.stdx.model.impl.TransitionArcImpl
	 * @see com.dradalia.treeagepro.stdx.model.impl.StdxPackageImpl#getTransitionArc()
	 * @generated
	 */
	int TRANSITION_ARC = 2;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int TRANSITION_ARC__NAME = DiagramPackage.DIAGRAM_CONNECTION__NAME;

	/**
	 * The feature id for the '<em><b>Comment</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int TRANSITION_ARC__COMMENT = DiagramPackage.DIAGRAM_CONNECTION__COMMENT;

	/**
	 * The feature id for the '<em><b>Source</b></em>' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int TRANSITION_ARC__SOURCE = DiagramPackage.DIAGRAM_CONNECTION__SOURCE;

	/**
	 * The feature id for the '<em><b>Target</b></em>' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int TRANSITION_ARC__TARGET = DiagramPackage.DIAGRAM_CONNECTION__TARGET;

	/**
	 * The number of structural features of the '<em>Transition Arc</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int TRANSITION_ARC_FEATURE_COUNT = DiagramPackage.DIAGRAM_CONNECTION_FEATURE_COUNT + 0;

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.stdx.model.StateNode
	 * <em>State Node</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>State Node</em>'.
	 * @see com.dradalia.treeagepro.stdx.model.StateNode
	 * @generated
	 */
	EClass getStateNode();

	/**
	 * Returns the meta object for the attribute '{@link com.dradalia.treeagepro.stdx.model.StateNode#getId
	 * <em>Id</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Id</em>'.
	 * @see com.dradalia.treeagepro.stdx.model.StateNode#getId()
	 * @see #getStateNode()
	 * @generated
	 */
	EAttribute getStateNode_Id();

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.stdx.model.StdxContainer
	 * <em>Container</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Container</em>'.
	 * @see com.dradalia.treeagepro.stdx.model.StdxContainer
	 * @generated
	 */
	EClass getStdxContainer();

	/**
	 * Returns the meta object for the attribute '
	 * {@link com.dradalia.treeagepro.stdx.model.StdxContainer#getStatesCounter <em>States Counter</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>States Counter</em>'.
	 * @see com.dradalia.treeagepro.stdx.model.StdxContainer#getStatesCounter()
	 * @see #getStdxContainer()
	 * @generated
	 */
	EAttribute getStdxContainer_StatesCounter();

	/**
	 * Returns the meta object for class '{@link com.dradalia.treeagepro.stdx.model.TransitionArc
	 * <em>Transition Arc</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Transition Arc</em>'.
	 * @see com.dradalia.treeagepro.stdx.model.TransitionArc
	 * @generated
	 */
	EClass getTransitionArc();

	/**
	 * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	StdxFactory getStdxFactory();

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class.</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.dradalia.treeagepro.stdx.model.impl.StateNodeImpl
		 * <em>State Node</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.dradalia.treeagepro.stdx.model.impl.StateNodeImpl
		 * @see com.dradalia.treeagepro.stdx.model.impl.StdxPackageImpl#getStateNode()
		 * @generated
		 */
		EClass STATE_NODE = eINSTANCE.getStateNode();

		/**
		 * The meta object literal for the '<em><b>Id</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute STATE_NODE__ID = eINSTANCE.getStateNode_Id();

		/**
		 * The meta object literal for the '{@link com.dradalia.treeagepro.stdx.model.impl.StdxContainerImpl
		 * <em>Container</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.dradalia.treeagepro.stdx.model.impl.StdxContainerImpl
		 * @see com.dradalia.treeagepro.stdx.model.impl.StdxPackageImpl#getStdxContainer()
		 * @generated
		 */
		EClass STDX_CONTAINER = eINSTANCE.getStdxContainer();

		/**
		 * The meta object literal for the '<em><b>States Counter</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute STDX_CONTAINER__STATES_COUNTER = eINSTANCE.getStdxContainer_StatesCounter();

		/**
		 * The meta object literal for the '{@link com.dradalia.treeagepro.stdx.model.impl.TransitionArcImpl
		 * <em>Transition Arc</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.dradalia.treeagepro.stdx.model.impl.TransitionArcImpl
		 * @see com.dradalia.treeagepro.stdx.model.impl.StdxPackageImpl#getTransitionArc()
		 * @generated
		 */
		EClass TRANSITION_ARC = eINSTANCE.getTransitionArc();

	}

} // StdxPackage
