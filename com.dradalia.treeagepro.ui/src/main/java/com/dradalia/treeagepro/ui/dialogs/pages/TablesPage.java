/*
 * Builds a preference page where the user chooses whether global tables are added to the project
 * and which directory holds them. createControls builds a checkbox and a labelled text box,
 * fillFields loads them from the "globalTablesProjectAdd" and "globalTablesProjectDir" preference
 * keys, and saveFields writes them back under the same keys. refreshControls enables the directory
 * box only while the checkbox is ticked.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Preference page for global tables
 */
public class TablesPage extends TreePreferencesPage
{
  private Button checkAddGlobal;
  private Text textDirectory;

  public TablesPage()
  {
    super(Messages.dlg_TreePreferences_TablesPage_tables);
  }

  @Override
  protected Control createControls(Composite parent)
  {
    // Two columns, so the checkbox (span 2) takes a full row and the label and text box share the
    // next row.
    parent.setLayout(new GridLayout(2, false)); //the most parent is Composite with grid layout

    // ---------------------------------------------------------------------
    checkAddGlobal = DialogUtilities.createCheckBox(parent, Messages.dlg_TreePreferences_TablesPage_globalAdd, false, 2);
    textDirectory = DialogUtilities.createTextBoxAndLabel(parent, Messages.dlg_TreePreferences_TablesPage_globalDir);

    // The text box grows horizontally but not vertically, and is centred within its row.
    GridData grid = new GridData(SWT.FILL, SWT.FILL, true, false);
    grid.horizontalSpan = 2;
    grid.verticalAlignment = SWT.CENTER;
    textDirectory.setLayoutData(grid);

    GridDataFactory.copyData(grid).horizontalSpan = 1;

    // ---------------------------------------------------------------------

    return parent;
  }

  @Override
  protected void fillFields()
  {
    // These keys must match the ones written in saveFields.
    fill("globalTablesProjectAdd", checkAddGlobal);
    fill("globalTablesProjectDir", textDirectory);
  }

  /**
   * When the checkbox is cleared, an empty directory is stored instead of whatever the text box
   * still holds.
   */
  @Override
  protected void saveFields()
  {
    set("globalTablesProjectAdd", checkAddGlobal);
    set("globalTablesProjectDir", checkAddGlobal.getSelection() ? textDirectory : "");
  }

  @Override
  protected void refreshControls()
  {
    boolean selected = checkAddGlobal.getSelection();
    textDirectory.setEnabled(selected);
  }

  @Override
  protected void relateControls()
  {
    DialogUtilities.relate(checkAddGlobal, textDirectory);
  }

  @Override
  public String getDescription2()
  {
    return "Load global tables into the model.";
  }
}
