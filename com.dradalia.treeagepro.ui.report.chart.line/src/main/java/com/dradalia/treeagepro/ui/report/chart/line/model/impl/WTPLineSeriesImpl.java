package com.dradalia.treeagepro.ui.report.chart.line.model.impl;

import org.eclipse.birt.chart.model.type.impl.LineSeriesImpl;
import org.eclipse.emf.ecore.EClass;

import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelFactory;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelPackage;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineSeries;

/**
 * The WTP line series: a LineSeries whose own class selects this part's renderer.
 */
public class WTPLineSeriesImpl extends LineSeriesImpl implements WTPLineSeries {

    protected WTPLineSeriesImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return WTPLineModelPackage.eINSTANCE.getWTPLineSeries();
    }

    /**
     * A new series with the defaults of a LineSeries.
     */
    public static WTPLineSeries create() {
        final WTPLineSeriesImpl series = (WTPLineSeriesImpl) WTPLineModelFactory.eINSTANCE.createWTPLineSeries();
        series.initialize();
        return series;
    }

    /**
     * Copies keep this class, so that the chart engine renders a copied series with this part's
     * renderer.
     */
    @Override
    public WTPLineSeries copyInstance() {
        final WTPLineSeriesImpl dest = new WTPLineSeriesImpl();
        dest.set(this);
        return dest;
    }
}
