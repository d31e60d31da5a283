/*
 * Drives a chart's axes settings panel. It finds the panel's widgets by the String data ids below,
 * attaches text, change and reset-link listeners, fills the widgets from a JSChartConfig,
 * validates typed values and exposes the current choices as ranges, intervals and numeric formats.
 * Numbers are parsed and printed through the preferences cache, so they follow the regional number
 * settings. The first ranges and intervals handed in are kept as originals for the reset links,
 * and previousRanges holds the last accepted ranges so validation can tell which bound changed.
 * fillOriginalRanges and fillOriginalIntervals must run before a reset link is used or ranges are
 * validated, because both read these arrays.
 */
package com.dradalia.treeagepro.ui.reports;

import static com.dradalia.treeagepro.preferences.NumericFormatPrefs.ChopOff.showExactly;
import static com.dradalia.treeagepro.preferences.NumericFormatPrefs.ChopOff.showInBillions;
import static com.dradalia.treeagepro.preferences.NumericFormatPrefs.ChopOff.showInMillions;
import static com.dradalia.treeagepro.preferences.NumericFormatPrefs.ChopOff.showInPercent;
import static com.dradalia.treeagepro.preferences.NumericFormatPrefs.ChopOff.showInThousands;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs.ChopOff;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class AxesController extends JSChartBaseController<JSChartConfig> {
    private final TreePreferencesCache prefsCache;
    
    /**
     * Control data ids. Per-axis ids get "x" or "y" appended, as the bind calls and reset link ids
     * in the constructor show.
     */
    public static final String RESET = "reset_";
    public static final String MIN_ID = "min_";
    public static final String MAX_ID = "max_";
    public static final String INTERVAL_ID = "interval_";
    public static final String SHOW_GRID_ID = "showGridLines";
    public static final String SHOW_AXES_ID = "showAxes";
    public static final String DECIMAL_PLACES_ID = "decimalPlaces_";
    public static final String TRAILING_ZEROES_ID = "trailingZeroes_";
    public static final String THOUSANDS_SEPARATOR_ID = "thousandsSeparator_";
    public static final String LOG_SCALE = "logScale_";
    public static final String PERCENTAGE_FORMAT_ID = "percentageFormat_";
    public static final String SHOW_NUMBERS = "shoeNumbers_";
    public static final String AXES_FONT = "axesFont";
    
    // Original initial range, used to reset the chart to see it back again if the user got lost
    private Double originalRangesX[] = null, originalRangesY[] = null; // [0] Min [1] Max 
    /**
     * Set by the first call to fillOriginalIntervals and never cleared afterwards; the reset links
     * read index 0 for x and 1 for y.
     */
    private double[] originalntervals = null; // [0] Interval for x, [1] Interval for y
    /**
     * Last accepted x min, x max, y min, y max. It is seeded from the originals, with 0 for an
     * axis not yet captured, and replaced at the end of each successful verifyInputValues, so the
     * next check can spot which field changed.
     */
    private Double[] previousRanges = null;
    private final Composite parent;
    private Button showAxesCheckbox, showGridLinesCheckbox, percentageFormatY;
    private Spinner decimalPlacesX, decimalPlacesY;
    private Button trailingZeroesX, trailingZeroesY, thousandsSeparatorX, thousandsSeparatorY;
    /**
     * Formats given at construction; the reset links restore the decimal places, separator,
     * trailing zeroes and type from them.
     */
    private final NumericFormatInfo originalNumericFormatX, originalNumericFormatY;
    private Text minXText, maxXText, minYText, maxYText, intervalXText, intervalYText;
    private Button logScaleY;
    private Combo showTypeX, showTypeY;
    private Hyperlink resetX, resetY;
    /**
     * Error markers for the six numeric text fields, keyed by the same ids as their controls.
     */
    private final Map<String, ControlDecoration> textDecorations = new HashMap<>();
    
    /**
     * The number-scale combo items in order. Combo indexes map to and from this array by position,
     * so the combo must list its items in this order. Percent is not one of them; on y it is a
     * separate checkbox.
     */
    private static final ChopOff[] SHOW_TYPE_VALUES = new ChopOff[] {showExactly, showInThousands, showInMillions, showInBillions};

    public AxesController(TreePreferencesCache prefsCache, Composite parent, NumericFormatInfo nfiX, NumericFormatInfo nfiY) {
        this.parent = parent;
        this.prefsCache = prefsCache;
        originalNumericFormatX = nfiX;
        originalNumericFormatY = nfiY;
        // Only controls whose data is a String can carry an id, so all others are dropped before
        // binding.
        Collection<Control> controls = Collections2.filter(getControls(parent), (control) -> control.getData() instanceof String);
        // Each lambda casts to the widget type expected for its id; a control of another type
        // under that id would throw ClassCastException.
        bind(controls, MIN_ID + "x", (control) -> minXText = (Text)control);
        bind(controls, MAX_ID + "x", (control) -> maxXText = (Text)control);
        bind(controls, MIN_ID + "y", (control) -> minYText = (Text)control);
        bind(controls, MAX_ID + "y", (control) -> maxYText = (Text)control);
        bind(controls, INTERVAL_ID + "x", (control) -> intervalXText = (Text)control);
        bind(controls, INTERVAL_ID + "y", (control) -> intervalYText = (Text)control);
        bind(controls, SHOW_GRID_ID, (control) -> showGridLinesCheckbox = (Button)control);
        bind(controls, SHOW_AXES_ID, (control) -> showAxesCheckbox = (Button)control);
        bind(controls, PERCENTAGE_FORMAT_ID + "y", (control) -> percentageFormatY = (Button)control);
        bind(controls, DECIMAL_PLACES_ID + "x", (control) -> decimalPlacesX = (Spinner)control);
        bind(controls, DECIMAL_PLACES_ID + "y", (control) -> decimalPlacesY = (Spinner)control);
        bind(controls, TRAILING_ZEROES_ID + "x", (control) -> trailingZeroesX = (Button)control);
        bind(controls, TRAILING_ZEROES_ID + "y", (control) -> trailingZeroesY = (Button)control);
        bind(controls, THOUSANDS_SEPARATOR_ID + "x", (control) -> thousandsSeparatorX = (Button)control);
        bind(controls, THOUSANDS_SEPARATOR_ID + "y", (control) -> thousandsSeparatorY = (Button)control);
        bind(controls, RESET + "x", (control) -> resetX = (Hyperlink)control);
        bind(controls, RESET + "y", (control) -> resetY = (Hyperlink)control);
        bind(controls, LOG_SCALE + "y", (control) -> logScaleY = (Button)control);
        bind(controls, SHOW_NUMBERS + "x", (control) -> showTypeX = (Combo)control);
        bind(controls, SHOW_NUMBERS + "y", (control) -> showTypeY = (Combo)control);
        
        // Listeners are attached only after all binds have run. List.of rejects null elements, so
        // a control missing from the panel fails here with NullPointerException.
        List.of(minXText, maxXText, minYText, maxYText, intervalXText, intervalYText)
            .forEach(this::setTextListener);
        List.of(showAxesCheckbox, showGridLinesCheckbox, trailingZeroesX, trailingZeroesY, thousandsSeparatorX, 
            thousandsSeparatorY, logScaleY, percentageFormatY).forEach(this::setChangeListener);
        
        setChangeListener(showTypeX);
        setChangeListener(showTypeY);
        setChangeListener(decimalPlacesX);
        setChangeListener(decimalPlacesY);
        
        // The link id passed here decides which axis the link resets.
        setLinkListener(resetX, RESET + "x");
        setLinkListener(resetY, RESET + "y");
        
        // Decorations are created after the text fields are bound, since each one attaches to its
        // field.
        textDecorations.put(INTERVAL_ID + "x", createControlDecoration(intervalXText));
        textDecorations.put(INTERVAL_ID + "y", createControlDecoration(intervalYText));
        textDecorations.put(MIN_ID + "x", createControlDecoration(minXText));
        textDecorations.put(MAX_ID + "x", createControlDecoration(maxXText));
        textDecorations.put(MIN_ID + "y", createControlDecoration(minYText));
        textDecorations.put(MAX_ID + "y", createControlDecoration(maxYText));
    }
    
    @Override
    protected void fillControls(JSChartConfig config) {
        Double min[] = config.getMinMax();
        Double current[] = config.getCurrentScale();
        // Log scale on y is offered only when the config does not forbid it and either forces it
        // or has a positive y minimum (index 2) in its min/max data or in its current scale,
        // because a logarithmic axis needs positive values. Example: a min/max y minimum of 0.5
        // enables it even when the current scale starts at -1.
        boolean initialAllowLogScale = (!config.getLogScaleAlwaysDisabled()) && 
                (config.getLogScaleAlwaysEnabled() || 
                (min != null && min[2] != null && min[2] > 0) || 
                current[2] > 0);
        fillFields(current, config.getIntervals(), config.isShowGrid(), 
                config.isShowAxes(), config.getNumericFormatX(), 
                config.getNumericFormatY(), config.isLogScaleY(), initialAllowLogScale);
    }
    
    private void fillFields(Double[] ranges, double intervals[], boolean ShowGrid, 
        boolean showAxes, NumericFormatInfo nfiX, NumericFormatInfo nfiY, 
        boolean logScaleY, boolean allowLogScaleY) {
        // Indexes follow the x min, x max, y min, y max order. Each Double is unboxed for
        // formatRegional, which shows NaN as 0.
        minXText.setText(formatRegional(ranges[0]));
        maxXText.setText(formatRegional(ranges[1]));
        minYText.setText(formatRegional(ranges[2]));
        maxYText.setText(formatRegional(ranges[3]));
        intervalXText.setText(formatRegional(intervals[0]));
        intervalYText.setText(formatRegional(intervals[1]));
        showAxesCheckbox.setSelection(showAxes);
        showGridLinesCheckbox.setSelection(ShowGrid);
        // Arguments are selection, minimum 0, maximum 12, digits 0, increment 1 and page increment
        // 1, so decimal places stay within 0 to 12.
        decimalPlacesX.setValues(nfiX.decimalPlaces(), 0, 12, 0, 1, 1);
        decimalPlacesY.setValues(nfiY.decimalPlaces(), 0, 12, 0, 1, 1);
        trailingZeroesX.setSelection(nfiX.trailingZeroes());
        trailingZeroesY.setSelection(nfiY.trailingZeroes());
        thousandsSeparatorX.setSelection(nfiX.thousandsSeparator());
        thousandsSeparatorY.setSelection(nfiY.thousandsSeparator());
        // A type not offered by the combo, such as showInPercent, selects index 0; for y, percent
        // is shown by the checkbox below instead.
        showTypeX.select(getShowTypeOrdinal(nfiX.type()));
        showTypeY.select(getShowTypeOrdinal(nfiY.type()));
        
        this.logScaleY.setSelection(logScaleY);
        // When the checkbox is disabled it keeps its selection, so the chart can still report log
        // scale through isLogScaleY.
        this.logScaleY.setEnabled(allowLogScaleY);
        percentageFormatY.setSelection(nfiY.percentageFormat());
        // Lays out the panel's parent so the refilled widgets are sized again.
        parent.getParent().layout();
    }
    
    public void fillOriginalIntervals(double[] intervals) {
        // Only the first call takes effect. The two values are copied into a new array, so later
        // changes to the caller's array do not alter the originals.
        if (originalntervals == null) {
            this.originalntervals = new double[] {intervals[0], intervals[1]};
        }
    }
    
    private void fillOriginalRangesX(Double[] ranges) {
        // Each axis is captured once. previousRanges is rebuilt whenever one is captured, so
        // validation starts from the originals.
        if (originalRangesX == null) {
            this.originalRangesX = new Double[] {ranges[0], ranges[1]};
            setPreviousRanges();
        }
    }
    
    private void fillOriginalRangesY(Double[] ranges) {
        if (originalRangesY == null) {
            this.originalRangesY = new Double[] {ranges[0], ranges[1]};
            setPreviousRanges();
        }
    }
    
    /**
     * Lets the next fillOriginalRanges capture a new y range while the x original stays as it is.
     */
    public void resetOriginalRangesY() {
        originalRangesY = null;
    }
    
    private void setPreviousRanges() {
        // Example: with x captured as 0 to 10 and y not yet captured, this gives {0, 10, 0, 0}.
        this.previousRanges = new Double[] {originalRangesX != null ? originalRangesX[0]:0, 
                originalRangesX != null ? originalRangesX[1]:0,
                originalRangesY != null ? originalRangesY[0]:0,
                originalRangesY != null ? originalRangesY[1]:0};
    }
    
    public void fillOriginalRanges(Double[] ranges) {
        // Splits the four-element range array into its x pair and its y pair.
        fillOriginalRangesX(new Double[] {ranges[0], ranges[1]});
        fillOriginalRangesY(new Double[] {ranges[2], ranges[3]});
    }
    
    /**
     * Both axes must have been captured first; the result uses the same order as getRange.
     */
    public Double[] getOriginalRanges() {
        return new Double[] {originalRangesX[0], originalRangesX[1],
                originalRangesY[0], originalRangesY[1]};
    }
    
    private void setLinkListener(Hyperlink link, final String linkId) {
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                // Any id other than the x reset is handled as the y reset.
                if (linkId.equals(RESET + "x")) {
                    minXText.setText(formatRegional(originalRangesX[0]));
                    maxXText.setText(formatRegional(originalRangesX[1]));
                    intervalXText.setText(formatRegional(originalntervals[0]));
                    decimalPlacesX.setSelection(originalNumericFormatX.decimalPlaces());
                    thousandsSeparatorX.setSelection(originalNumericFormatX.thousandsSeparator());
                    trailingZeroesX.setSelection(originalNumericFormatX.trailingZeroes());
                    // The x combo has no percent entry, so a percent original leaves the combo as
                    // it is.
                    if (originalNumericFormatX.type() != showInPercent) {
                        showTypeX.select(originalNumericFormatX.type().ordinal());
                    }
                } else {
                    // The y reset also re-enables the y interval and format controls and turns log
                    // scale off; the x branch does neither.
                    minYText.setText(formatRegional(originalRangesY[0]));
                    maxYText.setText(formatRegional(originalRangesY[1]));
                    intervalYText.setText(formatRegional(originalntervals[1]));
                    intervalYText.setEnabled(true);
                    decimalPlacesY.setSelection(originalNumericFormatY.decimalPlaces());
                    decimalPlacesY.setEnabled(true);
                    thousandsSeparatorY.setSelection(originalNumericFormatY.thousandsSeparator());
                    thousandsSeparatorY.setEnabled(true);
                    logScaleY.setSelection(false);
                    trailingZeroesY.setSelection(originalNumericFormatY.trailingZeroes());
                    trailingZeroesY.setEnabled(true);
                    // Percent is restored through its checkbox. Any other type clears the checkbox
                    // and is selected in the combo.
                    if (originalNumericFormatY.type() == showInPercent) {
                        percentageFormatY.setSelection(true);
                    } else {
                        percentageFormatY.setSelection(false);
                        showTypeY.select(originalNumericFormatY.type().ordinal());
                    }
                }
                // The restored text goes through the same checks as typed input, so the interval
                // floor and the min/max adjustment apply before apply runs.
                verifyInputValues();
                apply();
            }
        });
    }
    
    @Override
    protected boolean verifyInputValues() {
        // Checks run in a fixed order, intervals before ranges, and stop at the first empty or
        // non-numeric field, so at most one decoration is shown.
        Double intervals[] = parseIntervals();
        // Hiding every marker first clears one left by an earlier failed check.
        textDecorations.forEach((id, decoration) -> decoration.hide());
        if (intervals[0] == null) {
            textDecorations.get(INTERVAL_ID + "x").show();
            return false;
        }
        if (intervals[1] == null) {
            textDecorations.get(INTERVAL_ID + "y").show();
            return false;
        }
        Double ranges[] = parseRanges();
        if (ranges[0] == null) {
            textDecorations.get(MIN_ID + "x").show();
            return false;
        }
        if (ranges[1] == null) {
            textDecorations.get(MAX_ID + "x").show();
            return false;
        }
        if (ranges[2] == null) {
            textDecorations.get(MIN_ID + "y").show();
            return false;
        }
        if (ranges[3] == null) {
            textDecorations.get(MAX_ID + "y").show();
            return false;
        }
        // An interval below a fiftieth of the axis span is raised in the text field only; the
        // parsed intervals array is not updated. Example: x from 0 to 10 gives a minimum of 0.2,
        // so an interval of 0.1 is rewritten as 0.2.
        double minIntervalX = minimumInterval(ranges[0], ranges[1]);
        if (intervals[0] < minIntervalX) {
            intervalXText.setText(formatRegional(minIntervalX));
        }
        double minIntervalY = minimumInterval(ranges[2], ranges[3]);
        if (intervals[1] < minIntervalY) {
            intervalYText.setText(formatRegional(minIntervalY));
        }
        
        // Keep min below max: adjust the counterpart of the first edited field
        IntStream.range(0, 4)
            .filter((index) -> ranges[index].doubleValue() != previousRanges[index].doubleValue())
            .findAny()
            .ifPresent((index) -> {
                // Only one changed index is handled per call. If min reached or passed max, the
                // other bound moves so the previous span is kept. Example: previous x 0 to 10 and
                // a new min of 12 give max 12 + 10 = 22. The counterpart text is rewritten in
                // either case.
                switch (index) {
                case 0: if (ranges[0] >= ranges[1]) {
                            ranges[1] = ranges[0] + (previousRanges[1] - previousRanges[0]);
                        }
                        maxXText.setText(formatRegional(ranges[1]));
                        break;
                // Max moved to or below min pulls min down by the previous span; previous 0 to 10
                // and a new max of -5 give min -15.
                case 1: if (ranges[0] >= ranges[1]) {
                            ranges[0] = ranges[1] - (previousRanges[1] - previousRanges[0]);
                        }
                        minXText.setText(formatRegional(ranges[0]));
                        break;
                // The y cases mirror the x cases, using indexes 2 and 3.
                case 2: if (ranges[2] >= ranges[3]) {
                            ranges[3] = ranges[2] + (previousRanges[3] - previousRanges[2]);
                        }
                        maxYText.setText(formatRegional(ranges[3]));
                        break;
                case 3: if (ranges[2] >= ranges[3]) {
                            ranges[2] = ranges[3]  - (previousRanges[3] - previousRanges[2]);
                        }
                        minYText.setText(formatRegional(ranges[2]));
                        break;
                }
            });
        
        // The adjusted values are stored, so the next call compares against what the fields now
        // show.
        previousRanges = ranges;
        return true;
    }
    
    /**
     * Based on a fiftieth of the absolute span, so bound order does not matter: 1 to 3 or 3 to 1
     * both give 2 / 50 = 0.04 before rounding.
     */
    public static Double minimumInterval (Double minimum, Double maximum) {
        return MathUtils.round(Math.abs(maximum - minimum)/50, 3);
    }
    
    public boolean isShowAxes() {
        return showAxesCheckbox.getSelection();
    }

    public boolean isLogScaleY() {
        return logScaleY.getSelection();
    }
    
    public boolean isShowGridLines() {
        return showGridLinesCheckbox.getSelection();
    }
    
    /**
     * @return Min and Max for the x axis followed by Min and Max for the y axis. Null means the text is empty or not a number. 
     */
    public Double[] getRange() {
        return parseRanges();
    }

    /**
     * Finds the position of the type in SHOW_TYPE_VALUES; any type not listed there, such as
     * showInPercent, maps to 0.
     */
    private int getShowTypeOrdinal(ChopOff type) {
        for (int i = 0; i < SHOW_TYPE_VALUES.length; i++) {
            if (type == SHOW_TYPE_VALUES[i]) {
                return i;
            }
        }
        return 0;
    }
    
    public NumericFormatInfo getNumericFormatX() {
        // An item must be selected in the combo, since its index (-1 when none is selected)
        // indexes SHOW_TYPE_VALUES directly.
        return new NumericFormatInfo(trailingZeroesX.getSelection(), 
                thousandsSeparatorX.getSelection(), decimalPlacesX.getSelection(), 
                SHOW_TYPE_VALUES[showTypeX.getSelectionIndex()]);
    }
    
    public NumericFormatInfo getNumericFormatY() {
        // On y the percentage checkbox overrides whatever the combo shows.
        ChopOff type = percentageFormatY.getSelection() ? 
              ChopOff.showInPercent:SHOW_TYPE_VALUES[showTypeY.getSelectionIndex()];
        return new NumericFormatInfo(trailingZeroesY.getSelection(), 
                thousandsSeparatorY.getSelection(), decimalPlacesY.getSelection(), 
                type);
    }
    
    public double[] getIntervals() {
        // Unlike getRange, this unboxes each parsed value, so it needs text that parses, which
        // verifyInputValues checks.
        return new double[] {parseRegional(intervalXText.getText()), parseRegional(intervalYText.getText())};
    }
    
    /**
     * Returns the stored array itself, or null before fillOriginalIntervals has been called.
     */
    public double[] getOriginalntervals() {
        return originalntervals;
    }
    
    private Double[] parseRanges() {
        Double xmin = parseRegional(minXText.getText());
        Double xmax = parseRegional(maxXText.getText());
        Double ymin = parseRegional(minYText.getText());
        Double ymax = parseRegional(maxYText.getText());
        return new Double[] {xmin, xmax, ymin, ymax};
    }
    
    private Double[] parseIntervals() {
        Double xint = parseRegional(intervalXText.getText());
        Double yint = parseRegional(intervalYText.getText());
        return new Double[] {xint, yint};
    }

    private Double parseRegional(String txt) {
        // Uses the regional settings held by the preferences cache; as getRange documents, empty
        // or non-numeric text gives null.
        return prefsCache.parseDouble(txt);
    }
    
    private String formatRegional(double value) {
        // NaN is shown as 0 instead of being passed to the regional formatter.
        return Double.isNaN(value) ? "0" : prefsCache.formatRegionalCompact(value);
    }
}
