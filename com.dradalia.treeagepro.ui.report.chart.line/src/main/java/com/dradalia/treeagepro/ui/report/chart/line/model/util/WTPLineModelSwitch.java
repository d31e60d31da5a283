package com.dradalia.treeagepro.ui.report.chart.line.model.util;

import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineDataSet;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelPackage;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineSeries;

import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.DataSet;
import org.eclipse.birt.chart.model.type.LineSeries;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelPackage
 */
public class WTPLineModelSwitch<T> extends Switch<T> {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected static WTPLineModelPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public WTPLineModelSwitch() {
		// The package is cached in a static field shared by all switches and set once, so
		// isSwitchFor can compare by identity.
		if (modelPackage == null) {
			modelPackage = WTPLineModelPackage.eINSTANCE;
		}
	}

	/**
	 * Checks whether this is a switch for the given package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param ePackage the package in question.
	 * @return whether this is a switch for the given package.
	 */
	@Override
    protected boolean isSwitchFor(EPackage ePackage) {
		// Only this package's objects reach the classifier-ID dispatch below. For objects of other
		// packages, the EMF Switch walks their supertypes instead.
		if (ePackage == modelPackage) {
			return true;
		}
		return false;
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	@Override
    protected T doSwitch(int classifierID, EObject theEObject) {
		// IDs 0 and 1 must match the classifier order in WTPLineModelPackage. Any other ID goes
		// straight to defaultCase.
		switch (classifierID) {
			// The chain runs from most to least specific: own class, LineSeries, Series, then
			// defaultCase. The first non-null result wins and later cases are skipped.
			case 0: {
				WTPLineSeries wtpLineSeries = (WTPLineSeries)theEObject;
				T result = caseWTPLineSeries(wtpLineSeries);
				if (result == null) result = caseLineSeries(wtpLineSeries);
				if (result == null) result = caseSeries(wtpLineSeries);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The data set chain is its own class, then DataSet, then defaultCase.
			case 1: {
				WTPLineDataSet wtpLineDataSet = (WTPLineDataSet)theEObject;
				T result = caseWTPLineDataSet(wtpLineDataSet);
				if (result == null) result = caseDataSet(wtpLineDataSet);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>WTP Line Series</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>WTP Line Series</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseWTPLineSeries(WTPLineSeries object) {
		// Null means "no answer here" and lets the next, more general case run.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>WTP Line Data Set</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>WTP Line Data Set</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseWTPLineDataSet(WTPLineDataSet object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Series</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Series</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseSeries(Series object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Line Series</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Line Series</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseLineSeries(LineSeries object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Data Set</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Data Set</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public T caseDataSet(DataSet object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	@Override
    public T defaultCase(EObject object) {
		// This is reached only when every case returned null. Its result, possibly null, becomes
		// the switch result.
		return null;
	}

} //WTPLineModelSwitch
