package com.dradalia.treeagepro.stdx.model;

import com.dradalia.treeagepro.stdx.model.impl.StdxFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each
 * non-abstract class of the model. <!-- end-user-doc -->
 * 
 * @see com.dradalia.treeagepro.stdx.model.StdxPackage
 * @generated
 */
public interface StdxFactory extends EFactory {
	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	StdxFactory eINSTANCE = StdxFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>State Node</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>State Node</em>'.
	 * @generated
	 */
	StateNode createStateNode();

	/**
	 * Returns a new object of class '<em>Container</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>Container</em>'.
	 * @generated
	 */
	StdxContainer createStdxContainer();

	/**
	 * Returns a new object of class '<em>Transition Arc</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>Transition Arc</em>'.
	 * @generated
	 */
	TransitionArc createTransitionArc();

	/**
	 * Returns the package supported by this factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	StdxPackage getStdxPackage();

} // StdxFactory
