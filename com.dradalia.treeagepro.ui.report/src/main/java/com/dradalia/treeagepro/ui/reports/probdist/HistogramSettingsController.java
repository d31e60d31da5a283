/*
 * Links the widgets of a histogram settings panel to fields, fills them from a
 * ProbDistHistogramJSConfig, and reads them back as HistogramSettings. The constructor finds each
 * widget by the String data tag it carries, then adds listeners that keep two radio buttons
 * opposite and keep the trend line and KDE line checkboxes from both being checked. After
 * fillControls, setupLayout enables the custom controls to match the Default/Custom combo, the
 * radios and the density scale. verifyInputValues checks the three numeric text fields, marks the
 * first bad one, and raises the interval size when it is too small. apply refreshes the enabled
 * states before handing off to the base class.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class HistogramSettingsController extends JSChartBaseController<ProbDistHistogramJSConfig> {

    /**
     * These ids are compared with the String data set on the panel's controls, and the text field
     * ids also key textDecorations.
     */
    public static final String SHOW_PROBABILTY_ID = "showProbability";
    public static final String SHOW_FREQUENCY_ID = "showFrequency";
    public static final String SHOW_DENSITY_ID = "showDensity";
    public static final String HISTOGRAM_PARAMETERS_ID = "histogramParameters";
    public static final String INTERVAL_SIZE_ID = "intervalSize";
    public static final String INTERVAL_SIZE_TEXT_ID = "intervalSizeText";
    public static final String BAR_MIN_TEXT_ID = "barMinText";
    public static final String BAR_MAX_TEXT_ID = "barMaxText";
    public static final String NUMBER_OF_BARS_ID = "numberOfBars";
    public static final String NUMBER_OF_BARS_SPINNER_ID = "numberOfBarsSpinner";
    public static final String TREND_LINE_ID = "trendLine";
    public static final String HIDE_BARS_ID = "hideBars";
    public static final String KDE_LINE_ID = "kdeLine";

    private final TreePreferencesCache prefsCache;

    private Button showProbabilityButton;
    private Button showFrequencyButton;
    private Button showDensityButton;

    private Combo histogramParametersCombo;

    private Button intervalSizeRadio;
    private Text intervalSizeText;

    private Text barMinText;
    private Text barMaxText;

    private Button numberOfBarsRadio;
    private Spinner numberOfBarsSpinner;

    private Button trendLineCheckbox;
    private Button hideBarsCheckbox;
    /**
     * This stays empty when bind supplies no control tagged kdeLine, so every KDE step below goes
     * through the Optional and is skipped in that case.
     */
    private Optional<Button> kdeLineCheckbox = Optional.empty();

    /**
     * Filled at the end of the constructor with one decoration per numeric text field, and read by
     * verifyInputValues to mark invalid input.
     */
    private final Map<String, ControlDecoration> textDecorations = new HashMap<>();

    public HistogramSettingsController(TreePreferencesCache prefsCache, Composite content) {
        this.prefsCache = prefsCache;
        // Only controls whose data is a String are searched, because the ids are matched against
        // that data.
        Collection<Control> controls = Collections2.filter(getControls(content), HistogramSettingsController::isStringDataControl);

        // The listener wiring below uses every field except the KDE one, so bind must set each of
        // them before that point or the calls fail on null.
        bind(controls, SHOW_PROBABILTY_ID, control -> showProbabilityButton = (Button) control);
        bind(controls, SHOW_FREQUENCY_ID, control -> showFrequencyButton = (Button) control);
        bind(controls, SHOW_DENSITY_ID, control -> showDensityButton = (Button) control);
        bind(controls, HISTOGRAM_PARAMETERS_ID, control -> histogramParametersCombo = (Combo) control);
        bind(controls, INTERVAL_SIZE_ID, control -> intervalSizeRadio = (Button) control);
        bind(controls, INTERVAL_SIZE_TEXT_ID, control -> intervalSizeText = (Text) control);
        bind(controls, BAR_MIN_TEXT_ID, control -> barMinText = (Text) control);
        bind(controls, BAR_MAX_TEXT_ID, control -> barMaxText = (Text) control);
        bind(controls, NUMBER_OF_BARS_ID, control -> numberOfBarsRadio = (Button) control);
        bind(controls, NUMBER_OF_BARS_SPINNER_ID, control -> numberOfBarsSpinner = (Spinner) control);
        bind(controls, TREND_LINE_ID, control -> trendLineCheckbox = (Button) control);
        bind(controls, HIDE_BARS_ID, control -> hideBarsCheckbox = (Button) control);
        bind(controls, KDE_LINE_ID, control -> kdeLineCheckbox = Optional.of((Button) control));

        // Selecting one radio sets the other to the opposite state, so only one of interval size
        // or number of bars is chosen.
        intervalSizeRadio.addSelectionListener((SimpleSelectionListener) () -> {
            numberOfBarsRadio.setSelection(!intervalSizeRadio.getSelection());
        });

        numberOfBarsRadio.addSelectionListener((SimpleSelectionListener) () -> {
            intervalSizeRadio.setSelection(!numberOfBarsRadio.getSelection());
        });

        // All six buttons share one listener, and switchListener tells them apart by event source.
        SelectionListener switchListener = SelectionListener.widgetSelectedAdapter(this::switchListener);
        trendLineCheckbox.addSelectionListener(switchListener);
        hideBarsCheckbox.addSelectionListener(switchListener);
        kdeLineCheckbox.ifPresent(kde -> kde.addSelectionListener(switchListener));

        showProbabilityButton.addSelectionListener(switchListener);
        showFrequencyButton.addSelectionListener(switchListener);
        showDensityButton.addSelectionListener(switchListener);

        setChangeListener(showProbabilityButton);
        setChangeListener(showFrequencyButton);
        setChangeListener(showDensityButton);
        setChangeListener(histogramParametersCombo);
        setChangeListener(intervalSizeRadio);
        setChangeListener(numberOfBarsRadio);
        setChangeListener(numberOfBarsSpinner);
        setChangeListener(trendLineCheckbox);
        setChangeListener(hideBarsCheckbox);
        kdeLineCheckbox.ifPresent(this::setChangeListener);

        // The text fields get text listeners rather than the selection-based change listener used
        // for the buttons, combo and spinner.
        List.of(barMaxText, barMinText, intervalSizeText).forEach(this::setTextListener);

        textDecorations.put(INTERVAL_SIZE_TEXT_ID, createControlDecoration(intervalSizeText));
        textDecorations.put(BAR_MAX_TEXT_ID, createControlDecoration(barMaxText));
        textDecorations.put(BAR_MIN_TEXT_ID, createControlDecoration(barMinText));
    }

    /**
     * Checking the trend line clears the KDE line, and checking the KDE line clears the trend
     * line. Unchecking either one leaves the other as it is. With no KDE button, orElse(null)
     * never equals a real event source, so that branch is skipped.
     */
    private void switchListener(SelectionEvent event) {
        if (event.getSource() == trendLineCheckbox) {
            if (trendLineCheckbox.getSelection()) {
                kdeLineCheckbox.ifPresent(kde -> kde.setSelection(false));
            }
        } else if (event.getSource() == kdeLineCheckbox.orElse(null)) {
            if (kdeLineCheckbox.map(Button::getSelection).orElse(false)) {
                trendLineCheckbox.setSelection(false);
            }
        } else if (event.getSource() == hideBarsCheckbox) {
            kdeLineCheckbox.map(Button::getSelection).orElse(false);
            trendLineCheckbox.getSelection();
        }
    }

    private void customGroupEnabled(boolean enabled) {
        // The grandparent of the interval size radio is treated as the custom group, and every
        // control under it is enabled or disabled together.
        getControls(intervalSizeRadio.getParent().getParent()).forEach(control -> control.setEnabled(enabled));
    }

    private void setupLayout() {
        // Index 1 is Custom. For example, with Custom and the interval size radio selected, the
        // group and the interval text are enabled, but the spinner is disabled.
        customGroupEnabled(histogramParametersCombo.getSelectionIndex() == 1);
        numberOfBarsSpinner.setEnabled(numberOfBarsRadio.getSelection() && histogramParametersCombo.getSelectionIndex() == 1);
        intervalSizeText.setEnabled(intervalSizeRadio.getSelection() && histogramParametersCombo.getSelectionIndex() == 1);
        // The KDE checkbox is enabled only while the density scale is selected.
        kdeLineCheckbox.ifPresent(kde -> kde.setEnabled(showDensityButton.getSelection()));
    }

    @Override
    public void fillControls(ProbDistHistogramJSConfig config) {
        // The histogram settings and the three line/bar flags from the config are passed to fill.
        fill(config.getHistogramSettings(), config.isTrendLine(), config.isKDELine(), config.isHideBars());
    }

    private void fill(HistogramSettings settings, boolean trendLineEnabled, boolean kdeLineEnabled, boolean hideBars) {
        // Exactly one scale button ends up selected, namely the one matching the settings' YScale.
        showProbabilityButton.setSelection(settings.getYScale() == ProbDistHistogramJSConfig.YScale.PROBABILITY);
        showFrequencyButton.setSelection(settings.getYScale() == ProbDistHistogramJSConfig.YScale.FREQUENCY);
        showDensityButton.setSelection(settings.getYScale() == ProbDistHistogramJSConfig.YScale.DENSITY);

        // The items are reset on every fill, so index 0 is Default and index 1 is Custom, matching
        // the index checks in setupLayout and getHistogramSettings.
        histogramParametersCombo.setItems("Default", "Custom");
        histogramParametersCombo.select(settings.isDefaultParameters() ? 0 : 1);

        intervalSizeRadio.setSelection(settings.isIntervalSize());
        numberOfBarsRadio.setSelection(!settings.isIntervalSize());

        intervalSizeText.setText(formatRegional(settings.getIntervalSize()));
        barMinText.setText(formatRegional(settings.getBarMin()));
        barMaxText.setText(formatRegional(settings.getBarMax()));

        // Bars are limited to 1 to 150. The range is set first, as the spinner clamps the
        // selection to the range it has (a new spinner's maximum is 100).
        numberOfBarsSpinner.setMinimum(1);
        numberOfBarsSpinner.setMaximum(150);
        numberOfBarsSpinner.setSelection(settings.getNumberOfBars());

        trendLineCheckbox.setSelection(trendLineEnabled);
        hideBarsCheckbox.setSelection(hideBars);
        kdeLineCheckbox.ifPresent(kde -> kde.setSelection(kdeLineEnabled));

        // This runs last so that the enabled states reflect the values just filled.
        setupLayout();
    }

    public HistogramSettings getHistogramSettings() {
        // If neither probability nor frequency is selected, the scale falls back to DENSITY. Each
        // text value goes through parseRegional, which can give null for text that
        // verifyInputValues would reject.
        return new HistogramSettings(
                showProbabilityButton.getSelection() ? ProbDistHistogramJSConfig.YScale.PROBABILITY :
                        showFrequencyButton.getSelection() ? ProbDistHistogramJSConfig.YScale.FREQUENCY : ProbDistHistogramJSConfig.YScale.DENSITY,
                histogramParametersCombo.getSelectionIndex() == 0,
                intervalSizeRadio.getSelection(),
                parseRegional(intervalSizeText.getText()),
                numberOfBarsSpinner.getSelection(),
                parseRegional(barMinText.getText()),
                parseRegional(barMaxText.getText())
        );
    }

    /**
     * Any id other than the three handled here returns false.
     */
    public boolean getSelection(String id) {
        switch (id)  {
            case TREND_LINE_ID:
                return trendLineCheckbox.getSelection();
            case HIDE_BARS_ID:
                return hideBarsCheckbox.getSelection();
            case KDE_LINE_ID:
                // The KDE line counts only when the button exists, is enabled, is checked and the
                // density scale is selected. So a checked but disabled KDE box returns false.
                if (kdeLineCheckbox.map(Control::isEnabled).orElse(false)
                        && kdeLineCheckbox.map(Button::getSelection).orElse(false)
                        && showDensityButton.getSelection()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    protected boolean verifyInputValues() {
        // Markers from an earlier check are hidden first. After that, only the first failing field
        // is marked, except when min is not below max, which marks both.
        textDecorations.forEach((id, decoration) -> decoration.hide());

        Double intervalSize = parseRegional(intervalSizeText.getText());
        if (intervalSize == null) {
            textDecorations.get(INTERVAL_SIZE_TEXT_ID).show();
            return false;
        }

        Double barMin = parseRegional(barMinText.getText());
        Double barMax = parseRegional(barMaxText.getText());
        if (barMin == null) {
            textDecorations.get(BAR_MIN_TEXT_ID).show();
            return false;
        } else if (barMax == null) {
            textDecorations.get(BAR_MAX_TEXT_ID).show();
            return false;
        } else if (barMin >= barMax) {
            textDecorations.get(BAR_MIN_TEXT_ID).show();
            textDecorations.get(BAR_MAX_TEXT_ID).show();
            return false;
        }

        // The smallest allowed interval is one hundredth of the bar range, rounded at 3 places.
        // For example, bars from 0 to 50 give 0.5, so an interval of 0.2 is rewritten as 0.5 and
        // the check still passes.
        double minInterval = MathUtils.round(Math.abs(barMax - barMin) / 100, 3);
        if (intervalSize < minInterval) {
            intervalSizeText.setText(formatRegional(minInterval));
        }

        return true;
    }

    @Override
    protected void apply() {
        // The enabled states are refreshed before the base apply, because the KDE result of
        // getSelection depends on isEnabled.
        setupLayout();
        super.apply();
    }

    /**
     * A null result means the text could not be parsed, which verifyInputValues treats as invalid
     * input.
     */
    private Double parseRegional(String value) {
        return prefsCache.parseDouble(value);
    }

    /**
     * Uses the regional compact format from the preferences cache, so the fields read back through
     * parseRegional.
     */
    private String formatRegional(double value) {
        return prefsCache.formatRegionalCompact(value);
    }

    private static boolean isStringDataControl(Control control) {
        return control.getData() instanceof String;
    }

}
