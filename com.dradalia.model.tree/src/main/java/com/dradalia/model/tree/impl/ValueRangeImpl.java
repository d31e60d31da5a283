package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.RangeType;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.ValueRange;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Value Range</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class ValueRangeImpl extends EObjectImpl implements ValueRange {
	/**
	 * The default value of the '{@link #getLowValue() <em>Low Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final double LOW_VALUE_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getLowValue() <em>Low Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected double lowValue = LOW_VALUE_EDEFAULT;

	/**
	 * The default value of the '{@link #getHighValue() <em>High Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final double HIGH_VALUE_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getHighValue() <em>High Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected double highValue = HIGH_VALUE_EDEFAULT;

	/**
	 * The default value of the '{@link #getIntervals() <em>Intervals</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final short INTERVALS_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getIntervals() <em>Intervals</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected short intervals = INTERVALS_EDEFAULT;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final RangeType TYPE_EDEFAULT = RangeType.DEFAULT;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected RangeType type = TYPE_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected ValueRangeImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.VALUE_RANGE;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public double getLowValue() {
		return lowValue;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setLowValue(double newLowValue) {
		double oldLowValue = lowValue;
		lowValue = newLowValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.VALUE_RANGE__LOW_VALUE, oldLowValue, lowValue));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public double getHighValue() {
		return highValue;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setHighValue(double newHighValue) {
		double oldHighValue = highValue;
		highValue = newHighValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.VALUE_RANGE__HIGH_VALUE, oldHighValue, highValue));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public short getIntervals() {
		return intervals;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setIntervals(short newIntervals) {
		short oldIntervals = intervals;
		intervals = newIntervals;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.VALUE_RANGE__INTERVALS, oldIntervals, intervals));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public RangeType getType() {
		return type;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setType(RangeType newType) {
		RangeType oldType = type;
		type = newType == null ? TYPE_EDEFAULT : newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.VALUE_RANGE__TYPE, oldType, type));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.VALUE_RANGE__LOW_VALUE:
				return getLowValue();
			case TreePackage.VALUE_RANGE__HIGH_VALUE:
				return getHighValue();
			case TreePackage.VALUE_RANGE__INTERVALS:
				return getIntervals();
			case TreePackage.VALUE_RANGE__TYPE:
				return getType();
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
			case TreePackage.VALUE_RANGE__LOW_VALUE:
				setLowValue((Double)newValue);
				return;
			case TreePackage.VALUE_RANGE__HIGH_VALUE:
				setHighValue((Double)newValue);
				return;
			case TreePackage.VALUE_RANGE__INTERVALS:
				setIntervals((Short)newValue);
				return;
			case TreePackage.VALUE_RANGE__TYPE:
				setType((RangeType)newValue);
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
			case TreePackage.VALUE_RANGE__LOW_VALUE:
				setLowValue(LOW_VALUE_EDEFAULT);
				return;
			case TreePackage.VALUE_RANGE__HIGH_VALUE:
				setHighValue(HIGH_VALUE_EDEFAULT);
				return;
			case TreePackage.VALUE_RANGE__INTERVALS:
				setIntervals(INTERVALS_EDEFAULT);
				return;
			case TreePackage.VALUE_RANGE__TYPE:
				setType(TYPE_EDEFAULT);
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
			case TreePackage.VALUE_RANGE__LOW_VALUE:
				return lowValue != LOW_VALUE_EDEFAULT;
			case TreePackage.VALUE_RANGE__HIGH_VALUE:
				return highValue != HIGH_VALUE_EDEFAULT;
			case TreePackage.VALUE_RANGE__INTERVALS:
				return intervals != INTERVALS_EDEFAULT;
			case TreePackage.VALUE_RANGE__TYPE:
				return type != TYPE_EDEFAULT;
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
		result.append(" (lowValue: ");
		result.append(lowValue);
		result.append(", highValue: ");
		result.append(highValue);
		result.append(", intervals: ");
		result.append(intervals);
		result.append(", type: ");
		result.append(type);
		result.append(')');
		return result.toString();
	}

} //ValueRangeImpl
