/*
 * Drives the options panel of the incremental cost-effectiveness scatter chart. It finds the
 * panel's controls by the String ids stored as their data, keeps them in fields and attaches
 * change listeners. Every change is validated, and a warning decoration is shown on the faulty
 * text field. Apply enables only the inputs whose checkbox is on and then hands over to the base
 * class. It fills the controls from a chart config and reports back the current choices, the
 * confidence percentage and the WTP value.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

public class ICEScatterOptionsController extends JSChartBaseController<MCICEChartConfig> {
    private final TreePreferencesCache prefsCache;

    public static final String SHOW_ZERO_CROSSING_ID = "showZeroCrossing";
    public static final String SHOW_CONFIDENCE_ELLIPSE_ID = "showConfidenceEllipse";
    public static final String CONFIDENCE_ELLIPSE_SCALE_ID = "confidenceEllipseScale";
    public static final String CONFIDENCE_ELLIPSE_TEXT_ID = "confidenceEllipseText";
    public static final String SHOW_WTP_ID = "showWTP";
    public static final String COLOR_FAVOURABLE_STRATEGY = "colorFavourableStrategy";
    public static final String WTP_ID = "wtpText";

    private Button showZeroCrossing;
    private Button checkBoxConfEllipse;
    private Button differentColorByStrategy;
    private Scale confidenceEllipseScale;
    private Text confidenceEllipseText;
    private Button checkBoxIntercept;
    private Text wtpText;

    private final Map<String, ControlDecoration> textDecorations = new HashMap<>();


    public ICEScatterOptionsController(TreePreferencesCache prefsCache, Composite ceScatterGroup) {
        this.prefsCache = prefsCache;

        // Only controls whose data is a String can match one of the id constants below.
        Collection<Control> controls = Collections2.filter(
                getControls(ceScatterGroup), c -> c.getData() instanceof String);

        // The listener and decoration setup that follows reads the fields these callbacks assign,
        // so it has to come after all the bind calls.
        bind(controls, SHOW_ZERO_CROSSING_ID, control -> showZeroCrossing = (Button)control);
        bind(controls, SHOW_CONFIDENCE_ELLIPSE_ID, control -> checkBoxConfEllipse = (Button)control);
        bind(controls, CONFIDENCE_ELLIPSE_SCALE_ID, control -> confidenceEllipseScale = (Scale)control);
        bind(controls, CONFIDENCE_ELLIPSE_TEXT_ID, control -> confidenceEllipseText = (Text)control);
        bind(controls, SHOW_WTP_ID, control -> checkBoxIntercept = (Button)control);
        bind(controls, COLOR_FAVOURABLE_STRATEGY, control -> differentColorByStrategy = (Button)control);
        bind(controls, WTP_ID, control -> wtpText = (Text)control);

        setChangeListener(showZeroCrossing);
        setChangeListener(checkBoxConfEllipse);
        setChangeListener(checkBoxIntercept);
        setChangeListener(differentColorByStrategy);
        setConfidenceScaleListener(confidenceEllipseScale);

        setTextListener(confidenceEllipseText);
        setTextListener(wtpText);

        // Decorations are keyed by the same ids as their text fields so that verifyInputValues can
        // show the matching one.
        textDecorations.put(CONFIDENCE_ELLIPSE_TEXT_ID, createControlDecoration(confidenceEllipseText));
        textDecorations.put(WTP_ID, createControlDecoration(wtpText));
    }

    /**
     * Moving the scale writes its value with a percent sign into the text, e.g. 90 becomes "90%",
     * and the chart is re-applied only when all inputs pass validation.
     */
    private void setConfidenceScaleListener(Scale scale) {
        scale.addSelectionListener((SimpleSelectionListener)() -> {
            confidenceEllipseText.setText(scale.getSelection() + "%");
            if (verifyInputValues()) {
                apply();
            }
        });
    }

    /**
     * The confidence text and scale are enabled only while the ellipse box is checked, and the WTP
     * text only while the intercept box is checked.
     */
    @Override
    protected void apply() {
        confidenceEllipseText.setEnabled(checkBoxConfEllipse.getSelection());
        confidenceEllipseScale.setEnabled(checkBoxConfEllipse.getSelection());
        wtpText.setEnabled(checkBoxIntercept.getSelection());
        super.apply();
    }

    /**
     * All decorations are hidden first, and checking stops at the first failure, so at most one
     * warning is visible. Each check runs only while its checkbox is selected.
     */
    @Override
    protected boolean verifyInputValues() {
        textDecorations.forEach((s, decoration) -> decoration.hide());

        // The percent sign is stripped and the value must be an integer from 1 to 100. For example
        // "95%" passes and moves the scale to 95, while "0%" or "abc" shows the warning and
        // returns false.
        if (checkBoxConfEllipse.getSelection()) {
            Optional<Integer> text = MathUtils.tryParseInt(confidenceEllipseText.getText().replace("%", ""))
                        .filter(d -> d > 0 && d <= 100);
            if(text.isPresent()) {
                confidenceEllipseScale.setSelection(getConfidenceRegion());
            } else {
                textDecorations.get(CONFIDENCE_ELLIPSE_TEXT_ID).show();
                return false;
            }
        }

        // Blank or whitespace-only WTP text is accepted; any other text must parse under the
        // regional format to a value of zero or more, so "-5" fails.
        if (checkBoxIntercept.getSelection()) {
            Double wtp = parseRegional(wtpText.getText());
            if (!wtpText.getText().trim().isEmpty() &&
                    (wtp == null || wtp < 0)) {
                textDecorations.get(WTP_ID).show();
                return false;
            }
        }
        return true;
    }

    /**
     * When the config has no WTP, null is passed and the WTP text keeps whatever it already holds.
     */
    @Override
    public void fillControls(MCICEChartConfig config) {
        fillFields(config.isShowZeroCrossing(), config.isConfidenceEllipseShown(), config.isInterceptLineShown(), config.getConfidenceRegion(), config.getWtp().orElse(null));
    }

    private void fillFields(boolean showZeroCrossing, boolean showConfEllipse, boolean showInterceptLine, int confidenceRegion, Double wtp) {
        this.showZeroCrossing.setSelection(showZeroCrossing);
        checkBoxConfEllipse.setSelection(showConfEllipse);
        checkBoxIntercept.setSelection(showInterceptLine);

        confidenceEllipseScale.setSelection(confidenceRegion);

        confidenceEllipseText.setText(confidenceRegion + "%");

        if(wtp != null) {
            this.wtpText.setText(formatRegional(wtp));
        }
    }

    /**
     * Only the zero-crossing, ellipse and WTP ids are answered; any other id, including the
     * colour-by-strategy one, gives false, and isColored covers that box.
     */
    public boolean getSelection(String id) {
        switch (id) {
            case SHOW_ZERO_CROSSING_ID:
                return showZeroCrossing.getSelection();
            case SHOW_CONFIDENCE_ELLIPSE_ID:
                return checkBoxConfEllipse.getSelection();
            case SHOW_WTP_ID:
                return checkBoxIntercept.getSelection();
            default:
                return false;
        }
    }

    /**
     * Parsing and formatting both go through the preferences cache, so text shown in the WTP field
     * and text read back use the same regional number conventions.
     */
    private Double parseRegional(String s) {
        return prefsCache.parseDouble(s);
    }

    private String formatRegional(double val) {
        return prefsCache.formatRegionalCompact(val);
    }

    public boolean isColored() {
        return differentColorByStrategy.getSelection();
    }

    /**
     * Falls back to 95 when the text does not parse, so "80%" gives 80 but "x%" gives 95; the 1 to
     * 100 range is checked only in verifyInputValues.
     */
    public int getConfidenceRegion() {
        return MathUtils.tryParseInt(confidenceEllipseText.getText().replace("%", "")).orElse(95);
    }

    /**
     * Only exactly empty text gives null; whitespace-only text, which validation trims and
     * accepts, is still handed to the regional parser.
     */
    public Double getWTP() {
        if(!wtpText.getText().isEmpty()) {
            return parseRegional(wtpText.getText());
        } else return null;
    }
}
