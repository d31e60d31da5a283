package com.dradalia.model.tree;

import com.dradalia.model.tree.event.TreeDocumentEventBroker;
import com.dradalia.model.tree.event.TreeDocumentParseablesAdapter;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Tree Document</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getTreeDocument()
 * @model
 * @generated
 */
public interface TreeDocument extends EObject {
	/**
	 * Returns the value of the '<em><b>Roots</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Roots</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Roots()
	 * @model containment="true"
	 * @generated
	 */
	EList<TreeNode> getRoots();

	/**
	 * Returns the value of the '<em><b>Variables</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Variables</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Variables()
	 * @model containment="true"
	 * @generated
	 */
	EList<Variable> getVariables();

	/**
	 * Returns the value of the '<em><b>Tables</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Tables</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Tables()
	 * @model containment="true"
	 * @generated
	 */
	EList<Table> getTables();

	/**
	 * Returns the value of the '<em><b>Trackers</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Trackers</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Trackers()
	 * @model containment="true"
	 * @generated
	 */
	EList<Tracker> getTrackers();

	/**
	 * Returns the value of the '<em><b>Globals</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Globals</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Globals()
	 * @model containment="true"
	 * @generated
	 */
	EList<Tracker> getGlobals();

	/**
	 * Returns the value of the '<em><b>Distributions</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Distributions</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Distributions()
	 * @model containment="true"
	 * @generated
	 */
	EList<DistributionSampler> getDistributions();

	/**
	 * Returns the value of the '<em><b>Functions</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Functions</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Functions()
	 * @model containment="true"
	 * @generated
	 */
	EList<Function> getFunctions();

	/**
	 * Returns the value of the '<em><b>Blendings</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Blendings</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Blendings()
	 * @model containment="true"
	 * @generated
	 */
	EList<Blending> getBlendings();

	/**
	 * Returns the value of the '<em><b>Calibration Sets</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Calibration Sets</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_CalibrationSets()
	 * @model containment="true"
	 * @generated
	 */
	EList<CalibrationSet> getCalibrationSets();

	/**
	 * Returns the value of the '<em><b>Comments</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Comments</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Comments()
	 * @model containment="true"
	 * @generated
	 */
	EList<Comment> getComments();

	/**
	 * Returns the value of the '<em><b>Designated Analyses</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Designated Analyses</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_DesignatedAnalyses()
	 * @model containment="true"
	 * @generated
	 */
	EList<DesignatedAnalysis> getDesignatedAnalyses();

	/**
	 * Returns the value of the '<em><b>Global Records</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Global Records</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_GlobalRecords()
	 * @model containment="true"
	 * @generated
	 */
	EList<GlobalRecord> getGlobalRecords();

	/**
	 * Returns the value of the '<em><b>Preference Sets</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Preference Sets</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_PreferenceSets()
	 * @model containment="true"
	 * @generated
	 */
	EList<TreePreferencesSet> getPreferenceSets();

	/**
	 * Returns the value of the '<em><b>Variable Sets</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Variable Sets</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_VariableSets()
	 * @model containment="true"
	 * @generated
	 */
	EList<VariableSet> getVariableSets();

	/**
	 * Returns the value of the '<em><b>Categories Root</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Categories Root</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_CategoriesRoot()
	 * @model containment="true"
	 * @generated
	 */
	Category getCategoriesRoot();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeDocument#getCategoriesRoot <em>Categories Root</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Categories Root</em>' containment reference.
	 * @see #getCategoriesRoot()
	 * @generated
	 */
	void setCategoriesRoot(Category value);

	/**
	 * Returns the value of the '<em><b>Player Settings</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Player Settings</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_PlayerSettings()
	 * @model containment="true"
	 * @generated
	 */
	PlayerSettings getPlayerSettings();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeDocument#getPlayerSettings <em>Player Settings</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Player Settings</em>' containment reference.
	 * @see #getPlayerSettings()
	 * @generated
	 */
	void setPlayerSettings(PlayerSettings value);

	/**
	 * Returns the value of the '<em><b>Price Threshold Preferences</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Price Threshold Preferences</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_PriceThresholdPreferences()
	 * @model containment="true"
	 * @generated
	 */
	PriceThresholdPreferences getPriceThresholdPreferences();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeDocument#getPriceThresholdPreferences <em>Price Threshold Preferences</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Price Threshold Preferences</em>' containment reference.
	 * @see #getPriceThresholdPreferences()
	 * @generated
	 */
	void setPriceThresholdPreferences(PriceThresholdPreferences value);

	/**
	 * Returns the value of the '<em><b>Budget Impact Preferences</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Budget Impact Preferences</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_BudgetImpactPreferences()
	 * @model containment="true"
	 * @generated
	 */
	BudgetImpactPreferences getBudgetImpactPreferences();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeDocument#getBudgetImpactPreferences <em>Budget Impact Preferences</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Budget Impact Preferences</em>' containment reference.
	 * @see #getBudgetImpactPreferences()
	 * @generated
	 */
	void setBudgetImpactPreferences(BudgetImpactPreferences value);

	/**
	 * Returns the value of the '<em><b>Plotting Data</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Plotting Data</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_PlottingData()
	 * @model containment="true"
	 * @generated
	 */
	PlottingData getPlottingData();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeDocument#getPlottingData <em>Plotting Data</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Plotting Data</em>' containment reference.
	 * @see #getPlottingData()
	 * @generated
	 */
	void setPlottingData(PlottingData value);

	/**
	 * Returns the value of the '<em><b>Markov Plotting Data</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Markov Plotting Data</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_MarkovPlottingData()
	 * @model containment="true"
	 * @generated
	 */
	PlottingData getMarkovPlottingData();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeDocument#getMarkovPlottingData <em>Markov Plotting Data</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Markov Plotting Data</em>' containment reference.
	 * @see #getMarkovPlottingData()
	 * @generated
	 */
	void setMarkovPlottingData(PlottingData value);

	/**
	 * Returns the value of the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Description</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_Description()
	 * @model
	 * @generated
	 */
	String getDescription();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeDocument#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Description</em>' attribute.
	 * @see #getDescription()
	 * @generated
	 */
	void setDescription(String value);

	/**
	 * Returns the value of the '<em><b>Active Preferences Set</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Active Preferences Set</em>' reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeDocument_ActivePreferencesSet()
	 * @model
	 * @generated
	 */
	TreePreferencesSet getActivePreferencesSet();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeDocument#getActivePreferencesSet <em>Active Preferences Set</em>}' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Active Preferences Set</em>' reference.
	 * @see #getActivePreferencesSet()
	 * @generated
	 */
	void setActivePreferencesSet(TreePreferencesSet value);

	/**
	 * The root of the tree; further roots are detached (orphan) subtrees.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	TreeNode getActiveRootNode();

	/**
	 * Every node of every root, each subtree in pre-order.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	List<TreeNode> getAllNodes();

	/**
	 * The nodes of the active root's tree in pre-order.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	List<TreeNode> getActiveNodes();

	/**
	 * The nodes that are clone masters (a set, positive clone master index).
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	EList<TreeNode> getCloneMasters();

	/**
	 * The smallest positive clone master index no master uses.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	int getFreeCloneMasterIndex();

	/**
	 * The variable with this name ID (ignoring case), or <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Variable findVariable(String nameID);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Variable findVariable(Variable variable);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Table findTable(String nameID);

	/**
	 * The tracker, or else the global tracker, with this name ID (ignoring case).
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Tracker findTracker(String nameID);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	DistributionSampler findDistribution(String nameID);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Function findFunction(String nameID);

	/**
	 * A number that grows with every change of the document.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	long getModificationStamp();

	/**
	 * The broker that hands this document's changes to the registered listeners.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	TreeDocumentEventBroker getDocumentEventBroker();

	/**
	 * Searches and edits the expressions of this document.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	TreeDocumentParseablesAdapter getDocumentParseablesAdapter();

} // TreeDocument
