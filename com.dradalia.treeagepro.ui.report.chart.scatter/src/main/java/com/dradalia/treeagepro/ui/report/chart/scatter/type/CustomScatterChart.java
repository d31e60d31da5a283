package com.dradalia.treeagepro.ui.report.chart.scatter.type;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.impl.CustomScatterSeriesImpl;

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
import org.eclipse.birt.chart.model.data.BaseSampleData;
import org.eclipse.birt.chart.model.data.DataFactory;
import org.eclipse.birt.chart.model.data.OrthogonalSampleData;
import org.eclipse.birt.chart.model.data.SampleData;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.ui.swt.DefaultChartSubTypeImpl;
import org.eclipse.birt.chart.ui.swt.interfaces.IChartSubType;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataComponent;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataCustomizeUI;
import org.eclipse.birt.chart.ui.swt.type.ScatterChart;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;
import org.eclipse.birt.chart.ui.util.UIHelper;
import org.eclipse.swt.graphics.Image;

/**
 * CustomScatterChart
 *
 * Custom scatter chart type for the BIRT chart builder.
 */
public class CustomScatterChart extends ScatterChart {

  /**
   * Returns the name of this chart
   */
  public String getName() {
    // This same string is set as the model type in getModel, and ConfidenceSheet checks for it, so
    // the three must stay identical.
    return "Custom Scatter Chart";
  }

  /**
   * Returns the display name of the chart type
   */
  public String getDisplayName() {
    return "Custom Scatter Chart";
  }

  /**
   * Returns the list of subtypes available for this chart
   */
  public Collection<IChartSubType> getChartSubtypes(String dimension, Orientation orientation) {
    Vector<IChartSubType> v = new Vector<IChartSubType>();

    // Only the 2D subtype is offered
    if (dimension.equals(TWO_DIMENSION_TYPE) || dimension.equals(ChartDimension.TWO_DIMENSIONAL_LITERAL.getName())) {
      Image img = null;

      // Only a vertical orientation gets the vertical image. Any other orientation gets the
      // horizontal one.
      if (orientation.equals(Orientation.VERTICAL_LITERAL)) {
        img = UIHelper.getImage("icons/wizban/scatterchartimage.gif");
      } else {
        img = UIHelper.getImage("icons/wizban/horizontalscatterchartimage.gif");
      }

      v.add(new DefaultChartSubTypeImpl("Standard Custom Scatter Chart", img, "Custom Scatter Chart", "Custom Scatter Chart"));
    }

    // Empty for any dimension other than two dimensional, so no subtype is offered then.
    return v;
  }

  /**
   * Returns the UI for selecting what will be plotted in the chart, ie the
   * first axis, the second axis, their series
   */
  public ISelectDataComponent getBaseUI(Chart cm, ISelectDataCustomizeUI uiProvider, ChartWizardContext openedWizard,
      String wizardTitle) {
    // Delegates unchanged to the standard scatter data selection UI.
    return super.getBaseUI(cm, uiProvider, openedWizard, wizardTitle);
  }

  /**
   * Builds the two dimensional chart model with axes for the given subtype
   * and orientation.
   */

  public Chart getModel(String subType, Orientation orientation, String dimension, Chart currentModel) {
    // A fresh model is built on every call. The dimension and currentModel arguments do not affect
    // it.
    ChartWithAxes cm = null;

    // Create the chart model
    cm = ChartWithAxesImpl.create();
    cm.setType("Custom Scatter Chart");
    cm.setSubType(subType);
    cm.setOrientation(orientation);
    // Always two dimensional, whatever dimension was requested.
    cm.setDimension(ChartDimension.TWO_DIMENSIONAL_LITERAL);
    cm.setUnits("Points");

    // Configure the first axis (horizontal - X)
    cm.getAxes().get(0).setOrientation(Orientation.HORIZONTAL_LITERAL);
    cm.getAxes().get(0).setType(AxisType.LINEAR_LITERAL);
    cm.getAxes().get(0).setCategoryAxis(false);

    // Configure the series definitions for the X-axis
    SeriesDefinition sdX = SeriesDefinitionImpl.create();
    // The X axis keeps a plain series as its base series. Only the Y series definition below uses
    // the custom series type.
    Series seCategory = SeriesImpl.create();
    sdX.getSeries().add(seCategory);

    sdX.getSeriesPalette().shift(0);
    cm.getAxes().get(0).getSeriesDefinitions().add(sdX);
    // Setting the title for the chart
    cm.getTitle().getLabel().getCaption().setValue(getDefaultTitle());

    // Configure its Y-axis (vertical)
    cm.getAxes().get(0).getAssociatedAxes().get(0)
        .setOrientation(Orientation.VERTICAL_LITERAL);
    cm.getAxes().get(0).getAssociatedAxes().get(0).setType(AxisType.LINEAR_LITERAL);

    // Configure the series definitions for the Y-axis
    SeriesDefinition sdY = SeriesDefinitionImpl.create();

    sdY.getSeriesPalette().shift(0);

    // Create the first series
    Series seOne = CustomScatterSeriesImpl.create();
    // Scatter points are plotted individually, not stacked.
    seOne.setStacked(false);
    sdY.getSeries().add(seOne);

    cm.getAxes().get(0).getAssociatedAxes().get(0).getSeriesDefinitions().add(sdY);

    // The standard subtype stays two dimensional
    if (subType.equalsIgnoreCase("Standard Scatter Chart")) {
      cm.setDimension(ChartDimension.TWO_DIMENSIONAL_LITERAL);
    }

    // Add sample data
    addSampleData(cm);

    // Runs after the sample data is added. Because the model is fresh, each property is new and is
    // inserted at index 0, so the list ends up in reverse order: limitPoints, totalPoints,
    // willingnessToPay, drawSlopeIntercept, percentile.
    setDefaultProperties(cm);

    return cm;
  }

  /**
   * Sets the default extended properties for the chart.
   * 
   * @param chart
   */
  private void setDefaultProperties(Chart chart) {
    // String.valueOf gives "0.95" and "false" here, so every value is stored as a string.
    setExtendedProperty(chart, "percentile", String.valueOf(0.95));
    setExtendedProperty(chart, "drawSlopeIntercept", String.valueOf(false));
    setExtendedProperty(chart, "willingnessToPay", "0");
    setExtendedProperty(chart, "totalPoints", "0");
    setExtendedProperty(chart, "limitPoints", "99999");
  }

  /**
   * Sets an individual extended property. If property already exists it's value will be overwritten.
   * 
   * @param chart
   * @param name
   * @param value
   */
  protected void setExtendedProperty(Chart chart, String name, String value) {
    ExtendedProperty ep = null;

    // Finds the position of the first property whose name matches. A property with a null name
    // throws here.
    int IIndex = -1;
    for (int i = 0; i < chart.getExtendedProperties().size(); i++) {
      ep = chart.getExtendedProperties().get(i);

      if (ep.getName().equals(name)) {
        IIndex = i;
        break;
      }
    }

    // Create a new property
    ep = AttributeFactory.eINSTANCE.createExtendedProperty();
    ep.setName(name);
    ep.setValue(value);

    if (IIndex != -1) {
      chart.getExtendedProperties().set(IIndex, ep);
    } else {
      // Names not yet present are added at the front of the list, not at the end.
      chart.getExtendedProperties().add(0, ep);
    }
  }

  /**
   * Add sample data.
   */
  private void addSampleData(Chart cm) {
    // Clear the chart sample data value
    SampleData sd = DataFactory.eINSTANCE.createSampleData();
    // The lists are already empty on a newly created object, so these clears change nothing.
    sd.getBaseSampleData().clear();
    sd.getOrthogonalSampleData().clear();

    // Horizontal (Category) Sample Data
    BaseSampleData dsd = DataFactory.eINSTANCE.createBaseSampleData();
    // Five X values from 0 to 1, matching the five Y values below so that they pair into five
    // points.
    dsd.setDataSetRepresentation("0.0, 0.25, 0.5, 0.75, 1.0");
    sd.getBaseSampleData().add(dsd);

    // Vertical (Orthogonal) Sample Data
    OrthogonalSampleData bsd = DataFactory.eINSTANCE.createOrthogonalSampleData();
    bsd.setDataSetRepresentation("1, 2, 3, 4, 5");
    // Index 0 ties this data to the only Y series definition, sdY.
    bsd.setSeriesDefinitionIndex(0);
    sd.getOrthogonalSampleData().add(bsd);

    // Update the model with the sample data
    cm.setSampleData(sd);
  }

  /**
   * Returns a series to get added to series collection.
   */
  public Series getSeries() {
    // Series added later in the wizard use the same custom series type as the initial one.
    return CustomScatterSeriesImpl.create();
  }
}
