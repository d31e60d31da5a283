package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.PlottingData;
import com.dradalia.model.tree.PlottingSeries;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Plotting Data</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class PlottingDataImpl extends EObjectImpl implements PlottingData {
	/**
	 * The cached value of the '{@link #getSeries() <em>Series</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<PlottingSeries> series;

	/**
	 * The default value of the '{@link #getXScaling() <em>XScaling</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String X_SCALING_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getXScaling() <em>XScaling</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String xScaling = X_SCALING_EDEFAULT;

	/**
	 * The default value of the '{@link #getYScaling() <em>YScaling</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String Y_SCALING_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getYScaling() <em>YScaling</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String yScaling = Y_SCALING_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected PlottingDataImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.PLOTTING_DATA;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<PlottingSeries> getSeries() {
		if (series == null) {
			series = new EObjectContainmentEList<PlottingSeries>(PlottingSeries.class, this, TreePackage.PLOTTING_DATA__SERIES);
		}
		return series;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getXScaling() {
		return xScaling;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setXScaling(String newXScaling) {
		String oldXScaling = xScaling;
		xScaling = newXScaling;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_DATA__X_SCALING, oldXScaling, xScaling));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getYScaling() {
		return yScaling;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setYScaling(String newYScaling) {
		String oldYScaling = yScaling;
		yScaling = newYScaling;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_DATA__Y_SCALING, oldYScaling, yScaling));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.PLOTTING_DATA__SERIES:
				return ((InternalEList<?>)getSeries()).basicRemove(otherEnd, msgs);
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
			case TreePackage.PLOTTING_DATA__SERIES:
				return getSeries();
			case TreePackage.PLOTTING_DATA__X_SCALING:
				return getXScaling();
			case TreePackage.PLOTTING_DATA__Y_SCALING:
				return getYScaling();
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
			case TreePackage.PLOTTING_DATA__SERIES:
				getSeries().clear();
				getSeries().addAll((Collection<? extends PlottingSeries>)newValue);
				return;
			case TreePackage.PLOTTING_DATA__X_SCALING:
				setXScaling((String)newValue);
				return;
			case TreePackage.PLOTTING_DATA__Y_SCALING:
				setYScaling((String)newValue);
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
			case TreePackage.PLOTTING_DATA__SERIES:
				getSeries().clear();
				return;
			case TreePackage.PLOTTING_DATA__X_SCALING:
				setXScaling(X_SCALING_EDEFAULT);
				return;
			case TreePackage.PLOTTING_DATA__Y_SCALING:
				setYScaling(Y_SCALING_EDEFAULT);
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
			case TreePackage.PLOTTING_DATA__SERIES:
				return series != null && !series.isEmpty();
			case TreePackage.PLOTTING_DATA__X_SCALING:
				return X_SCALING_EDEFAULT == null ? xScaling != null : !X_SCALING_EDEFAULT.equals(xScaling);
			case TreePackage.PLOTTING_DATA__Y_SCALING:
				return Y_SCALING_EDEFAULT == null ? yScaling != null : !Y_SCALING_EDEFAULT.equals(yScaling);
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
		result.append(" (XScaling: ");
		result.append(xScaling);
		result.append(", YScaling: ");
		result.append(yScaling);
		result.append(')');
		return result.toString();
	}

} //PlottingDataImpl
