/*
 * Edits a tree's terminal column settings: whether columns and a note are shown, the note text,
 * and the column definitions held in a table editor. fillFields reads the show flags and the note,
 * then rebuilds the table from the terminal column entries of the current preference set.
 * saveFields writes the flags back, removes every stored column key group and re-adds one column
 * per table row, so rows deleted in the table do not survive. refreshControls enables the table,
 * the note checkbox and the note field only as the two checkboxes allow.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.Preference;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FontDataEx;
import com.dradalia.treeagepro.ui.widgets.TerminalColumnsTableEditor;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TerminalColumnsPage extends TreePreferencesPage {

  /**
   * checkbox for showing terminal columns
   */
  private Button checkShow;
  /**
   * editor for terminal columns
   */
  private TerminalColumnsTableEditor tableEditor;
  /**
   * checkbox for showing the note
   */
  private Button checkShowNote;
  /**
   * field for note text
   */
  private Text note;

  public TerminalColumnsPage() {
    super(Messages.dlg_TerminalColumnsPage_TerminalColumns);
  }

  @Override
  protected Control createControls(Composite parent) {
    Composite body = parent;

    checkShow = DialogUtilities.createCheckBox(body, Messages.dlg_TerminalColumnsPage_ShowTerminalColumns, false);

    // The container must be a TreePreferencesDialog, whose tree document feeds the table. Whether
    // the preference set uses the cost-effectiveness method is read once here, when the controls
    // are built.
    tableEditor = new TerminalColumnsTableEditor(body, ((TreePreferencesDialog) getContainer()).getTreeDocument(),
        TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(getPrefSet()));

    checkShowNote = DialogUtilities.createCheckBox(body, Messages.dlg_TerminalColumnsPage_ShowTerminalColumnsNote,
        false);

    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Zero size hints with grab on both axes make the note take only the space left over, so long
    // note text does not enlarge the page.
    data.widthHint = 0;
    data.heightHint = 0;
    note = new Text(body, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
    note.setLayoutData(data);
    return body;
  }

  @Override
  protected void refreshControls() {
    boolean enabled = checkShow.getSelection();
    tableEditor.setTableEnabled(enabled);
    checkShowNote.setEnabled(enabled);
    // The note field is editable only when both boxes are ticked; unticking the show box disables
    // everything below it.
    note.setEnabled(checkShowNote.getSelection() && enabled);
  }

  @Override
  protected void relateControls() {
    AbstractPreferencesPage.RelationListener listener = new AbstractPreferencesPage.RelationListener();
    checkShow.addSelectionListener(listener);
    checkShowNote.addSelectionListener(listener);
  }

  /**
   * delete all preference items
   */
  private void removeSavedItems() {
    removePreferences("calculation");
    removePreferences("numericFormat");
    removePreferences("useCustomFont");
    removePreferences("fontCustom_1_0_0");
    removePreferences("customCalc");
    removePreferences("customCalcAlgorithm");
    removePreferences("header");
    removePreferences("colActive");
    removePreferences("terminalColumnItem");
    removePreferences("terminalColumnItemName");
  }

  @Override
  protected void fillFields() {
    fill("showTerminalColumn", checkShow);
    fill("showTerminalColNote", checkShowNote);
    fill("terminalColNote", note);

    // Cleared first so that filling the page again does not duplicate rows.
    tableEditor.getItemDataList().clear();
    for (Map.Entry<String, Preference> entry : PrefConst
        .getTerminalColumnPreferenceItems(getPrefSet())) {
      final String preferenceValue = entry.getValue().getValue();
      int columnIndex;
      try {
        // Each entry's value is the column index: "3" adds column 3, while a non-numeric value
        // skips that entry.
        columnIndex = Integer.valueOf(preferenceValue);
      } catch (NumberFormatException ex) {
        continue;
      }
      addItem(preferenceValue, columnIndex);
    }
    tableEditor.refresh();
  }

  /**
   * Add a preference item
   *
   * @param num   number of item
   * @param index the index (numeric identifier)
   */
  private void addItem(String num, Integer index) {
    PrefConst.ColumnDefinition def = new PrefConst.ColumnDefinition(num, index, getPrefSet());
    // The per-column custom font key is the base key plus the entry's number, so item "3" reads
    // fontCustom_1_0_03.
    FontDataEx customFont = FontDataEx.getPreferencesFontData("fontCustom_1_0_0" + num, getPrefSet());
    tableEditor.addItem(index, def.header, def.type, def.customCalculation, def.algorithm, def.nf, def.font,
        customFont, def.active);
  }

  @Override
  protected void saveFields() {
    set("showTerminalColumn", checkShow);
    set("showTerminalColNote", checkShowNote);
    set("terminalColNote", note);

    // Removal comes before the loop, so the stored columns end up being exactly the rows now in
    // the table.
    removeSavedItems();
    for (TerminalColumnsTableEditor.TerminalColumnsTableItemData data : tableEditor.getItemDataList()) {
      // A row without font data stores an empty string for its font.
      String fontDataAsText = data.fontData != null ? data.fontData.toString() : "";
      TreeCalcPreferencesUtils.addTerminalColumn(getPrefSet(), data.index, data.header,
          data.getCalculationColumnType(), data.customCalculation, data.algorithm,
          data.getNumericFormatColumnNF(), data.useCustomFont, fontDataAsText, data.columnActive);
    }
  }

  /**
   * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#getDescription2()
   */
  @Override
  public String getDescription2() {
    return "Show customized calculations for each terminal node and collapsed subtree.";
  }
}
