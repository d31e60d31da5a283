/*
 * Stand-in for BIRT's stock line chart type of the chart wizard (org.eclipse.birt.chart.ui.swt.type, served
 * only from p2 sites): its name, subtype texts and line series; no subtype images.
 */
package org.eclipse.birt.chart.ui.swt.type;

import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.type.impl.LineSeriesImpl;
import org.eclipse.birt.chart.ui.extension.i18n.Messages;
import org.eclipse.birt.chart.ui.swt.DefaultChartTypeImpl;
import org.eclipse.swt.graphics.Image;

public class LineChart extends DefaultChartTypeImpl {

    @Override
    public String getName() {
        return "Line Chart"; //$NON-NLS-1$
    }

    @Override
    public String getDefaultTitle() {
        return Messages.getString("LineChart.Txt.DefaultLineChartTitle"); //$NON-NLS-1$
    }

    /** The stand-in ships no wizard images. */
    protected Image getImageForSubtype(String sDimension, Orientation orientation, String sSubtype) {
        return null;
    }

    protected String getDescriptionForSubtype(String sSubtype) {
        return Messages.getString("LineChart.Txt." + sSubtype.replace(" ", "") + "Description"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Override
    public Series getSeries() {
        return getSeries(true);
    }

    /** A new line series; the flag (whether to take defaults from the wizard) makes no difference here. */
    public Series getSeries(boolean needInitialing) {
        return LineSeriesImpl.create();
    }
}
