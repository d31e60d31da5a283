package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.BudgetImpactPreferences;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.Comment;
import com.dradalia.model.tree.DesignatedAnalysis;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.GlobalRecord;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.PlottingData;
import com.dradalia.model.tree.PriceThresholdPreferences;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableSet;
import com.dradalia.model.tree.event.TreeDocumentEventBroker;
import com.dradalia.model.tree.event.TreeDocumentParseablesAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Tree Document</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class TreeDocumentImpl extends EObjectImpl implements TreeDocument {
	/**
	 * The cached value of the '{@link #getRoots() <em>Roots</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<TreeNode> roots;

	/**
	 * The cached value of the '{@link #getVariables() <em>Variables</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Variable> variables;

	/**
	 * The cached value of the '{@link #getTables() <em>Tables</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Table> tables;

	/**
	 * The cached value of the '{@link #getTrackers() <em>Trackers</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Tracker> trackers;

	/**
	 * The cached value of the '{@link #getGlobals() <em>Globals</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Tracker> globals;

	/**
	 * The cached value of the '{@link #getDistributions() <em>Distributions</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<DistributionSampler> distributions;

	/**
	 * The cached value of the '{@link #getFunctions() <em>Functions</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Function> functions;

	/**
	 * The cached value of the '{@link #getBlendings() <em>Blendings</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Blending> blendings;

	/**
	 * The cached value of the '{@link #getCalibrationSets() <em>Calibration Sets</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<CalibrationSet> calibrationSets;

	/**
	 * The cached value of the '{@link #getComments() <em>Comments</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Comment> comments;

	/**
	 * The cached value of the '{@link #getDesignatedAnalyses() <em>Designated Analyses</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<DesignatedAnalysis> designatedAnalyses;

	/**
	 * The cached value of the '{@link #getGlobalRecords() <em>Global Records</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<GlobalRecord> globalRecords;

	/**
	 * The cached value of the '{@link #getPreferenceSets() <em>Preference Sets</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<TreePreferencesSet> preferenceSets;

	/**
	 * The cached value of the '{@link #getVariableSets() <em>Variable Sets</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<VariableSet> variableSets;

	/**
	 * The cached value of the '{@link #getCategoriesRoot() <em>Categories Root</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected Category categoriesRoot;

	/**
	 * The cached value of the '{@link #getPlayerSettings() <em>Player Settings</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected PlayerSettings playerSettings;

	/**
	 * The cached value of the '{@link #getPriceThresholdPreferences() <em>Price Threshold Preferences</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected PriceThresholdPreferences priceThresholdPreferences;

	/**
	 * The cached value of the '{@link #getBudgetImpactPreferences() <em>Budget Impact Preferences</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected BudgetImpactPreferences budgetImpactPreferences;

	/**
	 * The cached value of the '{@link #getPlottingData() <em>Plotting Data</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected PlottingData plottingData;

	/**
	 * The cached value of the '{@link #getMarkovPlottingData() <em>Markov Plotting Data</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected PlottingData markovPlottingData;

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
	 * The cached value of the '{@link #getActivePreferencesSet() <em>Active Preferences Set</em>}' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected TreePreferencesSet activePreferencesSet;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected TreeDocumentImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.TREE_DOCUMENT;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<TreeNode> getRoots() {
		if (roots == null) {
			roots = new EObjectContainmentEList<TreeNode>(TreeNode.class, this, TreePackage.TREE_DOCUMENT__ROOTS);
		}
		return roots;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Variable> getVariables() {
		if (variables == null) {
			variables = new EObjectContainmentEList<Variable>(Variable.class, this, TreePackage.TREE_DOCUMENT__VARIABLES);
		}
		return variables;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Table> getTables() {
		if (tables == null) {
			tables = new EObjectContainmentEList<Table>(Table.class, this, TreePackage.TREE_DOCUMENT__TABLES);
		}
		return tables;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Tracker> getTrackers() {
		if (trackers == null) {
			trackers = new EObjectContainmentEList<Tracker>(Tracker.class, this, TreePackage.TREE_DOCUMENT__TRACKERS);
		}
		return trackers;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Tracker> getGlobals() {
		if (globals == null) {
			globals = new EObjectContainmentEList<Tracker>(Tracker.class, this, TreePackage.TREE_DOCUMENT__GLOBALS);
		}
		return globals;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<DistributionSampler> getDistributions() {
		if (distributions == null) {
			distributions = new EObjectContainmentEList<DistributionSampler>(DistributionSampler.class, this, TreePackage.TREE_DOCUMENT__DISTRIBUTIONS);
		}
		return distributions;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Function> getFunctions() {
		if (functions == null) {
			functions = new EObjectContainmentEList<Function>(Function.class, this, TreePackage.TREE_DOCUMENT__FUNCTIONS);
		}
		return functions;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Blending> getBlendings() {
		if (blendings == null) {
			blendings = new EObjectContainmentEList<Blending>(Blending.class, this, TreePackage.TREE_DOCUMENT__BLENDINGS);
		}
		return blendings;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<CalibrationSet> getCalibrationSets() {
		if (calibrationSets == null) {
			calibrationSets = new EObjectContainmentEList<CalibrationSet>(CalibrationSet.class, this, TreePackage.TREE_DOCUMENT__CALIBRATION_SETS);
		}
		return calibrationSets;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Comment> getComments() {
		if (comments == null) {
			comments = new EObjectContainmentEList<Comment>(Comment.class, this, TreePackage.TREE_DOCUMENT__COMMENTS);
		}
		return comments;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<DesignatedAnalysis> getDesignatedAnalyses() {
		if (designatedAnalyses == null) {
			designatedAnalyses = new EObjectContainmentEList<DesignatedAnalysis>(DesignatedAnalysis.class, this, TreePackage.TREE_DOCUMENT__DESIGNATED_ANALYSES);
		}
		return designatedAnalyses;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<GlobalRecord> getGlobalRecords() {
		if (globalRecords == null) {
			globalRecords = new EObjectContainmentEList<GlobalRecord>(GlobalRecord.class, this, TreePackage.TREE_DOCUMENT__GLOBAL_RECORDS);
		}
		return globalRecords;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<TreePreferencesSet> getPreferenceSets() {
		if (preferenceSets == null) {
			preferenceSets = new EObjectContainmentEList<TreePreferencesSet>(TreePreferencesSet.class, this, TreePackage.TREE_DOCUMENT__PREFERENCE_SETS);
		}
		return preferenceSets;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<VariableSet> getVariableSets() {
		if (variableSets == null) {
			variableSets = new EObjectContainmentEList<VariableSet>(VariableSet.class, this, TreePackage.TREE_DOCUMENT__VARIABLE_SETS);
		}
		return variableSets;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Category getCategoriesRoot() {
		return categoriesRoot;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetCategoriesRoot(Category newCategoriesRoot, NotificationChain msgs) {
		Category oldCategoriesRoot = categoriesRoot;
		categoriesRoot = newCategoriesRoot;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT, oldCategoriesRoot, newCategoriesRoot);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setCategoriesRoot(Category newCategoriesRoot) {
		if (newCategoriesRoot != categoriesRoot) {
			NotificationChain msgs = null;
			if (categoriesRoot != null)
				msgs = ((InternalEObject)categoriesRoot).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT, null, msgs);
			if (newCategoriesRoot != null)
				msgs = ((InternalEObject)newCategoriesRoot).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT, null, msgs);
			msgs = basicSetCategoriesRoot(newCategoriesRoot, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT, newCategoriesRoot, newCategoriesRoot));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PlayerSettings getPlayerSettings() {
		return playerSettings;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetPlayerSettings(PlayerSettings newPlayerSettings, NotificationChain msgs) {
		PlayerSettings oldPlayerSettings = playerSettings;
		playerSettings = newPlayerSettings;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS, oldPlayerSettings, newPlayerSettings);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setPlayerSettings(PlayerSettings newPlayerSettings) {
		if (newPlayerSettings != playerSettings) {
			NotificationChain msgs = null;
			if (playerSettings != null)
				msgs = ((InternalEObject)playerSettings).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS, null, msgs);
			if (newPlayerSettings != null)
				msgs = ((InternalEObject)newPlayerSettings).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS, null, msgs);
			msgs = basicSetPlayerSettings(newPlayerSettings, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS, newPlayerSettings, newPlayerSettings));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PriceThresholdPreferences getPriceThresholdPreferences() {
		return priceThresholdPreferences;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetPriceThresholdPreferences(PriceThresholdPreferences newPriceThresholdPreferences, NotificationChain msgs) {
		PriceThresholdPreferences oldPriceThresholdPreferences = priceThresholdPreferences;
		priceThresholdPreferences = newPriceThresholdPreferences;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES, oldPriceThresholdPreferences, newPriceThresholdPreferences);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setPriceThresholdPreferences(PriceThresholdPreferences newPriceThresholdPreferences) {
		if (newPriceThresholdPreferences != priceThresholdPreferences) {
			NotificationChain msgs = null;
			if (priceThresholdPreferences != null)
				msgs = ((InternalEObject)priceThresholdPreferences).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES, null, msgs);
			if (newPriceThresholdPreferences != null)
				msgs = ((InternalEObject)newPriceThresholdPreferences).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES, null, msgs);
			msgs = basicSetPriceThresholdPreferences(newPriceThresholdPreferences, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES, newPriceThresholdPreferences, newPriceThresholdPreferences));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public BudgetImpactPreferences getBudgetImpactPreferences() {
		return budgetImpactPreferences;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetBudgetImpactPreferences(BudgetImpactPreferences newBudgetImpactPreferences, NotificationChain msgs) {
		BudgetImpactPreferences oldBudgetImpactPreferences = budgetImpactPreferences;
		budgetImpactPreferences = newBudgetImpactPreferences;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES, oldBudgetImpactPreferences, newBudgetImpactPreferences);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setBudgetImpactPreferences(BudgetImpactPreferences newBudgetImpactPreferences) {
		if (newBudgetImpactPreferences != budgetImpactPreferences) {
			NotificationChain msgs = null;
			if (budgetImpactPreferences != null)
				msgs = ((InternalEObject)budgetImpactPreferences).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES, null, msgs);
			if (newBudgetImpactPreferences != null)
				msgs = ((InternalEObject)newBudgetImpactPreferences).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES, null, msgs);
			msgs = basicSetBudgetImpactPreferences(newBudgetImpactPreferences, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES, newBudgetImpactPreferences, newBudgetImpactPreferences));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PlottingData getPlottingData() {
		return plottingData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetPlottingData(PlottingData newPlottingData, NotificationChain msgs) {
		PlottingData oldPlottingData = plottingData;
		plottingData = newPlottingData;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__PLOTTING_DATA, oldPlottingData, newPlottingData);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setPlottingData(PlottingData newPlottingData) {
		if (newPlottingData != plottingData) {
			NotificationChain msgs = null;
			if (plottingData != null)
				msgs = ((InternalEObject)plottingData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__PLOTTING_DATA, null, msgs);
			if (newPlottingData != null)
				msgs = ((InternalEObject)newPlottingData).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__PLOTTING_DATA, null, msgs);
			msgs = basicSetPlottingData(newPlottingData, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__PLOTTING_DATA, newPlottingData, newPlottingData));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public PlottingData getMarkovPlottingData() {
		return markovPlottingData;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetMarkovPlottingData(PlottingData newMarkovPlottingData, NotificationChain msgs) {
		PlottingData oldMarkovPlottingData = markovPlottingData;
		markovPlottingData = newMarkovPlottingData;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA, oldMarkovPlottingData, newMarkovPlottingData);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setMarkovPlottingData(PlottingData newMarkovPlottingData) {
		if (newMarkovPlottingData != markovPlottingData) {
			NotificationChain msgs = null;
			if (markovPlottingData != null)
				msgs = ((InternalEObject)markovPlottingData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA, null, msgs);
			if (newMarkovPlottingData != null)
				msgs = ((InternalEObject)newMarkovPlottingData).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA, null, msgs);
			msgs = basicSetMarkovPlottingData(newMarkovPlottingData, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA, newMarkovPlottingData, newMarkovPlottingData));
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
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__DESCRIPTION, oldDescription, description));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TreePreferencesSet basicGetActivePreferencesSet() {
		return activePreferencesSet;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setActivePreferencesSet(TreePreferencesSet newActivePreferencesSet) {
		TreePreferencesSet oldActivePreferencesSet = activePreferencesSet;
		activePreferencesSet = newActivePreferencesSet;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TREE_DOCUMENT__ACTIVE_PREFERENCES_SET, oldActivePreferencesSet, activePreferencesSet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public TreeNode getActiveRootNode() {
		return roots == null || roots.isEmpty() ? null : roots.get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public List<TreeNode> getAllNodes() {
		List<TreeNode> result = new ArrayList<TreeNode>();
		if (roots != null) {
			for (TreeNode root : roots) {
				collect(root, result);
			}
		}
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public List<TreeNode> getActiveNodes() {
		List<TreeNode> result = new ArrayList<TreeNode>();
		collect(getActiveRootNode(), result);
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<TreeNode> getCloneMasters() {
		EList<TreeNode> result = new BasicEList<TreeNode>();
		for (TreeNode node : getAllNodes()) {
			if (node.isSetCloneMasterIndex() && node.getCloneMasterIndex() > 0) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public int getFreeCloneMasterIndex() {
		Set<Integer> used = new HashSet<Integer>();
		for (TreeNode master : getCloneMasters()) {
			used.add(master.getCloneMasterIndex());
		}
		int index = 1;
		while (used.contains(index)) {
			index++;
		}
		return index;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Variable findVariable(String nameID) {
		return find(getVariables(), nameID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Variable findVariable(Variable variable) {
		return variable == null ? null : findVariable(variable.getNameID());
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Table findTable(String nameID) {
		return find(getTables(), nameID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Tracker findTracker(String nameID) {
		Tracker tracker = find(getTrackers(), nameID);
		return tracker != null ? tracker : find(getGlobals(), nameID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public DistributionSampler findDistribution(String nameID) {
		return find(getDistributions(), nameID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Function findFunction(String nameID) {
		return find(getFunctions(), nameID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public long getModificationStamp() {
		return getDocumentEventBroker().getModificationStamp();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public TreeDocumentEventBroker getDocumentEventBroker() {
		if (documentEventBroker == null) {
			documentEventBroker = new TreeDocumentEventBroker();
			eAdapters().add(documentEventBroker);
		}
		return documentEventBroker;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public TreeDocumentParseablesAdapter getDocumentParseablesAdapter() {
		if (documentParseablesAdapter == null) {
			documentParseablesAdapter = new TreeDocumentParseablesAdapter(this);
		}
		return documentParseablesAdapter;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public TreePreferencesSet getActivePreferencesSet() {
		TreePreferencesSet set = basicGetActivePreferencesSet();
		if (set != null && set.eIsProxy()) {
			set = (TreePreferencesSet)eResolveProxy((InternalEObject)set);
		}
		if (set == null && preferenceSets != null && !preferenceSets.isEmpty()) {
			return preferenceSets.get(0);
		}
		return set;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected TreeDocumentEventBroker documentEventBroker;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected TreeDocumentParseablesAdapter documentParseablesAdapter;

	/**
	 * Drops the event broker with its listeners and the parseables adapter, so a closed document holds on to
	 * nothing.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unset() {
		if (documentEventBroker != null) {
			documentEventBroker.clearVariablesAndMarkovChangeListeners();
			documentEventBroker.setResourceOwner(null);
			documentEventBroker.setTreeDocumentProxy(null);
			eAdapters().remove(documentEventBroker);
			documentEventBroker = null;
		}
		documentParseablesAdapter = null;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	private static void collect(TreeNode node, List<TreeNode> result) {
		if (node == null) {
			return;
		}
		Deque<TreeNode> stack = new ArrayDeque<TreeNode>();
		stack.push(node);
		while (!stack.isEmpty()) {
			TreeNode next = stack.pop();
			result.add(next);
			List<TreeNode> children = next.getChildren();
			for (int i = children.size() - 1; i >= 0; i--) {
				stack.push(children.get(i));
			}
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	private static <T extends TreeElement> T find(List<T> elements, String nameID) {
		if (nameID == null) {
			return null;
		}
		for (T element : elements) {
			if (nameID.equalsIgnoreCase(element.getNameID())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.TREE_DOCUMENT__ROOTS:
				return ((InternalEList<?>)getRoots()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__VARIABLES:
				return ((InternalEList<?>)getVariables()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__TABLES:
				return ((InternalEList<?>)getTables()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__TRACKERS:
				return ((InternalEList<?>)getTrackers()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__GLOBALS:
				return ((InternalEList<?>)getGlobals()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__DISTRIBUTIONS:
				return ((InternalEList<?>)getDistributions()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__FUNCTIONS:
				return ((InternalEList<?>)getFunctions()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__BLENDINGS:
				return ((InternalEList<?>)getBlendings()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__CALIBRATION_SETS:
				return ((InternalEList<?>)getCalibrationSets()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__COMMENTS:
				return ((InternalEList<?>)getComments()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__DESIGNATED_ANALYSES:
				return ((InternalEList<?>)getDesignatedAnalyses()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__GLOBAL_RECORDS:
				return ((InternalEList<?>)getGlobalRecords()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__PREFERENCE_SETS:
				return ((InternalEList<?>)getPreferenceSets()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__VARIABLE_SETS:
				return ((InternalEList<?>)getVariableSets()).basicRemove(otherEnd, msgs);
			case TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT:
				return basicSetCategoriesRoot(null, msgs);
			case TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS:
				return basicSetPlayerSettings(null, msgs);
			case TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES:
				return basicSetPriceThresholdPreferences(null, msgs);
			case TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES:
				return basicSetBudgetImpactPreferences(null, msgs);
			case TreePackage.TREE_DOCUMENT__PLOTTING_DATA:
				return basicSetPlottingData(null, msgs);
			case TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA:
				return basicSetMarkovPlottingData(null, msgs);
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
			case TreePackage.TREE_DOCUMENT__ROOTS:
				return getRoots();
			case TreePackage.TREE_DOCUMENT__VARIABLES:
				return getVariables();
			case TreePackage.TREE_DOCUMENT__TABLES:
				return getTables();
			case TreePackage.TREE_DOCUMENT__TRACKERS:
				return getTrackers();
			case TreePackage.TREE_DOCUMENT__GLOBALS:
				return getGlobals();
			case TreePackage.TREE_DOCUMENT__DISTRIBUTIONS:
				return getDistributions();
			case TreePackage.TREE_DOCUMENT__FUNCTIONS:
				return getFunctions();
			case TreePackage.TREE_DOCUMENT__BLENDINGS:
				return getBlendings();
			case TreePackage.TREE_DOCUMENT__CALIBRATION_SETS:
				return getCalibrationSets();
			case TreePackage.TREE_DOCUMENT__COMMENTS:
				return getComments();
			case TreePackage.TREE_DOCUMENT__DESIGNATED_ANALYSES:
				return getDesignatedAnalyses();
			case TreePackage.TREE_DOCUMENT__GLOBAL_RECORDS:
				return getGlobalRecords();
			case TreePackage.TREE_DOCUMENT__PREFERENCE_SETS:
				return getPreferenceSets();
			case TreePackage.TREE_DOCUMENT__VARIABLE_SETS:
				return getVariableSets();
			case TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT:
				return getCategoriesRoot();
			case TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS:
				return getPlayerSettings();
			case TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES:
				return getPriceThresholdPreferences();
			case TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES:
				return getBudgetImpactPreferences();
			case TreePackage.TREE_DOCUMENT__PLOTTING_DATA:
				return getPlottingData();
			case TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA:
				return getMarkovPlottingData();
			case TreePackage.TREE_DOCUMENT__DESCRIPTION:
				return getDescription();
			case TreePackage.TREE_DOCUMENT__ACTIVE_PREFERENCES_SET:
				if (resolve) return getActivePreferencesSet();
				return basicGetActivePreferencesSet();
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
			case TreePackage.TREE_DOCUMENT__ROOTS:
				getRoots().clear();
				getRoots().addAll((Collection<? extends TreeNode>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__VARIABLES:
				getVariables().clear();
				getVariables().addAll((Collection<? extends Variable>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__TABLES:
				getTables().clear();
				getTables().addAll((Collection<? extends Table>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__TRACKERS:
				getTrackers().clear();
				getTrackers().addAll((Collection<? extends Tracker>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__GLOBALS:
				getGlobals().clear();
				getGlobals().addAll((Collection<? extends Tracker>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__DISTRIBUTIONS:
				getDistributions().clear();
				getDistributions().addAll((Collection<? extends DistributionSampler>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__FUNCTIONS:
				getFunctions().clear();
				getFunctions().addAll((Collection<? extends Function>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__BLENDINGS:
				getBlendings().clear();
				getBlendings().addAll((Collection<? extends Blending>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__CALIBRATION_SETS:
				getCalibrationSets().clear();
				getCalibrationSets().addAll((Collection<? extends CalibrationSet>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__COMMENTS:
				getComments().clear();
				getComments().addAll((Collection<? extends Comment>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__DESIGNATED_ANALYSES:
				getDesignatedAnalyses().clear();
				getDesignatedAnalyses().addAll((Collection<? extends DesignatedAnalysis>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__GLOBAL_RECORDS:
				getGlobalRecords().clear();
				getGlobalRecords().addAll((Collection<? extends GlobalRecord>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__PREFERENCE_SETS:
				getPreferenceSets().clear();
				getPreferenceSets().addAll((Collection<? extends TreePreferencesSet>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__VARIABLE_SETS:
				getVariableSets().clear();
				getVariableSets().addAll((Collection<? extends VariableSet>)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT:
				setCategoriesRoot((Category)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS:
				setPlayerSettings((PlayerSettings)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES:
				setPriceThresholdPreferences((PriceThresholdPreferences)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES:
				setBudgetImpactPreferences((BudgetImpactPreferences)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__PLOTTING_DATA:
				setPlottingData((PlottingData)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA:
				setMarkovPlottingData((PlottingData)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__DESCRIPTION:
				setDescription((String)newValue);
				return;
			case TreePackage.TREE_DOCUMENT__ACTIVE_PREFERENCES_SET:
				setActivePreferencesSet((TreePreferencesSet)newValue);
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
			case TreePackage.TREE_DOCUMENT__ROOTS:
				getRoots().clear();
				return;
			case TreePackage.TREE_DOCUMENT__VARIABLES:
				getVariables().clear();
				return;
			case TreePackage.TREE_DOCUMENT__TABLES:
				getTables().clear();
				return;
			case TreePackage.TREE_DOCUMENT__TRACKERS:
				getTrackers().clear();
				return;
			case TreePackage.TREE_DOCUMENT__GLOBALS:
				getGlobals().clear();
				return;
			case TreePackage.TREE_DOCUMENT__DISTRIBUTIONS:
				getDistributions().clear();
				return;
			case TreePackage.TREE_DOCUMENT__FUNCTIONS:
				getFunctions().clear();
				return;
			case TreePackage.TREE_DOCUMENT__BLENDINGS:
				getBlendings().clear();
				return;
			case TreePackage.TREE_DOCUMENT__CALIBRATION_SETS:
				getCalibrationSets().clear();
				return;
			case TreePackage.TREE_DOCUMENT__COMMENTS:
				getComments().clear();
				return;
			case TreePackage.TREE_DOCUMENT__DESIGNATED_ANALYSES:
				getDesignatedAnalyses().clear();
				return;
			case TreePackage.TREE_DOCUMENT__GLOBAL_RECORDS:
				getGlobalRecords().clear();
				return;
			case TreePackage.TREE_DOCUMENT__PREFERENCE_SETS:
				getPreferenceSets().clear();
				return;
			case TreePackage.TREE_DOCUMENT__VARIABLE_SETS:
				getVariableSets().clear();
				return;
			case TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT:
				setCategoriesRoot((Category)null);
				return;
			case TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS:
				setPlayerSettings((PlayerSettings)null);
				return;
			case TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES:
				setPriceThresholdPreferences((PriceThresholdPreferences)null);
				return;
			case TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES:
				setBudgetImpactPreferences((BudgetImpactPreferences)null);
				return;
			case TreePackage.TREE_DOCUMENT__PLOTTING_DATA:
				setPlottingData((PlottingData)null);
				return;
			case TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA:
				setMarkovPlottingData((PlottingData)null);
				return;
			case TreePackage.TREE_DOCUMENT__DESCRIPTION:
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case TreePackage.TREE_DOCUMENT__ACTIVE_PREFERENCES_SET:
				setActivePreferencesSet((TreePreferencesSet)null);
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
			case TreePackage.TREE_DOCUMENT__ROOTS:
				return roots != null && !roots.isEmpty();
			case TreePackage.TREE_DOCUMENT__VARIABLES:
				return variables != null && !variables.isEmpty();
			case TreePackage.TREE_DOCUMENT__TABLES:
				return tables != null && !tables.isEmpty();
			case TreePackage.TREE_DOCUMENT__TRACKERS:
				return trackers != null && !trackers.isEmpty();
			case TreePackage.TREE_DOCUMENT__GLOBALS:
				return globals != null && !globals.isEmpty();
			case TreePackage.TREE_DOCUMENT__DISTRIBUTIONS:
				return distributions != null && !distributions.isEmpty();
			case TreePackage.TREE_DOCUMENT__FUNCTIONS:
				return functions != null && !functions.isEmpty();
			case TreePackage.TREE_DOCUMENT__BLENDINGS:
				return blendings != null && !blendings.isEmpty();
			case TreePackage.TREE_DOCUMENT__CALIBRATION_SETS:
				return calibrationSets != null && !calibrationSets.isEmpty();
			case TreePackage.TREE_DOCUMENT__COMMENTS:
				return comments != null && !comments.isEmpty();
			case TreePackage.TREE_DOCUMENT__DESIGNATED_ANALYSES:
				return designatedAnalyses != null && !designatedAnalyses.isEmpty();
			case TreePackage.TREE_DOCUMENT__GLOBAL_RECORDS:
				return globalRecords != null && !globalRecords.isEmpty();
			case TreePackage.TREE_DOCUMENT__PREFERENCE_SETS:
				return preferenceSets != null && !preferenceSets.isEmpty();
			case TreePackage.TREE_DOCUMENT__VARIABLE_SETS:
				return variableSets != null && !variableSets.isEmpty();
			case TreePackage.TREE_DOCUMENT__CATEGORIES_ROOT:
				return categoriesRoot != null;
			case TreePackage.TREE_DOCUMENT__PLAYER_SETTINGS:
				return playerSettings != null;
			case TreePackage.TREE_DOCUMENT__PRICE_THRESHOLD_PREFERENCES:
				return priceThresholdPreferences != null;
			case TreePackage.TREE_DOCUMENT__BUDGET_IMPACT_PREFERENCES:
				return budgetImpactPreferences != null;
			case TreePackage.TREE_DOCUMENT__PLOTTING_DATA:
				return plottingData != null;
			case TreePackage.TREE_DOCUMENT__MARKOV_PLOTTING_DATA:
				return markovPlottingData != null;
			case TreePackage.TREE_DOCUMENT__DESCRIPTION:
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
			case TreePackage.TREE_DOCUMENT__ACTIVE_PREFERENCES_SET:
				return activePreferencesSet != null;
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
		result.append(" (description: ");
		result.append(description);
		result.append(')');
		return result.toString();
	}

} //TreeDocumentImpl
