/*
 * EMF data set object of the custom scatter model; its EClass comes from the custom package, and
 * copyInstance builds a CustomScatterDataSetImpl rather than a plain BIRT DataSetImpl, so copies
 * keep this class.
 */
package com.dradalia.treeagepro.ui.report.chart.scatter.model.impl;

import org.eclipse.birt.chart.model.data.impl.DataSetImpl;
import org.eclipse.emf.ecore.EClass;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterDataSet;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterChartModelPackage;

/**
 * Data set of the custom scatter series.
 */
public class CustomScatterDataSetImpl extends DataSetImpl implements CustomScatterDataSet {

    protected CustomScatterDataSetImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return CustomScatterChartModelPackage.eINSTANCE.getCustomScatterDataSet();
    }

    @Override
    public CustomScatterDataSet copyInstance() {
        // Constructed directly, not through the factory, so the copy needs no registry lookup.
        final CustomScatterDataSetImpl dest = new CustomScatterDataSetImpl();
        dest.set(this);
        return dest;
    }
}
