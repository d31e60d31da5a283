/*
 * Edits a table of name/value substitutions and saves each row as a pair of indexed preference
 * keys. fillFields starts with an empty table. saveFields first drops rows whose value is empty
 * and then numbers the remaining rows from 0.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.TableEditor;

import java.util.ArrayList;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Page that handles string substitutions
 */
public class StringSubstitutionsPage extends AbstractPreferencesPage {

  /**
   * name property
   */
  private final String pName = "stringSubstitutionname";

  /**
   * value property
   */
  private final String pValue = "stringSubstitutionvalue";

  private TableEditor tableEditor;

  public StringSubstitutionsPage() {
    super(Messages.dlg_StringSubstitutionsPage_StringSubstitutions);
  }

  @Override
  protected Control createControls(Composite parent) {
    parent.setLayout(new GridLayout());

    tableEditor = new TableEditor(parent);
    tableEditor.removeSorter();
    return parent;
  }

  @Override
  protected void fillFields() {
    tableEditor.getItems().clear();
    tableEditor.refresh();
  }

  @Override
  protected void saveFields() {
    removeEmpty();
    // Each key is a prefix plus the row index: rows (a, "") and (b, "x") save only b, as
    // stringSubstitutionname0 and stringSubstitutionvalue0.
    int ii = 0;
    for (TableEditor.TableItemData item : tableEditor.getItems()) {
      getPreferenceStore().setValue(pName + ii, item.getName());
      getPreferenceStore().setValue(pValue + ii++, item.getValue());
    }
  }

  private void removeEmpty() {
    ArrayList removeList = new ArrayList();
    for (TableEditor.TableItemData item : tableEditor.getItems()) {
      // A row that has a name but no value is dropped as well.
      if (item.getValue() == null || item.getValue().equals("")) {
        removeList.add(item);
      }
    }
    tableEditor.getItems().removeAll(removeList);
  }
}
