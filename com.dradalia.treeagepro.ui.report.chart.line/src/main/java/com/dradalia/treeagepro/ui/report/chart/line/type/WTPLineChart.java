/*
 * Defines a line chart type whose models carry WTP line series for the Overlay subtype. The wizard
 * asks getSupportedDimensions and getChartSubtypes what can be chosen, then calls getModel to
 * build a chart with axes. getModel adds a category series on the base axis and a value series on
 * the orthogonal axis, adds a Z axis for a three-dimensional request, and finishes with
 * addSampleData. getName supplies both the type name written into each model and the name the
 * wizard shows.
 */
package com.dradalia.treeagepro.ui.report.chart.line.type;

import com.dradalia.treeagepro.ui.report.chart.line.model.impl.WTPLineSeriesImpl;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.Angle3D;
import org.eclipse.birt.chart.model.attribute.AttributeFactory;
import org.eclipse.birt.chart.model.attribute.ChartDimension;
import org.eclipse.birt.chart.model.attribute.ExtendedProperty;
import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.attribute.impl.Angle3DImpl;
import org.eclipse.birt.chart.model.attribute.impl.Rotation3DImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.AxisImpl;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.BaseSampleData;
import org.eclipse.birt.chart.model.data.DataFactory;
import org.eclipse.birt.chart.model.data.OrthogonalSampleData;
import org.eclipse.birt.chart.model.data.SampleData;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.NumberDataElementImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.model.util.ChartElementUtil;
import org.eclipse.birt.chart.ui.extension.i18n.Messages;
import org.eclipse.birt.chart.ui.swt.DefaultChartSubTypeImpl;
import org.eclipse.birt.chart.ui.swt.interfaces.IChartSubType;
import org.eclipse.birt.chart.ui.swt.type.LineChart;
import org.eclipse.birt.chart.ui.util.ChartUIUtil;

public class WTPLineChart extends LineChart {
    
    /**
     * @category Constructor
     */
    public WTPLineChart() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.birt.chart.ui.swt.interfaces.IChartType#getName()
     */
    public String getName() {
        // Also written into each model by getModel, so the chart type stored in the model is this
        // exact string.
        return "WTP Line Chart"; //$NON-NLS-1$;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.birt.chart.ui.swt.interfaces.IChartType#getDisplayName()
     */
    public String getDisplayName() {
        return "WTP Line Chart"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.birt.chart.ui.swt.interfaces.IChartType#getChartSubtypes(java.lang.String,
     *      org.eclipse.birt.chart.model.attribute.Orientation)
     */
    public Collection<IChartSubType> getChartSubtypes(String sDimension,
            Orientation orientation) {
        // Only the Overlay subtype is offered, and only for a two-dimensional request; any other
        // dimension yields an empty collection. sDimension must not be null, since equals is
        // called on it.
        final Vector<IChartSubType> categoryVec = new Vector<IChartSubType>();

        if (sDimension.equals(TWO_DIMENSION_TYPE)
                || sDimension.equals(ChartDimension.TWO_DIMENSIONAL_LITERAL.getName())) {
            // Add the sub types selection of Line in 2 Dimension type.
            categoryVec.add(new DefaultChartSubTypeImpl(
                    "Overlay", getImageForSubtype( //$NON-NLS-1$
                            sDimension, orientation,
                            "Overlay"), //$NON-NLS-1$
                    getDescriptionForSubtype("Overlay"), //$NON-NLS-1$
                    Messages.getString("LineChart.SubType.Overlay"))); //$NON-NLS-1$
        }
        return categoryVec;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.birt.chart.ui.swt.interfaces.IChartType#getSupportedDimensions()
     */
    public String[] getSupportedDimensions() {
        // Only two dimensions are offered, so in the wizard the three-dimensional branch of
        // getModel is reached only if a caller passes that type directly.
        return new String[] {
            TWO_DIMENSION_TYPE
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.birt.chart.ui.swt.interfaces.IChartType#getModel(java.lang.String,
     *      org.eclipse.birt.chart.model.attribute.Orientation,
     *      java.lang.String,
     *      org.eclipse.birt.chart.model.Chart)
     */
    public Chart getModel(String sSubtype, Orientation orientation,
            String sDimension, Chart currentCmPModel) {
        Series seobjCType = null;
        SeriesDefinition sdOBase, sdOOrth;

        ChartWithAxes cwoaType = ChartWithAxesImpl.createDefault();
        cwoaType.setType(getName());
        cwoaType.setSubType(sSubtype);

        // The last argument is true when orientation is null, so the attribute is left unset
        // instead of being given a null value; dimension below follows the same pattern.
        ChartElementUtil.setEObjectAttribute(cwoaType, "orientation", //$NON-NLS-1$
                orientation, orientation == null);
        ChartElementUtil.setEObjectAttribute(cwoaType, "dimension", //$NON-NLS-1$
                ChartUIUtil.getDimensionType(sDimension), sDimension == null);

        // Marks the first axis as the category axis; a ChartException is dropped and the model is
        // still built.
        try {
            ChartElementUtil.setDefaultValue(cwoaType.getAxes().get(0), "categoryAxis", true);
        } catch (ChartException e) {
        }

        // The base axis gets one series definition holding a plain series, which carries the
        // category values.
        Axis axPrimaryBase = cwoaType.getAxes().get(0); // DEFAULT PRIMARY
                                                        // BASE
        sdOBase = SeriesDefinitionImpl.createDefault();
        seobjCType = SeriesImpl.createDefault();
        sdOBase.getSeries().add(seobjCType);
        axPrimaryBase.getSeriesDefinitions().add(sdOBase);

        // The value series goes on the first axis associated with the base axis. Subtype names
        // match case-insensitively, and any other name leaves this axis with no series definition.
        Axis axPrimaryOrthogonal = axPrimaryBase.getAssociatedAxes().get(0);
        // Stacked and Percent Stacked build the same model: a series from getSeries(false) with
        // stacking turned on.
        if (sSubtype.equalsIgnoreCase("Stacked")) { //$NON-NLS-1$
            sdOOrth = SeriesDefinitionImpl.createDefault();
            seobjCType = getSeries(false);
            // Line
            seobjCType.setStacked(true);
            sdOOrth.getSeries().add(seobjCType);
            axPrimaryOrthogonal.getSeriesDefinitions().add(sdOOrth);
        } else if (sSubtype
                .equalsIgnoreCase("Percent Stacked")) { //$NON-NLS-1$
            sdOOrth = SeriesDefinitionImpl.createDefault();
            seobjCType = getSeries(false);
            seobjCType.setStacked(true);
            sdOOrth.getSeries().add(seobjCType);
            axPrimaryOrthogonal.getSeriesDefinitions().add(sdOOrth);
        } else if (sSubtype.equalsIgnoreCase("Overlay")) { //$NON-NLS-1$
            sdOOrth = SeriesDefinitionImpl.createDefault();
            seobjCType = WTPLineSeriesImpl.create();
            sdOOrth.getSeries().add(seobjCType);
            axPrimaryOrthogonal.getSeriesDefinitions().add(sdOOrth);
        }
        // The null check comes first so that a null dimension skips this branch.
        if (sDimension != null && sDimension.equals(THREE_DIMENSION_TYPE)) {
            // Default 3D rotation
            cwoaType.setRotation(Rotation3DImpl.createDefault(new Angle3D[] { Angle3DImpl
                    .createDefault(-20, 45, 0) }));

            // Replace the ancillary axes with a single Z axis
            cwoaType.getPrimaryBaseAxes()[0].getAncillaryAxes().clear();
            // The Z axis starts at origin 0 and carries one default series definition of its own.
            Axis zAxis = AxisImpl.createDefault(3);
            zAxis.getOrigin().setValue(NumberDataElementImpl.create(0));
            cwoaType.getPrimaryBaseAxes()[0].getAncillaryAxes().add(zAxis);

            // Add a series
            sdOOrth = SeriesDefinitionImpl.createDefault();
            sdOOrth.getSeries().add(SeriesImpl.createDefault());
            zAxis.getSeriesDefinitions().add(sdOOrth);
        }

        // ADD DEFAULT SAMPLE DATA
        addSampleData(cwoaType);

        return cwoaType;
    }

    /**
     * Builds preview data from scratch and replaces any sample data on the chart: categories A, B
     * and C pair with the values 5, -4 and 12.
     */
    private void addSampleData(Chart cm) {
        SampleData sd = DataFactory.eINSTANCE.createSampleData();
        sd.getBaseSampleData().clear();
        sd.getOrthogonalSampleData().clear();

        BaseSampleData bsd = DataFactory.eINSTANCE
                .createBaseSampleData();
        bsd.setDataSetRepresentation("A, B, C"); //$NON-NLS-1$
        sd.getBaseSampleData().add(bsd);

        OrthogonalSampleData ordv = DataFactory.eINSTANCE
                .createOrthogonalSampleData();
        ordv.setDataSetRepresentation("5,-4,12"); //$NON-NLS-1$
        // Index 0 ties these values to the first orthogonal series definition, the one getModel
        // adds for the chosen subtype.
        ordv.setSeriesDefinitionIndex(0);

        sd.getOrthogonalSampleData().add(ordv);

        // A three-dimensional chart also needs one ancillary entry for its single Z axis series.
        if (cm.getDimension() == ChartDimension.THREE_DIMENSIONAL_LITERAL) {
            bsd = DataFactory.eINSTANCE.createBaseSampleData();
            bsd.setDataSetRepresentation("Series 1");//$NON-NLS-1$
            sd.getAncillarySampleData().add(bsd);
        }

        cm.setSampleData(sd);
    }
    
    /**
     * Sets a extended property into the seobjType.
     * 
     * @param seobjType
     * @param sPropertyName
     * @param sPropertyValue
     */
    protected void setExtendedProperty(Chart seobjType,
            String sPropertyName, String sPropertyValue) {
        // Searches for the first property whose name matches; if names repeat, only that first one
        // is replaced.
        ExtendedProperty exproChart = null;
        int iIndex = -1;
        for (int i = 0; i < seobjType.getExtendedProperties().size(); i++) {
            exproChart = seobjType.getExtendedProperties().get(i);
            if (exproChart.getName().equals(sPropertyName)) {
                iIndex = i;
                break;
            }
        }

        // A new property object is always built, then either takes the place of the match at the
        // same index or, when none exists, is inserted at the front of the list.
        exproChart = AttributeFactory.eINSTANCE.createExtendedProperty();
        exproChart.setName(sPropertyName);
        exproChart.setValue(sPropertyValue);
        if (iIndex != -1) {
            seobjType.getExtendedProperties().set(iIndex, exproChart);
        } else {
            seobjType.getExtendedProperties().add(0, exproChart);
        }
    }
    
    /**
     * @return a new WTP line series instance
     * @category Model
     */
    public Series getSeries() {
        // Returns a new instance on every call; this no-argument form is separate from the
        // getSeries(false) used by the stacked subtypes.
        return WTPLineSeriesImpl.create();
    }
}
