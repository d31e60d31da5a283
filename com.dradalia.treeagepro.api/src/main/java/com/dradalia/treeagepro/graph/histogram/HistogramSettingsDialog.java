/*
 * Shows a modal dialog that reports the data range and size and lets the user choose automatic or
 * custom histogram bar parameters plus a trend-line toggle. openDialog builds it on the active
 * workbench window's shell, createDialogArea lays out the controls and wires their listeners, and
 * okPressed validates the inputs and stores the result in histogramSettings, which openDialog
 * returns once the dialog closes with OK. Validation failures raise a RuntimeException that
 * okPressed catches and shows in a red label, so the dialog stays open until the input is valid or
 * the user cancels.
 */
package com.dradalia.treeagepro.graph.histogram;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SystemUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to allow the user to edit histogram settings.
 */
@SuppressWarnings({"ConstantConditions", "JavadocReference"})
final class HistogramSettingsDialog extends Dialog
{
    // These names serve as control captions and as the prefixes of validation messages, so an
    // error names the field the user sees.
    private static final String BAR_MIN = "Bar Min";
    private static final String BAR_MAX = "Bar Max";
    private static final String INTERVAL_SIZE = "Interval size";
    private static final String NUMBER_OF_BARS = "Number of bars";

    /** Max number of decimal places to show */
    private static final int MAX_DECIMAL_PLACES = 10;

    // Values captured at construction only seed the initial state of the controls; the result is
    // built from the widgets, never from these fields.
    private final NumericFormatting numericFormatting;
    private final double actualMin;
    private final double actualMax;
    private final int intervals;
    private final double min;
    private final double max;
    private final int count;
    private final boolean trendLine;
    private final boolean useCustomSettings;
    private final boolean useIntervalCount;
    private final boolean redo;
    private Button defaultButton;
    private Button customButton;
    private Button intervalSizeButton;
    private Text intervalSizeText;
    private Button intervalCountButton;
    private Spinner intervalCountSpinner;
    private Label minLabel;
    private Label maxLabel;
    private Text minText;
    private Text maxText;
    private Button trendLineButton;
    private Label errorMessage;

    // Written only by okPressed; it stays null after a cancel, and openDialog reads it only when
    // open() returned OK.
    private HistogramSettings histogramSettings;

    /**
     * Constructor.
     *
     * @param parentShell parent shell
     * @param numericFormatting numeric formatting
     * @param actualMin actual data min
     * @param actualMax actual data max
     * @param intervals current intervals
     * @param min current min
     * @param max current max
     * @param count current data size
     * @param trendLine whether to show the trend line
     * @param useCustomSettings whether to show custom settings
     * @param useIntervalCount whether to use the interval count field
     * @param redo redo flag
     */
    private HistogramSettingsDialog(Shell parentShell, NumericFormatting numericFormatting, double actualMin, double actualMax,
                                    int intervals, double min, double max, int count, boolean trendLine, boolean useCustomSettings,
                                    boolean useIntervalCount, boolean redo)
    {
        super(parentShell);
        this.numericFormatting = numericFormatting;
        this.actualMin = actualMin;
        this.actualMax = actualMax;
        this.intervals = intervals;
        this.min = min;
        this.max = max;
        this.count = count;
        this.trendLine = trendLine;
        this.useCustomSettings = useCustomSettings;
        this.useIntervalCount = useIntervalCount;
        this.redo = redo;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Histogram Settings");
        // The minimum size keeps the two side-by-side custom panels from being squeezed below
        // readable width when the resizable shell is shrunk.
        shell.setMinimumSize(500, 300);
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The base dialog area uses a GridLayout, which is why every child group below sets
        // GridData as its layout data.
        Composite c = (Composite) super.createDialogArea(parent);

        Group dataInfoGroup = new Group(c, SWT.NONE);
        dataInfoGroup.setText("Data Information");
        dataInfoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Three columns place Data Min, Data Max and the optional Data Size label on a single row.
        dataInfoGroup.setLayout(GridLayoutFactory.fillDefaults()
                .numColumns(3)
                .margins(convertHorizontalDLUsToPixels(4), convertVerticalDLUsToPixels(5))
                .spacing(convertHorizontalDLUsToPixels(21), 0)
                .create());

        createDataRangeLabel(dataInfoGroup, "Data Min", actualMin);
        createDataRangeLabel(dataInfoGroup, "Data Max", actualMax);
        // A negative count hides the size label, so a caller passing -1 gets only the min and max.
        if (count >= 0) {
            Label dataSizeLabel = new Label(dataInfoGroup, SWT.NONE);
            dataSizeLabel.setText("Data Size: " + count);
        }

        Group histogramParametersGroup = new Group(c, SWT.NONE);
        histogramParametersGroup.setText("Histogram Parameters");
        histogramParametersGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        histogramParametersGroup.setLayout(GridLayoutFactory.fillDefaults()
                .numColumns(2)
                .margins(convertHorizontalDLUsToPixels(4), convertVerticalDLUsToPixels(5))
                .spacing(convertHorizontalDLUsToPixels(4), convertVerticalDLUsToPixels(10))
                .create());

        // Radio buttons sharing one parent are mutually exclusive in SWT, so exactly one of
        // Default and Custom starts selected, following useCustomSettings.
        defaultButton = new Button(histogramParametersGroup, SWT.RADIO);
        defaultButton.setText("Default");
        defaultButton.setSelection(!useCustomSettings);
        defaultButton.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
        defaultButton.setToolTipText("Use automatic histogram parameters calculated by DradaLia Pro");

        customButton = new Button(histogramParametersGroup, SWT.RADIO);
        customButton.setText("Custom:");
        customButton.setSelection(useCustomSettings);
        customButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        customButton.setToolTipText("Use custom histogram parameters");

        Composite customGroup = new Composite(histogramParametersGroup, SWT.BORDER);
        customGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        customGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(convertHorizontalDLUsToPixels(18), 0).create());
        fillCustomGroup(customGroup);
        // The custom fields are fillable only while Custom is selected; setCustomGroupEnabled also
        // chooses between the size text and the count spinner.
        setCustomGroupEnabled(!defaultButton.getSelection());

        trendLineButton = new Button(histogramParametersGroup, SWT.CHECK);
        trendLineButton.setText("Trend Line");
        trendLineButton.setSelection(trendLine);

        // The error label starts hidden and becomes visible only when okPressed rejects the input.
        errorMessage = new Label(c, SWT.NONE);
        errorMessage.setVisible(false);
        errorMessage.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));

        // Listeners are attached last because their handlers touch controls created above,
        // including the ones built in fillCustomGroup.
        addListeners();

        return c;
    }

    /**
     * Creates a data range label.
     *
     * @param parent parent composite
     * @param labelName label name
     * @param value value
     */
    private void createDataRangeLabel(Composite parent, String labelName, double value)
    {
        // The label shows a shortened value while the tooltip gives up to MAX_DECIMAL_PLACES
        // digits, so users can see the exact bound on hover.
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelName + ": " + formatPretty(value));
        label.setToolTipText(numericFormatting.formatDouble(value, true, MAX_DECIMAL_PLACES, false));
    }

    /**
     * Formats a number pretty. The pretty rules are:
     * <ol>
     *     <li>If abs(value) is less than 10, show 4 decimal places</li>
     *     <li>If abs(value) is less than 1000, show 2 decimal places</li>
     *     <li>Otherwise, show zero decimal places</li>
     * </ol>
     *
     * @param value value
     * @return formatted value
     */
    private String formatPretty(double value)
    {
        // The magnitude picks the precision, and the absolute value lets negatives follow the same
        // rule: 3.14159 shows 4 decimals, -123.456 shows 2, and 12345.6 shows none.
        if (Math.abs(value) < 10) {
            return numericFormatting.formatDouble(value, true, 4, false);
        }
        if (Math.abs(value) < 1000) {
            return numericFormatting.formatDouble(value, 2);
        }
        return numericFormatting.formatDouble(value, 0);
    }

    @Override
    protected void okPressed()
    {
        try {
            // The selected radio button decides the result type; Default discards whatever was
            // typed in the custom fields.
            if (defaultButton.getSelection()) {
                histogramSettings = new DefaultHistogramSettings(trendLineButton.getSelection());
            } else if (customButton.getSelection()) {
                double newMin = parseDouble(minText.getText(), BAR_MIN);
                double newMax = parseDouble(maxText.getText(), BAR_MAX);
                // Equal bounds are rejected too, so any range that passes has a positive width and
                // the interval-size division below cannot divide a zero range.
                if (newMax <= newMin) {
                    throw new RuntimeException(BAR_MAX + " must be greater than " + BAR_MIN);
                }

                int newIntervals;
                if (intervalCountButton.getSelection()) {
                    newIntervals = parseIntervalCount();
                } else {
                    double intervalSize = parseDouble(intervalSizeText.getText(), INTERVAL_SIZE);
                    if (intervalSize <= 0) {
                        throw new RuntimeException(INTERVAL_SIZE + " value must be positive");
                    }
                    // The count rounds up and the max is then pushed out so every bar has exactly
                    // the requested width: min 0, max 10, size 3 gives ceil(3.33) = 4 intervals
                    // and a new max of 12.
                    newIntervals = (int) Math.ceil((newMax - newMin) / intervalSize);
                    newMax = newMin + newIntervals * intervalSize;
                }

                // The spinner cannot go past 1000, but the interval-size path can, e.g. size 0.001
                // over a range of 10 yields 10000 intervals, so the limit is checked here for both
                // modes.
                if (newIntervals > 1000) {
                    throw new RuntimeException("The number of intervals must not be greater than 1000");
                }

                // The chosen mode is stored alongside the numbers so a later call can reopen the
                // dialog with the same radio button selected.
                histogramSettings = new CustomHistogramSettings(newIntervals, newMin, newMax, trendLineButton.getSelection(),
                                                                intervalCountButton.getSelection());
            } else {
                // With neither radio selected the result is null, the same value openDialog
                // returns on cancel.
                histogramSettings = null;
            }
            // Reached only when no validation exception was thrown; the base implementation sets
            // the OK return code and closes the shell.
            super.okPressed();

        } catch (RuntimeException e) {
            // The exception message becomes the user-facing error, and pack resizes the label so a
            // longer message is not clipped.
            errorMessage.setVisible(true);
            errorMessage.setText(e.getMessage());
            errorMessage.pack();
        }
    }

    /**
     * Parses the interval count field.
     *
     * @return the interval count
     */
    private int parseIntervalCount()
    {
        try {
            // The spinner's text is parsed rather than its selection, so what the user typed is
            // validated and a non-numeric entry becomes a readable error.
            return Integer.parseInt(intervalCountSpinner.getText());
        } catch (NumberFormatException e) {
            throw new RuntimeException(NUMBER_OF_BARS + " cannot be parsed: " + intervalCountSpinner.getText(), e);
        }
    }

    /**
     * Parses a field value. Throws a runtime exception if parsing fails.
     *
     * @param s string to parse
     * @param fieldName field name used to display an error message
     * @return the parsed double
     */
    private double parseDouble(String s, String fieldName)
    {
        // Null or empty input fails with a specific message before numericFormatting is consulted.
        if (Strings.isNullOrEmpty(s)) {
            throw new RuntimeException(fieldName + " value must not be empty");
        }
        // A null result from numericFormatting is treated as input that cannot be parsed and
        // turned into an error naming the field.
        Double value = numericFormatting.parseDouble(s);
        if (value == null) {
            throw new RuntimeException(fieldName + " value cannot be parsed: " + s);
        }
        return value;
    }

    /**
     * Fills the custom group.
     *
     * @param customGroup parent composite
     */
    private void fillCustomGroup(Composite customGroup)
    {
        Composite leftCustomGroup = new Composite(customGroup, SWT.NONE);
        leftCustomGroup.setLayout(new GridLayout(2, false));
        leftCustomGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite rightCustomGroup = new Composite(customGroup, SWT.NONE);
        rightCustomGroup.setLayout(new GridLayout(2, false));
        rightCustomGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        intervalSizeButton = new Button(leftCustomGroup, SWT.RADIO);
        intervalSizeButton.setText(INTERVAL_SIZE + ":");
        intervalSizeButton.setSelection(!useIntervalCount);
        intervalSizeButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

        intervalSizeText = new Text(leftCustomGroup, SWT.BORDER);
        intervalSizeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The initial interval size is derived from the current bounds: min 0, max 10 and 4
        // intervals give 2.5. If intervals is 0, this double division yields infinity or NaN
        // rather than throwing.
        intervalSizeText.setText(numericFormatting.formatDouble((max - min) / intervals, MAX_DECIMAL_PLACES));

        intervalCountButton = new Button(leftCustomGroup, SWT.RADIO);
        intervalCountButton.setText(NUMBER_OF_BARS + ":");
        intervalCountButton.setSelection(useIntervalCount);
        intervalCountButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

        intervalCountSpinner = new Spinner(leftCustomGroup, SWT.BORDER);
        // Only the active mode's input starts enabled; setCustomGroupEnabled later recomputes this
        // from the radio selection.
        intervalCountSpinner.setEnabled(useIntervalCount);
        intervalCountSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The 1 to 1000 range matches the interval limit that okPressed enforces.
        intervalCountSpinner.setMinimum(1);
        intervalCountSpinner.setMaximum(1000);
        intervalCountSpinner.setSelection(intervals);

        minLabel = new Label(rightCustomGroup, SWT.NONE);
        minLabel.setText(BAR_MIN + ":");
        minLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));

        minText = new Text(rightCustomGroup, SWT.BORDER);
        minText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        minText.setText(numericFormatting.formatDouble(min, MAX_DECIMAL_PLACES));

        maxLabel = new Label(rightCustomGroup, SWT.NONE);
        maxLabel.setText(BAR_MAX + ":");
        maxLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));

        maxText = new Text(rightCustomGroup, SWT.BORDER);
        maxText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        maxText.setText(numericFormatting.formatDouble(max, MAX_DECIMAL_PLACES));
    }

    /**
     * Enables or disables the custom group.
     *
     * @param enabled whether the custom controls should be enabled
     */
    private void setCustomGroupEnabled(boolean enabled)
    {
        // The radios and bound fields follow the Custom choice alone, while the size text and
        // count spinner also depend on which mode radio is selected; passing false disables
        // everything regardless of mode.
        intervalSizeButton.setEnabled(enabled);
        intervalCountButton.setEnabled(enabled);
        intervalSizeText.setEnabled(enabled && intervalSizeButton.getSelection());
        intervalCountSpinner.setEnabled(enabled && !intervalSizeButton.getSelection());
        minLabel.setEnabled(enabled);
        maxLabel.setEnabled(enabled);
        minText.setEnabled(enabled);
        maxText.setEnabled(enabled);
    }

    /**
     * Adds listeners.
     */
    private void addListeners()
    {
        // Default and Custom toggle the whole custom panel rather than single fields.
        defaultButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> setCustomGroupEnabled(false)));
        customButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> setCustomGroupEnabled(true)));
        // No listener is needed on the count radio: SWT also sends a selection event to the radio
        // being deselected, so this handler runs whenever either mode radio changes and swaps the
        // enabled input.
        intervalSizeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            intervalSizeText.setEnabled(intervalSizeButton.getSelection());
            intervalCountSpinner.setEnabled(!intervalSizeButton.getSelection());
        }));
    }

    /**
     * Open this dialog
     *
     * @param numericFormatting numeric formatting
     * @param actualMin actual data min
     * @param actualMax actual data max
     * @param intervals current intervals
     * @param min current min
     * @param max current max
     * @param count current data size
     * @param trendLine whether to show the trend line
     * @param useCustomSettings whether to show custom settings
     * @param useIntervalCount whether to use the interval count field
     * @param redo redo flag
     *
     * @return settings
     */
    static HistogramSettings openDialog(NumericFormatting numericFormatting, double actualMin, double actualMax, int intervals,
                                        double min, double max, int count, boolean trendLine, boolean useCustomSettings,
                                        boolean useIntervalCount, boolean redo)
    {
        // When dialogs are suppressed, the workbench is not running, or there is no active window,
        // automatic settings without a trend line are returned at once, so this path never yields
        // null.
        if (SystemUtils.suppressDialogs() || !PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
            return new DefaultHistogramSettings(false);
        }

        HistogramSettingsDialog d = new HistogramSettingsDialog(PlatformUI.getWorkbench()
                                                                        .getActiveWorkbenchWindow()
                                                                        .getShell(), numericFormatting, actualMin, actualMax, intervals, min, max,
                                                                count, trendLine, useCustomSettings, useIntervalCount, redo);
        // open() blocks until the dialog closes; any result other than OK, such as cancel or
        // closing the window, returns null so callers can keep their current settings.
        return d.open() == OK ? d.histogramSettings : null;
    }
}
