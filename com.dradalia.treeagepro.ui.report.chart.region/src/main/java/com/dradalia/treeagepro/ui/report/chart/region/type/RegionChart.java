/*
 * Defines a region chart type for the BIRT chart wizard: it supplies the chart's name, icon and
 * single subtype, builds a default two-axis model, and provides the data-selection UI. Both icons
 * are fetched once through the plugin activator when the type is constructed, and the same
 * instances are returned afterwards. The default model pairs a linear X axis holding a plain base
 * series with a linear Y axis holding one RegionSeries. getBaseUI binds its component to the
 * model's first base series definition, which getModel creates. setExtendedProperty writes a named
 * property onto a chart model, replacing or inserting it.
 */
package com.dradalia.treeagepro.ui.report.chart.region.type;

import com.dradalia.treeagepro.ui.report.chart.region.Activator;
import com.dradalia.treeagepro.ui.report.chart.region.i18n.Messages;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries;
import com.dradalia.treeagepro.ui.report.chart.region.model.impl.RegionSeriesImpl;
import com.dradalia.treeagepro.ui.report.chart.region.series.RegionSeriesComponent;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.AttributeFactory;
import org.eclipse.birt.chart.model.attribute.AxisType;
import org.eclipse.birt.chart.model.attribute.ChartDimension;
import org.eclipse.birt.chart.model.attribute.ExtendedProperty;
import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.ui.swt.DefaultChartSubTypeImpl;
import org.eclipse.birt.chart.ui.swt.DefaultChartTypeImpl;
import org.eclipse.birt.chart.ui.swt.interfaces.IChartSubType;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataComponent;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataCustomizeUI;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;
import org.eclipse.birt.chart.ui.util.ChartUIUtil;
import org.eclipse.swt.graphics.Image;

public class RegionChart extends DefaultChartTypeImpl {

    // the icon of the region type and its sub types
    private transient Image imgIcon = null;
    private transient Image imgSubTypeIcon = null;

    /**
     * Images are looked up here rather than on each getter call, so getImage and getChartSubtypes
     * hand out these same two instances.
     */
    public RegionChart() {
        imgIcon = Activator.getDefault().getImage("icons/obj16/regioncharticon.gif"); //$NON-NLS-1$
        imgSubTypeIcon = Activator.getDefault().getImage("icons/wizban/regionchartimage.gif"); //$NON-NLS-1$
    }

    public String getName() {
        return Messages.RegionChart_title;
    }

    public String getDisplayName() {
        return Messages.RegionChart_title;
    }

    public Image getImage() {
        return imgIcon;
    }

    /**
     * The locale and orientation are ignored, so every call yields a one-element collection whose
     * subtype name is the chart title.
     */
    public Collection<IChartSubType> getChartSubtypes(String sLocale, Orientation od) {
        Vector vcSubType = new Vector();
        vcSubType.add(new DefaultChartSubTypeImpl(Messages.RegionChart_title, imgSubTypeIcon,
            Messages.RegionChart_description));
        return vcSubType;
    }

    /**
     * A new model is built on every call, and chTemplate and sLocale are not used. The code relies
     * on ChartWithAxesImpl.create() already holding a base axis at index 0 with one associated
     * value axis at index 0.
     */
    public Chart getModel(String sSubType, Orientation od, String sLocale, Chart chTemplate) {
        ChartWithAxes cwaRegion = ChartWithAxesImpl.create();
        cwaRegion.setType(Messages.RegionChart_title);
        cwaRegion.setSubType(sSubType);
        cwaRegion.setOrientation(od);
        cwaRegion.setDimension(ChartDimension.TWO_DIMENSIONAL_LITERAL);
        cwaRegion.setUnits("Points"); //$NON-NLS-1$
        // X-AXIS: axis no.1 (Linear)
        cwaRegion.getAxes().get(0).setOrientation(Orientation.HORIZONTAL_LITERAL);
        cwaRegion.getAxes().get(0).setType(AxisType.LINEAR_LITERAL);
        // Turning off the category flag keeps X continuous, so points are placed by their numeric
        // value instead of in evenly spaced category slots.
        cwaRegion.getAxes().get(0).setCategoryAxis(false);
        {
            SeriesDefinition sd = SeriesDefinitionImpl.create();
            Series seCategory = SeriesImpl.create();
            sd.getSeries().add(seCategory);
            sd.getSeriesPalette().shift(0);
            cwaRegion.getAxes().get(0).getSeriesDefinitions().add(sd);

            // The chart title is set to the same text as the chart type.
            cwaRegion.getTitle().getLabel().getCaption().setValue(Messages.RegionChart_title);
        }
        // Y-AXIS
        cwaRegion.getAxes().get(0).getAssociatedAxes().get(0).setOrientation(Orientation.VERTICAL_LITERAL);
        cwaRegion.getAxes().get(0).getAssociatedAxes().get(0).setType(AxisType.LINEAR_LITERAL);
        // configure the Y-AXIS series definition
        {
            SeriesDefinition sdY = SeriesDefinitionImpl.create();
            sdY.getSeriesPalette().shift(0);
            RegionSeries rs = ChartModelFactory.eINSTANCE.createRegionSeries();
            ((RegionSeriesImpl) rs).initialize();
            rs.getMarkers().get(0).setVisible(true);
            rs.setStacked(false);
            rs.setPaletteLineColor(true);
            sdY.getSeries().add(rs);
            cwaRegion.getAxes().get(0).getAssociatedAxes().get(0).getSeriesDefinitions().add(sdY);
        }

        cwaRegion.setDimension(ChartDimension.TWO_DIMENSIONAL_LITERAL);
        return cwaRegion;
    }

    public ISelectDataComponent getBaseUI(Chart chart, ISelectDataCustomizeUI smeUI, ChartWizardContext context, String sLocale) {
        // get(0) requires at least one base series definition. Models from getModel always have
        // one, on the X axis.
        return new RegionSeriesComponent(ChartUIUtil.getBaseSeriesDefinitions(chart).get(0), context, sLocale);
    }

    /**
     * Set the type of chart to extended property
     */
    protected void setExtendedProperty(Chart chModel, String sExtendedPropertyName, String sType) {
        ExtendedProperty ep = null;
        int fIndex = -1;
        // This is a linear scan by name that stops at the first match, so with duplicate names
        // only the earliest one is replaced. Any existing property with a null name makes equals
        // throw.
        for (int i = 0; i < chModel.getExtendedProperties().size(); i++) {
            if (chModel.getExtendedProperties().get(i).getName().equals(sExtendedPropertyName)) {
                fIndex = i;
                break;
            }
        }
        ep = AttributeFactory.eINSTANCE.createExtendedProperty();
        ep.setName(sExtendedPropertyName);
        ep.setValue(sType);
        // A new property object is always created. With properties [A, B] and name B, index 1 is
        // overwritten in place. With name C, the list becomes [C, A, B], because a new property
        // goes to the front rather than the end.
        if (fIndex != -1) {
            chModel.getExtendedProperties().set(fIndex, ep);
        } else {
            chModel.getExtendedProperties().add(0, ep);
        }
    }
}
