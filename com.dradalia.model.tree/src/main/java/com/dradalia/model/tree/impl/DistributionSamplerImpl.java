package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.DistAlternativeParameters;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Distribution Sampler</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class DistributionSamplerImpl extends TreeElementImpl implements DistributionSampler {
	/**
	 * The default value of the '{@link #getIndex() <em>Index</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int INDEX_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getIndex() <em>Index</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int index = INDEX_EDEFAULT;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final DistributionType TYPE_EDEFAULT = DistributionType.NORMAL;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected DistributionType type = TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getSamplingRate() <em>Sampling Rate</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final DistributionSamplingRate SAMPLING_RATE_EDEFAULT = DistributionSamplingRate.SAMPLE2ND_ORDER_PSA;

	/**
	 * The cached value of the '{@link #getSamplingRate() <em>Sampling Rate</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected DistributionSamplingRate samplingRate = SAMPLING_RATE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getParams() <em>Params</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<DistSampParameter> params;

	/**
	 * The cached value of the '{@link #getAlternativeParams() <em>Alternative Params</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected DistAlternativeParameters alternativeParams;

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
	 * The default value of the '{@link #isDebug() <em>Debug</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean DEBUG_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isDebug() <em>Debug</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean debug = DEBUG_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected DistributionSamplerImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.DISTRIBUTION_SAMPLER;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setIndex(int newIndex) {
		int oldIndex = index;
		index = newIndex;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DISTRIBUTION_SAMPLER__INDEX, oldIndex, index));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DistributionType getType() {
		return type;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setType(DistributionType newType) {
		DistributionType oldType = type;
		type = newType == null ? TYPE_EDEFAULT : newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DISTRIBUTION_SAMPLER__TYPE, oldType, type));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DistributionSamplingRate getSamplingRate() {
		return samplingRate;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setSamplingRate(DistributionSamplingRate newSamplingRate) {
		DistributionSamplingRate oldSamplingRate = samplingRate;
		samplingRate = newSamplingRate == null ? SAMPLING_RATE_EDEFAULT : newSamplingRate;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DISTRIBUTION_SAMPLER__SAMPLING_RATE, oldSamplingRate, samplingRate));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<DistSampParameter> getParams() {
		if (params == null) {
			params = new EObjectContainmentEList<DistSampParameter>(DistSampParameter.class, this, TreePackage.DISTRIBUTION_SAMPLER__PARAMS);
		}
		return params;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public DistAlternativeParameters getAlternativeParams() {
		return alternativeParams;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetAlternativeParams(DistAlternativeParameters newAlternativeParams, NotificationChain msgs) {
		DistAlternativeParameters oldAlternativeParams = alternativeParams;
		alternativeParams = newAlternativeParams;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS, oldAlternativeParams, newAlternativeParams);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setAlternativeParams(DistAlternativeParameters newAlternativeParams) {
		if (newAlternativeParams != alternativeParams) {
			NotificationChain msgs = null;
			if (alternativeParams != null)
				msgs = ((InternalEObject)alternativeParams).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS, null, msgs);
			if (newAlternativeParams != null)
				msgs = ((InternalEObject)newAlternativeParams).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS, null, msgs);
			msgs = basicSetAlternativeParams(newAlternativeParams, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS, newAlternativeParams, newAlternativeParams));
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
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DISTRIBUTION_SAMPLER__SHOW_IN_TREE, oldShowInTree, showInTree));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDebug(boolean newDebug) {
		boolean oldDebug = debug;
		debug = newDebug;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DISTRIBUTION_SAMPLER__DEBUG, oldDebug, debug));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.DISTRIBUTION_SAMPLER__PARAMS:
				return ((InternalEList<?>)getParams()).basicRemove(otherEnd, msgs);
			case TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS:
				return basicSetAlternativeParams(null, msgs);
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
			case TreePackage.DISTRIBUTION_SAMPLER__INDEX:
				return getIndex();
			case TreePackage.DISTRIBUTION_SAMPLER__TYPE:
				return getType();
			case TreePackage.DISTRIBUTION_SAMPLER__SAMPLING_RATE:
				return getSamplingRate();
			case TreePackage.DISTRIBUTION_SAMPLER__PARAMS:
				return getParams();
			case TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS:
				return getAlternativeParams();
			case TreePackage.DISTRIBUTION_SAMPLER__SHOW_IN_TREE:
				return isShowInTree();
			case TreePackage.DISTRIBUTION_SAMPLER__DEBUG:
				return isDebug();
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
			case TreePackage.DISTRIBUTION_SAMPLER__INDEX:
				setIndex((Integer)newValue);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__TYPE:
				setType((DistributionType)newValue);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__SAMPLING_RATE:
				setSamplingRate((DistributionSamplingRate)newValue);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__PARAMS:
				getParams().clear();
				getParams().addAll((Collection<? extends DistSampParameter>)newValue);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS:
				setAlternativeParams((DistAlternativeParameters)newValue);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__SHOW_IN_TREE:
				setShowInTree((Boolean)newValue);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__DEBUG:
				setDebug((Boolean)newValue);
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
			case TreePackage.DISTRIBUTION_SAMPLER__INDEX:
				setIndex(INDEX_EDEFAULT);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__TYPE:
				setType(TYPE_EDEFAULT);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__SAMPLING_RATE:
				setSamplingRate(SAMPLING_RATE_EDEFAULT);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__PARAMS:
				getParams().clear();
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS:
				setAlternativeParams((DistAlternativeParameters)null);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__SHOW_IN_TREE:
				setShowInTree(SHOW_IN_TREE_EDEFAULT);
				return;
			case TreePackage.DISTRIBUTION_SAMPLER__DEBUG:
				setDebug(DEBUG_EDEFAULT);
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
			case TreePackage.DISTRIBUTION_SAMPLER__INDEX:
				return index != INDEX_EDEFAULT;
			case TreePackage.DISTRIBUTION_SAMPLER__TYPE:
				return type != TYPE_EDEFAULT;
			case TreePackage.DISTRIBUTION_SAMPLER__SAMPLING_RATE:
				return samplingRate != SAMPLING_RATE_EDEFAULT;
			case TreePackage.DISTRIBUTION_SAMPLER__PARAMS:
				return params != null && !params.isEmpty();
			case TreePackage.DISTRIBUTION_SAMPLER__ALTERNATIVE_PARAMS:
				return alternativeParams != null;
			case TreePackage.DISTRIBUTION_SAMPLER__SHOW_IN_TREE:
				return showInTree != SHOW_IN_TREE_EDEFAULT;
			case TreePackage.DISTRIBUTION_SAMPLER__DEBUG:
				return debug != DEBUG_EDEFAULT;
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
		result.append(" (index: ");
		result.append(index);
		result.append(", type: ");
		result.append(type);
		result.append(", samplingRate: ");
		result.append(samplingRate);
		result.append(", showInTree: ");
		result.append(showInTree);
		result.append(", debug: ");
		result.append(debug);
		result.append(')');
		return result.toString();
	}

} //DistributionSamplerImpl
