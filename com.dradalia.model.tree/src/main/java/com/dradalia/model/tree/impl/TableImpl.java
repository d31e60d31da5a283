package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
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
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Table</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class TableImpl extends TreeElementImpl implements Table {
	/**
	 * The cached value of the '{@link #getRows() <em>Rows</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<TableRow> rows;

	/**
	 * The default value of the '{@link #getColumnsCount() <em>Columns Count</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COLUMNS_COUNT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getColumnsCount() <em>Columns Count</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int columnsCount = COLUMNS_COUNT_EDEFAULT;

	/**
	 * The cached value of the '{@link #getColumnLabels() <em>Column Labels</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<String> columnLabels;

	/**
	 * The cached value of the '{@link #getColumnWidth() <em>Column Width</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Integer> columnWidth;

	/**
	 * The default value of the '{@link #getDefaultColumn() <em>Default Column</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DEFAULT_COLUMN_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getDefaultColumn() <em>Default Column</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int defaultColumn = DEFAULT_COLUMN_EDEFAULT;

	/**
	 * The default value of the '{@link #getIndexColumnLabel() <em>Index Column Label</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String INDEX_COLUMN_LABEL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIndexColumnLabel() <em>Index Column Label</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String indexColumnLabel = INDEX_COLUMN_LABEL_EDEFAULT;

	/**
	 * The default value of the '{@link #getLookupMethod() <em>Lookup Method</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final TableMissingRowColLookup LOOKUP_METHOD_EDEFAULT = TableMissingRowColLookup.ROW_COL_EXACT;

	/**
	 * The cached value of the '{@link #getLookupMethod() <em>Lookup Method</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected TableMissingRowColLookup lookupMethod = LOOKUP_METHOD_EDEFAULT;

	/**
	 * The default value of the '{@link #getDataProvider() <em>Data Provider</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String DATA_PROVIDER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDataProvider() <em>Data Provider</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String dataProvider = DATA_PROVIDER_EDEFAULT;

	/**
	 * The cached value of the '{@link #getDataProviderOptions() <em>Data Provider Options</em>}' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EMap<String, String> dataProviderOptions;

	/**
	 * The default value of the '{@link #getPassword() <em>Password</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String PASSWORD_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPassword() <em>Password</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String password = PASSWORD_EDEFAULT;

	/**
	 * The default value of the '{@link #isCheckIndexEdges() <em>Check Index Edges</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean CHECK_INDEX_EDGES_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isCheckIndexEdges() <em>Check Index Edges</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean checkIndexEdges = CHECK_INDEX_EDGES_EDEFAULT;

	/**
	 * The default value of the '{@link #isUseZeroIfOutOfRange() <em>Use Zero If Out Of Range</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean USE_ZERO_IF_OUT_OF_RANGE_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isUseZeroIfOutOfRange() <em>Use Zero If Out Of Range</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean useZeroIfOutOfRange = USE_ZERO_IF_OUT_OF_RANGE_EDEFAULT;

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
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected TableImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.TABLE;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<TableRow> getRows() {
		if (rows == null) {
			rows = new EObjectContainmentEList<TableRow>(TableRow.class, this, TreePackage.TABLE__ROWS);
		}
		return rows;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getColumnsCount() {
		return columnsCount;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setColumnsCount(int newColumnsCount) {
		int oldColumnsCount = columnsCount;
		columnsCount = newColumnsCount;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__COLUMNS_COUNT, oldColumnsCount, columnsCount));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<String> getColumnLabels() {
		if (columnLabels == null) {
			columnLabels = new EDataTypeEList<String>(String.class, this, TreePackage.TABLE__COLUMN_LABELS);
		}
		return columnLabels;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Integer> getColumnWidth() {
		if (columnWidth == null) {
			columnWidth = new EDataTypeEList<Integer>(Integer.class, this, TreePackage.TABLE__COLUMN_WIDTH);
		}
		return columnWidth;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getDefaultColumn() {
		return defaultColumn;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDefaultColumn(int newDefaultColumn) {
		int oldDefaultColumn = defaultColumn;
		defaultColumn = newDefaultColumn;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__DEFAULT_COLUMN, oldDefaultColumn, defaultColumn));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getIndexColumnLabel() {
		return indexColumnLabel;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setIndexColumnLabel(String newIndexColumnLabel) {
		String oldIndexColumnLabel = indexColumnLabel;
		indexColumnLabel = newIndexColumnLabel;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__INDEX_COLUMN_LABEL, oldIndexColumnLabel, indexColumnLabel));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TableMissingRowColLookup getLookupMethod() {
		return lookupMethod;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setLookupMethod(TableMissingRowColLookup newLookupMethod) {
		TableMissingRowColLookup oldLookupMethod = lookupMethod;
		lookupMethod = newLookupMethod == null ? LOOKUP_METHOD_EDEFAULT : newLookupMethod;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__LOOKUP_METHOD, oldLookupMethod, lookupMethod));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getDataProvider() {
		return dataProvider;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDataProvider(String newDataProvider) {
		String oldDataProvider = dataProvider;
		dataProvider = newDataProvider;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__DATA_PROVIDER, oldDataProvider, dataProvider));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EMap<String, String> getDataProviderOptions() {
		if (dataProviderOptions == null) {
			dataProviderOptions = new EcoreEMap<String, String>(TreePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, EStringToStringMapEntryImpl.class, this, TreePackage.TABLE__DATA_PROVIDER_OPTIONS);
		}
		return dataProviderOptions;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setPassword(String newPassword) {
		String oldPassword = password;
		password = newPassword;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__PASSWORD, oldPassword, password));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isCheckIndexEdges() {
		return checkIndexEdges;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setCheckIndexEdges(boolean newCheckIndexEdges) {
		boolean oldCheckIndexEdges = checkIndexEdges;
		checkIndexEdges = newCheckIndexEdges;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__CHECK_INDEX_EDGES, oldCheckIndexEdges, checkIndexEdges));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isUseZeroIfOutOfRange() {
		return useZeroIfOutOfRange;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setUseZeroIfOutOfRange(boolean newUseZeroIfOutOfRange) {
		boolean oldUseZeroIfOutOfRange = useZeroIfOutOfRange;
		useZeroIfOutOfRange = newUseZeroIfOutOfRange;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__USE_ZERO_IF_OUT_OF_RANGE, oldUseZeroIfOutOfRange, useZeroIfOutOfRange));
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
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.TABLE__SHOW_IN_TREE, oldShowInTree, showInTree));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.TABLE__ROWS:
				return ((InternalEList<?>)getRows()).basicRemove(otherEnd, msgs);
			case TreePackage.TABLE__DATA_PROVIDER_OPTIONS:
				return ((InternalEList<?>)getDataProviderOptions()).basicRemove(otherEnd, msgs);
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
			case TreePackage.TABLE__ROWS:
				return getRows();
			case TreePackage.TABLE__COLUMNS_COUNT:
				return getColumnsCount();
			case TreePackage.TABLE__COLUMN_LABELS:
				return getColumnLabels();
			case TreePackage.TABLE__COLUMN_WIDTH:
				return getColumnWidth();
			case TreePackage.TABLE__DEFAULT_COLUMN:
				return getDefaultColumn();
			case TreePackage.TABLE__INDEX_COLUMN_LABEL:
				return getIndexColumnLabel();
			case TreePackage.TABLE__LOOKUP_METHOD:
				return getLookupMethod();
			case TreePackage.TABLE__DATA_PROVIDER:
				return getDataProvider();
			case TreePackage.TABLE__DATA_PROVIDER_OPTIONS:
				if (coreType) return getDataProviderOptions();
				else return getDataProviderOptions().map();
			case TreePackage.TABLE__PASSWORD:
				return getPassword();
			case TreePackage.TABLE__CHECK_INDEX_EDGES:
				return isCheckIndexEdges();
			case TreePackage.TABLE__USE_ZERO_IF_OUT_OF_RANGE:
				return isUseZeroIfOutOfRange();
			case TreePackage.TABLE__SHOW_IN_TREE:
				return isShowInTree();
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
			case TreePackage.TABLE__ROWS:
				getRows().clear();
				getRows().addAll((Collection<? extends TableRow>)newValue);
				return;
			case TreePackage.TABLE__COLUMNS_COUNT:
				setColumnsCount((Integer)newValue);
				return;
			case TreePackage.TABLE__COLUMN_LABELS:
				getColumnLabels().clear();
				getColumnLabels().addAll((Collection<? extends String>)newValue);
				return;
			case TreePackage.TABLE__COLUMN_WIDTH:
				getColumnWidth().clear();
				getColumnWidth().addAll((Collection<? extends Integer>)newValue);
				return;
			case TreePackage.TABLE__DEFAULT_COLUMN:
				setDefaultColumn((Integer)newValue);
				return;
			case TreePackage.TABLE__INDEX_COLUMN_LABEL:
				setIndexColumnLabel((String)newValue);
				return;
			case TreePackage.TABLE__LOOKUP_METHOD:
				setLookupMethod((TableMissingRowColLookup)newValue);
				return;
			case TreePackage.TABLE__DATA_PROVIDER:
				setDataProvider((String)newValue);
				return;
			case TreePackage.TABLE__DATA_PROVIDER_OPTIONS:
				((EStructuralFeature.Setting)getDataProviderOptions()).set(newValue);
				return;
			case TreePackage.TABLE__PASSWORD:
				setPassword((String)newValue);
				return;
			case TreePackage.TABLE__CHECK_INDEX_EDGES:
				setCheckIndexEdges((Boolean)newValue);
				return;
			case TreePackage.TABLE__USE_ZERO_IF_OUT_OF_RANGE:
				setUseZeroIfOutOfRange((Boolean)newValue);
				return;
			case TreePackage.TABLE__SHOW_IN_TREE:
				setShowInTree((Boolean)newValue);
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
			case TreePackage.TABLE__ROWS:
				getRows().clear();
				return;
			case TreePackage.TABLE__COLUMNS_COUNT:
				setColumnsCount(COLUMNS_COUNT_EDEFAULT);
				return;
			case TreePackage.TABLE__COLUMN_LABELS:
				getColumnLabels().clear();
				return;
			case TreePackage.TABLE__COLUMN_WIDTH:
				getColumnWidth().clear();
				return;
			case TreePackage.TABLE__DEFAULT_COLUMN:
				setDefaultColumn(DEFAULT_COLUMN_EDEFAULT);
				return;
			case TreePackage.TABLE__INDEX_COLUMN_LABEL:
				setIndexColumnLabel(INDEX_COLUMN_LABEL_EDEFAULT);
				return;
			case TreePackage.TABLE__LOOKUP_METHOD:
				setLookupMethod(LOOKUP_METHOD_EDEFAULT);
				return;
			case TreePackage.TABLE__DATA_PROVIDER:
				setDataProvider(DATA_PROVIDER_EDEFAULT);
				return;
			case TreePackage.TABLE__DATA_PROVIDER_OPTIONS:
				getDataProviderOptions().clear();
				return;
			case TreePackage.TABLE__PASSWORD:
				setPassword(PASSWORD_EDEFAULT);
				return;
			case TreePackage.TABLE__CHECK_INDEX_EDGES:
				setCheckIndexEdges(CHECK_INDEX_EDGES_EDEFAULT);
				return;
			case TreePackage.TABLE__USE_ZERO_IF_OUT_OF_RANGE:
				setUseZeroIfOutOfRange(USE_ZERO_IF_OUT_OF_RANGE_EDEFAULT);
				return;
			case TreePackage.TABLE__SHOW_IN_TREE:
				setShowInTree(SHOW_IN_TREE_EDEFAULT);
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
			case TreePackage.TABLE__ROWS:
				return rows != null && !rows.isEmpty();
			case TreePackage.TABLE__COLUMNS_COUNT:
				return columnsCount != COLUMNS_COUNT_EDEFAULT;
			case TreePackage.TABLE__COLUMN_LABELS:
				return columnLabels != null && !columnLabels.isEmpty();
			case TreePackage.TABLE__COLUMN_WIDTH:
				return columnWidth != null && !columnWidth.isEmpty();
			case TreePackage.TABLE__DEFAULT_COLUMN:
				return defaultColumn != DEFAULT_COLUMN_EDEFAULT;
			case TreePackage.TABLE__INDEX_COLUMN_LABEL:
				return INDEX_COLUMN_LABEL_EDEFAULT == null ? indexColumnLabel != null : !INDEX_COLUMN_LABEL_EDEFAULT.equals(indexColumnLabel);
			case TreePackage.TABLE__LOOKUP_METHOD:
				return lookupMethod != LOOKUP_METHOD_EDEFAULT;
			case TreePackage.TABLE__DATA_PROVIDER:
				return DATA_PROVIDER_EDEFAULT == null ? dataProvider != null : !DATA_PROVIDER_EDEFAULT.equals(dataProvider);
			case TreePackage.TABLE__DATA_PROVIDER_OPTIONS:
				return dataProviderOptions != null && !dataProviderOptions.isEmpty();
			case TreePackage.TABLE__PASSWORD:
				return PASSWORD_EDEFAULT == null ? password != null : !PASSWORD_EDEFAULT.equals(password);
			case TreePackage.TABLE__CHECK_INDEX_EDGES:
				return checkIndexEdges != CHECK_INDEX_EDGES_EDEFAULT;
			case TreePackage.TABLE__USE_ZERO_IF_OUT_OF_RANGE:
				return useZeroIfOutOfRange != USE_ZERO_IF_OUT_OF_RANGE_EDEFAULT;
			case TreePackage.TABLE__SHOW_IN_TREE:
				return showInTree != SHOW_IN_TREE_EDEFAULT;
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
		result.append(" (columnsCount: ");
		result.append(columnsCount);
		result.append(", columnLabels: ");
		result.append(columnLabels);
		result.append(", columnWidth: ");
		result.append(columnWidth);
		result.append(", defaultColumn: ");
		result.append(defaultColumn);
		result.append(", indexColumnLabel: ");
		result.append(indexColumnLabel);
		result.append(", lookupMethod: ");
		result.append(lookupMethod);
		result.append(", dataProvider: ");
		result.append(dataProvider);
		result.append(", password: ");
		result.append(password);
		result.append(", checkIndexEdges: ");
		result.append(checkIndexEdges);
		result.append(", useZeroIfOutOfRange: ");
		result.append(useZeroIfOutOfRange);
		result.append(", showInTree: ");
		result.append(showInTree);
		result.append(')');
		return result.toString();
	}

} //TableImpl
