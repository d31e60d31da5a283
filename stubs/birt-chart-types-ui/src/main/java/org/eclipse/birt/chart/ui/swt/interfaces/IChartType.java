/*
 * Stand-in for BIRT's chart wizard interface (org.eclipse.birt.chart.ui.swt.interfaces, served only from p2
 * sites): a chart type as the wizard offers it, with its subtypes and the chart model it builds.
 */
package org.eclipse.birt.chart.ui.swt.interfaces;

import java.util.Collection;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;
import org.eclipse.swt.graphics.Image;

public interface IChartType {

    String TWO_DIMENSION_TYPE = "2D"; //$NON-NLS-1$

    String TWO_DIMENSION_WITH_DEPTH_TYPE = "2D With Depth"; //$NON-NLS-1$

    String THREE_DIMENSION_TYPE = "3D"; //$NON-NLS-1$

    String getName();

    String getDisplayName();

    Image getImage();

    Collection<IChartSubType> getChartSubtypes(String sDimension, Orientation orientation);

    Chart getModel(String sSubType, Orientation orientation, String sDimension, Chart currentChart);

    String[] getSupportedDimensions();

    ISelectDataComponent getBaseUI(Chart chart, ISelectDataCustomizeUI selectDataUI, ChartWizardContext context,
            String sTitle);

    String getDefaultTitle();

    Series getSeries();
}
