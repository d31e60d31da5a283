package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.BudgetImpactPayoff;
import com.dradalia.model.tree.TreePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Budget Impact Payoff</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class BudgetImpactPayoffImpl extends EObjectImpl implements BudgetImpactPayoff {
	/**
	 * The default value of the '{@link #getHeading() <em>Heading</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String HEADING_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getHeading() <em>Heading</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String heading = HEADING_EDEFAULT;

	/**
	 * The default value of the '{@link #getExcelName() <em>Excel Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String EXCEL_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getExcelName() <em>Excel Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String excelName = EXCEL_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getPayoffSet() <em>Payoff Set</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PAYOFF_SET_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getPayoffSet() <em>Payoff Set</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int payoffSet = PAYOFF_SET_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected BudgetImpactPayoffImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.BUDGET_IMPACT_PAYOFF;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getHeading() {
		return heading;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setHeading(String newHeading) {
		String oldHeading = heading;
		heading = newHeading;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BUDGET_IMPACT_PAYOFF__HEADING, oldHeading, heading));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getExcelName() {
		return excelName;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setExcelName(String newExcelName) {
		String oldExcelName = excelName;
		excelName = newExcelName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BUDGET_IMPACT_PAYOFF__EXCEL_NAME, oldExcelName, excelName));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getPayoffSet() {
		return payoffSet;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setPayoffSet(int newPayoffSet) {
		int oldPayoffSet = payoffSet;
		payoffSet = newPayoffSet;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.BUDGET_IMPACT_PAYOFF__PAYOFF_SET, oldPayoffSet, payoffSet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.BUDGET_IMPACT_PAYOFF__HEADING:
				return getHeading();
			case TreePackage.BUDGET_IMPACT_PAYOFF__EXCEL_NAME:
				return getExcelName();
			case TreePackage.BUDGET_IMPACT_PAYOFF__PAYOFF_SET:
				return getPayoffSet();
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
			case TreePackage.BUDGET_IMPACT_PAYOFF__HEADING:
				setHeading((String)newValue);
				return;
			case TreePackage.BUDGET_IMPACT_PAYOFF__EXCEL_NAME:
				setExcelName((String)newValue);
				return;
			case TreePackage.BUDGET_IMPACT_PAYOFF__PAYOFF_SET:
				setPayoffSet((Integer)newValue);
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
			case TreePackage.BUDGET_IMPACT_PAYOFF__HEADING:
				setHeading(HEADING_EDEFAULT);
				return;
			case TreePackage.BUDGET_IMPACT_PAYOFF__EXCEL_NAME:
				setExcelName(EXCEL_NAME_EDEFAULT);
				return;
			case TreePackage.BUDGET_IMPACT_PAYOFF__PAYOFF_SET:
				setPayoffSet(PAYOFF_SET_EDEFAULT);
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
			case TreePackage.BUDGET_IMPACT_PAYOFF__HEADING:
				return HEADING_EDEFAULT == null ? heading != null : !HEADING_EDEFAULT.equals(heading);
			case TreePackage.BUDGET_IMPACT_PAYOFF__EXCEL_NAME:
				return EXCEL_NAME_EDEFAULT == null ? excelName != null : !EXCEL_NAME_EDEFAULT.equals(excelName);
			case TreePackage.BUDGET_IMPACT_PAYOFF__PAYOFF_SET:
				return payoffSet != PAYOFF_SET_EDEFAULT;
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
		result.append(" (heading: ");
		result.append(heading);
		result.append(", excelName: ");
		result.append(excelName);
		result.append(", payoffSet: ");
		result.append(payoffSet);
		result.append(')');
		return result.toString();
	}

} //BudgetImpactPayoffImpl
