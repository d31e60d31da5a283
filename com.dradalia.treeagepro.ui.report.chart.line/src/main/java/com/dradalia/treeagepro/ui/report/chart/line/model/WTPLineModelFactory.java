/*
 * Declares the factory for the WTP line chart model's series and data set objects. Callers share
 * one instance, obtained from the implementation's init method.
 */
package com.dradalia.treeagepro.ui.report.chart.line.model;

import org.eclipse.emf.ecore.EFactory;

import com.dradalia.treeagepro.ui.report.chart.line.model.impl.WTPLineModelFactoryImpl;

/**
 * The factory of the WTP line chart model.
 */
public interface WTPLineModelFactory extends EFactory {
    WTPLineModelFactory eINSTANCE = WTPLineModelFactoryImpl.init();

    WTPLineSeries createWTPLineSeries();

    WTPLineDataSet createWTPLineDataSet();

    WTPLineModelPackage getWTPLineModelPackage();
}
