package com.dradalia.treeagepro.indx.model.impl;

import com.dradalia.treeagepro.indx.model.IndxPackage;
import com.dradalia.treeagepro.indx.model.ValueRange;
import com.dradalia.treeagepro.indx.model.Variable;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Variable</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.VariableImpl#getName <em>Name</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.VariableImpl#getValue <em>Value</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.VariableImpl#getRange <em>Range</em>}</li>
 * </ul>
 *
 * @generated
 */
public class VariableImpl extends EObjectImpl implements Variable {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 *
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 *
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 *
	 * @see #getValue()
	 * @generated
	 * @ordered
	 */
	protected static final String VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 *
	 * @see #getValue()
	 * @generated
	 * @ordered
	 */
	protected String value = VALUE_EDEFAULT;

	/**
	 * The default value of the '{@link #getRange() <em>Range</em>}' attribute.
	 *
	 * @see #getRange()
	 * @generated
	 * @ordered
	 */
	protected static final ValueRange RANGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRange() <em>Range</em>}' attribute.
	 *
	 * @see #getRange()
	 * @generated
	 * @ordered
	 */
	protected ValueRange range = RANGE_EDEFAULT;

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IndxPackage.eINSTANCE.getVariable();
	}

	/**
	 * @generated
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @generated
	 */
	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.VARIABLE__NAME, oldName, name));
	}

	/**
	 * @generated
	 */
	@Override
	public String getValue() {
		return value;
	}

	/**
	 * @generated
	 */
	@Override
	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.VARIABLE__VALUE, oldValue, value));
	}

	/**
	 * @generated
	 */
	@Override
	public ValueRange getRange() {
		return range;
	}

	/**
	 * @generated
	 */
	@Override
	public void setRange(ValueRange newRange) {
		ValueRange oldRange = range;
		range = newRange;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.VARIABLE__RANGE, oldRange, range));
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IndxPackage.VARIABLE__NAME:
				return getName();
			case IndxPackage.VARIABLE__VALUE:
				return getValue();
			case IndxPackage.VARIABLE__RANGE:
				return getRange();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IndxPackage.VARIABLE__NAME:
				setName((String)newValue);
				return;
			case IndxPackage.VARIABLE__VALUE:
				setValue((String)newValue);
				return;
			case IndxPackage.VARIABLE__RANGE:
				setRange((ValueRange)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case IndxPackage.VARIABLE__NAME:
				setName(NAME_EDEFAULT);
				return;
			case IndxPackage.VARIABLE__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
			case IndxPackage.VARIABLE__RANGE:
				setRange(RANGE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case IndxPackage.VARIABLE__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case IndxPackage.VARIABLE__VALUE:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
			case IndxPackage.VARIABLE__RANGE:
				return RANGE_EDEFAULT == null ? range != null : !RANGE_EDEFAULT.equals(range);
		}
		return super.eIsSet(featureID);
	}

} //VariableImpl
