package com.dradalia.treeagepro.ui.report.chart.scatter.model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.impl.CustomScatterChartModelPackageImpl;

/**
 * The package of the custom scatter chart model: a series class extending BIRT's ScatterSeries and a data
 * set class extending BIRT's DataSet, neither with attributes of its own.
 */
public interface CustomScatterChartModelPackage extends EPackage {
    String eNAME = "customscatter"; //$NON-NLS-1$

    String eNS_URI = "http://www.dradalia.com/modeldefs/chart/customscatter"; //$NON-NLS-1$

    String eNS_PREFIX = "customscatter"; //$NON-NLS-1$

    CustomScatterChartModelPackage eINSTANCE = CustomScatterChartModelPackageImpl.init();

    /** Classifier id of CustomScatterSeries. */
    int CUSTOM_SCATTER_SERIES = 0;

    /** Classifier id of CustomScatterDataSet. */
    int CUSTOM_SCATTER_DATA_SET = 1;

    EClass getCustomScatterSeries();

    EClass getCustomScatterDataSet();

    CustomScatterChartModelFactory getCustomScatterChartModelFactory();
}
