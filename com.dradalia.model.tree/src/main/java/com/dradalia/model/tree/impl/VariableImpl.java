package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Variable</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class VariableImpl extends TreeElementImpl implements Variable {
	/**
	 * The default value of the '{@link #isShowInTree() <em>Show In Tree</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean SHOW_IN_TREE_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isShowInTree() <em>Show In Tree</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean showInTree = SHOW_IN_TREE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getCorrelations() <em>Correlations</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Correlation> correlations;

	/**
	 * The cached value of the '{@link #getSensitivityRanges() <em>Sensitivity Ranges</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<ValueRange> sensitivityRanges;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected VariableImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.VARIABLE;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isShowInTree() {
		return showInTree;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setShowInTree(boolean newShowInTree) {
		boolean oldShowInTree = showInTree;
		showInTree = newShowInTree;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.VARIABLE__SHOW_IN_TREE, oldShowInTree, showInTree));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Correlation> getCorrelations() {
		if (correlations == null) {
			correlations = new EObjectContainmentEList<Correlation>(Correlation.class, this, TreePackage.VARIABLE__CORRELATIONS);
		}
		return correlations;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<ValueRange> getSensitivityRanges() {
		if (sensitivityRanges == null) {
			sensitivityRanges = new EObjectContainmentEList<ValueRange>(ValueRange.class, this, TreePackage.VARIABLE__SENSITIVITY_RANGES);
		}
		return sensitivityRanges;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void removeCorrelation(Correlation correlation) {
		Variable partner = correlation == null ? null : correlation.getVariable();
		if (partner == null) {
			return;
		}
		for (Iterator<Correlation> i = partner.getCorrelations().iterator(); i.hasNext();) {
			Correlation mirror = i.next();
			if (mirror.getVariable() == this && mirror.getType() == correlation.getType()) {
				i.remove();
			}
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.VARIABLE__CORRELATIONS:
				return ((InternalEList<?>)getCorrelations()).basicRemove(otherEnd, msgs);
			case TreePackage.VARIABLE__SENSITIVITY_RANGES:
				return ((InternalEList<?>)getSensitivityRanges()).basicRemove(otherEnd, msgs);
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
			case TreePackage.VARIABLE__SHOW_IN_TREE:
				return isShowInTree();
			case TreePackage.VARIABLE__CORRELATIONS:
				return getCorrelations();
			case TreePackage.VARIABLE__SENSITIVITY_RANGES:
				return getSensitivityRanges();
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
			case TreePackage.VARIABLE__SHOW_IN_TREE:
				setShowInTree((Boolean)newValue);
				return;
			case TreePackage.VARIABLE__CORRELATIONS:
				getCorrelations().clear();
				getCorrelations().addAll((Collection<? extends Correlation>)newValue);
				return;
			case TreePackage.VARIABLE__SENSITIVITY_RANGES:
				getSensitivityRanges().clear();
				getSensitivityRanges().addAll((Collection<? extends ValueRange>)newValue);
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
			case TreePackage.VARIABLE__SHOW_IN_TREE:
				setShowInTree(SHOW_IN_TREE_EDEFAULT);
				return;
			case TreePackage.VARIABLE__CORRELATIONS:
				getCorrelations().clear();
				return;
			case TreePackage.VARIABLE__SENSITIVITY_RANGES:
				getSensitivityRanges().clear();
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
			case TreePackage.VARIABLE__SHOW_IN_TREE:
				return showInTree != SHOW_IN_TREE_EDEFAULT;
			case TreePackage.VARIABLE__CORRELATIONS:
				return correlations != null && !correlations.isEmpty();
			case TreePackage.VARIABLE__SENSITIVITY_RANGES:
				return sensitivityRanges != null && !sensitivityRanges.isEmpty();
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
		result.append(" (showInTree: ");
		result.append(showInTree);
		result.append(')');
		return result.toString();
	}

} //VariableImpl
