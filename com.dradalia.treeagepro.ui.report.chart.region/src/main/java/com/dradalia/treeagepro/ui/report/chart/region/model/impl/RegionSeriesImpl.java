package com.dradalia.treeagepro.ui.report.chart.region.model.impl;

import org.eclipse.birt.chart.model.type.impl.LineSeriesImpl;
import org.eclipse.emf.ecore.EClass;

import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelPackage;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries;

/**
 * The region series: a LineSeries whose own class selects this part's renderer.
 */
public class RegionSeriesImpl extends LineSeriesImpl implements RegionSeries {

    protected RegionSeriesImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ChartModelPackage.eINSTANCE.getRegionSeries();
    }

    /**
     * A new series with the defaults of a LineSeries.
     */
    public static RegionSeries create() {
        final RegionSeriesImpl series = (RegionSeriesImpl) ChartModelFactory.eINSTANCE.createRegionSeries();
        series.initialize();
        return series;
    }

    /**
     * Sets the defaults of a line series; public because the chart type initialises the series the
     * factory made.
     */
    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Copies keep this class, so that the chart engine renders a copied series with this part's
     * renderer.
     */
    @Override
    public RegionSeries copyInstance() {
        final RegionSeriesImpl dest = new RegionSeriesImpl();
        dest.set(this);
        return dest;
    }
}
