package com.dradalia.treeagepro.indx.model.impl;

import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.IndxPackage;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.InfluenceType;
import com.dradalia.treeagepro.indx.model.ValueRange;
import com.dradalia.treeagepro.indx.model.Variable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b>. <!-- end-user-doc
 * -->
 * 
 * @generated
 */
public class IndxFactoryImpl extends EFactoryImpl implements IndxFactory {
	/**
	 * Creates the default factory implementation. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 */
	public static IndxFactory init() {
		try {
			IndxFactory theIndxFactory = (IndxFactory)EPackage.Registry.INSTANCE.getEFactory(IndxPackage.eNS_URI);
			if (theIndxFactory != null) {
				return theIndxFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new IndxFactoryImpl();
	}

	/**
	 * Creates an instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public IndxFactoryImpl() {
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
			case IndxPackage.CONTAINER:
				return createContainer();
			case IndxPackage.INFLUENCE_NODE:
				return createInfluenceNode();
			case IndxPackage.VARIABLE:
				return createVariable();
			case IndxPackage.INFLUENCE_ARC:
				return createInfluenceArc();
			case IndxPackage.BRANCH:
				return createBranch();
			case IndxPackage.INFLUENCE:
				return createInfluence();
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
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case IndxPackage.INFLUENCE_NODE_TYPE:
				return createInfluenceNodeTypeFromString(eDataType, initialValue);
			case IndxPackage.INFLUENCE_TYPE:
				return createInfluenceTypeFromString(eDataType, initialValue);
			case IndxPackage.VALUE_RANGE:
				return createValueRangeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case IndxPackage.INFLUENCE_NODE_TYPE:
				return convertInfluenceNodeTypeToString(eDataType, instanceValue);
			case IndxPackage.INFLUENCE_TYPE:
				return convertInfluenceTypeToString(eDataType, instanceValue);
			case IndxPackage.VALUE_RANGE:
				return convertValueRangeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public InfluenceNode createInfluenceNode() {
		InfluenceNodeImpl influenceNode = new InfluenceNodeImpl();
		return influenceNode;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public Variable createVariable() {
		VariableImpl variable = new VariableImpl();
		return variable;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public com.dradalia.treeagepro.indx.model.Container createContainer() {
		// Qualified: inside an EFactoryImpl the simple name Container is MinimalEObjectImpl.Container.
		ContainerImpl container = new ContainerImpl();
		return container;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public InfluenceArc createInfluenceArc() {
		InfluenceArcImpl influenceArc = new InfluenceArcImpl();
		return influenceArc;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public Branch createBranch() {
		BranchImpl branch = new BranchImpl();
		return branch;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public Influence createInfluence() {
		InfluenceImpl influence = new InfluenceImpl();
		return influence;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public InfluenceNodeType createInfluenceNodeTypeFromString(EDataType eDataType, String initialValue) {
		InfluenceNodeType result = InfluenceNodeType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public String convertInfluenceNodeTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public InfluenceType createInfluenceTypeFromString(EDataType eDataType, String initialValue) {
		InfluenceType result = InfluenceType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public String convertInfluenceTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Parses a "low,high" pair into a value range; returns null for a null, malformed or
	 * non-numeric input.
	 */
	public ValueRange createValueRangeFromString(EDataType eDataType, String initialValue) {
		if (initialValue == null) {
			return null;
		}

		initialValue = initialValue.replaceAll("\\s", "");
		String[] valArr = initialValue.split(",");
		if (valArr.length != 2) {
			return null;
		}

		ValueRange result = null;
		try {
			result = new ValueRange(Double.parseDouble(valArr[0]),
					Double.parseDouble(valArr[1]));
		} catch (NumberFormatException e1) {
			EcorePlugin.INSTANCE.log(e1);
		}

		return result;
	}

	/**
	 * Formats a value range as "low,high"; returns null for a null value.
	 */
	public String convertValueRangeToString(EDataType eDataType, Object instanceValue) {
		if (instanceValue == null) {
			return null;
		}

		ValueRange vr = (ValueRange)instanceValue;
		return vr.getLowValue() + "," + vr.getHighValue();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public IndxPackage getIndxPackage() {
		return (IndxPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static IndxPackage getPackage() {
		return IndxPackage.eINSTANCE;
	}

} //IndxFactoryImpl
