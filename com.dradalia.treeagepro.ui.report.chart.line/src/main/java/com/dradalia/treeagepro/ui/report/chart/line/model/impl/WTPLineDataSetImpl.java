/*
 * A BIRT data set whose EMF class is the WTP line package's data set class, so the model sees it
 * as that type. Copies keep this class.
 */
package com.dradalia.treeagepro.ui.report.chart.line.model.impl;

import org.eclipse.birt.chart.model.data.impl.DataSetImpl;
import org.eclipse.emf.ecore.EClass;

import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineDataSet;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelPackage;

/**
 * Data set of the WTP line series.
 */
public class WTPLineDataSetImpl extends DataSetImpl implements WTPLineDataSet {

    protected WTPLineDataSetImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return WTPLineModelPackage.eINSTANCE.getWTPLineDataSet();
    }

    @Override
    public WTPLineDataSet copyInstance() {
        // Made directly rather than through the factory; set then copies this data set's content
        // onto the new instance.
        final WTPLineDataSetImpl dest = new WTPLineDataSetImpl();
        dest.set(this);
        return dest;
    }
}
