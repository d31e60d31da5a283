package com.dradalia.treeagepro.ui.dialogs.save;

import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A save dialog with a folder tree, folder and file name fields, a format combo and an overwrite
 * checkbox. selectedFormatNumber indexes both getFormatList and getFormatItems, so subclasses must
 * return them in the same order and length. OK is not disabled by bad input; okPressed checks
 * folderValid and fileNameValid and shows errorMessage instead.
 */
public abstract class AbstractSaveDialog extends TrayDialog {

  /* Instance variables used by this dialog */

  protected String folder = null;

  protected String fileName = null;

  protected boolean overwriteExisting = false;

  protected Text folderText = null;

  protected Text fileNameText = null;

  protected Combo formatCombo = null;

  protected Button overwriteExistingCheckbox = null;

  protected Label messageImageLabel = null;

  protected Label messageLabel = null;

  protected boolean fileNameValid = true;

  protected boolean folderValid = true;

  protected static final String FOLDER_BLANK_MESSAGE = DiagramUIMessages.CopyToImageDialog_validateFolderText_folderBlank;

  protected static final String FOLDER_INVALID_MESSAGE = DiagramUIMessages.CopyToImageDialog_validateFolderText_folderInvalid;

  protected static final String FOLDER_NOT_EXIST_MESSAGE = DiagramUIMessages.CopyToImageDialog_validateFolderText_folderNotExist;

  /**
   * Holds the message of the last failed check; null once both fields pass.
   */
  protected String errorMessage;

  /**
   * Index of the selected format, taken from the format combo when OK is pressed.
   */
  public int selectedFormatNumber;

  /**
   * The folder path of the document.
   */
  private final IPath folderPath;

  private Tree fileTree;

  private TreeViewer fileTreeViewer;

  /**
   * Should we default the file browse box to the workspace only
   */
  private boolean workspaceOnly = false;

  /**
   * Creates a save dialog.
   * 
   * @param shell The shell to use
   * @param folderPath The folder path of the document.
   * @param fileName The default file name
   */
  public AbstractSaveDialog(final Shell shell, final IPath folderPath, final String fileName) {
    super(shell);
    setShellStyle(getShellStyle() | SWT.RESIZE);

    this.fileName = fileName;
    this.folderPath = folderPath;

    // Runs before toOSString so a null path fails as an assertion rather than deeper in.
    Assert.isNotNull(folderPath);

    folder = folderPath.toOSString();
  }

  /**
   * Creates a save dialog.
   * 
   * @param shell The shell to use
   * @param folderPath The folder path of the document.
   * @param fileName The default file name
   * @param workspaceOnly should we always show files within the eclipse workspace folder
   */
  public AbstractSaveDialog(final Shell shell, final IPath folderPath, final String fileName,
      final boolean workspaceOnly) {
    super(shell);
    setShellStyle(getShellStyle() | SWT.RESIZE);

    this.fileName = fileName;
    this.folderPath = folderPath;

    Assert.isNotNull(folderPath);

    IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    IPath folderPath2 = folderPath;

    // A folder outside the workspace is replaced by the workspace root for the folder text only;
    // the folderPath field keeps the given path.
    if (workspaceOnly && !workspacePath.isPrefixOf(folderPath)) {
      folderPath2 = workspacePath;
    }

    folder = folderPath2.toOSString();
    this.workspaceOnly = workspaceOnly;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea(final Composite parent) {
    // createComposite zeroes the margins, so the outer margins are set back to 10 afterwards.
    Composite composite = createComposite(parent, 1, 10);
    ((GridLayout) composite.getLayout()).marginWidth = 10;
    ((GridLayout) composite.getLayout()).marginHeight = 10;

    createFileTree(composite);

    Composite propertiesComposite = createComposite(composite, 2, 10);
    GridData gridDataTable = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    propertiesComposite.setLayoutData(gridDataTable);

    createFolderGroup(propertiesComposite);
    createFileNameGroup(propertiesComposite);
    createFormatGroup(propertiesComposite);

    // create an empty label
    new Label(propertiesComposite, SWT.NONE);
    // The empty label above fills the first column of the two-column grid, so this group lines up
    // under the input column.
    Composite overwriteFormatGroup = createComposite(propertiesComposite, 1, 10);
    GridData od = new GridData(GridData.FILL_HORIZONTAL);
    ((GridLayout) overwriteFormatGroup.getLayout()).marginLeft = 0;
    overwriteFormatGroup.setLayoutData(od);

    createFormatPropertiesGroup(overwriteFormatGroup);
    // Added to the outer composite, so the checkbox sits below the whole properties grid.
    createOverwriteExistingGroup(composite);

    return composite;
  }

  @Override
  protected void initializeBounds() {
    super.initializeBounds();

    Shell mainShell = getShell();
    Rectangle parentBounds = mainShell.getParent().getBounds();
    Rectangle bounds = mainShell.getBounds();
    // Centres the dialog on its parent shell. If the dialog is larger than the parent, x or y ends
    // up before the parent's origin.
    int x = parentBounds.x + (parentBounds.width - bounds.width) / 2;
    int y = parentBounds.y + (parentBounds.height - bounds.height) / 2;
    mainShell.setLocation(x, y);
  }

  private void createFileTree(final Composite parent) {
    Composite toolCombo = createComposite(parent, 4, 10);
    GridData data3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    toolCombo.setLayoutData(data3);
    final Label toolLbl = new Label(toolCombo, SWT.NONE);
    toolLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

    final Button newFolder = new Button(toolCombo, SWT.PUSH);

    newFolder.setToolTipText(Messages.dlg_AbstractSaveDialog_CreateNewFolder);
    newFolder.setImage(PlatformUI.getWorkbench().getSharedImages()
        .getImage(ISharedImages.IMG_OBJ_FOLDER));
    newFolder.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    newFolder.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent event) {
        // Uses the first selected item. The selection listener disables this button whenever the
        // selection is empty.
        String path = fileTree.getSelection()[0].getData().toString();

        // Writability is checked before a name is asked for, so no prompt is shown for a folder
        // that cannot take a new one.
        if (!new File(path).canWrite()) {
          MessageBox dialog = new MessageBox(getParentShell());
          dialog.setMessage(MessageFormat.format(Messages.dlg_AbstractSaveDialog_CannotWrite,
              path));
          dialog.open();
          return;
        }

        InputDialog newFolderName = new InputDialog(getParentShell(), null,
            MessageFormat.format(Messages.dlg_AbstractSaveDialog_CreatingFolderMessage, path),
            Messages.dlg_AbstractSaveDialog_NewFolder, null);
        newFolderName.open();

        // Cancel, a null value or an empty name creates nothing.
        if (newFolderName.getReturnCode() == Window.CANCEL
            || newFolderName.getValue() == null
            || newFolderName.getValue().length() == 0) {
          return;
        }

        String newPath = path + File.separator + newFolderName.getValue();
        File newDir = new File(newPath);

        // mkdir creates one level only and returns false if the folder already exists or its
        // parent is missing.
        boolean created = newDir.mkdir();
        if (!created) {
          MessageBox dialog2 = new MessageBox(getParentShell());
          dialog2.setMessage(MessageFormat.format(
              Messages.dlg_AbstractSaveDialog_UnableToMakeDirectory, newPath));
          dialog2.open();
          return;
        } else {
          // Selecting the new folder fires the selection listener, which copies its path into
          // folderText.
          selectFileInTree(newDir);
        }
      }
    });

    // The toggle only exists when the dialog is not fixed to the workspace.
    if (!workspaceOnly) {
      final Button onlyWorkspace = new Button(toolCombo, SWT.TOGGLE);

      onlyWorkspace
          .setToolTipText(Messages.dlg_AbstractSaveDialog_ShowOnlyWorkspaceContent);
      onlyWorkspace
          .setImage(PlatformUI.getWorkbench().getSharedImages()
              .getImage(ISharedImages.IMG_ETOOL_HOME_NAV));
      onlyWorkspace.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
      onlyWorkspace.setSelection(false);
      onlyWorkspace.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(final SelectionEvent event) {
          if (onlyWorkspace.getSelection()) {
            fileTreeViewer.setInput(new File(ResourcesPlugin.getWorkspace().getRoot()
                .getLocationURI().getPath()));
          } else {
            fileTreeViewer.setInput(File.listRoots());
          }

          // Changing the input drops the selection, so the folder in the text field is selected
          // again.
          selectFileInTree(new File(folderText.getText()));
        }

      });
    }

    fileTree = new Tree(parent, SWT.BORDER);
    GridData data = new GridData(GridData.FILL_BOTH);
    data.heightHint = 200;
    data.widthHint = 500;
    fileTree.setLayoutData(data);

    fileTreeViewer = new TreeViewer(fileTree);

    SaveFileTreeProvider treeProvider = new SaveFileTreeProvider();
    fileTreeViewer.setContentProvider(treeProvider);
    fileTreeViewer.setLabelProvider(treeProvider);

    if (workspaceOnly) {
      fileTreeViewer.setInput(new File(ResourcesPlugin.getWorkspace().getRoot()
          .getLocationURI().getPath()));
    } else {
      fileTreeViewer.setInput(File.listRoots());
    }
    // Uses the path as given, not the workspace root chosen in the constructor. The listener is
    // added after this call, so this first selection never touches folderText, which is created
    // later in createFolderGroup.
    selectFileInTree(folderPath.toFile());

    fileTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(final SelectionChangedEvent event) {
        ISelection selection = fileTreeViewer.getSelection();

        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {

          Object selectedObj = ((IStructuredSelection) selection).getFirstElement();

          // The equality check breaks a cycle: setting folderText runs validateFolderText, which
          // selects in the tree, which would fire this listener again.
          if (selectedObj instanceof File
              && !selectedObj.equals(new File(folderText.getText()))) {

            File selectedFile = (File) selectedObj;

            folderText.setText(selectedFile.getAbsolutePath());
          }
        }

        // Keeps the new folder button usable only while something is selected.
        newFolder.setEnabled(!event.getSelection().isEmpty());

      }
    });

  }

  /**
   * Select the specified file in the tree viewer and expend the parents to view it.
   * 
   * @param file The file to select.
   */
  protected void selectFileInTree(final File file) {
    fileTreeViewer.expandToLevel(file, 0);
    TreePath selectedPath = new TreePath(new Object[] {file});
    fileTreeViewer.setSelection(new TreeSelection(selectedPath), true);
  }

  /**
   * @param parent the parent composite
   */
  private void createFolderGroup(final Composite parent) {
    createLabel(parent, DiagramUIMessages.CopyToImageDialog_folder_label);

    Composite folderComposite = createComposite(parent, 1, 0);
    GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
    folderComposite.setLayoutData(data2);
    folderText = new Text(folderComposite, SWT.BORDER);
    folderText.setText(folder);
    folderText.addModifyListener(new ModifyListener() {

      public void modifyText(final ModifyEvent event) {
        validateFolderText();
      }
    });
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    folderText.setLayoutData(gd);
  }

  /**
   * @param parent the parent composite
   */
  protected void createFileNameGroup(final Composite parent) {
    createLabel(parent, DiagramUIMessages.CopyToImageDialog_filename_label);
    fileNameText = new Text(parent, SWT.BORDER);
    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    fileNameText.setLayoutData(gd2);
  }

  /**
   * @return The currently selected formats extension
   */
  public String getFormat() {

    // selectedFormatNumber is assigned only in okPressed; until then it is 0, whatever the combo
    // shows.
    return getFormatList()[selectedFormatNumber];
  }

  /**
   * @param revalidate Whether to revalidate the dialog afterwards
   */
  protected void updateFileNameText(final boolean revalidate) {

    // For example, fileName "tree" with format "PNG" gives "tree.png".
    fileNameText.setText(fileName + "." + getFormat().toLowerCase());

    if (revalidate) {
      validateFileNameText();
    }
  }

  /**
   * @param parent the parent composite
   */
  private void createFormatGroup(final Composite parent) {
    createLabel(parent, Messages.dlg_AbstractSaveDialog_Type);
    formatCombo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
    formatCombo.setItems(getFormatItems());
    // getDefaultFormat must be a valid index into getFormatItems.
    formatCombo.setText(getFormatItems()[getDefaultFormat()]);
    formatCombo.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(final SelectionEvent event) {
        handleFormatSwitching();
      }
    });
    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    formatCombo.setLayoutData(gd2);
  }

  private void createOverwriteExistingGroup(final Composite parent) {
    overwriteExistingCheckbox = new Button(parent, SWT.CHECK | SWT.LEFT);
    overwriteExistingCheckbox
        .setText(DiagramUIMessages.CopyToImageDialog_overwriteExisting_label);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalIndent = 10;
    overwriteExistingCheckbox.setLayoutData(gd);
    overwriteExistingCheckbox.setSelection(overwriteExisting);
    overwriteExistingCheckbox.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(final SelectionEvent event) {
        overwriteExisting = overwriteExistingCheckbox.getSelection();
      }
    });
  }

  /**
   * @param parent the parent composite
   * @param text the text for the label
   * @return the newly created label
   */
  protected Label createLabel(final Composite parent, final String text) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(text);
    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
    label.setLayoutData(gd);
    return label;
  }

  /**
   * Validates text in folderText and sets the error msg if neccessary
   */
  private void validateFolderText() {
    String folderText = this.folderText.getText();
    File folderFile = new File(folderText);
    // The tree follows the typed path before any check, even when the path turns out invalid.
    selectFileInTree(folderFile);

    // Checks run blank, then syntax, then existence. folder is updated only when all three pass.
    if (folderText.equals("")) { //$NON-NLS-1$
      setDialogErrorState(FOLDER_BLANK_MESSAGE);
      folderValid = false;
      return;
    }

    if (!new Path("").isValidPath(folderText)) { //$NON-NLS-1$
      setDialogErrorState(FOLDER_INVALID_MESSAGE);
      folderValid = false;
      return;
    }

    if (!folderFile.exists()) {
      setDialogErrorState(FOLDER_NOT_EXIST_MESSAGE);
      folderValid = false;
      return;
    }

    folderValid = true;
    folder = folderText;

    // If the file name was invalid it is checked again, so errorMessage holds its message rather
    // than being cleared. The mutual call ends because folderValid is already true.
    if (fileNameValid) {
      setDialogOKState();
    } else {
      validateFileNameText();
    }
  }

  /**
   * Validates text in folderText & fileNameText and sets the error msg if neccessary
   */
  protected void validateFileNameText() {
    // Validate the filename
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    // Uses the workspace's file name rules, which reject an empty name.
    IStatus result = workspace.validateName(fileNameText.getText(), IResource.FILE);
    if (!result.isOK()) {
      setDialogErrorState(result.getMessage());
      fileNameValid = false;
      return;
    }

    fileNameValid = true;

    // Stored without extension: "report.png" becomes "report". getDestination adds the chosen
    // format's extension again.
    fileName = new Path(fileNameText.getText()).removeFileExtension().toString();

    if (folderValid) {
      setDialogOKState();
    } else {
      validateFolderText();
    }
  }

  /**
   * User input is ok, set the dialog normal and enable the OK button
   */
  private void setDialogOKState() {
    errorMessage = null;
    // Only enables OK and clears the message. setDialogErrorState never disables it.
    getButton(IDialogConstants.OK_ID).setEnabled(true);
    getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));
  }

  /**
   * Sets the error message for the dialog
   * 
   * @param message The message shown when OK is pressed with invalid input
   */
  private void setDialogErrorState(final String message) {
    errorMessage = message;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
   */
  protected Control createButtonBar(final Composite parent) {
    // The OK button exists only after super.createButtonBar, and validateFolderText may call
    // setDialogOKState, which needs it.
    Control bar = super.createButtonBar(parent);
    validateFolderText();

    // Add listeners
    fileNameText.addModifyListener(new ModifyListener() {

      public void modifyText(final ModifyEvent e) {
        validateFileNameText();
      }
    });

    handleFormatSwitching();

    // Set the OK button
    getButton(IDialogConstants.OK_ID).setText(Messages.dlg_AbstractSaveDialog_Save);
    getButton(IDialogConstants.OK_ID).setFocus();
    getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));

    return bar;
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
   */
  protected Control createContents(final Composite parent) {
    Control contents = super.createContents(parent);
    // Packing after all contents exist gives the preferred size, which initializeBounds then
    // centres.
    getShell().pack();
    return contents;
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  protected void okPressed() {
    // Invalid input keeps the dialog open and shows the last recorded error.
    if (folderValid && fileNameValid) {
      // Read before super.okPressed closes the dialog and disposes the combo.
      selectedFormatNumber = formatCombo.getSelectionIndex();
      super.okPressed();
    } else {
      MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR);
      messageBox.setMessage(errorMessage);
      messageBox.open();
    }
  }

  /**
   * @return the default selected format in the dialog
   */
  protected int getDefaultFormat() {
    return 0;
  }

  /**
   * @return The destination that this dialog chose
   */
  public IPath getDestination() {
    // For example, folder "/tmp", fileName "tree" and format "PNG" give /tmp/tree.png.
    String fileNameWithoutExtention = fileName;
    String fileNameWithExtension = fileNameWithoutExtention + "."
        + getFormat().toLowerCase();
    return new Path(folder).append(fileNameWithExtension);
  }

  /**
   * @return true if we are to overwite existing images
   */
  public boolean overwriteExisting() {
    return overwriteExisting;
  }

  /**
   * create a new composite.
   * 
   * @param parent The container for this composite
   * @param columns The amount of columns
   * @param spacing The spacing
   * @return A composite with the appropriate setup
   */
  protected Composite createComposite(final Composite parent, final int columns, final int spacing) {
    Composite composite = DialogUtilities.createComposite(parent, columns);
    GridLayout layout = (GridLayout) composite.getLayout();
    layout.verticalSpacing = spacing;
    layout.horizontalSpacing = spacing;
    // Margins are always zeroed; callers that need margins set them after this returns.
    layout.marginWidth = 0;
    layout.marginHeight = 0;

    return composite;
  }

  // ================== Abstract methods ==================================

  /**
   * Called when the format is changed allowing suclass to switch out the options being
   * displayed.
   */
  protected abstract void handleFormatSwitching();

  /**
   * @return a list of file extensions of the types of formats supported by this dialog,
   *         this must correspond exactly to the order in getFormatItems.
   */
  protected abstract String[] getFormatList();

  /**
   * @return a list of strings that represent file formats supported by this dialog,
   *         these will be used by the combo to allow selection. This must correspond
   *         exactly to getFormatList().
   */
  protected abstract String[] getFormatItems();

  /**
   * @param parent of this group
   */
  protected abstract void createFormatPropertiesGroup(Composite parent);

}
