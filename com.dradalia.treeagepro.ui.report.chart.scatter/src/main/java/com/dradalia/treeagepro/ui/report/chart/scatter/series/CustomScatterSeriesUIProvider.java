package com.dradalia.treeagepro.ui.report.chart.scatter.series;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.impl.CustomScatterSeriesImpl;

import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataComponent;
import org.eclipse.birt.chart.ui.swt.series.ScatterSeriesUIProvider;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;

/**
 * Custom scatter series UI provider. This class overrides {@link ScatterSeriesUIProvider}.
 *
 */
public class CustomScatterSeriesUIProvider extends ScatterSeriesUIProvider {

  /**
   * Fully qualified name of CustomScatterSeriesImpl, returned by getSeriesClass so that this
   * provider goes with that series type. Moving or renaming that class changes this value.
   */
  private static final String SERIES_CLASS = CustomScatterSeriesImpl.class.getName();

  /**
   * Create a series data component for custom series type.
   */
  public ISelectDataComponent getSeriesDataComponent(int index, SeriesDefinition seriesdefinition, ChartWizardContext context,
      String sXTag) {
    // Returns the standard scatter data component unchanged.
    return super.getSeriesDataComponent(index, seriesdefinition, context, sXTag);
  }

  /**
   * Return the class name of the underlying series.
   */
  public String getSeriesClass() {
    return SERIES_CLASS;
  }
}
