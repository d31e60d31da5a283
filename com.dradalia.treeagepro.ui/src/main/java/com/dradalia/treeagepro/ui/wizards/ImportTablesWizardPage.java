/*
 * Wizard page that loads tables either from a directory or from a package file, lets the user
 * check which ones to keep, and chooses where they go: the open document, a single tables file or
 * a directory. Radio selections drive updateInputWidgets and updateOutputWidgets, which enable the
 * matching path fields and browse buttons. The input side then reloads the list through
 * ImportOldTableFileUtil, and both sides end in updatePageState. List rows are Map.Entry pairs of
 * a table and its source File, shared by the label provider and getSelectedTables. The owning
 * wizard reads the result through the isImportTo… methods, getOutputPath, getSelectedTables and
 * getTree.
 */
package com.dradalia.treeagepro.ui.wizards;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.FileDialogWrapper;
import com.dradalia.treeagepro.ui.dialogs.IFileDialog;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.DialogFilterGroup;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.v200x.importing.IImportTreeFileJob;
import com.dradalia.treeagepro.v200x.importing.ImportOldTableFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as the protected-package handler passed to importTablesFromPackage, so the importer can ask
 * the user for a package ID through getPackageID.
 */
public class ImportTablesWizardPage
    extends WizardPage
    implements IImportTreeFileJob.IImportProtectedPackageHandler {
  /**
   * Name handed to WizardPage, which the wizard can use as the key to look the page up.
   */
  public static final String PAGE_NAME = "importTablesPage";
  private TableViewer tableViewer;
  /**
   * Collects every button made by createButton so createControl can give them equal widths; it is
   * set to null afterwards, so createButton may only run while createControl builds the page.
   */
  private List<Button> buttons = new LinkedList<Button>();
  // input
  private Button inDirRadio;
  private Text inDirPath;
  private Button inDirBrowse;
  private Button pkgFileRadio;
  private Text pkgPath;
  private Button pkgBrowse;
  // output
  private Button outCurrentRadio;
  private Button outFileRadio;
  private Text outFilePath;
  private Button outFileBrowse;
  private Button outDirRadio;
  private Text outDirPath;
  private Button outDirBrowse;

  /**
   * Today's date in dd-MMM-yy form, fixed when the page is constructed; it names the default
   * output folder and the default .tblx file inside the global tables project.
   */
  private final String currentDate;

  /**
   * Shown in the input path field when the page is built, so it only takes effect if
   * setTablesDirPath runs before createControl.
   */
  private String tablesDirPath; // can be null
  /**
   * Project in which getInitOutputFile and getInitOutputDirectory place the default outputs; when
   * it is null both output fields start empty.
   */
  private IProject globalTablesProject; // can be null

  /**
   * Documents of the active tree diagram and tables editor, captured once at construction; either
   * or both may be null, and together they decide whether the current-document output option is
   * offered.
   */
  private final TreeDocument treeDocument;
  private final TreeDocument tablesDocument;

  public ImportTablesWizardPage() {
    super(PAGE_NAME);
    // Starts incomplete; only updatePageState marks it complete, once tables are listed and an
    // output path is filled in.
    setPageComplete(false);
    setTitle(Messages.dlg_ImportTablesWizardPage_title);
    setMessage(Messages.dlg_ImportTablesWizardPage_message);
    setDescription(Messages.dlg_ImportTablesWizardPage_description);

    // SimpleDateFormat uses the default locale, so the month abbreviation follows the user's
    // locale.
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy"); //$NON-NLS-1$
    currentDate = dateFormat.format(new Date());

    treeDocument = EditorsUtil.getActiveTreeDiagramDocument();
    tablesDocument = EditorsUtil.getActiveTablesEditorDocument();
  }

  @Override
  public void createControl(Composite parent) {
    final Composite container = new Composite(parent, SWT.NULL);
    container.setLayout(new GridLayout());
    container.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true));
    container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    container.setFont(parent.getFont());

    final Group fileGroup = DialogUtilities.createGroup(container, Messages.dlg_ImportTablesWizardPage_file, 1);
    // Tweak the height of the group so that it's not hugely tall
    final GridData inputData = (GridData) fileGroup.getLayoutData();
    // A fixed height with no vertical grabbing leaves the spare vertical space to the tables list,
    // whose composite grabs vertical space.
    inputData.heightHint = 90;
    inputData.minimumHeight = 90;
    inputData.grabExcessVerticalSpace = false;
    // Fill the input group with content
    createFileChooser(fileGroup);

    // Add the tables table
    createTablesTable(container);
    final Group outGroup = DialogUtilities.createGroup(container, Messages.dlg_ImportTablesWizardPage_group, 1);
    // Tweak the height of the group so that it's not hugely tall
    final GridData outputData = (GridData) outGroup.getLayoutData();
    // Same treatment as the input group, but taller because this group holds three radio rows
    // instead of two.
    outputData.heightHint = 105;
    outputData.minimumHeight = 105;
    outputData.grabExcessVerticalSpace = false;
    createOutputComposite(outGroup);

    // Runs after all three sections exist, so every button made through createButton is included;
    // dropping the list afterwards stops later additions.
    DialogUtilities.setWidthEqual(buttons);
    buttons = null;

    setControl(container);
  }

  @Override
  public void setVisible(boolean visible) {
    // Each time the page is shown, widget states are recomputed, which reloads the table list from
    // the current input path and re-evaluates completeness.
    super.setVisible(visible);

    if (!visible) {
      return;
    }

    updateInputWidgets();
    updateOutputWidgets();
  }

  private void createFileChooser(Composite parent) {
    final Composite tClientArea = new Composite(parent, SWT.NONE);
    tClientArea.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, false));
    // Three columns per row: radio, path field, browse button.
    final GridLayout gLayout = new GridLayout(3, false);
    gLayout.marginHeight = 0;
    gLayout.marginWidth = 0;
    tClientArea.setLayout(gLayout);

    inDirRadio = DialogUtilities.createRadioButton(tClientArea,
        Messages.dlg_ImportTablesWizardPage_dirButton, true);
    inDirRadio.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false));
    inDirPath = new Text(tClientArea, SWT.BORDER);
    inDirPath.setLayoutData(
        new GridData(SWT.FILL, SWT.CENTER, true, false));

    // Only prefills the field; the list is filled later, when setVisible calls updateInputWidgets.
    if (tablesDirPath != null) {
      inDirPath.setText(tablesDirPath);
    }

    inDirBrowse = createButton(tClientArea, Messages.dlg_ImportTablesWizardPage_browse,
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            try {
              final DirectoryDialog tDlg = new DirectoryDialog(
                  ImportTablesWizardPage.this.getShell());
              tDlg.setText(Messages.dlg_ImportTablesWizardPage_dirText);
              tDlg.setMessage(Messages.dlg_ImportTablesWizardPage_dirMessage);
              // The dialog opens at whatever path is currently typed.
              tDlg.setFilterPath(inDirPath.getText());

              final String filePath = tDlg.open();
              // Null means the dialog was cancelled, so the field and list stay as they were.
              if (filePath == null) {
                return;
              }

              inDirPath.setText(filePath);
              updateTable();
            } catch (final Exception ex) {
              // Any failure, including one raised while loading the tables, is rethrown wrapped by
              // ErrorHandler.
              throw ErrorHandler.wrap(ex);
            }
          }
        }
        );
    // package radio
    pkgFileRadio = DialogUtilities.createRadioButton(tClientArea,
        Messages.dlg_ImportTablesWizardPage_pkgRadio, false);
    pkgFileRadio.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false));
    pkgPath = new Text(tClientArea, SWT.BORDER);
    pkgPath.setLayoutData(
        new GridData(SWT.FILL, SWT.CENTER, true, false));

    pkgBrowse = createButton(tClientArea, Messages.dlg_ImportTablesWizardPage_browse,
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            try {
              final IFileDialog tFileDlg = new FileDialogWrapper(
                  ImportTablesWizardPage.this.getShell(), SWT.OPEN);
              tFileDlg.setText(Messages.dlg_ImportTablesWizardPage_pkgBrowseText);
              // The package filter group built here is the only group passed to the chooser.
              FileDialogs.setFilters(
                  tFileDlg,
                  true,
                  null,
                  new DialogFilterGroup[] {FileDialogs.createFilterGroup(
                      null,
                      new String[] {"com.dradalia.200x.package"})}); //$NON-NLS-1$
              // Any result other than 0 is treated as cancel and leaves the field unchanged.
              if (tFileDlg.open() != 0) {
                return;
              }

              pkgPath.setText(tFileDlg.getFilePath());
              updateTable();
            } catch (final Exception ex) {
              throw ErrorHandler.wrap(ex);
            }
          }
        }
        );

    // SWT fires selection events on both the newly selected and the deselected radio, so one
    // shared listener refreshes the input side for either choice.
    final SelectionAdapter tRadioSelectionListener = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        updateInputWidgets();
      }
    };

    inDirRadio.addSelectionListener(tRadioSelectionListener);
    pkgFileRadio.addSelectionListener(tRadioSelectionListener);
  }

  private void createTablesTable(Composite parent) {
    final Label tablesLabel = new Label(parent, SWT.NONE);
    tablesLabel.setText(Messages.TreeTablesEditor_Tables);
    tablesLabel.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, true, false));

    final Composite tableComposite = new Composite(parent, SWT.NONE);
    tableComposite.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout gLayout = new GridLayout(2, false);
    gLayout.marginHeight = 0;
    gLayout.marginWidth = 0;
    tableComposite.setLayout(gLayout);

    // CHECK gives each row a checkbox that marks it for import; getSelectedTables reads those
    // checks, not the row selection.
    final Table table = new Table(tableComposite,
        SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    table.setLinesVisible(false);
    table.setHeaderVisible(false);

    final Composite buttonComposite = new Composite(tableComposite, SWT.NONE);
    buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    gLayout = new GridLayout();
    gLayout.marginHeight = 0;
    gLayout.marginWidth = 0;
    buttonComposite.setLayout(gLayout);
    createButton(buttonComposite, Messages.dlg_DialogUtilites_SelectAll,
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent event) {
            setItemsChecked(true);
          }
        });
    createButton(buttonComposite, Messages.dlg_DialogUtilites_DeselectAll,
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent event) {
            setItemsChecked(false);
          }
        });

    // ArrayContentProvider accepts the entry set passed to setInput, so each row's element is one
    // Map.Entry of table to source file.
    tableViewer = new TableViewer(table);
    tableViewer.setContentProvider(new ArrayContentProvider());
    tableViewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        @SuppressWarnings("unchecked")
        final Map.Entry<com.dradalia.model.tree.Table, File> e =
            (Map.Entry<com.dradalia.model.tree.Table, File>) element;

        // Row text is the table's name ID followed by the source file's absolute path, e.g. table
        // costs read from /data/costs.tbl shows as "costs (/data/costs.tbl)".
        return e.getKey().getNameID() + " (" + e.getValue().getAbsolutePath() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
      }
    });
  }

  private void createOutputComposite(Composite parent) {
    final Composite tClientArea = new Composite(parent, SWT.NONE);
    tClientArea.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, false));
    final GridLayout gLayout = new GridLayout(3, false);
    gLayout.marginHeight = 0;
    gLayout.marginWidth = 0;
    tClientArea.setLayout(gLayout);

    // The current-document output is enabled and preselected only when a tree diagram or tables
    // editor was active; otherwise the single-file radio starts selected.
    final boolean hasDocument = treeDocument != null || tablesDocument != null;
    // Uses the tables-specific label whenever a tables editor document exists, even if a tree
    // document exists too.
    outCurrentRadio = DialogUtilities.createRadioButton(tClientArea,
        tablesDocument != null ?
            Messages.dlg_ImportTablesWizardPage_currentTableRadio
            : Messages.dlg_ImportTablesWizardPage_currentRadio,
            hasDocument);
    outCurrentRadio.setEnabled(hasDocument);

    // An empty label serves as a filler cell in the three-column grid.
    new Label(tClientArea, SWT.NONE);
    // output file radio
    outFileRadio = DialogUtilities.createRadioButton(tClientArea,
        Messages.dlg_ImportTablesWizardPage_fileRadio, !hasDocument);
    outFileRadio.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false));
    outFilePath = new Text(tClientArea, SWT.BORDER);
    outFilePath.setLayoutData(
        new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Defaults to the dated .tblx path in the global tables project, or to an empty field when no
    // project was set.
    final String initOutputFile = getInitOutputFile();
    outFilePath.setText(initOutputFile != null ? initOutputFile : ""); //$NON-NLS-1$
    outFileBrowse = createButton(tClientArea, Messages.dlg_ImportTablesWizardPage_browse,
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            try {
              final IFileDialog tFileDlg = new FileDialogWrapper(
                  ImportTablesWizardPage.this.getShell(), SWT.OPEN);
              tFileDlg.setText(Messages.dlg_ImportTablesWizardPage_fileText);
              FileDialogs.setFilters(
                  tFileDlg,
                  true,
                  null,
                  new DialogFilterGroup[] {FileDialogs.createFilterGroup(
                      null, new String[] {"com.dradalia.tables"})}); //$NON-NLS-1$
              if (tFileDlg.open() != 0) {
                return;
              }

              // The warning appears after every confirmed choice, before the chosen path replaces
              // the field text.
              MessageDialog.openWarning(
                  getShell(), Messages.dlg_ImportTablesWizardPage_title,
                  Messages.ImportTablesWizardPage_0);
              outFilePath.setText(tFileDlg.getFilePath());
            } catch (final Exception ex) {
              throw ErrorHandler.wrap(ex);
            }
          }
        }
        );
    // output directory radio
    outDirRadio = DialogUtilities.createRadioButton(tClientArea,
        Messages.dlg_ImportTablesWizardPage_dirRadio, false);
    outDirRadio.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false));
    outDirPath = new Text(tClientArea, SWT.BORDER);
    outDirPath.setLayoutData(
        new GridData(SWT.FILL, SWT.CENTER, true, false));
    final String initOutputDirectory = getInitOutputDirectory();
    outDirPath.setText(initOutputDirectory != null ? initOutputDirectory : ""); //$NON-NLS-1$

    outDirBrowse = createButton(tClientArea, Messages.dlg_ImportTablesWizardPage_browse,
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            try {
              final DirectoryDialog tDlg = new DirectoryDialog(
                  ImportTablesWizardPage.this.getShell());
              tDlg.setText(Messages.dlg_ImportTablesWizardPage_globalDirText);
              tDlg.setMessage(Messages.dlg_ImportTablesWizardPage_globalDirMessage);

              // Start folder is the typed directory if it exists, otherwise the ResourcesManager
              // project location; if either lookup throws, the workspace root location is used.
              String filePath;
              try {
                final File file = new File(outDirPath.getText());
                if (file.exists()) {
                  filePath = file.getAbsolutePath();
                } else {
                  filePath = ResourcesManager.getInstance().getProject().getLocation().toOSString();
                }
              } catch (final Exception ex) {
                filePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
              }

              tDlg.setFilterPath(filePath);

              final String selectedPath = tDlg.open();
              if (selectedPath == null) {
                return;
              }

              MessageDialog.openWarning(
                  getShell(), Messages.dlg_ImportTablesWizardPage_title,
                  Messages.ImportTablesWizardPage_0);
              outDirPath.setText(selectedPath);
            } catch (final Exception ex) {
              throw ErrorHandler.wrap(ex);
            }
          }
        }
        );

    // Only the file and directory radios carry this listener; choosing the current-document radio
    // still triggers it, because the previously selected radio receives a deselection event.
    final SelectionAdapter tRadioListener = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        updateOutputWidgets();
      }
    };

    outFileRadio.addSelectionListener(tRadioListener);
    outDirRadio.addSelectionListener(tRadioListener);
  }

  //----------------------------------------------------------------------

  private void setItemsChecked(boolean checked) {
    // Acts on the SWT items directly, so the checks apply to the rows currently shown.
    for (TableItem item : tableViewer.getTable().getItems()) {
      item.setChecked(checked);
    }
  }

  private Button createButton(Composite parent, String text, SelectionListener listener) {
    // Each button is also recorded in buttons for width equalisation, which is why this must not
    // be called after createControl has nulled the list.
    final Button button = DialogUtilities.createButtonWH(parent, text);
    button.addSelectionListener(listener);
    buttons.add(button);
    return button;
  }

  /**
   * Must be called before createControl to prefill the input field.
   */
  public void setTablesDirPath(String tablesDirPath) {
    this.tablesDirPath = tablesDirPath;
  }

  private void updateInputWidgets() {
    // Enable/disable according to chosen radio button.
    final boolean dirSelected = inDirRadio.getSelection();
    final boolean pkgSelected = pkgFileRadio.getSelection();

    inDirPath.setEnabled(dirSelected);
    inDirBrowse.setEnabled(dirSelected);

    pkgPath.setEnabled(pkgSelected);
    pkgBrowse.setEnabled(pkgSelected);

    // Reloads the list from the newly enabled source, so switching radios replaces the rows at
    // once.
    updateTable();

    updatePageState();
  }

  private void updateOutputWidgets() {
    // Enable/disable according to chosen radio button.
    final boolean fileSelected = outFileRadio.getSelection();
    final boolean dirSelected = outDirRadio.getSelection();

    outFilePath.setEnabled(fileSelected);
    outFileBrowse.setEnabled(fileSelected);

    outDirPath.setEnabled(dirSelected);
    outDirBrowse.setEnabled(dirSelected);

    updatePageState();
  }

  private void updateTable() {
    // With neither radio selected the current rows stay, but they are still all rechecked below.
    if (inDirRadio.getSelection()) {
      updateTablesFromTablesDir(inDirPath.getText());
    } else if (pkgFileRadio.getSelection()) {
      updateTablesFromPkg(pkgPath.getText());
    }
    // After a reload every table starts checked, so by default all tables found are imported.
    setItemsChecked(true);

    updatePageState();
  }

  private void updateTablesFromTablesDir(String dirPath) {
    // The import runs synchronously on the UI thread with no progress reporting, and the table is
    // disabled while it runs.
    tableViewer.getTable().setEnabled(false);
    // The importer's map is shown through its entry set, which the label provider and
    // getSelectedTables cast back to Map.Entry of table and File.
    tableViewer.setInput(
        ImportOldTableFileUtil.importGlobalTables(
            dirPath, new NullProgressMonitor()).entrySet());
    tableViewer.getTable().setEnabled(true);
  }

  private void updateTablesFromPkg(String pkgFilePath) {
    tableViewer.getTable().setEnabled(false);
    tableViewer.setInput(
        ImportOldTableFileUtil.importTablesFromPackage(
            pkgFilePath, new NullProgressMonitor(), this).entrySet());
    tableViewer.getTable().setEnabled(true);
  }

  private String getInitOutputDirectory() {
    if (globalTablesProject == null) {
      return null;
    }

    // The folder is named by the date string and sits directly under the project root.
    final IFolder curTreeFolder = globalTablesProject.getFolder(currentDate);
    return getResourceString(curTreeFolder);
  }

  private String getInitOutputFile() {
    if (globalTablesProject == null) {
      return null;
    }

    final IFile curTreeFile = globalTablesProject.getFile(currentDate + ".tblx"); //$NON-NLS-1$
    return getResourceString(curTreeFile);
  }

  /**
   * An existing resource returns its file system location; for one not yet created, the path joins
   * the workspace root location and the workspace-relative full path, e.g. root /ws and full path
   * /Tables/X.tblx give /ws/Tables/X.tblx, with OS separators.
   */
  private String getResourceString(IResource resource) {
    if (resource.exists()) {
      return resource.getLocation().toOSString();
    }

    return resource.getWorkspace().getRoot().getLocation().toOSString() +
        resource.getFullPath().toOSString();
  }

  /**
   * Must be set before createControl for the default output paths to be filled in.
   */
  public void setGlobalTablesProject(IProject globalTablesProject) {
    this.globalTablesProject = globalTablesProject;
  }

  private void updatePageState() {
    boolean isComplete = true;
    // Completion needs at least one listed table, checked or not, plus a non-empty path for the
    // output choice.
    isComplete &= true & tableViewer.getTable().getItemCount() > 0; // are there any tables?
    // Only the file radio selects the file field; both the directory and current-document choices
    // test the directory field, so the current-document choice with an empty directory field
    // leaves the page incomplete.
    isComplete &= isImportToSingleFile() ?
        !outFilePath.getText().isEmpty() : // any path to output file specified
          !outDirPath.getText().isEmpty(); // any path to output directory specified

    setPageComplete(isComplete);
  }

  //----------------------------------------------------------------------
  // MAIN BUSINESS
  protected boolean isImportToSingleFile() {
    return outFileRadio.getSelection();
  }

  protected boolean isImportToDirectory() {
    return outDirRadio.getSelection();
  }

  protected boolean isImportToCurrentTree() {
    return outCurrentRadio.getSelection();
  }

  /**
   * Returns the directory path for both the directory and current-document choices.
   */
  protected String getOutputPath() {
    return isImportToSingleFile() ? outFilePath.getText() : outDirPath.getText();
  }

  /**
   * Returns the checked rows in table order, as the entries the viewer stored; a new list is built
   * on each call, and it is empty when nothing is checked.
   */
  protected List<Map.Entry<com.dradalia.model.tree.Table, File>> getSelectedTables() {
    List<Map.Entry<com.dradalia.model.tree.Table, File>> tables =
        new LinkedList<Map.Entry<com.dradalia.model.tree.Table, File>>();
    for (TableItem item : tableViewer.getTable().getItems()) {
      if (item.getChecked()) {
        @SuppressWarnings({"unchecked"})
        final Map.Entry<com.dradalia.model.tree.Table, File> e =
            (Map.Entry<com.dradalia.model.tree.Table, File>) item.getData();
        tables.add(e);
      }
    }

    return tables;
  }

  /**
   * Prefers the tree diagram document, falls back to the tables document, and returns null when
   * neither was active at construction.
   */
  public TreeDocument getTree() {
    return treeDocument == null ? tablesDocument : treeDocument;
  }

  @Override
  public String getPackageID() {
    // Parented on the default display's active shell rather than the page shell; no validator is
    // given, so any text, including an empty one, is accepted.
    final InputDialog dlg = new InputDialog(
        Display.getDefault().getActiveShell(),
        "Import Protected Package",
        "Enter numeric package ID for " + this.pkgPath.getText() + ":", //$NON-NLS-1$ //$NON-NLS-2$
        "",
        null);
    // open blocks until the dialog closes, so getValue then reads the user's final entry.
    dlg.open();
    return dlg.getValue();
  }
}
