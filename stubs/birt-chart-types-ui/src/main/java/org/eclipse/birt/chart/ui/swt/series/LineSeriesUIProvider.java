/*
 * Stand-in for BIRT's line series UI provider (org.eclipse.birt.chart.ui.swt.series, served only from p2
 * sites): names the series class it serves; its data component edits nothing.
 */
package org.eclipse.birt.chart.ui.swt.series;

import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.ui.swt.DefaultSelectDataComponent;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataComponent;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;

public class LineSeriesUIProvider {

    public ISelectDataComponent getSeriesDataComponent(int seriesType, SeriesDefinition seriesDefn,
            ChartWizardContext context, String sTitle) {
        return new DefaultSelectDataComponent();
    }

    public String getSeriesClass() {
        return "org.eclipse.birt.chart.model.type.impl.LineSeriesImpl"; //$NON-NLS-1$
    }
}
