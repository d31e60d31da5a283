package com.dradalia.treeagepro.ui.report.chart.line.model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import com.dradalia.treeagepro.ui.report.chart.line.model.impl.WTPLineModelPackageImpl;

/**
 * The package of the WTP line chart model: a series class extending BIRT's LineSeries and a data
 * set class extending BIRT's DataSet, neither with attributes of its own.
 */
public interface WTPLineModelPackage extends EPackage {
    String eNAME = "wtpline"; //$NON-NLS-1$

    String eNS_URI = "http://www.dradalia.com/modeldefs/chart/wtpline"; //$NON-NLS-1$

    String eNS_PREFIX = "wtpline"; //$NON-NLS-1$

    WTPLineModelPackage eINSTANCE = WTPLineModelPackageImpl.init();

    /** Classifier id of WTPLineSeries. */
    int WTP_LINE_SERIES = 0;

    /** Classifier id of WTPLineDataSet. */
    int WTP_LINE_DATA_SET = 1;

    EClass getWTPLineSeries();

    EClass getWTPLineDataSet();

    WTPLineModelFactory getWTPLineModelFactory();
}
