package com.dradalia.treeagepro.ui.report.chart.scatter.model.impl;

import org.eclipse.birt.chart.model.type.impl.ScatterSeriesImpl;
import org.eclipse.emf.ecore.EClass;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterChartModelPackage;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterSeries;

/**
 * The custom scatter series: a ScatterSeries whose own class selects this part's renderer.
 */
public class CustomScatterSeriesImpl extends ScatterSeriesImpl implements CustomScatterSeries {

    protected CustomScatterSeriesImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return CustomScatterChartModelPackage.eINSTANCE.getCustomScatterSeries();
    }

    /**
     * A new series with the defaults of a ScatterSeries.
     */
    public static CustomScatterSeries create() {
        final CustomScatterSeriesImpl series = (CustomScatterSeriesImpl) CustomScatterChartModelFactory.eINSTANCE.createCustomScatterSeries();
        series.initialize();
        return series;
    }

    /**
     * Copies keep this class, so that the chart engine renders a copied series with this part's
     * renderer.
     */
    @Override
    public CustomScatterSeries copyInstance() {
        final CustomScatterSeriesImpl dest = new CustomScatterSeriesImpl();
        dest.set(this);
        return dest;
    }
}
