package com.dradalia.treeagepro.stdx.model.impl;

import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxFactory;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b>. <!-- end-user-doc -->
 * 
 * @generated
 */
public class StdxFactoryImpl extends EFactoryImpl implements StdxFactory {
	/**
	 * Creates the default factory implementation. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static StdxFactory init() {
		try {
			StdxFactory theStdxFactory = (StdxFactory)EPackage.Registry.INSTANCE.getEFactory(StdxPackage.eNS_URI);
			if (theStdxFactory != null) {
				return theStdxFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new StdxFactoryImpl();
	}

	/**
	 * Creates an instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public StdxFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case StdxPackage.STATE_NODE: return createStateNode();
			case StdxPackage.STDX_CONTAINER: return createStdxContainer();
			case StdxPackage.TRANSITION_ARC: return createTransitionArc();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public StateNode createStateNode() {
		StateNodeImpl stateNode = new StateNodeImpl();
		return stateNode;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public StdxContainer createStdxContainer() {
		StdxContainerImpl stdxContainer = new StdxContainerImpl();
		return stdxContainer;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public TransitionArc createTransitionArc() {
		TransitionArcImpl transitionArc = new TransitionArcImpl();
		return transitionArc;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public StdxPackage getStdxPackage() {
		return (StdxPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static StdxPackage getPackage() {
		return StdxPackage.eINSTANCE;
	}

} // StdxFactoryImpl
