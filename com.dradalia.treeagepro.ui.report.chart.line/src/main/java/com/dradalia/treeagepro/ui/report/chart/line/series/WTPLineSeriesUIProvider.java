/*
 * Supplies the chart wizard's series UI for the WTP line series, reusing the standard line series
 * data component and naming WTPLineSeriesImpl as the series class it serves.
 */
package com.dradalia.treeagepro.ui.report.chart.line.series;

import com.dradalia.treeagepro.ui.report.chart.line.model.impl.WTPLineSeriesImpl;

import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataComponent;
import org.eclipse.birt.chart.ui.swt.series.LineSeriesUIProvider;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;

/**
 * UI provider for the WTP line series.
 */
public class WTPLineSeriesUIProvider extends LineSeriesUIProvider {
    /**
     * Taken from the class object itself, so it always matches the class that WTPLineChart creates
     * for the Overlay subtype.
     */
    private static final String SERIES_CLASS = WTPLineSeriesImpl.class.getName();
    
    public WTPLineSeriesUIProvider() {
    }
    
    @Override
    public ISelectDataComponent getSeriesDataComponent(int iSeriesIndex,
			SeriesDefinition seriesdefinition, ChartWizardContext chartwizardcontext, String sQueryExpression )
	{
    	// Passes every argument to the inherited line series data component without change.
    	return super.getSeriesDataComponent(iSeriesIndex, seriesdefinition, chartwizardcontext, sQueryExpression);
    }

	public String getSeriesClass() {
		return SERIES_CLASS;
	}
}
