/*
 * Binds the cost-effectiveness chart's option checkboxes and WTP field by their String data tags.
 * It checks the WTP text, fills the controls from the chart config and preferences, and reports
 * selections and the parsed WTP back to the report viewer. The constructor searches the given
 * composite only once, so the controls must be created first. The ext-dom and inverted checkboxes
 * get listeners without a null check, so they must be present.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class CostEffectJSController extends JSChartBaseController<CostEffectChartConfig> {

    /**
     * Supplies the locale-aware parsing used for WTP and the willingness-to-pay preference shown
     * in the field.
     */
    private final TreePreferencesCache prefsCache;

    /**
     * Data tags the viewer puts on its controls; each one maps to a single bound field here.
     */
    public static final String SHOW_EXT_DOM_ID = "showExtDom";

    public static final String HIDE_DOMINATED_ID = "hideDominated";
    public static final String SHOW_INVERTED_ID = "showInverted";
    public static final String SHOW_WTP_ID = "showWTPLine";
    public static final String SHOW_WTP_TEXT_ID = "WTPText";

    private Button checkBoxShowExtDom;

    private Button checkBoxHideDominated;
    private Button checkBoxInverted;
    private Button checkBoxWTP;
    private Text wtpText;

    /**
     * Keyed by SHOW_WTP_ID although it decorates the WTP text field; verifyInputValues looks it up
     * by that key.
     */
    private final Map<String, ControlDecoration> textDecorations = new HashMap<>();

    public CostEffectJSController(TreePreferencesCache prefsCache, Composite group) {
        this.prefsCache = prefsCache;
        // Only controls whose data is a String are candidates for binding.
        Collection<Control> controls = Collections2.filter(getControls(group), c -> c.getData() instanceof String);

        bind(controls, SHOW_EXT_DOM_ID, c -> checkBoxShowExtDom = (Button) c);
        bind(controls, HIDE_DOMINATED_ID, c -> checkBoxHideDominated = (Button) c);
        bind(controls, SHOW_INVERTED_ID, c -> checkBoxInverted = (Button) c);

        bind(controls, SHOW_WTP_ID, c -> checkBoxWTP = (Button) c);
        bind(controls, SHOW_WTP_TEXT_ID, c -> wtpText = (Text) c);

        if(wtpText != null) {
            textDecorations.put(SHOW_WTP_ID, createControlDecoration(wtpText));
            setTextListener(wtpText);
        }

        setChangeListener(checkBoxShowExtDom);

        if(checkBoxHideDominated != null) {
            setChangeListener(checkBoxHideDominated);
        }

        setChangeListener(checkBoxInverted);

        if (checkBoxWTP != null) {
            setChangeListener(checkBoxWTP);
        }
    }

    @Override
    protected boolean verifyInputValues() {

        // All error marks are cleared first, so a corrected value stops showing one.
        textDecorations.forEach((id, dec) -> dec.hide());

        if(checkBoxWTP != null && checkBoxWTP.getSelection()) {
            Double newPeriod = parseRegional(wtpText.getText());
            // Blank text is accepted; non-blank text that fails to parse or is negative, e.g.
            // "-5", marks the field and blocks apply.
            if (!wtpText.getText().trim().isEmpty() && (newPeriod == null || newPeriod < 0.0)) {
                textDecorations.get(SHOW_WTP_ID).show();
                return false;
            }
        }

        return true;
    }

    @Override
    protected void apply() {
        if(wtpText != null && checkBoxWTP != null) {
            // The WTP field is editable only while its checkbox is selected.
            wtpText.setEnabled(checkBoxWTP.getSelection());
        }
        super.apply();
    }

    @Override
    protected void fillControls(CostEffectChartConfig config) {
        // The WTP text comes from the willingnessToPay preference, not the config, and a null
        // preference leaves the field unchanged.
        var wtp = TreePreferencesUtils.getPref(prefsCache, "willingnessToPay");
        fillFields(config.isShowExtDom(), config.isHideDom(), config.isInverted(), config.isShowWTP(), wtp);
    }

    private void fillFields(boolean showExtDom, boolean hideDom, boolean isInverted, boolean showWtp, String wtp) {
        checkBoxShowExtDom.setSelection(showExtDom);

        if (checkBoxHideDominated != null) {
            checkBoxHideDominated.setSelection(hideDom);
        }

        if(checkBoxInverted != null) {
            checkBoxInverted.setSelection(isInverted);
        }

        if (checkBoxWTP != null) {
            checkBoxWTP.setSelection(showWtp);
        }

        if(wtp != null && wtpText != null) {
            wtpText.setText(wtp);
        }
    }

    private Double parseRegional(String newWTP) {
        return prefsCache.parseDouble(newWTP);
    }

    /**
     * Unknown IDs and absent optional checkboxes read as false.
     */
    public boolean getSelection(String id) {
        return switch(id) {
            case SHOW_EXT_DOM_ID -> checkBoxShowExtDom.getSelection();
            case HIDE_DOMINATED_ID -> checkBoxHideDominated != null && checkBoxHideDominated.getSelection();
            case SHOW_INVERTED_ID -> checkBoxInverted != null && checkBoxInverted.getSelection();
            case SHOW_WTP_ID -> checkBoxWTP != null && checkBoxWTP.getSelection();
            default -> false;
        };
    }

    /**
     * Returns null when the field is absent or empty; the viewer treats null as 0.
     */
    public Double getWTP() {
        if(wtpText != null && !wtpText.getText().isEmpty()) {
            return parseRegional(wtpText.getText());
        }
        return null;
    }
}
