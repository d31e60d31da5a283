package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.CalibrationInput;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.CalibrationTarget;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Calibration Set</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class CalibrationSetImpl extends EObjectImpl implements CalibrationSet {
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
	 * The cached value of the '{@link #getInputs() <em>Inputs</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<CalibrationInput> inputs;

	/**
	 * The cached value of the '{@link #getTargets() <em>Targets</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<CalibrationTarget> targets;

	/**
	 * The cached value of the '{@link #getCalibrationParameter() <em>Calibration Parameter</em>}' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EMap<String, String> calibrationParameter;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected CalibrationSetImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.CALIBRATION_SET;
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
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.CALIBRATION_SET__NAME, oldName, name));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<CalibrationInput> getInputs() {
		if (inputs == null) {
			inputs = new EObjectContainmentEList<CalibrationInput>(CalibrationInput.class, this, TreePackage.CALIBRATION_SET__INPUTS);
		}
		return inputs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<CalibrationTarget> getTargets() {
		if (targets == null) {
			targets = new EObjectContainmentEList<CalibrationTarget>(CalibrationTarget.class, this, TreePackage.CALIBRATION_SET__TARGETS);
		}
		return targets;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EMap<String, String> getCalibrationParameter() {
		if (calibrationParameter == null) {
			calibrationParameter = new EcoreEMap<String, String>(TreePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, EStringToStringMapEntryImpl.class, this, TreePackage.CALIBRATION_SET__CALIBRATION_PARAMETER);
		}
		return calibrationParameter;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.CALIBRATION_SET__INPUTS:
				return ((InternalEList<?>)getInputs()).basicRemove(otherEnd, msgs);
			case TreePackage.CALIBRATION_SET__TARGETS:
				return ((InternalEList<?>)getTargets()).basicRemove(otherEnd, msgs);
			case TreePackage.CALIBRATION_SET__CALIBRATION_PARAMETER:
				return ((InternalEList<?>)getCalibrationParameter()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.CALIBRATION_SET__NAME:
				return getName();
			case TreePackage.CALIBRATION_SET__INPUTS:
				return getInputs();
			case TreePackage.CALIBRATION_SET__TARGETS:
				return getTargets();
			case TreePackage.CALIBRATION_SET__CALIBRATION_PARAMETER:
				if (coreType) return getCalibrationParameter();
				else return getCalibrationParameter().map();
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
			case TreePackage.CALIBRATION_SET__NAME:
				setName((String)newValue);
				return;
			case TreePackage.CALIBRATION_SET__INPUTS:
				getInputs().clear();
				getInputs().addAll((Collection<? extends CalibrationInput>)newValue);
				return;
			case TreePackage.CALIBRATION_SET__TARGETS:
				getTargets().clear();
				getTargets().addAll((Collection<? extends CalibrationTarget>)newValue);
				return;
			case TreePackage.CALIBRATION_SET__CALIBRATION_PARAMETER:
				((EStructuralFeature.Setting)getCalibrationParameter()).set(newValue);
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
			case TreePackage.CALIBRATION_SET__NAME:
				setName(NAME_EDEFAULT);
				return;
			case TreePackage.CALIBRATION_SET__INPUTS:
				getInputs().clear();
				return;
			case TreePackage.CALIBRATION_SET__TARGETS:
				getTargets().clear();
				return;
			case TreePackage.CALIBRATION_SET__CALIBRATION_PARAMETER:
				getCalibrationParameter().clear();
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
			case TreePackage.CALIBRATION_SET__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case TreePackage.CALIBRATION_SET__INPUTS:
				return inputs != null && !inputs.isEmpty();
			case TreePackage.CALIBRATION_SET__TARGETS:
				return targets != null && !targets.isEmpty();
			case TreePackage.CALIBRATION_SET__CALIBRATION_PARAMETER:
				return calibrationParameter != null && !calibrationParameter.isEmpty();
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
		result.append(')');
		return result.toString();
	}

} //CalibrationSetImpl
