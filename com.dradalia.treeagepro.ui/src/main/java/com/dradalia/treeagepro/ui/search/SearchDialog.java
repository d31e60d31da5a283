/*
 * Search page for tree editors: createControl builds a text combo, three option check boxes and
 * eight location check boxes, then fills them from the dialog settings saved by the previous
 * search. performAction checks that at least one location is ticked, saves every option and the
 * text history back to that settings section, gathers the target editors and runs a SearchQuery
 * over them in the background. The settings section named by PAGE_NAME, with its OPT_ keys,
 * carries state from one search to the next. createControl must have run before performAction,
 * since both read the widget fields.
 */
package com.dradalia.treeagepro.ui.search;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Restriction warnings are suppressed because SearchPlugin, an internal search class, supplies the
 * settings section.
 */
@SuppressWarnings("restriction")
public class SearchDialog extends DialogPage implements ISearchPage {

  /**
   * Search text; its drop-down items are the saved history, newest first.
   */
  private Combo cmbWhat;
  private Group grpLocations;
  private Button btnLocNames;
  private Button btnLocProbab;
  private Button btnLocPayoffsRewards;
  private Button btnLocMarkovBindings;
  private Button btnLocVarTrackerNames;
  private Button btnLocVarTrackerDef;
  private Button btnLocTables;
  private Button btnLocDistributions;
  /**
   * Push button whose text, not its selection, records whether the next click ticks or clears the
   * eight locations.
   */
  private Button btnLocSelectAll;
  private Button btnMatWholeWord;
  private Button btnMatCaseSens;
  private Button btnActiveTreeOnly;

  /**
   * Name of the dialog settings section holding the options and the history.
   */
  public static final String PAGE_NAME = "NodeSearchPage";

  /**
   * Keys inside that section; each holds a boolean except OPT_SEARCHTEXT, which holds the search
   * text.
   */
  public static final String OPT_SEARCHACTIVE = "SearchActiveTreeOnly";
  public static final String OPT_SEARCHTEXT = "StringToSearch";
  public static final String OPT_MATCHWHOLEWORD = "MatchWholeWord";
  public static final String OPT_CASESENS = "CaseSens";
  public static final String OPT_LOC_NODENAMES = "NodeNames";
  public static final String OPT_LOC_PROBS = "Probs";
  public static final String OPT_LOC_PAYOFFMARKOVVAL = "PayoffMarkovVal";
  public static final String OPT_LOC_MARKOVJUMPBINDINGS = "MarkovJumpBindings";
  public static final String OPT_LOC_DISTRIBUTIONS = "Distributions";
  public static final String OPT_LOC_TABLES = "Tables";
  public static final String OPT_LOC_VARTRACKERNAMES = "VarTrackerNames";
  public static final String OPT_LOC_VARDEFS_TRACKERMODS = "VarDefsTrackerMods";

  /**
   * At most 12 history entries are written, the current text included.
   */
  private static final int HISTORY_MAX_SIZE = 12;
  /**
   * HISTORY_SIZE holds the entry count; entries are stored under HISTORY_SAVED plus the index,
   * giving keys such as History0 and History1.
   */
  private static final String HISTORY_SIZE = "HistorySize";
  private static final String HISTORY_SAVED = "History";

  public SearchDialog() {
    // Default constructor
  }

  /**
   * Creates a page with the given title.
   *
   * @param title the title of the page
   */
  public SearchDialog(String title) {
    super(title);
  }

  /**
   * Creates a page with the given title and image.
   *
   * @param title the title of the page
   * @param image the image descriptor of the page
   */
  public SearchDialog(String title, ImageDescriptor image) {
    super(title, image);
  }

  /**
   * True when at least one of the eight location boxes is ticked; the whole-word, case and
   * active-tree boxes do not count.
   */
  private boolean isLocationSelected() {
    return (btnLocNames.getSelection()
        || btnLocProbab.getSelection()
        || btnLocPayoffsRewards.getSelection()
        || btnLocMarkovBindings.getSelection()
        || btnLocTables.getSelection()
        || btnLocDistributions.getSelection()
        || btnLocVarTrackerNames.getSelection()
        || btnLocVarTrackerDef.getSelection());
  }

  /**
   * Returns empty after a warning dialog when no location is ticked; nothing is saved in that
   * case.
   */
  private Optional<ISearchQuery> newQuery() {

    if (!isLocationSelected()) {
      ErrorDialog.openError(
          this.getShell(), null,
          Messages.dlg_SearchDialog_NoSearchLocationSelected,
          new Status(
              IStatus.WARNING,
              Messages.dlg_SearchDialog_SearchPlugin,
              Messages.dlg_SearchDialog_PleaseSelectOneOrMoreLocationsToSearch));
      return Optional.empty();
    }

    // Options are saved before the query is built; the query constructor receives only the target
    // editors.
    saveSearchState();

    IEditorPart[] targets;

    // Unticked: every editor in the active page that is already instantiated; getEditor(false)
    // does not restore editors, so the rest come back null and are skipped.
    if (!btnActiveTreeOnly.getSelection()) {
      List<IEditorPart> activeEditors = new ArrayList<>();
      IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      for (IEditorReference ref : activePage.getEditorReferences()) {
        IEditorPart editor = ref.getEditor(false);
        if (editor != null) {
          activeEditors.add(editor);
        }
      }
      targets = activeEditors.toArray(new IEditorPart[0]);
    } else {
      // Ticked: a one-element array holding the active editor.
      targets = new IEditorPart[] {CommonEditorsUtil.getActiveEditor()};
    }

    return Optional.of(new SearchQuery(targets));
  }

  private void saveSearchState() {
    IDialogSettings settings = SearchPlugin.getDefault().getDialogSettingsSection(PAGE_NAME);

    settings.put(OPT_SEARCHTEXT, cmbWhat.getText());

    settings.put(OPT_MATCHWHOLEWORD, btnMatWholeWord.getSelection());
    settings.put(OPT_CASESENS, btnMatCaseSens.getSelection());

    settings.put(OPT_LOC_NODENAMES, btnLocNames.getSelection());
    settings.put(OPT_LOC_PROBS, btnLocProbab.getSelection());
    settings.put(OPT_LOC_PAYOFFMARKOVVAL, btnLocPayoffsRewards.getSelection());
    settings.put(OPT_LOC_VARTRACKERNAMES, btnLocVarTrackerNames.getSelection());
    settings.put(OPT_LOC_VARDEFS_TRACKERMODS, btnLocVarTrackerDef.getSelection());
    settings.put(OPT_LOC_MARKOVJUMPBINDINGS, btnLocMarkovBindings.getSelection());
    settings.put(OPT_LOC_DISTRIBUTIONS, btnLocDistributions.getSelection());
    settings.put(OPT_LOC_TABLES, btnLocTables.getSelection());
    settings.put(OPT_SEARCHACTIVE, btnActiveTreeOnly.getSelection());

    // Slot 0 is the current text and slots 1 to n-1 are the combo items shifted down by one,
    // capped at 12. Example: 3 items give 4 entries; 12 items give 12 entries and the last item is
    // dropped. The text is not checked against the items, so it can be saved twice.
    int itemCount = Math.min(cmbWhat.getItemCount() + 1, HISTORY_MAX_SIZE);

    settings.put(HISTORY_SIZE, itemCount);
    settings.put(HISTORY_SAVED + 0, cmbWhat.getText());
    for (int i = 1; i < itemCount; i++) {
      String item = cmbWhat.getItem(i - 1);
      settings.put(HISTORY_SAVED + i, item);
    }
  }

  @Override
  public boolean performAction() {
    // Under the ISearchPage contract, returning false keeps the dialog open, which happens when no
    // location was ticked.
    Optional<ISearchQuery> query = newQuery();
    query.ifPresent(NewSearchUI::runQueryInBackground);
    return query.isPresent();
  }

  @Override
  public void setContainer(ISearchPageContainer container) {
    // Nothing to do.
  }

  private void fillSearchConditions() {
    IDialogSettings settings = SearchPlugin.getDefault().getDialogSettingsSection(PAGE_NAME);

    // No saved text means no earlier search, so the default widget states stay.
    if (settings == null || settings.get(OPT_SEARCHTEXT) == null) {
      return;
    }

    cmbWhat.setText(settings.get(OPT_SEARCHTEXT));
    btnMatWholeWord.setSelection(settings.getBoolean(OPT_MATCHWHOLEWORD));
    btnMatCaseSens.setSelection(settings.getBoolean(OPT_CASESENS));
    btnLocNames.setSelection(settings.getBoolean(OPT_LOC_NODENAMES));
    btnLocProbab.setSelection(settings.getBoolean(OPT_LOC_PROBS));
    btnLocPayoffsRewards.setSelection(settings.getBoolean(OPT_LOC_PAYOFFMARKOVVAL));
    btnLocVarTrackerNames.setSelection(settings.getBoolean(OPT_LOC_VARTRACKERNAMES));
    btnLocVarTrackerDef.setSelection(settings.getBoolean(OPT_LOC_VARDEFS_TRACKERMODS));
    btnLocMarkovBindings.setSelection(settings.getBoolean(OPT_LOC_MARKOVJUMPBINDINGS));
    btnLocDistributions.setSelection(settings.getBoolean(OPT_LOC_DISTRIBUTIONS));
    btnLocTables.setSelection(settings.getBoolean(OPT_LOC_TABLES));

    // The button reads Unselect all only when all eight saved locations are true.
    boolean selectAll = settings.getBoolean(OPT_LOC_NODENAMES)
        && settings.getBoolean(OPT_LOC_PROBS)
        && settings.getBoolean(OPT_LOC_PAYOFFMARKOVVAL)
        && settings.getBoolean(OPT_LOC_MARKOVJUMPBINDINGS)
        && settings.getBoolean(OPT_LOC_DISTRIBUTIONS)
        && settings.getBoolean(OPT_LOC_TABLES)
        && settings.getBoolean(OPT_LOC_VARTRACKERNAMES)
        && settings.getBoolean(OPT_LOC_VARDEFS_TRACKERMODS);

    btnLocSelectAll.setText(selectAll
        ? Messages.dlg_SearchDialog_UnselectAll
        : Messages.dlg_SearchDialog_SelectAll);

    btnActiveTreeOnly.setSelection(settings.getBoolean(OPT_SEARCHACTIVE));

    // A missing or non-numeric HISTORY_SIZE makes getInt throw NumberFormatException, leaving the
    // history empty; empty or missing entries are skipped.
    try {
      int itemCount = settings.getInt(HISTORY_SIZE);
      for (int i = 0; i < itemCount; i++) {
        String savedSearch = settings.get(HISTORY_SAVED + i);
        if (savedSearch != null && !savedSearch.equals("")) {
          cmbWhat.add(savedSearch);
        }
      }
    } catch (NumberFormatException e) {
      // Do nothing.
    }
  }

  @Override
  public void createControl(Composite parent) {
    // set layout
    parent.setLayout(new GridLayout(2, false));

    // Add the Find: label field
    Label lblFind = new Label(parent, SWT.READ_ONLY);
    lblFind.setText(Messages.dlg_SearchDialog_FindWhat);
    GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
    lblFind.setLayoutData(layoutData);
    // Each setControl call replaces the previous one, so the page control ends as the Locations
    // group set further down.
    this.setControl(lblFind);

    // Add the string to be searched
    cmbWhat = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);
    layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
    // The combo is sized to about 50 average characters.
    layoutData.widthHint = convertWidthInCharsToPixels(50);
    cmbWhat.setLayoutData(layoutData);
    cmbWhat.setFocus();
    this.setControl(cmbWhat);

    // Create the matching options
    btnMatWholeWord =
        DialogUtilities.createCheckBox(parent, Messages.dlg_SearchDialog_WholeWordOnly, false);
    layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    btnMatWholeWord.setLayoutData(layoutData);
    this.setControl(btnMatWholeWord);

    btnActiveTreeOnly =
        DialogUtilities.createCheckBox(parent, Messages.dlg_SearchDialog_ActiveTreeOnly, true);
    layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    btnActiveTreeOnly.setLayoutData(layoutData);
    this.setControl(btnActiveTreeOnly);

    btnMatCaseSens =
        DialogUtilities.createCheckBox(parent, Messages.dlg_SearchDialog_CaseSensitive, false);
    layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    btnMatCaseSens.setLayoutData(layoutData);
    this.setControl(btnMatCaseSens);

    // Create the locations
    grpLocations =
        DialogUtilities.createLittleGroup(parent, Messages.dlg_SearchDialog_Locations);
    layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
    grpLocations.setLayoutData(layoutData);

    Composite grpLocationsSub = new Composite(grpLocations, SWT.NONE);
    grpLocationsSub.setFont(parent.getFont());
    grpLocationsSub.setLayout(new GridLayout(1, false));

    btnLocNames = DialogUtilities.createCheckBox(grpLocationsSub, Messages.dlg_SearchDialog_NodeNames, true);
    btnLocProbab =
        DialogUtilities.createCheckBox(grpLocationsSub, Messages.dlg_SearchDialog_Probabilities, true);
    btnLocPayoffsRewards =
        DialogUtilities.createCheckBox(grpLocationsSub, Messages.dlg_SearchDialog_PayoffsMarkovValues, true);
    btnLocVarTrackerNames =
        DialogUtilities.createCheckBox(grpLocationsSub, Messages.dlg_SearchDialog_VariableNames, true);
    btnLocVarTrackerDef =
        DialogUtilities.createCheckBox(grpLocationsSub, Messages.dlg_SearchDialog_VariableDefinitions, true);
    btnLocMarkovBindings =
        DialogUtilities.createCheckBox(grpLocationsSub, Messages.dlg_SearchDialog_MarkovJumpsBindings, true);
    btnLocTables = DialogUtilities.createCheckBox(grpLocationsSub,
        Messages.SearchDialog_Tables, true);
    btnLocDistributions = DialogUtilities.createCheckBox(grpLocationsSub,
        Messages.SearchDialog_Distributions, true);

    btnLocSelectAll =
        DialogUtilities.createButton(grpLocationsSub, Messages.dlg_SearchDialog_UnselectAll);
    // The button starts as Unselect all, matching the eight boxes that start ticked.
    btnLocSelectAll.setSelection(true);
    this.setControl(grpLocations);

    // Restoring happens before the listener is attached, so it may overwrite the defaults and the
    // button text.
    fillSearchConditions();

    // Toggle all locations at once and flip the button's text accordingly
    btnLocSelectAll.addSelectionListener((SimpleSelectionListener) () -> {
      // The current text decides: Select all ticks all eight and turns the text to Unselect all,
      // while Unselect all clears them and turns it back. Boxes ticked by hand do not change the
      // text.
      boolean setValue = Messages.dlg_SearchDialog_SelectAll.equals(btnLocSelectAll.getText());
      btnLocNames.setSelection(setValue);
      btnLocProbab.setSelection(setValue);
      btnLocPayoffsRewards.setSelection(setValue);
      btnLocVarTrackerNames.setSelection(setValue);
      btnLocVarTrackerDef.setSelection(setValue);
      btnLocMarkovBindings.setSelection(setValue);
      btnLocTables.setSelection(setValue);
      btnLocDistributions.setSelection(setValue);

      btnLocSelectAll.setText(setValue
          ? Messages.dlg_SearchDialog_UnselectAll
          : Messages.dlg_SearchDialog_SelectAll);

      // Resize the button to fit its new text
      btnLocSelectAll.pack();
    });
  }
}
