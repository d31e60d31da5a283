/*
 * Creates the custom scatter series and data set; eINSTANCE comes from the implementation's init,
 * which reuses any factory already registered for the package namespace URI.
 */
package com.dradalia.treeagepro.ui.report.chart.scatter.model;

import org.eclipse.emf.ecore.EFactory;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.impl.CustomScatterChartModelFactoryImpl;

/**
 * The factory of the custom scatter chart model.
 */
public interface CustomScatterChartModelFactory extends EFactory {
    CustomScatterChartModelFactory eINSTANCE = CustomScatterChartModelFactoryImpl.init();

    CustomScatterSeries createCustomScatterSeries();

    CustomScatterDataSet createCustomScatterDataSet();

    CustomScatterChartModelPackage getCustomScatterChartModelPackage();
}
