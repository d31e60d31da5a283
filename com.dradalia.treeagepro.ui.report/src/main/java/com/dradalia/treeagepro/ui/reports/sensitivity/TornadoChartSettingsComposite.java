/*
 * Builds four SWT settings panels for a tornado chart: bars, axis, legend and title. Each panel
 * takes a default settings record, copies it into its widgets and fields in reset(), then wires
 * enabling rules in addListeners(). addOnChangeListeners walks the panel's widget tree so that any
 * spinner change, button selection or text edit calls apply(). apply() reads the widgets and the
 * values cached from dialogs into a new settings record and passes it to the onChange consumer. A
 * shared reset hyperlink restores the defaults and applies them again.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings.TornadoAxisSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings.TornadoBarsSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings.TornadoLegendSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoChartSettings.TornadoTitleSettings;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.report.sensitivity.TornadoVariableRange;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.saveimage.ImageDimensionsComposite;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.NumericFormattingDialog;

import java.awt.Color;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Base for the four panels: holds the report helper, lays out its children in a grid with the
 * given column count, and offers the numeric format dialog used by several panels.
 */
abstract class TornadoChartSettingsComposite extends Composite {
  final ReportHelper helper;

  TornadoChartSettingsComposite(Composite parent, int numColumns, ReportHelper helper) {
    super(parent, SWT.NONE);
    this.helper = helper;
    // Rows get a 5-pixel top and bottom margin and 15 pixels of vertical spacing, which separates
    // the sections visually.
    setLayout(GridLayoutFactory.swtDefaults().margins(0, 5).spacing(5, 15).numColumns(numColumns).create());
    setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
  }

  /**
   * Opens a modal dialog seeded from the given format and returns a new format from the dialog's
   * choices on OK, or the argument itself on cancel. Callers can therefore assign the result
   * unconditionally.
   */
  NumericFormatInfo showNumericFormatDialog(NumericFormatInfo currentSettings) {
    NumericFormattingDialog dialog = new NumericFormattingDialog(getShell(),
        currentSettings.decimalPlaces(), currentSettings.trailingZeroes(),
        currentSettings.thousandsSeparator(), currentSettings.type());
    if (dialog.open() == Window.OK) {
      return new NumericFormatInfo(dialog.addTrailingZeros(), dialog.useThousandsSeparator(),
          dialog.getDecimalPlaces(), dialog.getType());
    }
    return currentSettings;
  }

  /**
   * Bar settings panel. Which controls exist depends on the attribute, on whether the strategy has
   * a baseline EV, and on the showThresholds flag. Controls that are not built stay null, and
   * every later use checks for null or relies on a sibling that is created with it.
   */
  static final class TornadoBarsSettingsComposite extends TornadoChartSettingsComposite {
    private final Attributes attr;
    /**
     * Passed to TornadoReport.getBaselineEV each time the baseline text is rebuilt, so the default
     * EV label follows the current report state.
     */
    private final int strategy;
    /**
     * Read only when the per-variable colour dialog opens, so the labels always match the
     * variables shown at that moment.
     */
    private final Supplier<List<TornadoVariableRange>> variablesSupplier;
    private final Hyperlink resetLink;
    private final TornadoBarsSettings defaultSettings;
    private final Consumer<TornadoBarsSettings> onChange;

    /**
     * Holds the scale as a percentage: apply() divides the selection by 100.
     */
    private final Spinner scaleSpinner;

    // if incremental and a baseline exists
    private final Button colorByParameterRadioButton;
    private final Button colorByValueRadioButton;
    private final Button colorByEachParameterRadioButton;

    private final Button showBaselineCheckbox;
    private final Button baselineCustomLabelCheckbox;
    private final Text baselineCustomLabelText;
    private final Button baselineNumericFormattingButton;

    private final Button showWTPLineCheckbox;
    private final Button wtpCustomValueCheckbox;
    private final Text wtpCustomValueText;
    private final Button showZeroLineCheckbox;
    private final Button wtpNumericFormattingButton;

    private final Button barColorsButton;
    private final Button showThresholdVariableValueCheckbox;
    private final Button showThresholdsCheckbox;
    private final Button extendsBarsUsingThresholdInfoCheckbox;

    /**
     * Per-variable bar colours, edited in per-variable mode of openTornadoColorsDialog.
     */
    private List<Color> barColors;
    /**
     * Low and high colours used when bars are coloured by parameter or value range. They live in
     * fields because the colour dialog, not a widget, edits them.
     */
    private Color valueBelowColor;
    private Color valueAboveColor;
    /**
     * Chosen through the numeric format dialog and kept in a field because no widget shows it. It
     * feeds the default baseline label.
     */
    private NumericFormatInfo baselineNumericFormat;
    private NumericFormatInfo wtpNumericFormat;

    TornadoBarsSettingsComposite(Composite parent, Hyperlink resetLink, TornadoBarsSettings defaultSettings, Attributes attr,
                                 int strategy, Supplier<List<TornadoVariableRange>> variablesSupplier,
                                 Consumer<TornadoBarsSettings> onChange, boolean showThresholds, ReportHelper helper) {
      super(parent, 1, helper);
      this.resetLink = resetLink;
      this.defaultSettings = defaultSettings;
      this.attr = attr;
      this.strategy = strategy;
      this.variablesSupplier = variablesSupplier;
      this.onChange = onChange;
      this.scaleSpinner = JSChartReportViewer.createScaleControls(this, 0, 1,
          16384, true, defaultSettings.scale());

      addSeparator(this);
      // A baseline exists when the strategy has a non-null baseline EV. This gates the three
      // colour radios (together with isIncremental) and the EV line section.
      boolean hasBaseline = TornadoReport.getBaselineEV(strategy, helper) != null;
      if (attr.isIncremental() && hasBaseline) {
        // The three radios share one composite, so SWT makes them mutually exclusive.
        Composite colorsComposite = createComposite(this, false, 1, 1);
        this.colorByParameterRadioButton = DialogUtilities.createRadioButton(colorsComposite,
            "Color bars by parameter range", false);
        this.colorByValueRadioButton = DialogUtilities.createRadioButton(colorsComposite,
            "Color bars by " + attr.getTitle() + " range", false);
        this.colorByEachParameterRadioButton = DialogUtilities.createRadioButton(colorsComposite,
            "Color bars by each parameter", false);
      } else {
        this.colorByParameterRadioButton = null;
        this.colorByValueRadioButton = null;
        this.colorByEachParameterRadioButton = null;
      }

      this.barColorsButton = WidgetFactory.button(SWT.PUSH)
          .text("Bar colors...").create(this);

      if (hasBaseline) {
        addSeparator(this);
        Composite baselineComposite = createComposite(this, false, 1, 1);
        this.showBaselineCheckbox = new Button(baselineComposite, SWT.CHECK);
        this.showBaselineCheckbox.setText("Show EV Line:");
        // The bordered two-column box holds the custom-label checkbox and text on one row. The
        // numeric formatting button spans both columns below them.
        Composite baselineCustomComposite = createComposite(baselineComposite, true, 2, 1);
        this.baselineCustomLabelCheckbox = new Button(baselineCustomComposite, SWT.CHECK);
        this.baselineCustomLabelCheckbox.setText("Custom text:");
        this.baselineCustomLabelText = DialogUtilities.createText(baselineCustomComposite);
        this.baselineCustomLabelText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        this.baselineNumericFormattingButton = new Button(baselineCustomComposite, SWT.PUSH);
        this.baselineNumericFormattingButton.setText("Numeric formatting...");
        this.baselineNumericFormattingButton.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
      } else {
        this.showBaselineCheckbox = null;
        this.baselineCustomLabelCheckbox = null;
        this.baselineCustomLabelText = null;
        this.baselineNumericFormattingButton = null;
      }

      // Separators are added only between sections that are actually built, so no two separators
      // appear next to each other.
      if (attr.isIncremental()) {
        if (hasBaseline)
          addSeparator(this);
        // Only the ICE attribute gets the willingness-to-pay line controls. Other incremental
        // attributes get a zero-line checkbox instead, so at most one of the two groups exists.
        if (attr == Attributes.ICE) {
          Composite wtpComposite = createComposite(this, false, 1, 1);
          this.showWTPLineCheckbox = new Button(wtpComposite, SWT.CHECK);
          this.showWTPLineCheckbox.setText("Show WTP Line:");
          Composite wtpCustomComposite = createComposite(wtpComposite, true, 2, 1);
          this.wtpCustomValueCheckbox = new Button(wtpCustomComposite, SWT.CHECK);
          this.wtpCustomValueCheckbox.setText("Custom WTP:");
          this.wtpCustomValueText = DialogUtilities.createText(wtpCustomComposite);
          this.wtpCustomValueText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
          this.wtpNumericFormattingButton = new Button(wtpCustomComposite, SWT.PUSH);
          this.wtpNumericFormattingButton.setText("Numeric formatting...");
          this.wtpNumericFormattingButton.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
          this.showZeroLineCheckbox = null;
        } else {
          this.showZeroLineCheckbox = new Button(this, SWT.CHECK);
          this.showZeroLineCheckbox.setText("Show 0 Line");
          this.showWTPLineCheckbox = null;
          this.wtpCustomValueCheckbox = null;
          this.wtpCustomValueText = null;
          this.wtpNumericFormattingButton = null;
        }
        this.showThresholdVariableValueCheckbox = new Button(this, SWT.CHECK);
        this.showThresholdVariableValueCheckbox.setText("Show threshold variable value");
      } else {
        this.showWTPLineCheckbox = null;
        this.wtpCustomValueCheckbox = null;
        this.wtpCustomValueText = null;
        this.wtpNumericFormattingButton = null;
        this.showZeroLineCheckbox = null;
        this.showThresholdVariableValueCheckbox = null;
      }

      if (showThresholds) {
        // The bar colours button always precedes this section. A separator is drawn only when a
        // baseline or incremental section sits between them.
        if (hasBaseline || attr.isIncremental())
          addSeparator(this);
        this.showThresholdsCheckbox = new Button(this, SWT.CHECK);
        this.showThresholdsCheckbox.setText("Show thresholds");
        this.extendsBarsUsingThresholdInfoCheckbox = new Button(this, SWT.CHECK);
        this.extendsBarsUsingThresholdInfoCheckbox.setText("Extend bars using threshold info");
      } else {
        this.showThresholdsCheckbox = null;
        this.extendsBarsUsingThresholdInfoCheckbox = null;
      }
      // reset runs before addListeners, so filling in the initial values cannot trigger apply() or
      // onChange during construction.
      reset();
      addListeners();
    }

    /**
     * Copies every default into the widgets and cached fields. Enabled states are derived from the
     * defaults, not from the current widgets, so the panel's dependent controls match a fresh
     * start.
     */
    private void reset() {
      scaleSpinner.setSelection(ImageDimensionsComposite.convertDoubleScaleToSpinnerScale(defaultSettings.scale()));
      barColors = defaultSettings.barColors();
      valueBelowColor = defaultSettings.valueBelowColor();
      valueAboveColor = defaultSettings.valueAboveColor();
      baselineNumericFormat = defaultSettings.baselineNumericFormat();
      // This must be set before the WTP text is formatted below, which reads wtpNumericFormat.
      wtpNumericFormat = defaultSettings.wtpNumericFormat();

      if (colorByParameterRadioButton != null) {
        colorByParameterRadioButton.setSelection(defaultSettings.colorByParameterRange());
      }
      if (colorByValueRadioButton != null) {
        colorByValueRadioButton.setSelection(defaultSettings.colorByValueRange());
      }
      // The third radio stands for neither range mode. For example, colorByParameterRange false
      // and colorByValueRange false select "each parameter", while either one true selects its own
      // radio.
      if (colorByEachParameterRadioButton != null) {
        colorByEachParameterRadioButton
            .setSelection(!defaultSettings.colorByParameterRange() && !defaultSettings.colorByValueRange());
      }

      if (showBaselineCheckbox != null) {
        showBaselineCheckbox.setSelection(defaultSettings.showBaseline());
      }
      if (baselineCustomLabelCheckbox != null) {
        baselineCustomLabelCheckbox.setSelection(defaultSettings.baselineCustomLabel());
        baselineCustomLabelCheckbox.setEnabled(defaultSettings.showBaseline());
      }
      if (baselineCustomLabelText != null) {
        baselineCustomLabelText.setText(defaultSettings.baselineLabel());
        // The custom text and the numeric formatting button are mutually exclusive.
        // getBaselineText uses either the typed label or the formatted default, so only the active
        // one is editable.
        baselineCustomLabelText.setEnabled(defaultSettings.showBaseline() && defaultSettings.baselineCustomLabel());
      }
      if (baselineNumericFormattingButton != null) {
        baselineNumericFormattingButton.setEnabled(defaultSettings.showBaseline() &&
            !defaultSettings.baselineCustomLabel());
      }

      if (showWTPLineCheckbox != null) {
        showWTPLineCheckbox.setSelection(defaultSettings.showWTP());
      }
      if (wtpCustomValueCheckbox != null) {
        wtpCustomValueCheckbox.setEnabled(defaultSettings.showWTP());
        wtpCustomValueCheckbox.setSelection(defaultSettings.wtpCustomValue());
      }
      if (wtpCustomValueText != null) {
        // The default WTP is shown as text formatted with the current WTP format. A user edit is
        // parsed back in getWTP.
        DoubleFunction<String> decimalFormatFunction = TornadoReport.getDecimalFormat(wtpNumericFormat, helper);
        wtpCustomValueText.setText(decimalFormatFunction.apply(defaultSettings.wtp()));
        wtpCustomValueText.setEnabled(defaultSettings.showWTP() && defaultSettings.wtpCustomValue());
      }
      if (wtpNumericFormattingButton != null) {
        wtpNumericFormattingButton.setEnabled(defaultSettings.showWTP());
      }

      if (showZeroLineCheckbox != null) {
        showZeroLineCheckbox.setSelection(defaultSettings.showZero());
      }

      if (showThresholdVariableValueCheckbox != null) {
        showThresholdVariableValueCheckbox.setSelection(defaultSettings.showThresholdVarValue());
      }

      if (showThresholdsCheckbox != null) {
        showThresholdsCheckbox.setSelection(defaultSettings.showThresholds());
      }

      if (extendsBarsUsingThresholdInfoCheckbox != null) {
        extendsBarsUsingThresholdInfoCheckbox.setSelection(defaultSettings.extendsBarsUsingThresholdInfo());
      }
    }

    /**
     * These listeners are registered before addOnChangeListeners. SWT calls listeners in
     * registration order, so enabling changes and dialog results are already in place when apply()
     * reads them.
     */
    private void addListeners() {
      if (showBaselineCheckbox != null) {
        // The label checkbox, text and format button are created together with this checkbox, so
        // they are non-null whenever it is.
        showBaselineCheckbox.addSelectionListener((SimpleSelectionListener) () -> {
          if (showBaselineCheckbox.getSelection()) {
            baselineCustomLabelCheckbox.setEnabled(true);
            baselineCustomLabelText.setEnabled(baselineCustomLabelCheckbox.getSelection());
            // When the line is turned back on, the two label controls follow the custom-label
            // checkbox again rather than simply being enabled.
            baselineNumericFormattingButton.setEnabled(!baselineCustomLabelCheckbox.getSelection());
          } else {
            baselineCustomLabelCheckbox.setEnabled(false);
            baselineCustomLabelText.setEnabled(false);
            baselineNumericFormattingButton.setEnabled(false);
          }
        });
      }
      if (baselineCustomLabelCheckbox != null) {
        baselineCustomLabelCheckbox.addSelectionListener((SimpleSelectionListener) () -> {
          baselineCustomLabelText.setEnabled(baselineCustomLabelCheckbox.getSelection());
          baselineNumericFormattingButton.setEnabled(!baselineCustomLabelCheckbox.getSelection());
        });
      }
      if (baselineNumericFormattingButton != null) {
        baselineNumericFormattingButton.addSelectionListener((SimpleSelectionListener)
            () -> baselineNumericFormat = showNumericFormatDialog(baselineNumericFormat));
      }

      // All four WTP controls are created together for ICE only, so one null check covers them.
      if (showWTPLineCheckbox != null) {
        showWTPLineCheckbox.addSelectionListener((SimpleSelectionListener) () -> {
          wtpCustomValueCheckbox.setEnabled(showWTPLineCheckbox.getSelection());
          wtpCustomValueText.setEnabled(showWTPLineCheckbox.getSelection() && wtpCustomValueCheckbox.getSelection());
          wtpNumericFormattingButton.setEnabled(showWTPLineCheckbox.getSelection());
        });
        // The custom value text depends only on this checkbox. That is enough because the checkbox
        // itself is disabled while the WTP line is off.
        wtpCustomValueCheckbox.addSelectionListener((SimpleSelectionListener)
            () -> wtpCustomValueText.setEnabled(wtpCustomValueCheckbox.getSelection()));
        wtpNumericFormattingButton.addSelectionListener((SimpleSelectionListener)
            () -> wtpNumericFormat = showNumericFormatDialog(wtpNumericFormat));
      }

      barColorsButton.addSelectionListener((SimpleSelectionListener)
          this::openTornadoColorsDialog);

      // Registers apply() on every spinner, button and text in the panel, including the dialog
      // buttons, so a dialog's result is published right after it closes.
      addOnChangeListeners(this, this::apply);

      // apply() is called explicitly because Button.setSelection does not send selection events.
      // Without it, restored checkbox and radio states would not reach onChange.
      resetLink.addHyperlinkListener(IHyperlinkListener.linkActivatedAdapter(e -> {
        reset();
        apply();
      }));
    }

    /**
     * Picks one of two colour modes. When a range radio is selected, only the low and high colours
     * are edited. Otherwise one colour per variable is edited. When the radios do not exist, the
     * per-variable mode is always used.
     */
    private void openTornadoColorsDialog() {
      if (colorByValueRadioButton != null && colorByValueRadioButton.getSelection() ||
          colorByParameterRadioButton != null && colorByParameterRadioButton.getSelection()) {
        // Labels and colours are passed in the same order, so index 0 of the returned list is the
        // low colour and index 1 is the high colour.
        List<String> labels = List.of("Low", "High");
        List<Color> colors = List.of(valueBelowColor, valueAboveColor);
        TornadoColorsDialog dialog = new TornadoColorsDialog(getShell(), labels, colors, true);
        if (dialog.open() == Window.OK) {
          List<Color> newColors = dialog.getNewColors();
          this.valueBelowColor = newColors.get(0);
          this.valueAboveColor = newColors.get(1);
        }
      } else {
        // Labels come from the supplier's current variable names, each paired by position with a
        // colour in barColors.
        List<String> labels = variablesSupplier.get().stream().map(var -> var.variableName).toList();
        TornadoColorsDialog dialog = new TornadoColorsDialog(getShell(), labels, barColors, false);
        if (dialog.open() == Window.OK) {
          // The new colours stay in the field until the generic button listener calls apply()
          // right after this one.
          this.barColors = dialog.getNewColors();
        }
      }
    }

    /**
     * Every absent control contributes false, so the record always has all fields. The scale is
     * the spinner percentage over 100; for example, a selection of 125 gives 1.25. The second
     * argument is true only for ICE.
     */
    private void apply() {
      // Validation runs only when the WTP line is on and a custom value is chosen. Its result is
      // not used, and getWTP below still supplies a value for unparsable text.
      if (showWTPLineCheckbox != null && showWTPLineCheckbox.getSelection() && wtpCustomValueCheckbox.getSelection()) {
        NumericFormatting numericFormatting = helper.getTreePreferences().getNumericFormattingHelper();
        verifyWTPCustomValue(numericFormatting);
      }
      final double wtp = getWTP();
      onChange.accept(new TornadoBarsSettings(scaleSpinner.getSelection() / 100.0, attr == Attributes.ICE,
          colorByParameterRadioButton != null && colorByParameterRadioButton.getSelection(),
          colorByValueRadioButton != null && colorByValueRadioButton.getSelection(),
          showBaselineCheckbox != null && showBaselineCheckbox.getSelection(),
          baselineCustomLabelCheckbox != null && baselineCustomLabelCheckbox.getSelection(), getBaselineText(),
          baselineNumericFormat, showWTPLineCheckbox != null && showWTPLineCheckbox.getSelection(),
          wtpCustomValueCheckbox != null && wtpCustomValueCheckbox.getSelection(), wtp, getWTPText(wtp),
          showZeroLineCheckbox != null && showZeroLineCheckbox.getSelection(), wtpNumericFormat, barColors,
          valueBelowColor, valueAboveColor,
          showThresholdVariableValueCheckbox != null && showThresholdVariableValueCheckbox.getSelection(),
          showThresholdsCheckbox != null && showThresholdsCheckbox.getSelection(),
          extendsBarsUsingThresholdInfoCheckbox != null && extendsBarsUsingThresholdInfoCheckbox.getSelection()));
    }

    /**
     * Returns the typed label when the custom-label checkbox exists and is checked. Otherwise it
     * rebuilds the default label from the baseline EV and the current baseline format, so format
     * changes are reflected on every apply.
     */
    private String getBaselineText() {
      return baselineCustomLabelCheckbox != null && baselineCustomLabelCheckbox.getSelection() ?
          baselineCustomLabelText.getText() :
          TornadoReport.getBaselineDefaultText(TornadoReport.getBaselineEV(strategy, helper),
              baselineNumericFormat, helper);
    }

    /**
     * Shows an error dialog and returns false for empty text or text the tree's numeric formatting
     * cannot parse. It returns true otherwise.
     */
    private boolean verifyWTPCustomValue(NumericFormatting numericFormatting) {
      Shell shell = wtpCustomValueText.getShell();
      String wtpText = wtpCustomValueText.getText();
      if (wtpText.isEmpty()) {
        MessageDialog.openError(shell, "Error", "WTP must not be empty");
        return false;
      }
      if (numericFormatting.parseDouble(wtpText) == null) {
        MessageDialog.openError(shell, "Error", "WTP cannot be parsed");
        return false;
      }
      return true;
    }

    /**
     * With a custom value checked, the typed text is parsed with the tree's numeric formatting.
     * For example, text that does not parse yields null and falls back to the report's own WTP.
     * Without the checkbox, the report WTP is always used.
     */
    private double getWTP() {
      if (wtpCustomValueCheckbox != null && wtpCustomValueCheckbox.getSelection()) {
        NumericFormatting numericFormatting = helper.getTreePreferences().getNumericFormattingHelper();
        return Objects.requireNonNullElse(numericFormatting.parseDouble(wtpCustomValueText.getText()),
            TornadoReport.getWTP(helper));
      }
      return TornadoReport.getWTP(helper);
    }

    /**
     * Returns null for panels without WTP controls (non-ICE), so no WTP label is produced.
     * Otherwise the value is formatted with the chosen WTP format.
     */
    private String getWTPText(double wtp) {
      return showWTPLineCheckbox == null ? null : TornadoReport.getWTPText(wtp, wtpNumericFormat, helper);
    }
  }

  /**
   * Axis settings panel laid out in two columns. The custom range fields start empty until
   * fillAxisRange supplies computed values. Fonts are stored as strings in the font buttons'
   * "font" data.
   */
  static final class TornadoAxisSettingsComposite extends TornadoChartSettingsComposite {
    private final Hyperlink resetLink;
    private final TornadoAxisSettings defaultSettings;
    /**
     * Stays null until fillAxisRange runs, so reset leaves the range texts untouched before then.
     */
    private String defaultAxisLow;
    private String defaultAxisHigh;
    private String defaultAxisStep;
    private final Consumer<TornadoAxisSettings> onChange;

    private final Button axisShowGridLinesCheckbox;
    private final Button axisCustomRangeCheckbox;
    private final Text axisLabelText;
    private final Text axisLowText;
    private final Text axisHighText;
    private final Text axisStepText;
    private final Button axisNumericFormattingButton;
    private final Button axisFontButton;
    private final Button axisTitleFontButton;

    private NumericFormatInfo axisNumericFormat;
    /**
     * Makes fillAxisRange take effect only on its first call.
     */
    private boolean axisRangeFilled;

    TornadoAxisSettingsComposite(Composite parent, Hyperlink resetLink, TornadoAxisSettings defaultSettings,
                                 Consumer<TornadoAxisSettings> onChange, ReportHelper helper) {
      super(parent, 2, helper);
      this.resetLink = resetLink;
      this.defaultSettings = defaultSettings;

      this.onChange = onChange;
      this.axisShowGridLinesCheckbox = new Button(this, SWT.CHECK);
      this.axisShowGridLinesCheckbox.setText("Show grid lines");
      this.axisShowGridLinesCheckbox.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

      // row - Axis Label
      this.axisLabelText = DialogUtilities.createTextBoxAndLabel(this, "Label:", true);
      this.axisLabelText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

      // row - Axis Range
      Composite rangeSelectionComposite = createComposite(this, false, 1, 2);
      this.axisCustomRangeCheckbox = new Button(rangeSelectionComposite, SWT.CHECK);
      axisCustomRangeCheckbox.setText("Custom range:");
      // Min and Max sit side by side in two equal-width columns. The interval composite spans both
      // columns on its own row.
      Composite rangeComposite = new Composite(rangeSelectionComposite, SWT.NONE);
      rangeComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      rangeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).spacing(20, 10).create());
      Composite minComposite = createComposite(rangeComposite, false, 2, 1);
      axisLowText = DialogUtilities.createTextBoxAndLabel(minComposite, "Min:", true);
      axisLowText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      Composite maxComposite = createComposite(rangeComposite, false, 2, 1);
      axisHighText = DialogUtilities.createTextBoxAndLabel(maxComposite, "Max:", true);
      axisHighText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      Composite intervalSizeComposite = createComposite(rangeComposite, false, 2, 2);
      axisStepText = DialogUtilities.createTextBoxAndLabel(intervalSizeComposite, "Interval Size:", true);
      axisStepText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

      // row - numeric formatting
      this.axisNumericFormattingButton = new Button(this, SWT.PUSH);
      this.axisNumericFormattingButton.setText("Numeric formatting...");
      this.axisNumericFormattingButton.setLayoutData(GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).span(2, 1).create());

      // row - font button
      this.axisFontButton = new Button(this, SWT.PUSH);
      this.axisFontButton.setText("Change Values Font...");
      this.axisFontButton.setLayoutData(GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).span(2, 1).create());

      // row - axis title font button
      this.axisTitleFontButton = new Button(this, SWT.PUSH);
      this.axisTitleFontButton.setText("Change Label Font...");
      this.axisTitleFontButton.setLayoutData(GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).span(2, 1).create());
      reset();
      addListeners();
    }

    /**
     * Restores the range texts only once fillAxisRange has supplied values. Before that, the texts
     * keep whatever they hold.
     */
    private void reset() {
      axisShowGridLinesCheckbox.setSelection(defaultSettings.showGridLines());
      axisLabelText.setText(defaultSettings.axisLabel());
      axisCustomRangeCheckbox.setSelection(defaultSettings.customAxisRange());
      axisLowText.setEnabled(defaultSettings.customAxisRange());
      axisHighText.setEnabled(defaultSettings.customAxisRange());
      axisStepText.setEnabled(defaultSettings.customAxisRange());
      if (defaultAxisLow != null) {
        axisLowText.setText(defaultAxisLow);
      }
      if (defaultAxisHigh != null) {
        axisHighText.setText(defaultAxisHigh);
      }
      if (defaultAxisStep != null) {
        axisStepText.setText(defaultAxisStep);
      }
      axisNumericFormat = defaultSettings.axisNumericFormat();
      // The default font strings go into each button's data, where processFontButton and apply()
      // read them.
      axisFontButton.setData("font", TornadoReport.getDefaultAxisFont());
      axisTitleFontButton.setData("font", TornadoReport.getDefaultAxisTitleFont());
    }

    private void addListeners() {
      axisNumericFormattingButton.addSelectionListener((SimpleSelectionListener)
          () -> axisNumericFormat = showNumericFormatDialog(axisNumericFormat));

      axisFontButton.addSelectionListener((SimpleSelectionListener)
          () -> JSChartBaseController.processFontButton(axisFontButton));
      axisTitleFontButton.addSelectionListener((SimpleSelectionListener)
          () -> JSChartBaseController.processFontButton(axisTitleFontButton));

      // The three range fields are editable only while a custom range is checked. apply() ignores
      // their text otherwise.
      this.axisCustomRangeCheckbox.addSelectionListener((SimpleSelectionListener) () -> {
        axisLowText.setEnabled(axisCustomRangeCheckbox.getSelection());
        axisHighText.setEnabled(axisCustomRangeCheckbox.getSelection());
        axisStepText.setEnabled(axisCustomRangeCheckbox.getSelection());
      });

      // Font and format button listeners are registered above, before this call, so the chosen
      // font or format is in place when apply() runs.
      addOnChangeListeners(this, this::apply);
      // apply() is called after reset because programmatic setSelection sends no selection events.
      resetLink.addHyperlinkListener(IHyperlinkListener.linkActivatedAdapter(e -> {
        reset();
        apply();
      }));
    }

    /**
     * Without a custom range, low, high and step are sent as 0. With one, invalid input makes
     * apply() return without calling onChange, so the consumer keeps the last accepted settings.
     */
    private void apply() {
      NumericFormatting numericFormatting = helper.getTreePreferences().getNumericFormattingHelper();
      double rangeLow = 0;
      double rangeHigh = 0;
      double rangeStep = 0;
      if (axisCustomRangeCheckbox.getSelection()) {
        if (!verifyAxisRangeInput(numericFormatting)) {
          return;
        }
        // verifyAxisRangeInput has already rejected null parses, so each Double here has a value
        // to unbox into double.
        rangeLow = numericFormatting.parseDouble(axisLowText.getText());
        rangeHigh = numericFormatting.parseDouble(axisHighText.getText());
        rangeStep = numericFormatting.parseDouble(axisStepText.getText());
      }
      onChange.accept(new TornadoAxisSettings(axisShowGridLinesCheckbox.getSelection(), axisLabelText.getText(),
          axisCustomRangeCheckbox.getSelection(), rangeLow, rangeHigh, rangeStep, axisNumericFormat,
          (String) axisFontButton.getData("font"),
          (String) axisTitleFontButton.getData("font")));
    }

    /**
     * Checks in order, stopping at the first failure with an error dialog: each text is non-empty,
     * each parses, high is above low, step is positive, and there are at most 1000 intervals. For
     * example, 0 to 1000 with step 1 gives 1000 and passes, while step 0.5 gives 2000 and fails.
     */
    private boolean verifyAxisRangeInput(NumericFormatting numericFormatting) {
      Shell shell = axisLowText.getShell();
      String minString = axisLowText.getText();
      String maxString = axisHighText.getText();
      String incrementString = axisStepText.getText();
      if (minString.isEmpty()) {
        MessageDialog.openError(shell, "Error", "Axis low must not be empty");
        return false;
      }
      if (maxString.isEmpty()) {
        MessageDialog.openError(shell, "Error", "Axis high must not be empty");
        return false;
      }
      if (incrementString.isEmpty()) {
        MessageDialog.openError(shell, "Error", "Axis step must not be empty");
        return false;
      }
      Double min = numericFormatting.parseDouble(minString);
      Double max = numericFormatting.parseDouble(maxString);
      Double increment = numericFormatting.parseDouble(incrementString);
      if (min == null) {
        MessageDialog.openError(shell, "Error", "Axis low cannot be parsed");
        return false;
      }
      if (max == null) {
        MessageDialog.openError(shell, "Error", "Axis high cannot be parsed");
        return false;
      }
      if (increment == null) {
        MessageDialog.openError(shell, "Error", "Axis step cannot be parsed");
        return false;
      }
      if (max <= min) {
        MessageDialog.openError(shell, "Error", "Axis high must be greater than axis low");
        return false;
      }
      if (increment <= 0) {
        MessageDialog.openError(shell, "Error", "Axis step must be > 0");
        return false;
      }
      // Exactly 1000 intervals is allowed because only a ratio above 1000 is rejected.
      if ((max - min) / increment > 1000) {
        MessageDialog.openError(shell, "Error", "Too many intervals");
        return false;
      }
      return true;
    }

    /**
     * Takes the computed axis range and shows it in the range fields, formatted with the default
     * numeric format. It also remembers those strings as the values reset restores. Later calls do
     * nothing. Because the modify listeners are already attached, setting the texts here runs
     * apply().
     */
    void fillAxisRange(double axisLow, double axisHigh, double axisStep) {
      if (!axisRangeFilled) {
        DoubleFunction<String> decimalFormatFunction = TornadoReport.getDecimalFormat(NumericFormatInfo.DEFAULT, helper);
        defaultAxisLow = decimalFormatFunction.apply(axisLow);
        defaultAxisHigh = decimalFormatFunction.apply(axisHigh);
        defaultAxisStep = decimalFormatFunction.apply(axisStep);
        axisLowText.setText(defaultAxisLow);
        axisHighText.setText(defaultAxisHigh);
        axisStepText.setText(defaultAxisStep);
        axisRangeFilled = true;
      }
    }
  }

  /**
   * Legend settings panel with a two-level enabling cascade. "Show legend" gates the name,
   * description, range and font controls, and "Show variable range" also gates the order radios,
   * base-case and colour checkboxes, and the numeric format button.
   */
  static final class TornadoLegendSettingsComposite extends TornadoChartSettingsComposite {
    private final Hyperlink resetLink;
    private final TornadoLegendSettings defaultSettings;
    private final Consumer<TornadoLegendSettings> onChange;

    private final Button showLegendCheckbox;
    private final Button variableNameCheckbox;
    private final Button variableDescCheckbox;
    private final Button variableRangeCheckbox;
    private final Composite variableRangeGroup;
    /**
     * Only these two radios share variableRangeGroup's radio behaviour. Selecting Order1 (EV
     * impact) is sent to onChange as true and Order2 as false.
     */
    private final Button variableRangeOrder1;
    private final Button variableRangeOrder2;
    private final Button includeBaseCase;
    /**
     * Built only when the caller asks for it. It is null otherwise and reported as false.
     */
    private final Button colorLowHighValues;
    private final Button variableNumericFormattingButton;
    private final Button changeFontButton;

    private NumericFormatInfo variableNumericFormat;

    TornadoLegendSettingsComposite(Composite parent, Hyperlink resetLink, TornadoLegendSettings defaultSettings,
                                   Consumer<TornadoLegendSettings> onChange, ReportHelper helper, boolean showColorLowHighValues) {
      super(parent, 1, helper);
      this.resetLink = resetLink;
      this.defaultSettings = defaultSettings;
      this.onChange = onChange;
      // row - Show legend, Show variable name, Show variable description
      this.showLegendCheckbox = new Button(this, SWT.CHECK);
      this.showLegendCheckbox.setText("Show legend");
      this.variableNameCheckbox = new Button(this, SWT.CHECK);
      this.variableNameCheckbox.setText("Show variable name");
      this.variableDescCheckbox = new Button(this, SWT.CHECK);
      this.variableDescCheckbox.setText("Show variable description");

      // row - Show variable range
      Composite variableRangeOuterGroup = createComposite(this, false, 1, 1);

      variableRangeCheckbox = new Button(variableRangeOuterGroup, SWT.CHECK);
      variableRangeCheckbox.setText("Show variable range:");
      // The bordered group holds the order radios, checkboxes and format button, so the whole
      // range block can be disabled together.
      variableRangeGroup = createComposite(variableRangeOuterGroup, true, 1, 1);
      variableRangeOrder1 = new Button(variableRangeGroup, SWT.RADIO);
      variableRangeOrder1.setText("Order by EV impact");
      variableRangeOrder2 = new Button(variableRangeGroup, SWT.RADIO);
      variableRangeOrder2.setText("Order by parameter value");
      includeBaseCase = new Button(variableRangeGroup, SWT.CHECK);
      includeBaseCase.setText("Include base case");
      if (showColorLowHighValues) {
        colorLowHighValues = new Button(variableRangeGroup, SWT.CHECK);
        colorLowHighValues.setText("Color low and high values as bars");
      } else {
        colorLowHighValues = null;
      }

      // row - numeric formating
      variableNumericFormattingButton = new Button(variableRangeGroup, SWT.PUSH);
      variableNumericFormattingButton.setText("Numeric formatting...");
      variableNumericFormattingButton.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

      // row - change font button
      changeFontButton = new Button(this, SWT.PUSH);
      changeFontButton.setText("Change Font...");
      changeFontButton.setLayoutData(GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).span(2, 1).create());
      reset();
      addListeners();
    }

    /**
     * Copies the defaults into the widgets. The numeric format button needs both showLegend and
     * showVariableRange, while the order radios and range checkboxes follow showVariableRange
     * alone.
     */
    private void reset() {
      variableNumericFormat = defaultSettings.variableNumericFormat();
      showLegendCheckbox.setSelection(defaultSettings.showLegend());
      variableNameCheckbox.setSelection(defaultSettings.showVariableNames());
      variableNameCheckbox.setEnabled(defaultSettings.showLegend());
      variableDescCheckbox.setSelection(defaultSettings.showVariableDescription());
      variableDescCheckbox.setEnabled(defaultSettings.showLegend());
      variableRangeCheckbox.setSelection(defaultSettings.showVariableRange());
      variableRangeCheckbox.setEnabled(defaultSettings.showLegend());
      variableRangeGroup.setEnabled(defaultSettings.showLegend());
      variableRangeOrder1.setEnabled(defaultSettings.showVariableRange());
      variableRangeOrder1.setSelection(defaultSettings.variableRangeOrder());
      variableRangeOrder2.setEnabled(defaultSettings.showVariableRange());
      // The two radios always get opposite selections, so exactly one order is chosen after reset.
      variableRangeOrder2.setSelection(!defaultSettings.variableRangeOrder());
      includeBaseCase.setEnabled(defaultSettings.showVariableRange());
      includeBaseCase.setSelection(defaultSettings.includeBaseCase());
      if (colorLowHighValues != null) {
        colorLowHighValues.setEnabled(defaultSettings.showVariableRange());
        colorLowHighValues.setSelection(defaultSettings.colorLowHighValues());
      }
      variableNumericFormattingButton.setEnabled(defaultSettings.showLegend() && defaultSettings.showVariableRange());
      changeFontButton.setEnabled(defaultSettings.showLegend());
      changeFontButton.setData("font", TornadoReport.getDefaultLegendFont());
    }

    private void addListeners() {
      // Turning the legend back on re-enables the range controls only if the range checkbox is
      // also checked.
      showLegendCheckbox.addSelectionListener((SimpleSelectionListener) () -> {
        boolean checked = showLegendCheckbox.getSelection();
        variableNameCheckbox.setEnabled(checked);
        variableDescCheckbox.setEnabled(checked);
        variableRangeCheckbox.setEnabled(checked);
        enableVariableRangeControls(checked && variableRangeCheckbox.getSelection());
        changeFontButton.setEnabled(checked);
      });
      // The legend flag is not checked here because this checkbox can only be clicked while the
      // legend is shown.
      variableRangeCheckbox.addSelectionListener((SimpleSelectionListener)
          () -> enableVariableRangeControls(variableRangeCheckbox.getSelection()));

      variableNumericFormattingButton.addSelectionListener((SimpleSelectionListener)
          () -> variableNumericFormat = showNumericFormatDialog(variableNumericFormat));
      changeFontButton.addSelectionListener((SimpleSelectionListener)
          () -> JSChartBaseController.processFontButton(changeFontButton));

      addOnChangeListeners(this, this::apply);
      // apply() follows reset because setSelection sends no selection events, so the restored
      // state would otherwise not be published.
      resetLink.addHyperlinkListener(IHyperlinkListener.linkActivatedAdapter(e -> {
        reset();
        apply();
      }));
    }

    /**
     * The group composite and each child are both toggled. Disabling an SWT composite blocks input
     * to its children but does not grey them out.
     */
    private void enableVariableRangeControls(boolean enabled) {
      variableRangeGroup.setEnabled(enabled);
      variableRangeOrder1.setEnabled(enabled);
      variableRangeOrder2.setEnabled(enabled);
      includeBaseCase.setEnabled(enabled);
      if (colorLowHighValues != null) {
        colorLowHighValues.setEnabled(enabled);
      }
      variableNumericFormattingButton.setEnabled(enabled);
    }

    /**
     * Sends the current widget states. An absent colour checkbox is sent as false, and the legend
     * font is read back from the button's "font" data.
     */
    private void apply() {
      onChange.accept(new TornadoLegendSettings(showLegendCheckbox.getSelection(),
          variableNameCheckbox.getSelection(),
          variableDescCheckbox.getSelection(),
          variableRangeCheckbox.getSelection(),
          variableRangeOrder1.getSelection(),
          includeBaseCase.getSelection(),
          colorLowHighValues != null && colorLowHighValues.getSelection(),
          variableNumericFormat,
          (String) changeFontButton.getData("font")));
    }

  }

  /**
   * Title settings panel: a show-title checkbox gating a two-line title text and a font button.
   */
  static final class TornadoTitleSettingsComposite extends TornadoChartSettingsComposite {
    private final Hyperlink resetLink;
    private final TornadoTitleSettings defaultSettings;
    private final Consumer<TornadoTitleSettings> onChange;
    private final Button showTitleCheckbox;
    private final Button changeFontButton;
    private final Text titleText;

    TornadoTitleSettingsComposite(Composite parent, Hyperlink resetLink, TornadoTitleSettings defaultSettings,
                                  Consumer<TornadoTitleSettings> onChange, ReportHelper helper) {
      super(parent, 1, helper);
      this.resetLink = resetLink;
      this.defaultSettings = defaultSettings;
      this.onChange = onChange;

      // row - Title
      Composite titleTextGroup = createComposite(this, false, 1, 1);
      showTitleCheckbox = new Button(titleTextGroup, SWT.CHECK);
      showTitleCheckbox.setText("Show title:");
      // Multi-line text with a height hint of two lines, so titles can span two lines.
      titleText = new Text(titleTextGroup, SWT.BORDER | SWT.MULTI);
      titleText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false)
          .hint(SWT.DEFAULT, 2 * titleText.getLineHeight()).create());
      // row - Title font
      changeFontButton = new Button(this, SWT.PUSH);
      changeFontButton.setText("Change Font...");
      changeFontButton.setLayoutData(GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).span(2, 1).create());

      // Registered in the constructor, before addOnChangeListeners, so the new font is stored in
      // the button data before apply() reads it.
      changeFontButton.addSelectionListener((SimpleSelectionListener)
          () -> JSChartBaseController.processFontButton(changeFontButton));
      reset();
      addListeners();
    }

    private void addListeners() {
      showTitleCheckbox.addSelectionListener((SimpleSelectionListener) () -> {
        boolean checked = showTitleCheckbox.getSelection();
        titleText.setEnabled(checked);
        changeFontButton.setEnabled(checked);
      });

      addOnChangeListeners(this, this::apply);
      // apply() is called after reset because setSelection sends no selection events.
      resetLink.addHyperlinkListener(IHyperlinkListener.linkActivatedAdapter(e -> {
        reset();
        apply();
      }));
    }

    /**
     * Restores the title text, the show flag and the default title font, and enables the text and
     * font button only when the title is shown.
     */
    private void reset() {
      showTitleCheckbox.setSelection(defaultSettings.showTitle());
      titleText.setText(defaultSettings.title());
      titleText.setEnabled(defaultSettings.showTitle());
      changeFontButton.setData("font", TornadoReport.getDefaultTitleFont());
      changeFontButton.setEnabled(defaultSettings.showTitle());
    }

    private void apply() {
      onChange.accept(new TornadoTitleSettings(showTitleCheckbox.getSelection(),
          titleText.getText(), (String) changeFontButton.getData("font")));
    }
  }

  /**
   * Recursively attaches action to every spinner, button and text under parent. Only controls
   * existing at call time are covered, so it must run after all controls are built. Text modify
   * listeners also fire on programmatic setText, and labels such as separators fall through to the
   * default case.
   */
  private static void addOnChangeListeners(Composite parent, Runnable action) {
    for (Control control : parent.getChildren()) {
      switch (control) {
        // In SWT, Spinner extends Composite, so its case must come before the Composite case.
        // Otherwise the compiler rejects the switch as dominated, and a spinner would only be
        // searched for children.
        case Spinner spinner ->
            spinner.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
        case Composite composite -> addOnChangeListeners(composite, action);
        case Button button -> button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
          // a radio button also fires when it is deselected; only react to the newly selected one
          boolean radioButton = (button.getStyle() & SWT.RADIO) != 0;
          if (!radioButton || button.getSelection()) {
            action.run();
          }
        }));
        case Text text -> text.addModifyListener(e -> action.run());
        default -> {
          // do nothing
        }
      }
    }
  }

  /**
   * Adds a horizontal line that fills the width of its grid cell, used between the bar panel's
   * sections.
   */
  private static void addSeparator(Composite parent) {
    Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
        .grab(true, false).applyTo(separator);
  }

  /**
   * A bordered group gets 5-pixel margins, and a plain one gets none. Either way it fills
   * horizontally, spans span columns of its parent's grid, and arranges its own children in
   * numColumns columns.
   */
  private static Composite createComposite(Composite parent, boolean groupBorder, int numColumns, int span) {
    int margin = groupBorder ? 5 : 0;
    return WidgetFactory.composite(groupBorder ? SWT.BORDER : SWT.NONE)
        .layout(GridLayoutFactory.fillDefaults().margins(margin, margin).numColumns(numColumns).create())
        .layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).span(span, 1).create())
        .create(parent);
  }
}
