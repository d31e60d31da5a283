/*
 * Binds the ICER chart option controls found under a parent composite: an asymptotes checkbox, a
 * WTP-line checkbox and a WTP text field. It fills them from a SensitivityICERConfig and checks
 * the WTP entry before the inherited apply step runs. WTP values are parsed and formatted through
 * the shared preferences cache, so typed input follows its number format. The constructor,
 * fillFields, getSelection and getWTP each skip controls that were not found.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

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

public class SensitivityICEROptionsController extends JSChartBaseController<SensitivityICERConfig> {

  private final TreePreferencesCache prefsCache;

  public static final String SHOW_ASSYMTOTES_ID = "showAssymptotes";
  public static final String SHOW_WTP_ID = "showWTPLine";
  public static final String SHOW_WTP_TEXT_ID = "WTPText";

  private Button checkBoxShowAssymptotes;
  private Button checkBoxWTP;
  private Text wtpText;
  /**
   * Error markers keyed by control ID; only the WTP text field gets one, stored under SHOW_WTP_ID,
   * and verifyInputValues looks it up by that same key.
   */
  private final Map<String, ControlDecoration> textDecorations = new HashMap<>();

  public SensitivityICEROptionsController(TreePreferencesCache prefsCache, Composite parent) {
    this.prefsCache = prefsCache;

    Collection<Control> controls = getControls(parent);
    // Only controls carrying String data are kept, and bind then assigns each field from this set
    // using the three ID constants.
    controls = Collections2.filter(controls, e -> e.getData() instanceof String);
    bind(controls, SHOW_ASSYMTOTES_ID, e -> checkBoxShowAssymptotes = (Button) e);
    bind(controls, SHOW_WTP_ID, e -> checkBoxWTP = (Button) e);
    bind(controls, SHOW_WTP_TEXT_ID, e -> wtpText = (Text) e);

    // Listeners and the decoration are attached only to controls that were actually found.
    if (wtpText != null) {
      textDecorations.put(SHOW_WTP_ID, createControlDecoration(wtpText));
      setTextListener(wtpText);
    }

    if (checkBoxShowAssymptotes != null) {
      setChangeListener(checkBoxShowAssymptotes);
    }

    if (checkBoxWTP != null) {
      setChangeListener(checkBoxWTP);
    }
  }

  @Override
  protected boolean verifyInputValues() {
    // All markers are hidden first, so an error shown earlier clears once the input is corrected.
    textDecorations.forEach((s, d) -> d.hide());
    if (checkBoxWTP.getSelection()) {
      Double d = parseRegional(wtpText.getText());
      // Fails when the parse gives null for non-blank text or gives a negative value; blank text
      // passes when it parses to null, and a value of -5 fails while 0 passes.
      if (d == null && !wtpText.getText().isBlank() || d != null && d < 0) {
        textDecorations.get(SHOW_WTP_ID).show();
        return false;
      }
    }
    return true;
  }

  @Override
  protected void apply() {
    if (wtpText != null) {
      // The text field is editable only while the WTP line is checked, and this is set before the
      // inherited apply runs.
      wtpText.setEnabled(checkBoxWTP.getSelection());
    }

    super.apply();
  }

  @Override
  public void fillControls(SensitivityICERConfig config) {
    fillFields(config.isShowAssymptotes(), config.isShowWTP(), config.getWTP().orElse(null));
  }

  private void fillFields(boolean assymptotes, boolean wtp, Double wtpVal) {
    if (checkBoxShowAssymptotes != null) {
      checkBoxShowAssymptotes.setSelection(assymptotes);
    }
    if (checkBoxWTP != null) {
      checkBoxWTP.setSelection(wtp);
    }
    // A missing WTP value leaves whatever text the field already holds.
    if (wtpVal != null) {
      if (wtpText != null) {
        wtpText.setText(TreePreferencesUtils.formatWTP(prefsCache, wtpVal));
      }
    }
  }

  private Double parseRegional(String text) {
    return prefsCache.parseDouble(text);
  }

  /**
   * Unknown IDs, including SHOW_WTP_TEXT_ID, and controls that were not found all return false.
   */
  public boolean getSelection(String id) {
    switch (id) {
    case SHOW_ASSYMTOTES_ID:
        return checkBoxShowAssymptotes != null && checkBoxShowAssymptotes.getSelection();
    case SHOW_WTP_ID:
        return checkBoxWTP != null && checkBoxWTP.getSelection();
    default:
        break;
    }

    return false;
  }

  public Double getWTP() {
    // Empty text gives null without parsing; any other text, including whitespace, goes to the
    // preferences cache parse and its result is returned as is.
    return wtpText == null || wtpText.getText().isEmpty() ? null : parseRegional(wtpText.getText());
  }
}
