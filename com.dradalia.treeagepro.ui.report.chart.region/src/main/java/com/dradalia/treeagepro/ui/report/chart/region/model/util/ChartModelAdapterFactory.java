/*
 * Builds EMF adapters for the region chart model by routing each target object through a
 * ChartModelSwitch whose cases call one create method per model type. isFactoryForType accepts the
 * model package itself or any EObject whose EClass belongs to that package. Every create method
 * here returns null, so each switch case yields null and dispatch falls through to the next case.
 */
package com.dradalia.treeagepro.ui.report.chart.region.model.util;

import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelPackage;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionDataSet;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries;

import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.DataSet;
import org.eclipse.birt.chart.model.type.LineSeries;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class ChartModelAdapterFactory extends AdapterFactoryImpl {

	/**
	 * Shared by all instances and filled from ChartModelPackage.eINSTANCE by the first constructor
	 * call; isFactoryForType compares against it by identity.
	 */
	protected static ChartModelPackage modelPackage;

	public ChartModelAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ChartModelPackage.eINSTANCE;
		}
	}

	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject) object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * A null from a case makes the switch try the next supertype case, so for a RegionSeries the
	 * order is RegionSeries, LineSeries, Series, then defaultCase.
	 */
	protected ChartModelSwitch<Adapter> modelSwitch = new ChartModelSwitch<Adapter>() {

		@Override
		public Adapter caseRegionSeries(RegionSeries object) {
			return createRegionSeriesAdapter();
		}

		@Override
		public Adapter caseRegionDataSet(RegionDataSet object) {
			return createRegionDataSetAdapter();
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

	@Override
	public Adapter createAdapter(Notifier target) {
		// The cast means a target that is not an EObject throws ClassCastException.
		return modelSwitch.doSwitch((EObject) target);
	}

	public Adapter createRegionSeriesAdapter() {
		return null;
	}

	public Adapter createRegionDataSetAdapter() {
		return null;
	}

	public Adapter createSeriesAdapter() {
		return null;
	}

	public Adapter createLineSeriesAdapter() {
		return null;
	}

	public Adapter createDataSetAdapter() {
		return null;
	}

	public Adapter createEObjectAdapter() {
		return null;
	}
}
