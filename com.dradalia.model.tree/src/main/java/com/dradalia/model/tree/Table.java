package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Table</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getTable()
 * @model
 * @generated
 */
public interface Table extends TreeElement {
	/**
	 * Returns the value of the '<em><b>Rows</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Rows</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTable_Rows()
	 * @model containment="true"
	 * @generated
	 */
	EList<TableRow> getRows();

	/**
	 * Returns the value of the '<em><b>Columns Count</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Columns Count</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_ColumnsCount()
	 * @model
	 * @generated
	 */
	int getColumnsCount();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#getColumnsCount <em>Columns Count</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Columns Count</em>' attribute.
	 * @see #getColumnsCount()
	 * @generated
	 */
	void setColumnsCount(int value);

	/**
	 * Returns the value of the '<em><b>Column Labels</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Column Labels</em>' attribute list.
	 * @see com.dradalia.model.tree.TreePackage#getTable_ColumnLabels()
	 * @model
	 * @generated
	 */
	EList<String> getColumnLabels();

	/**
	 * Returns the value of the '<em><b>Column Width</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Column Width</em>' attribute list.
	 * @see com.dradalia.model.tree.TreePackage#getTable_ColumnWidth()
	 * @model
	 * @generated
	 */
	EList<Integer> getColumnWidth();

	/**
	 * Returns the value of the '<em><b>Default Column</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Default Column</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_DefaultColumn()
	 * @model
	 * @generated
	 */
	int getDefaultColumn();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#getDefaultColumn <em>Default Column</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Default Column</em>' attribute.
	 * @see #getDefaultColumn()
	 * @generated
	 */
	void setDefaultColumn(int value);

	/**
	 * Returns the value of the '<em><b>Index Column Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Index Column Label</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_IndexColumnLabel()
	 * @model
	 * @generated
	 */
	String getIndexColumnLabel();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#getIndexColumnLabel <em>Index Column Label</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Index Column Label</em>' attribute.
	 * @see #getIndexColumnLabel()
	 * @generated
	 */
	void setIndexColumnLabel(String value);

	/**
	 * Returns the value of the '<em><b>Lookup Method</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Lookup Method</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_LookupMethod()
	 * @model
	 * @generated
	 */
	TableMissingRowColLookup getLookupMethod();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#getLookupMethod <em>Lookup Method</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Lookup Method</em>' attribute.
	 * @see #getLookupMethod()
	 * @generated
	 */
	void setLookupMethod(TableMissingRowColLookup value);

	/**
	 * Returns the value of the '<em><b>Data Provider</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Data Provider</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_DataProvider()
	 * @model
	 * @generated
	 */
	String getDataProvider();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#getDataProvider <em>Data Provider</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Data Provider</em>' attribute.
	 * @see #getDataProvider()
	 * @generated
	 */
	void setDataProvider(String value);

	/**
	 * Returns the value of the '<em><b>Data Provider Options</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Data Provider Options</em>' map.
	 * @see com.dradalia.model.tree.TreePackage#getTable_DataProviderOptions()
	 * @model mapType="com.dradalia.model.tree.EStringToStringMapEntry&lt;org.eclipse.emf.ecore.EString, org.eclipse.emf.ecore.EString&gt;"
	 * @generated
	 */
	EMap<String, String> getDataProviderOptions();

	/**
	 * Returns the value of the '<em><b>Password</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Password</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_Password()
	 * @model
	 * @generated
	 */
	String getPassword();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#getPassword <em>Password</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Password</em>' attribute.
	 * @see #getPassword()
	 * @generated
	 */
	void setPassword(String value);

	/**
	 * Returns the value of the '<em><b>Check Index Edges</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Check Index Edges</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_CheckIndexEdges()
	 * @model
	 * @generated
	 */
	boolean isCheckIndexEdges();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#isCheckIndexEdges <em>Check Index Edges</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Check Index Edges</em>' attribute.
	 * @see #isCheckIndexEdges()
	 * @generated
	 */
	void setCheckIndexEdges(boolean value);

	/**
	 * Returns the value of the '<em><b>Use Zero If Out Of Range</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Use Zero If Out Of Range</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_UseZeroIfOutOfRange()
	 * @model
	 * @generated
	 */
	boolean isUseZeroIfOutOfRange();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#isUseZeroIfOutOfRange <em>Use Zero If Out Of Range</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Use Zero If Out Of Range</em>' attribute.
	 * @see #isUseZeroIfOutOfRange()
	 * @generated
	 */
	void setUseZeroIfOutOfRange(boolean value);

	/**
	 * Returns the value of the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Show In Tree</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTable_ShowInTree()
	 * @model
	 * @generated
	 */
	boolean isShowInTree();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Table#isShowInTree <em>Show In Tree</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Show In Tree</em>' attribute.
	 * @see #isShowInTree()
	 * @generated
	 */
	void setShowInTree(boolean value);

} // Table
