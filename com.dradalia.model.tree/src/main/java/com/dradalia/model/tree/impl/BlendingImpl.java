package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Blending</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class BlendingImpl extends EObjectImpl implements Blending {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TYPE_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int type = TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getCurvesNumber() <em>Curves Number</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CURVES_NUMBER_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getCurvesNumber() <em>Curves Number</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int curvesNumber = CURVES_NUMBER_EDEFAULT;

	/**
	 * The cached value of the '{@link #getExpressions() <em>Expressions</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<String> expressions;

	/**
	 * The default value of the '{@link #getTimeParameter() <em>Time Parameter</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TIME_PARAMETER_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getTimeParameter() <em>Time Parameter</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int timeParameter = TIME_PARAMETER_EDEFAULT;

	/**
	 * The default value of the '{@link #getTransitionMethod() <em>Transition Method</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TRANSITION_METHOD_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getTransitionMethod() <em>Transition Method</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int transitionMethod = TRANSITION_METHOD_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected BlendingImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.BLENDING;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BLENDING__NAME, oldName, name));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BLENDING__DESCRIPTION, oldDescription, description));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getType() {
		return type;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setType(int newType) {
		int oldType = type;
		type = newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BLENDING__TYPE, oldType, type));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getCurvesNumber() {
		return curvesNumber;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setCurvesNumber(int newCurvesNumber) {
		int oldCurvesNumber = curvesNumber;
		curvesNumber = newCurvesNumber;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BLENDING__CURVES_NUMBER, oldCurvesNumber, curvesNumber));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<String> getExpressions() {
		if (expressions == null) {
			expressions = new EDataTypeEList<String>(String.class, this, TreePackage.BLENDING__EXPRESSIONS);
		}
		return expressions;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getTimeParameter() {
		return timeParameter;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTimeParameter(int newTimeParameter) {
		int oldTimeParameter = timeParameter;
		timeParameter = newTimeParameter;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BLENDING__TIME_PARAMETER, oldTimeParameter, timeParameter));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getTransitionMethod() {
		return transitionMethod;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTransitionMethod(int newTransitionMethod) {
		int oldTransitionMethod = transitionMethod;
		transitionMethod = newTransitionMethod;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BLENDING__TRANSITION_METHOD, oldTransitionMethod, transitionMethod));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.BLENDING__NAME:
				return getName();
			case TreePackage.BLENDING__DESCRIPTION:
				return getDescription();
			case TreePackage.BLENDING__TYPE:
				return getType();
			case TreePackage.BLENDING__CURVES_NUMBER:
				return getCurvesNumber();
			case TreePackage.BLENDING__EXPRESSIONS:
				return getExpressions();
			case TreePackage.BLENDING__TIME_PARAMETER:
				return getTimeParameter();
			case TreePackage.BLENDING__TRANSITION_METHOD:
				return getTransitionMethod();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case TreePackage.BLENDING__NAME:
				setName((String)newValue);
				return;
			case TreePackage.BLENDING__DESCRIPTION:
				setDescription((String)newValue);
				return;
			case TreePackage.BLENDING__TYPE:
				setType((Integer)newValue);
				return;
			case TreePackage.BLENDING__CURVES_NUMBER:
				setCurvesNumber((Integer)newValue);
				return;
			case TreePackage.BLENDING__EXPRESSIONS:
				getExpressions().clear();
				getExpressions().addAll((Collection<? extends String>)newValue);
				return;
			case TreePackage.BLENDING__TIME_PARAMETER:
				setTimeParameter((Integer)newValue);
				return;
			case TreePackage.BLENDING__TRANSITION_METHOD:
				setTransitionMethod((Integer)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case TreePackage.BLENDING__NAME:
				setName(NAME_EDEFAULT);
				return;
			case TreePackage.BLENDING__DESCRIPTION:
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case TreePackage.BLENDING__TYPE:
				setType(TYPE_EDEFAULT);
				return;
			case TreePackage.BLENDING__CURVES_NUMBER:
				setCurvesNumber(CURVES_NUMBER_EDEFAULT);
				return;
			case TreePackage.BLENDING__EXPRESSIONS:
				getExpressions().clear();
				return;
			case TreePackage.BLENDING__TIME_PARAMETER:
				setTimeParameter(TIME_PARAMETER_EDEFAULT);
				return;
			case TreePackage.BLENDING__TRANSITION_METHOD:
				setTransitionMethod(TRANSITION_METHOD_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case TreePackage.BLENDING__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case TreePackage.BLENDING__DESCRIPTION:
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
			case TreePackage.BLENDING__TYPE:
				return type != TYPE_EDEFAULT;
			case TreePackage.BLENDING__CURVES_NUMBER:
				return curvesNumber != CURVES_NUMBER_EDEFAULT;
			case TreePackage.BLENDING__EXPRESSIONS:
				return expressions != null && !expressions.isEmpty();
			case TreePackage.BLENDING__TIME_PARAMETER:
				return timeParameter != TIME_PARAMETER_EDEFAULT;
			case TreePackage.BLENDING__TRANSITION_METHOD:
				return transitionMethod != TRANSITION_METHOD_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", description: ");
		result.append(description);
		result.append(", type: ");
		result.append(type);
		result.append(", curvesNumber: ");
		result.append(curvesNumber);
		result.append(", expressions: ");
		result.append(expressions);
		result.append(", timeParameter: ");
		result.append(timeParameter);
		result.append(", transitionMethod: ");
		result.append(transitionMethod);
		result.append(')');
		return result.toString();
	}

} //BlendingImpl
