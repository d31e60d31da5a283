package com.dradalia.treeagepro.indx.model.impl;

import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.IndxPackage;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceType;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Influence</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceImpl#isProbs <em>Probs</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceImpl#isValues <em>Values</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceImpl#getType <em>Type</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceImpl#getConditioningBranch <em>Conditioning Branch</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceImpl#getConditionedBranches <em>Conditioned Branches</em>}</li>
 * </ul>
 *
 * @generated
 */
public class InfluenceImpl extends EObjectImpl implements Influence {
	/**
	 * The default value of the '{@link #isProbs() <em>Probs</em>}' attribute.
	 *
	 * @see #isProbs()
	 * @generated
	 * @ordered
	 */
	protected static final boolean PROBS_EDEFAULT = true;

	/**
	 * The cached value of the '{@link #isProbs() <em>Probs</em>}' attribute.
	 *
	 * @see #isProbs()
	 * @generated
	 * @ordered
	 */
	protected boolean probs = PROBS_EDEFAULT;

	/**
	 * The default value of the '{@link #isValues() <em>Values</em>}' attribute.
	 *
	 * @see #isValues()
	 * @generated
	 * @ordered
	 */
	protected static final boolean VALUES_EDEFAULT = true;

	/**
	 * The cached value of the '{@link #isValues() <em>Values</em>}' attribute.
	 *
	 * @see #isValues()
	 * @generated
	 * @ordered
	 */
	protected boolean values = VALUES_EDEFAULT;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 *
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected static final InfluenceType TYPE_EDEFAULT = InfluenceType.SYMM;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 *
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected InfluenceType type = TYPE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getConditioningBranch() <em>Conditioning Branch</em>}' reference.
	 *
	 * @see #getConditioningBranch()
	 * @generated
	 * @ordered
	 */
	protected Branch conditioningBranch;

	/**
	 * The cached value of the '{@link #getConditionedBranches() <em>Conditioned Branches</em>}' reference list.
	 *
	 * @see #getConditionedBranches()
	 * @generated
	 * @ordered
	 */
	protected EList<Branch> conditionedBranches;

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IndxPackage.eINSTANCE.getInfluence();
	}

	/**
	 * @generated
	 */
	@Override
	public boolean isProbs() {
		return probs;
	}

	/**
	 * @generated
	 */
	@Override
	public void setProbs(boolean newProbs) {
		boolean oldProbs = probs;
		probs = newProbs;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.INFLUENCE__PROBS, oldProbs, probs));
	}

	/**
	 * @generated
	 */
	@Override
	public boolean isValues() {
		return values;
	}

	/**
	 * @generated
	 */
	@Override
	public void setValues(boolean newValues) {
		boolean oldValues = values;
		values = newValues;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.INFLUENCE__VALUES, oldValues, values));
	}

	/**
	 * @generated
	 */
	@Override
	public InfluenceType getType() {
		return type;
	}

	/**
	 * @generated
	 */
	@Override
	public void setType(InfluenceType newType) {
		InfluenceType oldType = type;
		type = newType == null ? TYPE_EDEFAULT : newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.INFLUENCE__TYPE, oldType, type));
	}

	/**
	 * @generated
	 */
	@Override
	public Branch getConditioningBranch() {
		if (conditioningBranch != null && conditioningBranch.eIsProxy()) {
			InternalEObject oldConditioningBranch = (InternalEObject)conditioningBranch;
			conditioningBranch = (Branch)eResolveProxy(oldConditioningBranch);
			if (conditioningBranch != oldConditioningBranch) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, IndxPackage.INFLUENCE__CONDITIONING_BRANCH, oldConditioningBranch, conditioningBranch));
			}
		}
		return conditioningBranch;
	}

	/**
	 * @generated
	 */
	public Branch basicGetConditioningBranch() {
		return conditioningBranch;
	}

	/**
	 * @generated
	 */
	@Override
	public void setConditioningBranch(Branch newConditioningBranch) {
		Branch oldConditioningBranch = conditioningBranch;
		conditioningBranch = newConditioningBranch;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.INFLUENCE__CONDITIONING_BRANCH, oldConditioningBranch, conditioningBranch));
	}

	/**
	 * @generated
	 */
	@Override
	public EList<Branch> getConditionedBranches() {
		if (conditionedBranches == null) {
			conditionedBranches = new EObjectResolvingEList<Branch>(Branch.class, this, IndxPackage.INFLUENCE__CONDITIONED_BRANCHES);
		}
		return conditionedBranches;
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IndxPackage.INFLUENCE__PROBS:
				return isProbs();
			case IndxPackage.INFLUENCE__VALUES:
				return isValues();
			case IndxPackage.INFLUENCE__TYPE:
				return getType();
			case IndxPackage.INFLUENCE__CONDITIONING_BRANCH:
				if (resolve) return getConditioningBranch();
				return basicGetConditioningBranch();
			case IndxPackage.INFLUENCE__CONDITIONED_BRANCHES:
				return getConditionedBranches();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IndxPackage.INFLUENCE__PROBS:
				setProbs((Boolean)newValue);
				return;
			case IndxPackage.INFLUENCE__VALUES:
				setValues((Boolean)newValue);
				return;
			case IndxPackage.INFLUENCE__TYPE:
				setType((InfluenceType)newValue);
				return;
			case IndxPackage.INFLUENCE__CONDITIONING_BRANCH:
				setConditioningBranch((Branch)newValue);
				return;
			case IndxPackage.INFLUENCE__CONDITIONED_BRANCHES:
				getConditionedBranches().clear();
				getConditionedBranches().addAll((Collection<? extends Branch>)newValue);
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
			case IndxPackage.INFLUENCE__PROBS:
				setProbs(PROBS_EDEFAULT);
				return;
			case IndxPackage.INFLUENCE__VALUES:
				setValues(VALUES_EDEFAULT);
				return;
			case IndxPackage.INFLUENCE__TYPE:
				setType(TYPE_EDEFAULT);
				return;
			case IndxPackage.INFLUENCE__CONDITIONING_BRANCH:
				setConditioningBranch((Branch)null);
				return;
			case IndxPackage.INFLUENCE__CONDITIONED_BRANCHES:
				getConditionedBranches().clear();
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
			case IndxPackage.INFLUENCE__PROBS:
				return probs != PROBS_EDEFAULT;
			case IndxPackage.INFLUENCE__VALUES:
				return values != VALUES_EDEFAULT;
			case IndxPackage.INFLUENCE__TYPE:
				return type != TYPE_EDEFAULT;
			case IndxPackage.INFLUENCE__CONDITIONING_BRANCH:
				return conditioningBranch != null;
			case IndxPackage.INFLUENCE__CONDITIONED_BRANCHES:
				return conditionedBranches != null && !conditionedBranches.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //InfluenceImpl
