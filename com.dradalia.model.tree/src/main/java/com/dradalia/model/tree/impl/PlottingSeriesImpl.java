package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.PlottingSeries;
import com.dradalia.model.tree.TreePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Plotting Series</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class PlottingSeriesImpl extends EObjectImpl implements PlottingSeries {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getNodeID() <em>Node ID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String NODE_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getNodeID() <em>Node ID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String nodeID = NODE_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getData() <em>Data</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String DATA_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getData() <em>Data</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String data = DATA_EDEFAULT;

	/**
	 * The default value of the '{@link #getDataSource() <em>Data Source</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DATA_SOURCE_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getDataSource() <em>Data Source</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int dataSource = DATA_SOURCE_EDEFAULT;

	/**
	 * The default value of the '{@link #getStateFunction() <em>State Function</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int STATE_FUNCTION_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getStateFunction() <em>State Function</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int stateFunction = STATE_FUNCTION_EDEFAULT;

	/**
	 * The default value of the '{@link #getTimeHorizon() <em>Time Horizon</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final String TIME_HORIZON_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTimeHorizon() <em>Time Horizon</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected String timeHorizon = TIME_HORIZON_EDEFAULT;

	/**
	 * The default value of the '{@link #isShow() <em>Show</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean SHOW_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isShow() <em>Show</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean show = SHOW_EDEFAULT;

	/**
	 * The default value of the '{@link #isShowLine() <em>Show Line</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean SHOW_LINE_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isShowLine() <em>Show Line</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean showLine = SHOW_LINE_EDEFAULT;

	/**
	 * The default value of the '{@link #isShowMarkers() <em>Show Markers</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final boolean SHOW_MARKERS_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isShowMarkers() <em>Show Markers</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected boolean showMarkers = SHOW_MARKERS_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected PlottingSeriesImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.PLOTTING_SERIES;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__NAME, oldName, name));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getNodeID() {
		return nodeID;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setNodeID(String newNodeID) {
		String oldNodeID = nodeID;
		nodeID = newNodeID;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__NODE_ID, oldNodeID, nodeID));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getData() {
		return data;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setData(String newData) {
		String oldData = data;
		data = newData;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__DATA, oldData, data));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getDataSource() {
		return dataSource;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDataSource(int newDataSource) {
		int oldDataSource = dataSource;
		dataSource = newDataSource;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__DATA_SOURCE, oldDataSource, dataSource));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getStateFunction() {
		return stateFunction;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setStateFunction(int newStateFunction) {
		int oldStateFunction = stateFunction;
		stateFunction = newStateFunction;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__STATE_FUNCTION, oldStateFunction, stateFunction));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getTimeHorizon() {
		return timeHorizon;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTimeHorizon(String newTimeHorizon) {
		String oldTimeHorizon = timeHorizon;
		timeHorizon = newTimeHorizon;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__TIME_HORIZON, oldTimeHorizon, timeHorizon));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isShow() {
		return show;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setShow(boolean newShow) {
		boolean oldShow = show;
		show = newShow;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__SHOW, oldShow, show));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isShowLine() {
		return showLine;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setShowLine(boolean newShowLine) {
		boolean oldShowLine = showLine;
		showLine = newShowLine;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__SHOW_LINE, oldShowLine, showLine));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isShowMarkers() {
		return showMarkers;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setShowMarkers(boolean newShowMarkers) {
		boolean oldShowMarkers = showMarkers;
		showMarkers = newShowMarkers;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TreePackage.PLOTTING_SERIES__SHOW_MARKERS, oldShowMarkers, showMarkers));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.PLOTTING_SERIES__NAME:
				return getName();
			case TreePackage.PLOTTING_SERIES__NODE_ID:
				return getNodeID();
			case TreePackage.PLOTTING_SERIES__DATA:
				return getData();
			case TreePackage.PLOTTING_SERIES__DATA_SOURCE:
				return getDataSource();
			case TreePackage.PLOTTING_SERIES__STATE_FUNCTION:
				return getStateFunction();
			case TreePackage.PLOTTING_SERIES__TIME_HORIZON:
				return getTimeHorizon();
			case TreePackage.PLOTTING_SERIES__SHOW:
				return isShow();
			case TreePackage.PLOTTING_SERIES__SHOW_LINE:
				return isShowLine();
			case TreePackage.PLOTTING_SERIES__SHOW_MARKERS:
				return isShowMarkers();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case TreePackage.PLOTTING_SERIES__NAME:
				setName((String)newValue);
				return;
			case TreePackage.PLOTTING_SERIES__NODE_ID:
				setNodeID((String)newValue);
				return;
			case TreePackage.PLOTTING_SERIES__DATA:
				setData((String)newValue);
				return;
			case TreePackage.PLOTTING_SERIES__DATA_SOURCE:
				setDataSource((Integer)newValue);
				return;
			case TreePackage.PLOTTING_SERIES__STATE_FUNCTION:
				setStateFunction((Integer)newValue);
				return;
			case TreePackage.PLOTTING_SERIES__TIME_HORIZON:
				setTimeHorizon((String)newValue);
				return;
			case TreePackage.PLOTTING_SERIES__SHOW:
				setShow((Boolean)newValue);
				return;
			case TreePackage.PLOTTING_SERIES__SHOW_LINE:
				setShowLine((Boolean)newValue);
				return;
			case TreePackage.PLOTTING_SERIES__SHOW_MARKERS:
				setShowMarkers((Boolean)newValue);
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
			case TreePackage.PLOTTING_SERIES__NAME:
				setName(NAME_EDEFAULT);
				return;
			case TreePackage.PLOTTING_SERIES__NODE_ID:
				setNodeID(NODE_ID_EDEFAULT);
				return;
			case TreePackage.PLOTTING_SERIES__DATA:
				setData(DATA_EDEFAULT);
				return;
			case TreePackage.PLOTTING_SERIES__DATA_SOURCE:
				setDataSource(DATA_SOURCE_EDEFAULT);
				return;
			case TreePackage.PLOTTING_SERIES__STATE_FUNCTION:
				setStateFunction(STATE_FUNCTION_EDEFAULT);
				return;
			case TreePackage.PLOTTING_SERIES__TIME_HORIZON:
				setTimeHorizon(TIME_HORIZON_EDEFAULT);
				return;
			case TreePackage.PLOTTING_SERIES__SHOW:
				setShow(SHOW_EDEFAULT);
				return;
			case TreePackage.PLOTTING_SERIES__SHOW_LINE:
				setShowLine(SHOW_LINE_EDEFAULT);
				return;
			case TreePackage.PLOTTING_SERIES__SHOW_MARKERS:
				setShowMarkers(SHOW_MARKERS_EDEFAULT);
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
			case TreePackage.PLOTTING_SERIES__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case TreePackage.PLOTTING_SERIES__NODE_ID:
				return NODE_ID_EDEFAULT == null ? nodeID != null : !NODE_ID_EDEFAULT.equals(nodeID);
			case TreePackage.PLOTTING_SERIES__DATA:
				return DATA_EDEFAULT == null ? data != null : !DATA_EDEFAULT.equals(data);
			case TreePackage.PLOTTING_SERIES__DATA_SOURCE:
				return dataSource != DATA_SOURCE_EDEFAULT;
			case TreePackage.PLOTTING_SERIES__STATE_FUNCTION:
				return stateFunction != STATE_FUNCTION_EDEFAULT;
			case TreePackage.PLOTTING_SERIES__TIME_HORIZON:
				return TIME_HORIZON_EDEFAULT == null ? timeHorizon != null : !TIME_HORIZON_EDEFAULT.equals(timeHorizon);
			case TreePackage.PLOTTING_SERIES__SHOW:
				return show != SHOW_EDEFAULT;
			case TreePackage.PLOTTING_SERIES__SHOW_LINE:
				return showLine != SHOW_LINE_EDEFAULT;
			case TreePackage.PLOTTING_SERIES__SHOW_MARKERS:
				return showMarkers != SHOW_MARKERS_EDEFAULT;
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
		result.append(" (name: ");
		result.append(name);
		result.append(", nodeID: ");
		result.append(nodeID);
		result.append(", data: ");
		result.append(data);
		result.append(", dataSource: ");
		result.append(dataSource);
		result.append(", stateFunction: ");
		result.append(stateFunction);
		result.append(", timeHorizon: ");
		result.append(timeHorizon);
		result.append(", show: ");
		result.append(show);
		result.append(", showLine: ");
		result.append(showLine);
		result.append(", showMarkers: ");
		result.append(showMarkers);
		result.append(')');
		return result.toString();
	}

} //PlottingSeriesImpl
