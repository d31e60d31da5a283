package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.CalibrationTarget;
import com.dradalia.model.tree.TreePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Calibration Target</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class CalibrationTargetImpl extends EObjectImpl implements CalibrationTarget {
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
	 * The default value of the '{@link #isEnabled() <em>Enabled</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean ENABLED_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isEnabled() <em>Enabled</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean enabled = ENABLED_EDEFAULT;

	/**
	 * The default value of the '{@link #getStrategyIndex() <em>Strategy Index</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int STRATEGY_INDEX_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getStrategyIndex() <em>Strategy Index</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int strategyIndex = STRATEGY_INDEX_EDEFAULT;

	/**
	 * The default value of the '{@link #getTargetValue() <em>Target Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String TARGET_VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTargetValue() <em>Target Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String targetValue = TARGET_VALUE_EDEFAULT;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String type = TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getWeigth() <em>Weigth</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String WEIGTH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getWeigth() <em>Weigth</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String weigth = WEIGTH_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected CalibrationTargetImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.CALIBRATION_TARGET;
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
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.CALIBRATION_TARGET__NAME, oldName, name));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setEnabled(boolean newEnabled) {
		boolean oldEnabled = enabled;
		enabled = newEnabled;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.CALIBRATION_TARGET__ENABLED, oldEnabled, enabled));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getStrategyIndex() {
		return strategyIndex;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setStrategyIndex(int newStrategyIndex) {
		int oldStrategyIndex = strategyIndex;
		strategyIndex = newStrategyIndex;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.CALIBRATION_TARGET__STRATEGY_INDEX, oldStrategyIndex, strategyIndex));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getTargetValue() {
		return targetValue;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTargetValue(String newTargetValue) {
		String oldTargetValue = targetValue;
		targetValue = newTargetValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.CALIBRATION_TARGET__TARGET_VALUE, oldTargetValue, targetValue));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getType() {
		return type;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.CALIBRATION_TARGET__TYPE, oldType, type));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getWeigth() {
		return weigth;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setWeigth(String newWeigth) {
		String oldWeigth = weigth;
		weigth = newWeigth;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.CALIBRATION_TARGET__WEIGTH, oldWeigth, weigth));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.CALIBRATION_TARGET__NAME:
				return getName();
			case TreePackage.CALIBRATION_TARGET__ENABLED:
				return isEnabled();
			case TreePackage.CALIBRATION_TARGET__STRATEGY_INDEX:
				return getStrategyIndex();
			case TreePackage.CALIBRATION_TARGET__TARGET_VALUE:
				return getTargetValue();
			case TreePackage.CALIBRATION_TARGET__TYPE:
				return getType();
			case TreePackage.CALIBRATION_TARGET__WEIGTH:
				return getWeigth();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case TreePackage.CALIBRATION_TARGET__NAME:
				setName((String)newValue);
				return;
			case TreePackage.CALIBRATION_TARGET__ENABLED:
				setEnabled((Boolean)newValue);
				return;
			case TreePackage.CALIBRATION_TARGET__STRATEGY_INDEX:
				setStrategyIndex((Integer)newValue);
				return;
			case TreePackage.CALIBRATION_TARGET__TARGET_VALUE:
				setTargetValue((String)newValue);
				return;
			case TreePackage.CALIBRATION_TARGET__TYPE:
				setType((String)newValue);
				return;
			case TreePackage.CALIBRATION_TARGET__WEIGTH:
				setWeigth((String)newValue);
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
			case TreePackage.CALIBRATION_TARGET__NAME:
				setName(NAME_EDEFAULT);
				return;
			case TreePackage.CALIBRATION_TARGET__ENABLED:
				setEnabled(ENABLED_EDEFAULT);
				return;
			case TreePackage.CALIBRATION_TARGET__STRATEGY_INDEX:
				setStrategyIndex(STRATEGY_INDEX_EDEFAULT);
				return;
			case TreePackage.CALIBRATION_TARGET__TARGET_VALUE:
				setTargetValue(TARGET_VALUE_EDEFAULT);
				return;
			case TreePackage.CALIBRATION_TARGET__TYPE:
				setType(TYPE_EDEFAULT);
				return;
			case TreePackage.CALIBRATION_TARGET__WEIGTH:
				setWeigth(WEIGTH_EDEFAULT);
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
			case TreePackage.CALIBRATION_TARGET__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case TreePackage.CALIBRATION_TARGET__ENABLED:
				return enabled != ENABLED_EDEFAULT;
			case TreePackage.CALIBRATION_TARGET__STRATEGY_INDEX:
				return strategyIndex != STRATEGY_INDEX_EDEFAULT;
			case TreePackage.CALIBRATION_TARGET__TARGET_VALUE:
				return TARGET_VALUE_EDEFAULT == null ? targetValue != null : !TARGET_VALUE_EDEFAULT.equals(targetValue);
			case TreePackage.CALIBRATION_TARGET__TYPE:
				return TYPE_EDEFAULT == null ? type != null : !TYPE_EDEFAULT.equals(type);
			case TreePackage.CALIBRATION_TARGET__WEIGTH:
				return WEIGTH_EDEFAULT == null ? weigth != null : !WEIGTH_EDEFAULT.equals(weigth);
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
		result.append(", enabled: ");
		result.append(enabled);
		result.append(", strategyIndex: ");
		result.append(strategyIndex);
		result.append(", targetValue: ");
		result.append(targetValue);
		result.append(", type: ");
		result.append(type);
		result.append(", weigth: ");
		result.append(weigth);
		result.append(')');
		return result.toString();
	}

} //CalibrationTargetImpl
