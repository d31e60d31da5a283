package com.dradalia.treeagepro.stdx.model.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;
import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramPackageImpl;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxFactory;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>. Its classes extend the
 * diagram source model: StateNode a DiagramNode, StdxContainer a DiagramContainer and
 * TransitionArc a DiagramConnection. <!-- end-user-doc -->
 * 
 * @generated
 */
public class StdxPackageImpl extends EPackageImpl implements StdxPackage {
	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private EClass stateNodeEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private EClass stdxContainerEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private EClass transitionArcEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package package URI
	 * value.
	 * <p>
	 * Note: the correct way to create the package is via the static factory method {@link #init
	 * init()}, which also performs initialization of the package, or returns the registered
	 * package, if one already exists. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.dradalia.treeagepro.stdx.model.StdxPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private StdxPackageImpl() {
		super(eNS_URI, StdxFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others
	 * upon which it depends.
	 * <p>
	 * This method is used to initialize {@link StdxPackage#eINSTANCE} when that field is accessed.
	 * Clients should not invoke it directly. Instead, they should simply access that field to
	 * obtain the package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static StdxPackage init() {
		if (isInited) return (StdxPackage)EPackage.Registry.INSTANCE.getEPackage(StdxPackage.eNS_URI);

		// Obtain or create and register package
		Object registeredStdxPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		StdxPackageImpl theStdxPackage = registeredStdxPackage instanceof StdxPackageImpl ? (StdxPackageImpl)registeredStdxPackage : new StdxPackageImpl();

		isInited = true;

		// Obtain or create and register interdependencies
		Object registeredDiagramPackage = EPackage.Registry.INSTANCE.getEPackage(DiagramPackage.eNS_URI);
		DiagramPackageImpl theDiagramPackage = (DiagramPackageImpl)(registeredDiagramPackage instanceof DiagramPackageImpl ? registeredDiagramPackage : DiagramPackage.eINSTANCE);

		// Create package meta-data objects
		theStdxPackage.createPackageContents();
		theDiagramPackage.createPackageContents();

		// Initialize created meta-data
		theStdxPackage.initializePackageContents();
		theDiagramPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theStdxPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(StdxPackage.eNS_URI, theStdxPackage);
		return theStdxPackage;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public EClass getStateNode() {
		return stateNodeEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public EAttribute getStateNode_Id() {
		return (EAttribute)stateNodeEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public EClass getStdxContainer() {
		return stdxContainerEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public EAttribute getStdxContainer_StatesCounter() {
		return (EAttribute)stdxContainerEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public EClass getTransitionArc() {
		return transitionArcEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public StdxFactory getStdxFactory() {
		return (StdxFactory)getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package. This method is guarded to have no affect on
	 * any invocation but its first. The classifier ids 0 to 2 are the case numbers StdxSwitch
	 * dispatches on. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		stateNodeEClass = createEClass(STATE_NODE);
		createEAttribute(stateNodeEClass, STATE_NODE__ID);

		stdxContainerEClass = createEClass(STDX_CONTAINER);
		createEAttribute(stdxContainerEClass, STDX_CONTAINER__STATES_COUNTER);

		transitionArcEClass = createEClass(TRANSITION_ARC);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model. This method is guarded to
	 * have no affect on any invocation but its first. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Obtain other dependent packages
		DiagramPackage theDiagramPackage = (DiagramPackage)EPackage.Registry.INSTANCE.getEPackage(DiagramPackage.eNS_URI);

		// Add supertypes to classes
		stateNodeEClass.getESuperTypes().add(theDiagramPackage.getDiagramNode());
		stdxContainerEClass.getESuperTypes().add(theDiagramPackage.getDiagramContainer());
		transitionArcEClass.getESuperTypes().add(theDiagramPackage.getDiagramConnection());

		// Initialize classes and features; add operations and parameters
		initEClass(stateNodeEClass, StateNode.class, "StateNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStateNode_Id(), ecorePackage.getEString(), "id", null, 0, 1, StateNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(stdxContainerEClass, StdxContainer.class, "StdxContainer", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStdxContainer_StatesCounter(), ecorePackage.getEInt(), "statesCounter", null, 0, 1, StdxContainer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(transitionArcEClass, TransitionArc.class, "TransitionArc", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource(eNS_URI);
	}

} // StdxPackageImpl
