package com.dradalia.model.tree;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Plotting Series</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries()
 * @model
 * @generated
 */
public interface PlottingSeries extends EObject {
	/**
	 * Where a series takes its points from; stored by ordinal in {@link #getDataSource()}.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	enum DataSource {
		FORMULA, DISTRIBUTION, TABLE
	}

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Node ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Node ID</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_NodeID()
	 * @model
	 * @generated
	 */
	String getNodeID();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#getNodeID <em>Node ID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Node ID</em>' attribute.
	 * @see #getNodeID()
	 * @generated
	 */
	void setNodeID(String value);

	/**
	 * Returns the value of the '<em><b>Data</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Data</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_Data()
	 * @model
	 * @generated
	 */
	String getData();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#getData <em>Data</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Data</em>' attribute.
	 * @see #getData()
	 * @generated
	 */
	void setData(String value);

	/**
	 * Returns the value of the '<em><b>Data Source</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Data Source</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_DataSource()
	 * @model
	 * @generated
	 */
	int getDataSource();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#getDataSource <em>Data Source</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Data Source</em>' attribute.
	 * @see #getDataSource()
	 * @generated
	 */
	void setDataSource(int value);

	/**
	 * Returns the value of the '<em><b>State Function</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>State Function</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_StateFunction()
	 * @model
	 * @generated
	 */
	int getStateFunction();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#getStateFunction <em>State Function</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>State Function</em>' attribute.
	 * @see #getStateFunction()
	 * @generated
	 */
	void setStateFunction(int value);

	/**
	 * Returns the value of the '<em><b>Time Horizon</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Time Horizon</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_TimeHorizon()
	 * @model
	 * @generated
	 */
	String getTimeHorizon();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#getTimeHorizon <em>Time Horizon</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Time Horizon</em>' attribute.
	 * @see #getTimeHorizon()
	 * @generated
	 */
	void setTimeHorizon(String value);

	/**
	 * Returns the value of the '<em><b>Show</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Show</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_Show()
	 * @model
	 * @generated
	 */
	boolean isShow();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#isShow <em>Show</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Show</em>' attribute.
	 * @see #isShow()
	 * @generated
	 */
	void setShow(boolean value);

	/**
	 * Returns the value of the '<em><b>Show Line</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Show Line</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_ShowLine()
	 * @model
	 * @generated
	 */
	boolean isShowLine();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#isShowLine <em>Show Line</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Show Line</em>' attribute.
	 * @see #isShowLine()
	 * @generated
	 */
	void setShowLine(boolean value);

	/**
	 * Returns the value of the '<em><b>Show Markers</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Show Markers</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingSeries_ShowMarkers()
	 * @model
	 * @generated
	 */
	boolean isShowMarkers();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingSeries#isShowMarkers <em>Show Markers</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Show Markers</em>' attribute.
	 * @see #isShowMarkers()
	 * @generated
	 */
	void setShowMarkers(boolean value);

} // PlottingSeries
