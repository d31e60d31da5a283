/*
 * Stand-in for BIRT's stock scatter chart type of the chart wizard (org.eclipse.birt.chart.ui.swt.type,
 * served only from p2 sites): its name, default title and scatter series.
 */
package org.eclipse.birt.chart.ui.swt.type;

import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.type.impl.ScatterSeriesImpl;
import org.eclipse.birt.chart.ui.extension.i18n.Messages;
import org.eclipse.birt.chart.ui.swt.DefaultChartTypeImpl;

public class ScatterChart extends DefaultChartTypeImpl {

    @Override
    public String getName() {
        return "Scatter Chart"; //$NON-NLS-1$
    }

    @Override
    public String getDefaultTitle() {
        return Messages.getString("ScatterChart.Txt.DefaultScatterChartTitle"); //$NON-NLS-1$
    }

    @Override
    public Series getSeries() {
        return ScatterSeriesImpl.create();
    }
}
