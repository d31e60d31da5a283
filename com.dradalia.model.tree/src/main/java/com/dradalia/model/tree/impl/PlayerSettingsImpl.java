package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Player Settings</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class PlayerSettingsImpl extends EObjectImpl implements PlayerSettings {
	/**
	 * The default value of the '{@link #getMode() <em>Mode</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final PlayerMode MODE_EDEFAULT = PlayerMode.OFF;

	/**
	 * The cached value of the '{@link #getMode() <em>Mode</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected PlayerMode mode = MODE_EDEFAULT;

	/**
	 * The default value of the '{@link #getEditorPassword() <em>Editor Password</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String EDITOR_PASSWORD_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getEditorPassword() <em>Editor Password</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String editorPassword = EDITOR_PASSWORD_EDEFAULT;

	/**
	 * The default value of the '{@link #isEditorEnabled() <em>Editor Enabled</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean EDITOR_ENABLED_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isEditorEnabled() <em>Editor Enabled</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean editorEnabled = EDITOR_ENABLED_EDEFAULT;

	/**
	 * The cached value of the '{@link #getAssignableVariables() <em>Assignable Variables</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<String> assignableVariables;

	/**
	 * The cached value of the '{@link #getStoredAnalysis() <em>Stored Analysis</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<String> storedAnalysis;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected PlayerSettingsImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.PLAYER_SETTINGS;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PlayerMode getMode() {
		return mode;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setMode(PlayerMode newMode) {
		PlayerMode oldMode = mode;
		mode = newMode == null ? MODE_EDEFAULT : newMode;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLAYER_SETTINGS__MODE, oldMode, mode));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getEditorPassword() {
		return editorPassword;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setEditorPassword(String newEditorPassword) {
		String oldEditorPassword = editorPassword;
		editorPassword = newEditorPassword;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLAYER_SETTINGS__EDITOR_PASSWORD, oldEditorPassword, editorPassword));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isEditorEnabled() {
		return editorEnabled;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setEditorEnabled(boolean newEditorEnabled) {
		boolean oldEditorEnabled = editorEnabled;
		editorEnabled = newEditorEnabled;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLAYER_SETTINGS__EDITOR_ENABLED, oldEditorEnabled, editorEnabled));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<String> getAssignableVariables() {
		if (assignableVariables == null) {
			assignableVariables = new EDataTypeEList<String>(String.class, this, TreePackage.PLAYER_SETTINGS__ASSIGNABLE_VARIABLES);
		}
		return assignableVariables;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<String> getStoredAnalysis() {
		if (storedAnalysis == null) {
			storedAnalysis = new EDataTypeEList<String>(String.class, this, TreePackage.PLAYER_SETTINGS__STORED_ANALYSIS);
		}
		return storedAnalysis;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.PLAYER_SETTINGS__MODE:
				return getMode();
			case TreePackage.PLAYER_SETTINGS__EDITOR_PASSWORD:
				return getEditorPassword();
			case TreePackage.PLAYER_SETTINGS__EDITOR_ENABLED:
				return isEditorEnabled();
			case TreePackage.PLAYER_SETTINGS__ASSIGNABLE_VARIABLES:
				return getAssignableVariables();
			case TreePackage.PLAYER_SETTINGS__STORED_ANALYSIS:
				return getStoredAnalysis();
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
			case TreePackage.PLAYER_SETTINGS__MODE:
				setMode((PlayerMode)newValue);
				return;
			case TreePackage.PLAYER_SETTINGS__EDITOR_PASSWORD:
				setEditorPassword((String)newValue);
				return;
			case TreePackage.PLAYER_SETTINGS__EDITOR_ENABLED:
				setEditorEnabled((Boolean)newValue);
				return;
			case TreePackage.PLAYER_SETTINGS__ASSIGNABLE_VARIABLES:
				getAssignableVariables().clear();
				getAssignableVariables().addAll((Collection<? extends String>)newValue);
				return;
			case TreePackage.PLAYER_SETTINGS__STORED_ANALYSIS:
				getStoredAnalysis().clear();
				getStoredAnalysis().addAll((Collection<? extends String>)newValue);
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
			case TreePackage.PLAYER_SETTINGS__MODE:
				setMode(MODE_EDEFAULT);
				return;
			case TreePackage.PLAYER_SETTINGS__EDITOR_PASSWORD:
				setEditorPassword(EDITOR_PASSWORD_EDEFAULT);
				return;
			case TreePackage.PLAYER_SETTINGS__EDITOR_ENABLED:
				setEditorEnabled(EDITOR_ENABLED_EDEFAULT);
				return;
			case TreePackage.PLAYER_SETTINGS__ASSIGNABLE_VARIABLES:
				getAssignableVariables().clear();
				return;
			case TreePackage.PLAYER_SETTINGS__STORED_ANALYSIS:
				getStoredAnalysis().clear();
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
			case TreePackage.PLAYER_SETTINGS__MODE:
				return mode != MODE_EDEFAULT;
			case TreePackage.PLAYER_SETTINGS__EDITOR_PASSWORD:
				return EDITOR_PASSWORD_EDEFAULT == null ? editorPassword != null : !EDITOR_PASSWORD_EDEFAULT.equals(editorPassword);
			case TreePackage.PLAYER_SETTINGS__EDITOR_ENABLED:
				return editorEnabled != EDITOR_ENABLED_EDEFAULT;
			case TreePackage.PLAYER_SETTINGS__ASSIGNABLE_VARIABLES:
				return assignableVariables != null && !assignableVariables.isEmpty();
			case TreePackage.PLAYER_SETTINGS__STORED_ANALYSIS:
				return storedAnalysis != null && !storedAnalysis.isEmpty();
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
		result.append(" (mode: ");
		result.append(mode);
		result.append(", editorPassword: ");
		result.append(editorPassword);
		result.append(", editorEnabled: ");
		result.append(editorEnabled);
		result.append(", assignableVariables: ");
		result.append(assignableVariables);
		result.append(", storedAnalysis: ");
		result.append(storedAnalysis);
		result.append(')');
		return result.toString();
	}

} //PlayerSettingsImpl
