package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.DesignatedAnalysis;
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
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Designated Analysis</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class DesignatedAnalysisImpl extends EObjectImpl implements DesignatedAnalysis {
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String title = TITLE_EDEFAULT;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The cached value of the '{@link #getPrefs() <em>Prefs</em>}' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EMap<String, String> prefs;

	/**
	 * The cached value of the '{@link #getSecondaryReports() <em>Secondary Reports</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<DesignatedAnalysis> secondaryReports;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected DesignatedAnalysisImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.DESIGNATED_ANALYSIS;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getId() {
		return id;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DESIGNATED_ANALYSIS__ID, oldId, id));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DESIGNATED_ANALYSIS__TITLE, oldTitle, title));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.DESIGNATED_ANALYSIS__DESCRIPTION, oldDescription, description));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EMap<String, String> getPrefs() {
		if (prefs == null) {
			prefs = new EcoreEMap<String, String>(TreePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, EStringToStringMapEntryImpl.class, this, TreePackage.DESIGNATED_ANALYSIS__PREFS);
		}
		return prefs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<DesignatedAnalysis> getSecondaryReports() {
		if (secondaryReports == null) {
			secondaryReports = new EObjectContainmentEList<DesignatedAnalysis>(DesignatedAnalysis.class, this, TreePackage.DESIGNATED_ANALYSIS__SECONDARY_REPORTS);
		}
		return secondaryReports;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.DESIGNATED_ANALYSIS__PREFS:
				return ((InternalEList<?>)getPrefs()).basicRemove(otherEnd, msgs);
			case TreePackage.DESIGNATED_ANALYSIS__SECONDARY_REPORTS:
				return ((InternalEList<?>)getSecondaryReports()).basicRemove(otherEnd, msgs);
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
			case TreePackage.DESIGNATED_ANALYSIS__ID:
				return getId();
			case TreePackage.DESIGNATED_ANALYSIS__TITLE:
				return getTitle();
			case TreePackage.DESIGNATED_ANALYSIS__DESCRIPTION:
				return getDescription();
			case TreePackage.DESIGNATED_ANALYSIS__PREFS:
				if (coreType) return getPrefs();
				else return getPrefs().map();
			case TreePackage.DESIGNATED_ANALYSIS__SECONDARY_REPORTS:
				return getSecondaryReports();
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
			case TreePackage.DESIGNATED_ANALYSIS__ID:
				setId((String)newValue);
				return;
			case TreePackage.DESIGNATED_ANALYSIS__TITLE:
				setTitle((String)newValue);
				return;
			case TreePackage.DESIGNATED_ANALYSIS__DESCRIPTION:
				setDescription((String)newValue);
				return;
			case TreePackage.DESIGNATED_ANALYSIS__PREFS:
				((EStructuralFeature.Setting)getPrefs()).set(newValue);
				return;
			case TreePackage.DESIGNATED_ANALYSIS__SECONDARY_REPORTS:
				getSecondaryReports().clear();
				getSecondaryReports().addAll((Collection<? extends DesignatedAnalysis>)newValue);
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
			case TreePackage.DESIGNATED_ANALYSIS__ID:
				setId(ID_EDEFAULT);
				return;
			case TreePackage.DESIGNATED_ANALYSIS__TITLE:
				setTitle(TITLE_EDEFAULT);
				return;
			case TreePackage.DESIGNATED_ANALYSIS__DESCRIPTION:
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case TreePackage.DESIGNATED_ANALYSIS__PREFS:
				getPrefs().clear();
				return;
			case TreePackage.DESIGNATED_ANALYSIS__SECONDARY_REPORTS:
				getSecondaryReports().clear();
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
			case TreePackage.DESIGNATED_ANALYSIS__ID:
				return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
			case TreePackage.DESIGNATED_ANALYSIS__TITLE:
				return TITLE_EDEFAULT == null ? title != null : !TITLE_EDEFAULT.equals(title);
			case TreePackage.DESIGNATED_ANALYSIS__DESCRIPTION:
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
			case TreePackage.DESIGNATED_ANALYSIS__PREFS:
				return prefs != null && !prefs.isEmpty();
			case TreePackage.DESIGNATED_ANALYSIS__SECONDARY_REPORTS:
				return secondaryReports != null && !secondaryReports.isEmpty();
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
		result.append(" (id: ");
		result.append(id);
		result.append(", title: ");
		result.append(title);
		result.append(", description: ");
		result.append(description);
		result.append(')');
		return result.toString();
	}

} //DesignatedAnalysisImpl
