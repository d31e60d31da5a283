package com.dradalia.treeagepro.ui.report.chart.region.model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import com.dradalia.treeagepro.ui.report.chart.region.model.impl.ChartModelPackageImpl;

/**
 * The package of the region chart model: a series class extending BIRT's LineSeries and a data
 * set class extending BIRT's DataSet, neither with attributes of its own.
 */
public interface ChartModelPackage extends EPackage {
    String eNAME = "region"; //$NON-NLS-1$

    String eNS_URI = "http://www.dradalia.com/modeldefs/chart/region"; //$NON-NLS-1$

    String eNS_PREFIX = "region"; //$NON-NLS-1$

    ChartModelPackage eINSTANCE = ChartModelPackageImpl.init();

    /** Classifier id of RegionSeries. */
    int REGION_SERIES = 0;

    /** Classifier id of RegionDataSet. */
    int REGION_DATA_SET = 1;

    EClass getRegionSeries();

    EClass getRegionDataSet();

    ChartModelFactory getChartModelFactory();
}
