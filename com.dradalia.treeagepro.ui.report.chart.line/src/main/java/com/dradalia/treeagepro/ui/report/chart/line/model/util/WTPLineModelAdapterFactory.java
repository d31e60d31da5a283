package com.dradalia.treeagepro.ui.report.chart.line.model.util;

import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineDataSet;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelPackage;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineSeries;

import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.DataSet;
import org.eclipse.birt.chart.model.type.LineSeries;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelPackage
 */
public class WTPLineModelAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected static WTPLineModelPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public WTPLineModelAdapterFactory() {
		// The package is cached in a static field shared by every factory. It is set on first
		// construction and reused, so isFactoryForType can compare by identity.
		if (modelPackage == null) {
			modelPackage = WTPLineModelPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 */
	@Override
    public boolean isFactoryForType(Object object) {
		// The package object itself also counts as a supported type, matched by identity rather
		// than equals.
		if (object == modelPackage) {
			return true;
		}
		// Only EObjects whose class belongs to this package qualify. Plain BIRT series or data
		// sets from other packages, non-EObjects and null all give false.
		if (object instanceof EObject) {
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch the delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected WTPLineModelSwitch<Adapter> modelSwitch =
		new WTPLineModelSwitch<Adapter>() {
			// Each case forwards to its create method. Those return null by default, so the switch
			// keeps climbing the hierarchy and ends at defaultCase.
			@Override
            public Adapter caseWTPLineSeries(WTPLineSeries object) {
				return createWTPLineSeriesAdapter();
			}
			@Override
            public Adapter caseWTPLineDataSet(WTPLineDataSet object) {
				return createWTPLineDataSetAdapter();
			}
			@Override
            public Adapter caseSeries(Series object) {
				return createSeriesAdapter();
			}
			@Override
            public Adapter caseLineSeries(LineSeries object) {
				return createLineSeriesAdapter();
			}
			@Override
            public Adapter caseDataSet(DataSet object) {
				return createDataSetAdapter();
			}
			@Override
            public Adapter defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 */
	@Override
    public Adapter createAdapter(Notifier target) {
		// Every target must be an EObject. Any other Notifier fails this cast with a
		// ClassCastException.
		return modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineSeries <em>WTP Line Series</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineSeries
	 */
	public Adapter createWTPLineSeriesAdapter() {
		// With null here, a WTPLineSeries falls through to the LineSeries adapter, then the Series
		// adapter. Overriding this gives the most specific adapter.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineDataSet <em>WTP Line Data Set</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineDataSet
	 */
	public Adapter createWTPLineDataSetAdapter() {
		// With null here, a WTPLineDataSet falls through to the DataSet adapter.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.eclipse.birt.chart.model.component.Series <em>Series</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.eclipse.birt.chart.model.component.Series
	 */
	public Adapter createSeriesAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.eclipse.birt.chart.model.type.LineSeries <em>Line Series</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.eclipse.birt.chart.model.type.LineSeries
	 */
	public Adapter createLineSeriesAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link org.eclipse.birt.chart.model.data.DataSet <em>Data Set</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see org.eclipse.birt.chart.model.data.DataSet
	 */
	public Adapter createDataSetAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 */
	public Adapter createEObjectAdapter() {
		// This is the last resort for every target. Null means no adapter is created at all.
		return null;
	}

}
