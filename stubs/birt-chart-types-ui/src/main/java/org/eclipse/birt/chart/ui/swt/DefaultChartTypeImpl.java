/*
 * Stand-in for BIRT's chart wizard class (org.eclipse.birt.chart.ui.swt, served only from p2 sites): the base
 * of chart types, two-dimensional only, with an empty data component and no model of its own.
 */
package org.eclipse.birt.chart.ui.swt;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.ui.swt.interfaces.IChartSubType;
import org.eclipse.birt.chart.ui.swt.interfaces.IChartType;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataComponent;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataCustomizeUI;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;
import org.eclipse.swt.graphics.Image;

public class DefaultChartTypeImpl implements IChartType {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public Collection<IChartSubType> getChartSubtypes(String sDimension, Orientation orientation) {
        return Collections.emptyList();
    }

    @Override
    public Chart getModel(String sSubType, Orientation orientation, String sDimension, Chart currentChart) {
        return null;
    }

    @Override
    public String[] getSupportedDimensions() {
        return new String[] { TWO_DIMENSION_TYPE };
    }

    @Override
    public ISelectDataComponent getBaseUI(Chart chart, ISelectDataCustomizeUI selectDataUI,
            ChartWizardContext context, String sTitle) {
        // Every argument is ignored and the component builds no controls, unlike BIRT, whose
        // default gives a component that edits the chart's base series.
        return new DefaultSelectDataComponent();
    }

    @Override
    public String getDefaultTitle() {
        return getDisplayName();
    }

    @Override
    public Series getSeries() {
        return null;
    }
}
