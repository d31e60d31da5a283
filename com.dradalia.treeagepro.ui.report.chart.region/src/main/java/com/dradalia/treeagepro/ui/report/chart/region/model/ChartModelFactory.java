/*
 * Declares the factory for the region chart model's series and data set objects, shared through
 * the implementation's init method.
 */
package com.dradalia.treeagepro.ui.report.chart.region.model;

import org.eclipse.emf.ecore.EFactory;

import com.dradalia.treeagepro.ui.report.chart.region.model.impl.ChartModelFactoryImpl;

/**
 * The factory of the region chart model.
 */
public interface ChartModelFactory extends EFactory {
    ChartModelFactory eINSTANCE = ChartModelFactoryImpl.init();

    RegionSeries createRegionSeries();

    RegionDataSet createRegionDataSet();

    ChartModelPackage getChartModelPackage();
}
