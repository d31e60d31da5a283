package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.PriceThresholdPreferences;
import com.dradalia.model.tree.PriceThresholdVariable;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Price Threshold Preferences</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class PriceThresholdPreferencesImpl extends EObjectImpl implements PriceThresholdPreferences {
	/**
	 * The default value of the '{@link #getAnalysisType() <em>Analysis Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ANALYSIS_TYPE_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getAnalysisType() <em>Analysis Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int analysisType = ANALYSIS_TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getStrategy1() <em>Strategy1</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String STRATEGY1_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStrategy1() <em>Strategy1</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String strategy1 = STRATEGY1_EDEFAULT;

	/**
	 * The default value of the '{@link #getStrategy2() <em>Strategy2</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String STRATEGY2_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStrategy2() <em>Strategy2</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String strategy2 = STRATEGY2_EDEFAULT;

	/**
	 * The default value of the '{@link #getActiveVariable() <em>Active Variable</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String ACTIVE_VARIABLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getActiveVariable() <em>Active Variable</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String activeVariable = ACTIVE_VARIABLE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getVariables() <em>Variables</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<PriceThresholdVariable> variables;

	/**
	 * The cached value of the '{@link #getVariableSets() <em>Variable Sets</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<String> variableSets;

	/**
	 * The cached value of the '{@link #getWTPList() <em>WTPList</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<String> wTPList;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected PriceThresholdPreferencesImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.PRICE_THRESHOLD_PREFERENCES;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getAnalysisType() {
		return analysisType;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setAnalysisType(int newAnalysisType) {
		int oldAnalysisType = analysisType;
		analysisType = newAnalysisType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PRICE_THRESHOLD_PREFERENCES__ANALYSIS_TYPE, oldAnalysisType, analysisType));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getStrategy1() {
		return strategy1;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setStrategy1(String newStrategy1) {
		String oldStrategy1 = strategy1;
		strategy1 = newStrategy1;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY1, oldStrategy1, strategy1));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getStrategy2() {
		return strategy2;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setStrategy2(String newStrategy2) {
		String oldStrategy2 = strategy2;
		strategy2 = newStrategy2;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY2, oldStrategy2, strategy2));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getActiveVariable() {
		return activeVariable;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setActiveVariable(String newActiveVariable) {
		String oldActiveVariable = activeVariable;
		activeVariable = newActiveVariable;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PRICE_THRESHOLD_PREFERENCES__ACTIVE_VARIABLE, oldActiveVariable, activeVariable));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<PriceThresholdVariable> getVariables() {
		if (variables == null) {
			variables = new EObjectContainmentEList<PriceThresholdVariable>(PriceThresholdVariable.class, this, TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLES);
		}
		return variables;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<String> getVariableSets() {
		if (variableSets == null) {
			variableSets = new EDataTypeEList<String>(String.class, this, TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLE_SETS);
		}
		return variableSets;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<String> getWTPList() {
		if (wTPList == null) {
			wTPList = new EDataTypeEList<String>(String.class, this, TreePackage.PRICE_THRESHOLD_PREFERENCES__WTP_LIST);
		}
		return wTPList;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLES:
				return ((InternalEList<?>)getVariables()).basicRemove(otherEnd, msgs);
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
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__ANALYSIS_TYPE:
				return getAnalysisType();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY1:
				return getStrategy1();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY2:
				return getStrategy2();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__ACTIVE_VARIABLE:
				return getActiveVariable();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLES:
				return getVariables();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLE_SETS:
				return getVariableSets();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__WTP_LIST:
				return getWTPList();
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
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__ANALYSIS_TYPE:
				setAnalysisType((Integer)newValue);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY1:
				setStrategy1((String)newValue);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY2:
				setStrategy2((String)newValue);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__ACTIVE_VARIABLE:
				setActiveVariable((String)newValue);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLES:
				getVariables().clear();
				getVariables().addAll((Collection<? extends PriceThresholdVariable>)newValue);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLE_SETS:
				getVariableSets().clear();
				getVariableSets().addAll((Collection<? extends String>)newValue);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__WTP_LIST:
				getWTPList().clear();
				getWTPList().addAll((Collection<? extends String>)newValue);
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
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__ANALYSIS_TYPE:
				setAnalysisType(ANALYSIS_TYPE_EDEFAULT);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY1:
				setStrategy1(STRATEGY1_EDEFAULT);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY2:
				setStrategy2(STRATEGY2_EDEFAULT);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__ACTIVE_VARIABLE:
				setActiveVariable(ACTIVE_VARIABLE_EDEFAULT);
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLES:
				getVariables().clear();
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLE_SETS:
				getVariableSets().clear();
				return;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__WTP_LIST:
				getWTPList().clear();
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
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__ANALYSIS_TYPE:
				return analysisType != ANALYSIS_TYPE_EDEFAULT;
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY1:
				return STRATEGY1_EDEFAULT == null ? strategy1 != null : !STRATEGY1_EDEFAULT.equals(strategy1);
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__STRATEGY2:
				return STRATEGY2_EDEFAULT == null ? strategy2 != null : !STRATEGY2_EDEFAULT.equals(strategy2);
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__ACTIVE_VARIABLE:
				return ACTIVE_VARIABLE_EDEFAULT == null ? activeVariable != null : !ACTIVE_VARIABLE_EDEFAULT.equals(activeVariable);
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLES:
				return variables != null && !variables.isEmpty();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__VARIABLE_SETS:
				return variableSets != null && !variableSets.isEmpty();
			case TreePackage.PRICE_THRESHOLD_PREFERENCES__WTP_LIST:
				return wTPList != null && !wTPList.isEmpty();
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
		result.append(" (analysisType: ");
		result.append(analysisType);
		result.append(", strategy1: ");
		result.append(strategy1);
		result.append(", strategy2: ");
		result.append(strategy2);
		result.append(", activeVariable: ");
		result.append(activeVariable);
		result.append(", variableSets: ");
		result.append(variableSets);
		result.append(", WTPList: ");
		result.append(wTPList);
		result.append(')');
		return result.toString();
	}

} //PriceThresholdPreferencesImpl
