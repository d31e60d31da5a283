/*
 * Edits a tree document's preference sets on copies and writes them back only when OK is
 * confirmed. The constructor copies every document set into prefSets, picks the copy named like
 * the document's active set (or the first copy), and binds all pages to a separate working copy,
 * temp. Choosing another set in the combo writes temp back into the old selection and loads the
 * new one. OK runs SetPreferencesCommand, directly or through the diagram command stack. The
 * command commits the pages, merges the named copies into the document, re-activates a set and
 * refreshes Markov terminations when calcType or mainPayoff changed. A toolbar menu also creates
 * sets, loads or saves a set as XML, and saves or resets custom defaults.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.WaitDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaIconProvider;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.URIHandlerImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.help.HelpSystem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class TreePreferencesDialog extends FilteredPreferenceDialog {
  // Cleared after the preferences command has been executed successfully through the command stack
  private TreeDocument treeDocument;

  /**
   * Copies of the document's sets, not the document's own objects. Pages, the name validator, the
   * combo and the load menu all work on this list, and changePreferences merges it back into the
   * document.
   */
  private final EList<TreePreferencesSet> prefSets;
  /**
   * Working copy that every page edits. It is final, so pages stay bound to the same object while
   * its contents are overwritten by copying on each set switch or cancel.
   */
  private final TreePreferencesSet temp;
  /**
   * The element of prefSets currently shown in the combo. It is both the source temp is loaded
   * from and the target temp is written back to.
   */
  private TreePreferencesSet selected;
  private ComboViewer comboViewer;
  /**
   * When null, okPressed executes the command directly instead of pushing it onto a stack.
   */
  private DiagramCommandStack commandStack;
  private Label helpLabel;

  /**
   * Static, so it is shared by every instance. It remembers the calcType value seen by the last
   * selectSavedItem call. It starts as null, so the first call after class loading never redirects
   * the saved page.
   */
  private static String lastCalcMethod = null;

  private boolean askChangeCalcMethod = true;

  public TreePreferencesDialog(Shell parentShell, TreeDocument doc, ImmutableMap<String, Boolean> volatileBoolPrefs) {
    // The manager is built from the document's active set itself. The dialog's own fields are
    // assigned only after this required super call.
    super(parentShell, new TreePreferencesManager(doc.getActivePreferencesSet()));

    // Adds preference page controls "OK" "Cancel/X" callback
    final TreePreferencesManager prefManager = (TreePreferencesManager) getPreferenceManager();
    // Routes the OK and Cancel controls inside the preference pages to this dialog, so they follow
    // the same path as the dialog buttons.
    prefManager.setPrefCallback(new PreferencesCallback() {
      @Override
      public void ok() {
        TreePreferencesDialog.this.okPressed();
      }

      @Override
      public void cancel() {
        TreePreferencesDialog.this.cancelPressed();
      }
    });

    treeDocument = doc;

    // The document's sets are never handed to the pages; only these copies are.
    prefSets = new BasicEList<>();
    for (TreePreferencesSet nextSet : doc.getPreferenceSets()) {
      prefSets.add(TreePreferencesUtils.copyPreferences(nextSet));
    }

    // A copy is looked up by the active set's name ID. If none matches, the first copy is used, so
    // the document must hold at least one preference set.
    selected = TreePreferencesUtils.getByNameID(doc.getActivePreferencesSet().getNameID(), prefSets);
    if (selected == null) {
      selected = prefSets.get(0);
    }
    // A copy separate from selected, so cancelPressed can restore the page values from selected.
    temp = TreePreferencesUtils.copyPreferences(selected);

    // Binds the pages to temp and prefSets; see setPreferencesSet for which pages are reached.
    setPreferencesSet();

    setHelpAvailable(true);
    setMinimumPageSize(400, 500);
    this.volatileBoolPrefs = volatileBoolPrefs;
  }

  /**
   * Creates a dialog for the given tree document without volatile boolean preferences.
   *
   * @param parentShell the parent shell
   * @param doc the tree document
   */
  public TreePreferencesDialog(Shell parentShell, TreeDocument doc) {
    this(parentShell, doc, ImmutableMap.of());
  }



  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.dlg_TreePreferencesDialog_TreePreferences);
  }

  /**
   * Removes the third item of the toolbar placed next to the title area.
   */
  @Override
  protected Composite createTitleArea(Composite parent) {
    Composite header = super.createTitleArea(parent);

    // Depends on the superclass title area's widget tree: the header's parent must have a
    // composite as its second child, holding a toolbar first, with at least three items. Any other
    // layout makes these casts or indexes throw.
    Composite bannerContainer = (Composite) header.getParent().getChildren()[1];
    ToolBar helpToolBar = (ToolBar) bannerContainer.getChildren()[0];
    helpToolBar.getItem(2).dispose();

    return header;
  }

  @Override
  public void create() {
    // open calls create before super.open, and Window.open also creates when no shell exists. The
    // guard keeps the shell from being built twice.
    if (getShell() == null) {
      super.create();
    }
  }

  @Override
  protected TreeViewer createTreeViewer(Composite parent) {
    // Reducing padding between the tree and the other controls
    ((GridLayout) parent.getLayout()).marginWidth = 0;
    TreeViewer tv = super.createTreeViewer(parent);
    // To sort the items by insertion order
    tv.setComparator(null); // Note. "null" is NOT a mistake here.
    // The preference set controls go into the tree's parent right after the tree and span two
    // columns there.
    createDialogControls(parent);

    return tv;
  }

  /**
   * If a sub page of the calculation method page was saved and the calculation method has changed
   * since the last call, the calculation method page is selected instead; otherwise the saved item
   * is selected.
   */
  @Override
  protected void selectSavedItem() {
    final String curPrefPage = this.getSelectedNodePreference();
    final String curCalcMethod = getCalcMethod();

    // Only calc method sub pages are redirected, not the calc method page itself. Example: the
    // saved page is a longer id starting with "TreePreferences_CalcMethod", the last seen calcType
    // was "A", and it is now "B": the calc method page is selected instead. If the last value is
    // null or still "B", the saved page is kept.
    if (curPrefPage != null && !curPrefPage.equals("TreePreferences_CalcMethod")
        && curPrefPage.startsWith("TreePreferences_CalcMethod")
        && lastCalcMethod != null && !lastCalcMethod.equals(curCalcMethod)) {
      this.setSelectedNodePreference("TreePreferences_CalcMethod");
    }

    // Updated on every call, so the next dialog compares against the value seen now.
    lastCalcMethod = curCalcMethod;

    super.selectSavedItem();
  }

  private String getCalcMethod() {
    // Reads the document's active set, not temp, so the value reflects committed preferences
    // rather than unsaved page edits.
    return TreePreferencesUtils.getPref(getTreeDocument().getActivePreferencesSet(), "calcType");
  }

  @Override
  public int open() {
    TreeDiagramEditor currentEditor = EditorsUtil.getActiveTreeDiagramEditor();
    // While the editor is in rollback mode, only a warning is shown. The dialog is never created
    // and OK is returned.
    if (currentEditor != null && currentEditor.isRollback()) {
      MessageDialog.openWarning(getShell(), Messages.TreePreferencesDialog_rollback,
          Messages.TreePreferencesDialog_rollbackMustTurnOff);
      return Window.OK;
    }
    // The shell and tree viewer must exist before initFirstPage reads the viewer selection.
    create();
    initFirstPage();
    getTreeViewer().getTree().setFocus();

    return super.open();
  }

  protected void initFirstPage() {
    StructuredSelection sel = (StructuredSelection) getTreeViewer().getSelection();
    IPreferenceNode pref = (IPreferenceNode) sel.getFirstElement();
    // If the initially selected node is the "TreePreferences_Calc" node, the current page id is
    // switched to the calc method page. The selected node is then expanded one level either way.
    IPreferenceNode calcNode = findNodeMatching("TreePreferences_Calc");
    if (pref == calcNode) {
      setCurrentPageId("TreePreferences_CalcMethod");
    }
    getTreeViewer().expandToLevel(pref, 1);
  }

  /**
   * Restores the working copy from the selected preference set, discarding the values changed on
   * the pages.
   */
  @Override
  protected void cancelPressed() {
    // temp is overwritten from selected, so edits made since the last set switch are lost.
    // okPressed also comes here when no editing domain is found.
    TreePreferencesUtils.copyPreferences(selected, temp);
    super.cancelPressed();
  }

  public void setCommandStack(DiagramCommandStack commandStack) {
    this.commandStack = commandStack;
  }

  /**
   * Accessor to 'okPressed' through the protected 'buttonPressed' method.
   */
  public void pressOk() {
    // JFace's buttonPressed dispatches OK_ID to okPressed, so this runs the same command path as
    // the OK button.
    this.buttonPressed(IDialogConstants.OK_ID);
  }

  @Override
  protected void okPressed() {
    TransactionalEditingDomain domain = LicenseModeUtil.getEditingDomain(treeDocument);
    // Without an editing domain nothing is written: the working copy is restored and the dialog is
    // cancelled.
    if (domain == null) {
      cancelPressed();
      return;
    }

    // The command itself calls the superclass okPressed when it executes. Closing the dialog and
    // committing the pages therefore happen inside the transaction.
    AbstractTransactionalCommand command = new SetPreferencesCommand(domain);
    IStatus status;
    if (commandStack == null) {
      try {
        // Direct execution with no monitor or info. An ExecutionException is turned into an error
        // status, and any non-OK status is shown in an error dialog on the active workbench
        // window's shell.
        status = command.execute(null, null);
      } catch (ExecutionException ex) {
        status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", ex.getMessage(), ex);
      }
      if (!status.isOK()) {
        MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            Messages.dlg_TreePreferencesDialog_setPreference, status.getMessage());
      }
    } else {
      ICommandProxy cmd = new ICommandProxy(command);
      commandStack.execute(cmd);
      status = command.getCommandResult().getStatus();
      // The status is compared by identity with the OK_STATUS instance. Only then is treeDocument
      // cleared, after which the command's getTree and undo/redo fall back to the active editor's
      // document.
      if (status == Status.OK_STATUS) {
        treeDocument = null;
      }
    }
  }

  /**
   * Returns true when the calcType plus mainPayoff text of the document's active set differs
   * before and after the merge. Sets in prefSets with a null or empty name ID are skipped. Missing
   * named sets are created in the document, and existing ones are overwritten by copying. The
   * dialog calls this with temp as from and selected as to.
   */
  public static boolean changePreferences(TreeDocument treeDocument, TreePreferencesSet from,
      TreePreferencesSet to, EList<TreePreferencesSet> prefSets) {
    boolean calcMethodChanged = false;
    // Snapshot of calcType followed by mainPayoff from the document's active set, taken before any
    // copy. It is compared after the update with the active set.
    String currentCalcMethodPrefs =
        getActiveCalcMethodPrefs(treeDocument.getActivePreferencesSet());

    // Must run before the loop: to is a member of prefSets in the dialog's call, so temp's values
    // reach the document through it.
    TreePreferencesUtils.copyPreferences(from, to);
    for (TreePreferencesSet pref : prefSets) {
      if (!StringUtil.nz(pref.getNameID()).isEmpty()) {
        TreePreferencesSet existing =
            TreePreferencesUtils.getByNameID(pref.getNameID(), treeDocument.getPreferenceSets());
        if (existing == null) {
          existing = TreeFactory.eINSTANCE.createTreePreferencesSet();
          existing.setNameID(pref.getNameID());
          // A new set is added to the document's list with the name first, then filled by the copy
          // below.
          treeDocument.getPreferenceSets().add(existing);
        }
        TreePreferencesUtils.copyPreferences(pref, existing);
      }
    }

    // Example: calcType "A" and mainPayoff "1" give "A1" before the merge. If calcType becomes
    // "B", the text "B1" differs and a change is reported. If reading fails both times, "" equals
    // "" and no change is reported.
    if (!currentCalcMethodPrefs.equals(getActiveCalcMethodPrefs(treeDocument.getActivePreferencesSet()))) {
      calcMethodChanged = true;
    }
    // The document set named like to becomes active. If the document has none with that name, the
    // current active set is set again.
    TreePreferencesSet treePreferencesSet = TreePreferencesUtils.getByNameID(to.getNameID(), treeDocument.getPreferenceSets());
    if(treePreferencesSet == null) {
      treePreferencesSet = treeDocument.getActivePreferencesSet();
    }
    treeDocument.setActivePreferencesSet(treePreferencesSet);

    // Refresh the Markov terminations after a calculation method change
    if (calcMethodChanged) {
      // Runs only when the calc method text changed, after the active set is in place.
      SemanticUtil.refreshMarkovTerminations(treeDocument);
    }
    return calcMethodChanged;
  }

  /**
   * Any exception while reading either preference yields "", so the comparison in
   * changePreferences never fails on a read.
   */
  private static String getActiveCalcMethodPrefs(TreePreferencesSet preferences) {
    try {
      return TreePreferencesUtils.getPref(preferences, "calcType")
          + TreePreferencesUtils.getPref(preferences, "mainPayoff");
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * Reads and writes the enclosing dialog's state: temp, selected, prefSets and treeDocument.
   */
  private class SetPreferencesCommand extends AbstractTransactionalCommand {
    /**
     * Whether the calculation method preferences were changed by this command
     */
    private boolean calcMethodChange;
    public SetPreferencesCommand(TransactionalEditingDomain editingDomain) {
      // No affected files are declared for this command.
      super(editingDomain, Messages.dlg_TreePreferencesDialog_setPreference,
          java.util.Collections.emptyList());
    }

    /**
     * Uses the dialog's document until okPressed clears it after a stacked success, then the
     * active editor's document.
     */
    private TreeDocument getTree() {
      if (treeDocument != null) {
        return treeDocument;
      } else {
        return EditorsUtil.getActiveTreeDiagramDocument();
      }
    }

    @Override
    protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
      WaitDialog.runWithoutExceptions(Messages.dlg_TreePreferencesDialog_setPreference,
          waitMonitor -> {
            // PreferenceDialog.okPressed runs each page's performOk, so the page values are in
            // temp before changePreferences copies it into selected and the document.
            TreePreferencesDialog.super.okPressed();
            calcMethodChange = changePreferences(getTree(), temp, selected, prefSets);
          });
      // The superclass OK handling sets FAILED when a page reports an error. The command then
      // returns a cancelled result, which okPressed sees as a non-OK status.
      if (getReturnCode() == TreePreferencesDialog.FAILED) {
        return CommandResult.newCancelledCommandResult();
      }
      return CommandResult.newOKCommandResult();
    }

    @Override
    protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
      // A one-element array lets the lambda hand the superclass undo status back out.
      final Status[] state = new Status[1];
      try {
        WaitDialog.run(Messages.dlg_TreePreferencesDialog_setPreference, waitMonitor -> {
          // The superclass undo reverts the recorded model changes. The active set is then set
          // again, and terminations are refreshed only if this command's execution changed the
          // calc method.
          state[0] = (Status) super.doUndo(waitMonitor, info);
          TreeDocument tree = getTree();
          tree.setActivePreferencesSet(tree.getActivePreferencesSet());
          if (calcMethodChange) {
            SemanticUtil.refreshMarkovTerminations(tree);
          }
        });
      } catch (Throwable e) {
        // Only ExecutionException is rethrown. Any other throwable is logged, and state[0] may
        // then still be null, which is returned as is.
        if (e instanceof ExecutionException) {
          throw (ExecutionException) e;
        } else {
          LoggingUtil.getLog().error("", e);
        }
      }
      return state[0];
    }

    @Override
    protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
      final Status[] state = new Status[1];
      try {
        WaitDialog.run(Messages.dlg_TreePreferencesDialog_setPreference, waitMonitor -> {
          // Mirrors doUndo: re-applies the recorded changes, re-sets the active set and refreshes
          // terminations under the same condition.
          state[0] = (Status) super.doRedo(waitMonitor, info);
          TreeDocument tree = getTree();
          tree.setActivePreferencesSet(tree.getActivePreferencesSet());
          if (calcMethodChange) {
            SemanticUtil.refreshMarkovTerminations(tree);
          }
        });
      } catch (Throwable e) {
        if (e instanceof ExecutionException) {
          throw (ExecutionException) e;
        } else {
          LoggingUtil.getLog().error("", e);
        }
      }
      return state[0];
    }
  }

  /**
   * Rejects null or blank names and names that are not unique in prefSets, returning the message
   * to show. Null means the name is accepted.
   */
  private final IInputValidator validator = new IInputValidator() {
    @Override
    public String isValid(String value) {
      if (StringUtil.nz(value).trim().isEmpty()) {
        return Messages.dlg_TreePreferencesDialog_EnterAName;
      }

      if (!SemanticUtil.isUnique(prefSets, value)) {
        return Messages.dlg_TreePreferencesDialog_AnEnteredNameAlreadyExists;
      }

      return null;
    }
  };

  /**
   * @return Top-level composite holding a group with the preference set combo box on the left and
   *         a toolbar on the right
   */
  private Composite createDialogControls(Composite parent) {
    Composite topLevel = new Composite(parent, SWT.NONE);
    {
      GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
      gridData.horizontalSpan = 2;
      topLevel.setLayoutData(gridData);
    }
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    topLevel.setLayout(gridLayout);

    // Upper area
    Group grp = new Group(topLevel, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.minimumWidth = 100;
    grp.setLayoutData(gridData);
    GridLayout layout = new GridLayout(2, false);
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.marginWidth = 0;
    grp.setLayout(layout);

    // Combo area
    Composite comboArea = new Composite(grp, SWT.NONE);
    {
      GridLayout layoutComboArea = new GridLayout();
      layoutComboArea.marginHeight = 0;
      layoutComboArea.numColumns = 1;
      comboArea.setLayout(layoutComboArea);
      gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
      comboArea.setLayoutData(gridData);

      // When disabled, only the empty combo area is built: no label, combo, toolbar or set menu.
      if (!isPreferenceSetsControlEnabled()) {
        return topLevel;
      }

      Label label = new Label(comboArea, SWT.NONE);
      label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      label.setText(Messages.dlg_TreePreferencesDialog_activeSet + ": ");
      // createComboViewer also assigns the comboViewer field. An override may return null, in
      // which case layout and input are skipped.
      comboViewer = createComboViewer(comboArea);
      if (comboViewer != null) {
        comboViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        comboViewer.setInput(prefSets);
        // Setting the selection fires the listener from createComboViewer. With the same set
        // selected, it copies temp into selected and back, so both stay equal, and it rebinds the
        // pages.
        comboViewer.setSelection(new StructuredSelection(selected));
      }
    }

    // Toolbar area
    {
      // Toolbar with the preference set menu
      ToolBar tb = new ToolBar(grp, SWT.HORIZONTAL);
      tb.setLayout(new GridLayout(1, false));
      tb.setLayoutData(new GridData(67108864, SWT.TOP, false, false));

      final ToolItem myItem = new ToolItem(tb, SWT.PUSH);
      myItem.setWidth(50);
      myItem.setToolTipText(Messages.dlg_TreePreferencesDialog_prefSet);
      myItem.setImage(DradaLiaIconProvider
          .getImageFromRegistry(WorkbenchImages.getImageDescriptor("IMG_LCL_VIEW_MENU"),
              "IMG_LCL_VIEW_MENU"));

      // The pop-up menu belongs to the shell and is shown when the toolbar item is pushed.
      Menu myMenu = new Menu(parent.getShell(), SWT.POP_UP);
      final MenuItem mnuNewPrefSet = new MenuItem(myMenu, SWT.NONE);
      final MenuItem mnuOpenPrefSet = new MenuItem(myMenu, SWT.NONE);
      final MenuItem mnuSaveAsPrefSet = new MenuItem(myMenu, SWT.NONE);
      final MenuItem mnuSaveDefaultPrefSet = new MenuItem(myMenu, SWT.NONE);
      final MenuItem mnuResetDefaultPrefSet = new MenuItem(myMenu, SWT.NONE);

      mnuNewPrefSet.setText(Messages.dlg_TreePreferencesDialog_new);
      mnuOpenPrefSet.setText(Messages.dlg_TreePreferencesDialog_open);
      mnuSaveAsPrefSet.setText(Messages.dlg_TreePreferencesDialog_saveAs);
      mnuSaveDefaultPrefSet.setText(Messages.TreePreferencesDialog_saveAsDefault);
      mnuResetDefaultPrefSet.setText(Messages.TreePreferencesDialog_resetDefault);

      myItem.addSelectionListener((SimpleSelectionListener) () -> myMenu.setVisible(true));

      mnuNewPrefSet.addSelectionListener((SimpleSelectionListener) () -> {
        // The dialog is given the live prefSets list and the name validator. The combo is
        // refreshed after it closes so any new set is listed.
        NewTreePreferencesSetDialog dialog =
            new NewTreePreferencesSetDialog(getShell(), prefSets, validator);
        dialog.open();
        refreshComboViewer();
      });

      mnuOpenPrefSet.addSelectionListener((SimpleSelectionListener) () -> {
        loadPreferences();
        refreshComboViewer();
      });

      mnuSaveAsPrefSet.addSelectionListener((SimpleSelectionListener) () -> {
        savePreferences();
        refreshComboViewer();
      });

      mnuSaveDefaultPrefSet.addSelectionListener((SimpleSelectionListener) () -> {
        // Every page is committed first so temp holds the on-page edits before it is saved as the
        // custom defaults.
        for (Object element : getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)
            .toArray()) {
          PreferenceNode node = (PreferenceNode) element;
          if (node.getPage() instanceof AbstractPreferencesPage) {
            node.getPage().performOk();
          }
        }
        PrefConst.saveCustomDefaultPreferences(temp);
      });

      mnuResetDefaultPrefSet.addSelectionListener((SimpleSelectionListener) () -> {
        PrefConst.resetDefaultPreferences();
      });
    }

    return topLevel;
  }

  /**
   * Hook for subclasses that hide the preference set controls by returning false.
   */
  protected boolean isPreferenceSetsControlEnabled() {
    return true;
  }


  protected void refreshComboViewer() {
    if (comboViewer != null) {
      comboViewer.refresh();
    }
  }

  protected ComboViewer createComboViewer(Composite parent) {
    Combo combo = new Combo(parent, SWT.READ_ONLY);
    combo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    comboViewer = new ComboViewer(combo);
    comboViewer.setContentProvider(new ArrayContentProvider());
    comboViewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        return ((TreePreferencesSet) element).getNameID();
      }
    });
    // The order matters: the current page is asked to leave, temp is written back into the old
    // selection before selected is reassigned, and only then is the new set loaded. Example:
    // editing set A and choosing B copies temp into A, sets selected to B, copies B into temp and
    // rebinds the pages.
    comboViewer.addSelectionChangedListener(event -> {
      if (getCurrentPage() != null) {
        getCurrentPage().okToLeave();
      }
      TreePreferencesUtils.copyPreferences(temp, selected);
      selected = (TreePreferencesSet) ((StructuredSelection) comboViewer.getSelection())
          .getFirstElement();
      TreePreferencesUtils.copyPreferences(selected, temp);
      setPreferencesSet();
    });

    return comboViewer;
  }

  private final XMLResource.URIHandler uriHandler = new XMLResource.URIHandler() {
    // Whatever URI is passed, the base becomes the tree document's resource URI, so this handler
    // needs treeDocument and its resource to be non-null.
    private final URIHandlerImpl delegate = new URIHandlerImpl();

    public void setBaseURI(URI uri) {
      delegate.setBaseURI(treeDocument.eResource().getURI());
    }

    public URI deresolve(URI uri) {
      return delegate.deresolve(uri);
    }

    public URI resolve(URI uri) {
      return delegate.resolve(uri);
    }
  };

  private void savePreferences() {
    FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
    // The set's name ID is offered as the default file name.
    fileDialog.setFileName(selected.getNameID());
    fileDialog.setFilterExtensions(new String[] {"*.xml"});
    fileDialog.setText(Messages.dlg_TreePreferencesDialog_saveTreePreferences);

    String filename = fileDialog.open();
    if (filename == null) {
      return;
    }
    // Example: "prefs" becomes "prefs.xml", while "A.XML" is kept as is because the check is
    // case-insensitive.
    if (!filename.toLowerCase().endsWith(".xml")) {
      filename += ".xml";
    }

    File file = new File(filename);
    // An existing file is overwritten only after the user confirms.
    if (file.exists() && !MessageDialog.openQuestion(getShell(),
        Messages.dlg_TreePreferencesDialog_saveTreePreferences,
        NLS.bind(Messages.dlg_TreePreferencesDialog_fileAlreadyExists, filename))) {
        return;
    }


    // Pages are committed into temp first, as in the save-as-default action, so unapplied edits
    // are included.
    for (Object element : getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)
        .toArray()) {
      PreferenceNode node = (PreferenceNode) element;
      if (node.getPage() instanceof AbstractPreferencesPage) {
        node.getPage().performOk();
      }
    }

    // A copy is put into a fresh resource so temp itself is never attached to this resource.
    TreePreferencesSet tempCopy = TreePreferencesUtils.copyPreferences(temp);
    XMLResourceImpl resource = new XMLResourceImpl();
    resource.getContents().add(tempCopy);
    // The writer is closed by try-with-resources. An IOException is rethrown through
    // ErrorHandler.wrap.
    try (FileWriter out = new FileWriter(new File(filename))) {
      resource.save(out, Collections.emptyMap());
    } catch (IOException e) {
      throw ErrorHandler.wrap(e);
    }
  }

  private void loadPreferences() {
    XMLResourceImpl resource = new XMLResourceImpl();
    try {
      Map<Object, Object> options = new HashMap<>();
      // The handler bases URI resolution on the tree document's resource.
      options.put(XMLResource.OPTION_URI_HANDLER, uriHandler);
      FileDialog fileDialog = new FileDialog(getShell());
      fileDialog.setFilterExtensions(new String[] {"*.xml"});
      fileDialog.setText(Messages.dlg_TreePreferencesDialog_openTreePreferences);
      String filename = fileDialog.open();
      if (filename == null) {
        return;
      }
      try (FileInputStream in = new FileInputStream(filename)) {
        resource.load(in, options);
      }
    } catch (IOException e) {
      throw ErrorHandler.wrap(e);
    }
    // The first root of the loaded file is cast to a preference set.
    TreePreferencesSet preferences = (TreePreferencesSet) resource.getContents().get(0);
    int index = prefSets.indexOf(preferences);
    if (index == -1) {
      // Ask for a non-empty name; an existing set with the same name may be overwritten
      InputDialog d = new InputDialog(getShell(), Messages.TreePreferencesDialog_loadPrefs,
          Messages.TreePreferencesDialog_enterPrefsName, null, null);
      // The input dialog reopens until it is cancelled or a set is added. Blank input reopens it.
      // A name already in prefSets asks to overwrite: yes removes the old entry, no reopens the
      // input. Example: " Base " with an existing "Base" and yes removes that entry and appends
      // the loaded set renamed "Base".
      while (d.open() != Window.CANCEL) {
        if (!d.getValue().trim().isEmpty()) {
          String newName = d.getValue().trim();
          boolean exists = false;
          Iterator iter = prefSets.iterator();
          while (iter.hasNext()) {
            TreePreferencesSet prefs = (TreePreferencesSet) iter.next();
            if (prefs.getNameID().equals(newName)) {
              exists = true;
              break;
            }
          }
          if (exists) {
            MessageDialog dlg = new MessageDialog(getShell(), null, null,
                Messages.TreePreferencesDialog_ovewriteQ, MessageDialog.QUESTION,
                new String[] {Messages.TreePreferencesDialog_yes,
                    Messages.TreePreferencesDialog_no},
                0);
            if (dlg.open() == 0) {
              iter.remove();
            } else {
              continue;
            }
          }
          preferences.setNameID(newName);
          prefSets.add(preferences);
          break;
        }
      }
    } else {
      // A matching set is replaced in place, keeping its position in the combo.
      prefSets.set(index, preferences);
    }
  }

  private void setPreferencesSet() {
    for (Object element : getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)
        .toArray()) {
      // A node whose page has not been created yet returns null from getPage and is skipped by the
      // instanceof check.
      PreferenceNode node = (PreferenceNode) element;
      if (node.getPage() instanceof AbstractPreferencesPage) {
        ((TreePreferencesPage) node.getPage()).setPreferencesSet(temp, prefSets);
      }
    }
  }

  /**
   * Null after a successful OK through the command stack.
   */
  public TreeDocument getTreeDocument() {
    return treeDocument;
  }

  public void setAskChangeCalcMethod(boolean askChangeCalcMethod) {
    this.askChangeCalcMethod = askChangeCalcMethod;
  }

  public boolean isAskChangeCalcMethod() {
    return askChangeCalcMethod;
  }

  @Override
  protected Control createHelpControl(Composite parent) {
    Control hlpControl = super.createHelpControl(parent);
    // The first help toolbar item starts selected.
    if (hlpControl instanceof ToolBar) {
      ((ToolBar) hlpControl).getItem(0).setSelection(true);
    }

    getShell().addShellListener(new ShellAdapter() {
      @Override
      public void shellActivated(ShellEvent e) {
        // This stuff is needed for the initial help to show up
        parent.getDisplay().asyncExec(TreePreferencesDialog.this::helpPressed);

        initializeBounds();
        if (getShell().isVisible()) {
          getShell().removeShellListener(this);
        }
      }
    });

    // An extra composite with a wrapping label next to the help control shows the current page's
    // secondary description.
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    helpLabel = new Label(composite, SWT.WRAP | SWT.LEFT);
    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
    gridData.horizontalIndent = 10;
    gridData.widthHint = 270;
    gridData.heightHint = 50;
    helpLabel.setLayoutData(gridData);

    GridLayout layout = (GridLayout) parent.getLayout();

    // One more column accounts for the composite just added to the parent.
    layout.numColumns++;
    return hlpControl;
  }

  /**
   * Adds no buttons; the help control is set up in {@link #createHelpControl(Composite)}.
   */
  protected void addButtonsToHelpControl(Control hlpControl) {
  }

  @Override
  protected void helpPressed() {
    // Reads the help id stored on the page control under the workbench help key. If no help
    // context exists for it, the calc method help context is assigned before showing help.
    String helpId = (String) getCurrentPage().getControl().getData("org.eclipse.ui.help");
    if (HelpSystem.getContext(helpId) == null) {
      PlatformUI.getWorkbench().getHelpSystem().setHelp(getCurrentPage().getControl(),
          ViewsHelpContants.HELP_PREFIX + "TreePreferences_CalcMethod");
    }

    super.helpPressed();
  }

  @Override
  protected void update() {
    super.update();

    // Pages other than AbstractPreferencesPage clear the label. The label must already exist, so
    // createHelpControl has to run before the first update.
    if (!(getCurrentPage() instanceof AbstractPreferencesPage)) {
      helpLabel.setText("");
      return;
    }

    helpLabel.setText(((AbstractPreferencesPage) getCurrentPage()).getDescription2());
    // Re-lays out the dialog area so the wrapped text gets its new height.
    getDialogArea().requestLayout();
  }

  /**
   * Declared here but assigned in the main constructor; the shorter constructor passes an empty
   * map.
   */
  private final ImmutableMap<String, Boolean> volatileBoolPrefs;

  public ImmutableMap<String, Boolean> getVolatileBoolPrefs() {
    return volatileBoolPrefs;
  }
}
