/*
 * Builds the histogram formatting controls inside a chart-controls section and hands them to a
 * HistogramSettingsController. The constructor lays out, under the section's client composite, a
 * Y-axis radio group, a parameters drop-down, interval-size and number-of-bars rows with bar min
 * and max fields, and trend-line, hide-bars and optional density check boxes, tagging each widget
 * with a string key through setData. Only after every widget exists does it create the controller
 * over the same section. It then attaches a refresh listener that fills the controller from a
 * freshly supplied config, plus the caller's apply listener; refresh() simply delegates to the
 * controller.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.probdist.HistogramSettingsController;
import com.dradalia.treeagepro.ui.reports.probdist.ProbDistHistogramJSConfig;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;

import java.util.function.Supplier;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class HistogramFormatContributor {

  /**
   * Assigned as the constructor's last major step; getController and refresh both depend on it
   * being set.
   */
  private final HistogramSettingsController controller;

  public HistogramFormatContributor(
      ChartControlsPanel.TPSection layoutComposite,
      TreePreferencesCache preferences,
      Runnable applyListener,
      Supplier<ProbDistHistogramJSConfig> refreshSupplier,
      boolean disableParameters,
      boolean hideRandomSamples,
      boolean disableFrequencies) {

    Composite client = layoutComposite.getClient();
    // Added before the histogram composite, so the separator sits above these controls in the
    // client.
    ChartControlsPanel.addSeparator(client);

    // topLayout
    Composite composite = ChartControlsPanel.createComposite(client);
    // A single column stacks the Y-axis group, the parameter rows and the check boxes vertically.
    GridLayoutHelper.onGridLayout(composite).horizontalSpacing(8).numColumns(1).marginBottom(8).verticalSpacing(8);

    // Y-Axis label
    Composite yPanel = ChartControlsPanel.createComposite(composite);
    GridLayoutHelper.onGridLayout(yPanel).marginBottom(8);
    Group yAxis = DialogUtilities.createLittleGroup(yPanel, "Y Axis");
    GridLayoutHelper.onGridLayout(yAxis).numColumns(3).marginHeight(8);

    // Probability is created with true and the other two with false, and it is never disabled, so
    // it stays usable when disableFrequencies turns off Frequency and Density.
    Button probability = DialogUtilities.createRadioButton(yAxis, "Probability", true);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, true).applyTo(probability);

    Button frequency = DialogUtilities.createRadioButton(yAxis, "Frequency", false);
    frequency.setEnabled(!disableFrequencies);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, true).applyTo(frequency);

    Button density = DialogUtilities.createRadioButton(yAxis, "Density", false);
    density.setEnabled(!disableFrequencies);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, true).applyTo(density);

    // These string keys are the only link between each widget and a setting name; the widgets are
    // not kept in fields.
    probability.setData("showProbability");
    frequency.setData("showFrequency");
    density.setData("showDensity");

    // A combo box for chart parameters
    Composite temp1 = ChartControlsPanel.createComposite(composite);
    GridLayoutHelper.onGridLayout(temp1).numColumns(2).horizontalSpacing(16);

    Combo timeRef = DialogUtilities.createDropDownBoxAndLabel(temp1, "Histogram Parameters");
    GridDataFactory.fillDefaults().hint(120, SWT.DEFAULT).applyTo(timeRef);
    timeRef.setData("histogramParameters");

    // With two columns and four row composites added in order, the Interval size row and the Bar
    // Min row share the first line, and the Number of bars row and the Bar Max row share the
    // second.
    Composite temp = ChartControlsPanel.createComposite(composite);
    GridLayoutHelper.onGridLayout(temp).horizontalSpacing(8).numColumns(2).marginBottom(4).verticalSpacing(4).marginLeft(16);

    // Interval size radio button
    Composite row = ChartControlsPanel.createComposite(temp);
    GridLayoutHelper.onGridLayout(row).horizontalSpacing(8).numColumns(2).marginTop(4).marginBottom(4);

    Button button = DialogUtilities.createRadioButton(row, " Interval size:       ", true, 1);
    button.setData("intervalSize");

    // Interval size text
    Text txt = DialogUtilities.createText(row);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(50, SWT.DEFAULT).applyTo(txt);
    txt.setData("intervalSizeText");

    // bar min
    row = ChartControlsPanel.createComposite(temp);
    GridLayoutHelper.onGridLayout(row).horizontalSpacing(8).numColumns(2).marginTop(4).marginBottom(4);

    txt = DialogUtilities.createSimpleTextAreaAndLabel(row, "Bar Min: ", 14);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(50, SWT.DEFAULT).applyTo(txt);
    txt.setData("barMinText");

    // Number of bars radio button
    row = ChartControlsPanel.createComposite(temp);
    GridLayoutHelper.onGridLayout(row).horizontalSpacing(8).numColumns(2).marginTop(4).marginBottom(4);

    button = DialogUtilities.createRadioButton(row, " Number of bars:", false, 1);
    button.setData("numberOfBars");

    // Number of bars spinner
    Spinner spinner = new Spinner(row, SWT.BORDER);
    GridDataFactory.fillDefaults().hint(32, SWT.DEFAULT).applyTo(spinner);
    spinner.setData("numberOfBarsSpinner");

    // bar max
    row = ChartControlsPanel.createComposite(temp);
    GridLayoutHelper.onGridLayout(row).horizontalSpacing(8).numColumns(2).marginTop(4).marginBottom(4);

    txt = DialogUtilities.createSimpleTextAreaAndLabel(row, "Bar Max: ", 14);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(50, SWT.DEFAULT).applyTo(txt);
    txt.setData("barMaxText");

    // Only the drop-down is disabled by disableParameters; the interval, bar count and bar min and
    // max inputs stay enabled.
    timeRef.setEnabled(!disableParameters);

    Button showTrendLine = DialogUtilities.createCheckBox(composite, "Trend Line", false);
    showTrendLine.setData("trendLine");

    // Hide Bars
    Button hideBars = DialogUtilities.createCheckBox(composite, "Hide Bars", false);
    hideBars.setData("hideBars");

    // Estimated probability density
    if (!hideRandomSamples) {
      Button estimatedProbabilityDensity = DialogUtilities.createCheckBox(composite, "Est. probability density", false);
      estimatedProbabilityDensity.setData("kdeLine");
    }

    // Created after all widgets, with the same section whose client holds them.
    controller = new HistogramSettingsController(preferences, layoutComposite);
    // The supplier is called on each refresh, so the config used is the one current at that moment
    // rather than one captured at construction.
    controller.setRefreshListener(() -> controller.fill(refreshSupplier.get()));
    controller.setApplyListener(applyListener);
  }

  public HistogramSettingsController getController() {
    return controller;
  }

  public void refresh() {
    controller.refresh();
  }

}
