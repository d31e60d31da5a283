/*
 * Routes a Save As from the tree diagram editor to one of several writers, chosen by the
 * lowercased extension of the target file: an encrypted zipped save, the editor's own
 * save-and-reopen, a package build, or a player-model save run as an EMF operation. The
 * four-argument performSaveAs asks for a target when none is given, dispatches, refreshes the
 * written file and updates menu text, holding the editor's busy flag for the whole run. License
 * and trial checks run before anything is written. isSavingLimitedMessage keeps one static flag so
 * its trial notice can be limited to the first call that asks for that.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.google.common.base.Optional;
import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.ui.dialogs.PasswordSaveDialog;
import com.dradalia.treeagepro.ui.dialogs.WaitDialog;
import com.dradalia.treeagepro.ui.editors.multipage.TreePackageCreator;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.DESCipherImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocumentProvider;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.internal.util.DiagramIOUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public final class TreeDiagramEditorSaveHelper {
  /**
   * Entry point for Save As; selectedFile may be null, in which case a file dialog picks it,
   * starting from originalFile or the editor's current file.
   */
  public static void performSaveAs(TreeDiagramEditor editor, IProgressMonitor monitor, IFile originalFile, IFile selectedFile) {

    if (!LicenseModeUtil.isSaveAllowed(true)) {
      return;
    }
    IFileEditorInput input = (IFileEditorInput)editor.getEditorInput();
    IWorkbenchPartSite site = editor.getSite();

    if (monitor == null) {
      monitor = editor.getProgressMonitor();
    }

    try {
      try {
        // Refreshes the file being edited on the UI thread later; an exception while scheduling
        // this is ignored so it cannot stop the save.
        final IFile tempOriginalFile = input.getFile();
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> TreeDiagramEditor.refreshLocal(tempOriginalFile));
      }
      catch (Exception e) { }

      // Cleared in the finally block, so it is reset on success, cancel and error alike.
      editor.busy = true;

      if (selectedFile == null) {

        originalFile = originalFile == null ? input.getFile() : originalFile;
        selectedFile = FileDialogs.saveAsFile(site.getShell(), Messages.dgr_TreeDiagramEditor_saveAsDialogTitle, originalFile, monitor);
      }

      // Still null after the dialog means the user cancelled; the monitor is marked canceled so
      // callers can tell.
      if (selectedFile == null) {
        if (monitor != null) {
          monitor.setCanceled(true);
        }
      }
      else {

        // Uses the first extension registered for the package file type.
        final String packageExt = SystemUtils.getFileExtensions("com.dradalia.package")[0];
        final String selectedFileExt = selectedFile.getLocation().getFileExtension().toLowerCase();

        // Exactly one branch runs; an extension matching none of them writes nothing, but the file
        // is still refreshed and the menu updated below.
        if (TreeDiagramResourceFactory.TRCX_EXTENSION.equals(selectedFileExt)) {
          TreeDiagramEditorSaveHelper.doSaveAsEncrypted(editor, false, selectedFile);
        }
        else if (TreeDiagramResourceFactory.TREX_EXTENSION.equals(selectedFileExt) || TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION.equals(selectedFileExt) || TreeDiagramResourceFactory.TREZ_EXTENSION.equals(selectedFileExt)) {
          editor.performSaveAs(monitor, selectedFile);
        }
        else if (packageExt.equals(selectedFileExt)) {
          TreeDiagramEditorSaveHelper.performSaveAsPackage(editor, monitor, selectedFile);
        }
        else if (TreeDiagramResourceFactory.TRVX_EXTENSION.equals(selectedFileExt)) {
          TreeDiagramEditorSaveHelper.doSaveAsPlayerModel(editor, false, selectedFile);
        }

        // Refreshes the chosen target so the workspace picks up what the writers put on disk.
        TreeDiagramEditor.refreshLocal(selectedFile);

        // Only menu item text is updated, and only when the workbench window is an
        // ApplicationWindow.
        if (site.getWorkbenchWindow() instanceof ApplicationWindow) {

          ((ApplicationWindow)site.getWorkbenchWindow()).getMenuBarManager().update(IAction.TEXT);
        }
      }
    }
    catch (Exception ex2) {

      // The user sees the message first, then the exception is rethrown wrapped; the finally block
      // still clears busy and ends the monitor.
      MessageDialog.openError(site.getShell(), "Save As Problem",
          "Unable to complete Save As. Please try again, or use a different location or file format.\n\n" + StringUtil.nz(ex2.getMessage()));
      throw ErrorHandler.wrap(ex2);
    }
    finally {
      editor.busy = false;
      if (monitor != null) {
        monitor.done();
      }
    }
  }

  /**
   * Writes the diagram to file through the editor's document provider and saveAndReopen. Returns
   * with no effect if there is no provider or file, and only warns if another editor on the page
   * already has that file open. On return the monitor is marked canceled unless the save reported
   * success.
   */
  public static void performSaveAs(TreeDiagramEditor editor, IProgressMonitor monitor, IFile file) {

    IDocumentProvider provider = editor.getDocumentProvider();
    if ((provider == null) || (file == null)) {
      return;
    }

    // Check for opened editor that has same file
    FileEditorInput input = new FileEditorInput(file);
    IEditorPart otherEditor = editor.getSite().getPage().findEditor(input);
    if (otherEditor != null) {
      MessageDialog.openWarning(editor.getSite().getShell(), Messages.dgr_TreeDiagramEditor_saveAsErrorTitle,
          Messages.dgr_TreeDiagramEditor_warn_alreadyOpened);
      return;
    }

    // One-element array so the WaitDialog lambda can hand its result back.
    boolean success[] = new boolean[1];
    try {

      // Creates an empty file on disk first when none exists at the target location.
      File f = new File(file.getLocationURI().getPath());
      if (!f.exists()) {
        f.createNewFile();
      }

      // The count of active nodes picks the path: for example 1500 nodes run inside the wait
      // dialog, while 1000 nodes save directly on the caller's monitor.
      int size = ((TreeDocument)editor.getDiagram().getElement()).getActiveNodes().size();

      // large trees are saved behind a wait dialog
      if (size > 1000) {

        try {
          WaitDialog.run(Messages.TreeFileDocumentProvider_SaveTreeDiagram, m -> {
            success[0] = editor.saveAndReopen(provider, input, file, m);
          });
        } catch (Throwable e) {
          // A CoreException is rethrown so the handler below shows it; any other Throwable leaves
          // the method as a RuntimeException.
          if (e instanceof CoreException) {
            throw (CoreException)e;
          }
          throw new RuntimeException(e);
        }
      }
      else {
        success[0] = editor.saveAndReopen(provider, input, file, monitor);
      }
    }
    catch (CoreException x) {
      IStatus status = x.getStatus();
      // A status of CANCEL means the user stopped the save, so no error dialog is shown.
      if ((status == null) || (status.getSeverity() != IStatus.CANCEL)) {
        ErrorDialog.openError(
            editor.getSite().getShell(),
            Messages.dgr_TreeDiagramEditor_saveAsErrorTitle,
            Messages.dgr_TreeDiagramEditor_error_couldntSave,
            x.getStatus());
      }
    }
    catch (IOException x) {
      // An IOException from creating the file leaves success false, so the monitor below ends up
      // canceled.
      ErrorHandler.wrap(x);
    }

    if (monitor != null) {
      monitor.setCanceled(!success[0]);
    }
  }

  /**
   * Builds a package file at the target's OS path, refreshes that resource so the workspace sees
   * it, then opens it in an editor; any failure is rethrown wrapped.
   */
  private static void performSaveAsPackage(TreeDiagramEditor editor, IProgressMonitor monitor, IFile selectedFile) {

    if (!LicenseModeUtil.isSaveAllowed(true)) {
      return;
    }

    TreePackageCreator pkg = new TreePackageCreator(editor.getDiagram());
    String filename = "";
    try {
      filename = selectedFile.getLocation().toOSString();
      pkg.createPackage(filename);
      selectedFile.refreshLocal(IResource.DEPTH_ZERO, monitor);
      IDE.openEditor(editor.getEditorSite().getPage(), selectedFile, true);
    }
    catch (Exception e) {
      throw ErrorHandler.wrap(e);
    }
  }

  /**
   * Saves as a player model. Demo and trial checks, then a license query, must pass; the work runs
   * through the operation history as AddPlayerSettingsCommand, so the player-settings changes
   * happen inside an EMF transaction on the document's editing domain.
   */
  public static void doSaveAsPlayerModel(final TreeDiagramEditor editor, boolean enterPassword, IFile file) {
    if (LicenseModeUtil.isDemoModeMessage(false) || isSavingLimitedMessage(false)) {
      return;
    }

    // A false answer from the license manager shows the expiry message and stops before anything
    // is written.
    if (!(boolean)LicenseManager.get(149413550, new Object[0])) {
      MessageDialog.openInformation(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          "",
          Messages.dlg_TreeDiagramEditor_PlayerModelExportLicenseExpired);
      return;
    }

    ResourcesManager.getInstance().setAllowFileSystemSaveAs(true);
    IProgressMonitor progressMonitor = editor.getProgressMonitor();
    IDiagramDocument document = editor.getDiagramDocument();
    Diagram diagram = (Diagram)document.getContent();
    TreeDocument tree = (TreeDocument)diagram.getElement();
    TransactionalEditingDomain editingDomain = document.getEditingDomain();
    AddPlayerSettingsCommand playerSettingsCommand = new AddPlayerSettingsCommand(
        editingDomain,
        "add player settings",
        editingDomain,
        progressMonitor,
        editor,
        tree,
        enterPassword,
        diagram,
        file);
    try {
      OperationHistoryFactory.getOperationHistory().execute(playerSettingsCommand, progressMonitor, null);
    }
    catch (ExecutionException e) {
      // Execution failures are only logged; the user gets no dialog from this path.
      LoggingUtil.getLog().error("", e);
    }
  }

  /**
   * Saves the diagram zipped and encrypted with a password. When password is false and the
   * resource already has a password and a file is given, that password is reused without a dialog;
   * otherwise PasswordSaveDialog supplies both file and password, and cancelling stops the save.
   */
  public static void doSaveAsEncrypted(final TreeDiagramEditor editor, boolean password, IFile file) {
    if (!LicenseModeUtil.isSaveAllowed(true) || isSavingLimitedMessage(false)) {
      return;
    }
    ResourcesManager.getInstance().setAllowFileSystemSaveAs(true);
    IProgressMonitor progressMonitor = editor.getProgressMonitor();
    IDiagramDocument document = editor.getDiagramDocument();
    Diagram diagram = (Diagram)document.getContent();
    TransactionalEditingDomain editingDomain = document.getEditingDomain();
    TreeDiagramResource resource = (TreeDiagramResource)diagram.eResource();

    IFile encryptedFile = file;
    String encryptedPassword;
    if (!password && (resource.getPassword() != null) && (encryptedFile != null)) {
      encryptedPassword = resource.getPassword();
    }
    else {
      PasswordSaveDialog passwordDialog = new PasswordSaveDialog(editor.getSite(), SWT.NONE, encryptedFile, progressMonitor);
      passwordDialog.open();
      if (passwordDialog.getReturnCode() == WizardDialog.CANCEL) {
        return;
      }
      encryptedFile = passwordDialog.getFile();
      encryptedPassword = passwordDialog.getPassword();
    }

    try {

      // ZIP and CIPHER are handed to DiagramIOUtil.save, with the cipher built from the chosen
      // password.
      Map<Object, Object> options = new HashMap<>();
      options.put("ZIP", true);
      options.put("CIPHER", new DESCipherImpl(encryptedPassword));
      DiagramIOUtil.save(editingDomain, encryptedFile, diagram, progressMonitor, options);
    }
    catch (CoreException exception) {
      System.err.println("save is failed");
      LoggingUtil.getLog().error("", exception);
      ErrorDialog.openError(
          editor.getSite().getShell(),
          Messages.dgr_TreeDiagramEditor_saveAsErrorTitle,
          Messages.dgr_TreeDiagramEditor_error_couldntSave,
          exception.getStatus());
    }
  }

  /**
   * EMF operation that prepares player settings on the tree and then saves with the TRVX options.
   * The editing domain is passed twice: the first goes to the superclass, which runs doExecute in
   * its transaction, and the second is kept in domain for the save call.
   */
  private static final class AddPlayerSettingsCommand extends AbstractEMFOperation {

    private final TreeDiagramEditor editor;
    private final IProgressMonitor pm;
    private final TreeDocument tree;
    private final boolean enterPassword;
    private final TransactionalEditingDomain domain;
    private final Diagram diagram;
    private final IFile file;

    private AddPlayerSettingsCommand(TransactionalEditingDomain domain, String label, TransactionalEditingDomain domain2, IProgressMonitor pm,
        TreeDiagramEditor editor, TreeDocument tree, boolean enterPassword, Diagram diagram, IFile file) {
      super(domain, label);
      this.domain = domain2;
      this.pm = pm;
      this.editor = editor;
      this.tree = tree;
      this.enterPassword = enterPassword;
      this.diagram = diagram;
      this.file = file;
    }

    @Override
    protected IStatus doExecute(final IProgressMonitor monitor, IAdaptable info) {
      IFile encryptedFile = file;

      // Only when a password is requested: the dialog can change the target file and name an
      // import file whose player settings replace the tree's own.
      if (enterPassword) {
        PasswordSaveDialog passwordDialog = new PasswordSaveDialog(editor.getSite(), 1, encryptedFile, pm);
        // Cancelling returns OK, so nothing is changed or saved.
        if (passwordDialog.open() == WizardDialog.CANCEL) {
          return Status.OK_STATUS;
        }
        encryptedFile = passwordDialog.getFile();
        IFile fileImport = passwordDialog.getImportFile();

        if (fileImport != null) {
          // The import is loaded into its own resource and editing domain, and that domain is
          // disposed whether or not loading fails.
          TreeDiagramResource importResource = TreeDiagramResourceFactory
              .createTreeDiagramResource(URI.createFileURI(fileImport.getLocation().toPortableString()));
          TransactionalEditingDomain importDomain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(importResource.getResourceSet());
          try {
            importResource.load(TreeDiagramResourceFactory.getTRVXoptions());
          }
          catch (IOException exception) {
            LoggingUtil.getLog().error("", exception);
            importDomain.dispose();
            return new Status(IStatus.ERROR, editor.getSite().getPluginId(), StringUtil.nz(exception.getMessage()), exception);
          }
          importDomain.dispose();
          // The first root object of the imported resource is cast to TreeDocument.
          PlayerSettings playerSettings = ((TreeDocument)importResource.getContents().get(0)).getPlayerSettings();

          // Collects assignable variables whose name ID matches no tree variable, listing at most
          // five. With seven missing, the header and five names are appended, and on the sixth
          // count becomes 6, so "..." is added and the loop stops; count therefore never goes
          // above 6.
          StringBuilder messageBuilder = new StringBuilder(Messages.PlayerModel_ElementsNotPresented);
          int count = 0;
          loop:
          for (String strObj : playerSettings.getAssignableVariables()) {
            for (Variable obj : tree.getVariables()) {
              if (obj.getNameID().equals(strObj)) {
                continue loop;
              }
            }
            if (count++ == 0) {
              messageBuilder.append(String.format("%n%s:%n", Messages.PlayerDesignSection_Variables));
            } else if (count > 5) {
              messageBuilder.append(String.format("    %s%n", "..."));
              break;
            }
            messageBuilder.append(String.format("    \"%s\"%n", strObj));
          }

          int analysisCount = 0;
          // Same check for stored analyses, matched by name against the analyses in the tree's
          // active preference set.
          StoredAnalysisPrefs storedAnalysisPrefs = new StoredAnalysisPrefs(tree.getActivePreferencesSet());
          loop:
          for (String strObj : playerSettings.getStoredAnalysis()) {
            for (StoredAnalysisPrefs.StoredAnalysis sa : storedAnalysisPrefs.getItems()) {
              if (sa.getName().equals(strObj)) {
                continue loop;
              }
            }
            if (analysisCount++ == 0) {
              messageBuilder.append(String.format("%n%s:%n", Messages.PlayerModelSection_StoredAnalyses));
            } else if (analysisCount > 5) {
              messageBuilder.append(String.format("    %s%n", "..."));
              break;
            }
            messageBuilder.append(String.format("    \"%s\"%n", strObj));
          }

          messageBuilder.append("\n" + Messages.PlayerModel_FoundMissingElements);

          // The message box appears only when something is missing; the imported settings are
          // applied either way.
          if (count + analysisCount > 0) {
            final MessageBox messageBox = new MessageBox(editor.getSite().getShell());
            messageBox.setMessage(messageBuilder.toString());
            messageBox.setText(Messages.PlayerModel_InterfaceModelMismatch);
            messageBox.open();
          }
          tree.setPlayerSettings(playerSettings);
          importResource.unload();
        }
        else if (tree.getPlayerSettings() == null) {
          // Without an import, the tree gets a fresh PlayerSettings only when it has none.
          tree.setPlayerSettings(TreeFactory.eINSTANCE.createPlayerSettings());
        }
        PlayerSettings playerSettings = tree.getPlayerSettings();

        // Turns player mode on and stores the password from the dialog as the editor password.
        playerSettings.setMode(PlayerMode.ON);
        playerSettings.setEditorPassword(passwordDialog.getPassword());
        diagram.eResource().getContents().add(playerSettings);
      }

      // Creates the target file on disk if absent, then saves; any exception here is only logged
      // and the operation still returns OK.
      try {
        File f = new File(encryptedFile.getLocationURI().getPath());
        if (!f.exists()) {
          f.createNewFile();
        }
        DiagramIOUtil.save(domain, encryptedFile, diagram, pm, TreeDiagramResourceFactory.getTRVXoptions());
      }
      catch (Exception exception) {
        LoggingUtil.getLog().error("", exception);
      }

      return Status.OK_STATUS;
    }
  }

  /**
   * Static, so it is shared by every caller in the process, not per editor.
   */
  private static boolean trialModeMessage = false;

  /**
   * Returns true when saving is limited by the trial, showing a notice first. The check passes
   * (false) when the remaining-nodes answer is absent or true. With once set, the notice appears
   * only if it has not been shown before; without it, the notice appears on every call.
   */
  public static boolean isSavingLimitedMessage(boolean once) {
    Optional<Boolean> okOpt = DiagramUtil.getSaveRemainingNodesAllowed(null);
    if (!okOpt.isPresent() || okOpt.get().booleanValue()) {
      return false;
    }
    if (!once || !trialModeMessage) {
      trialModeMessage = true;
      // The limit comes from the license manager as an Optional and is inserted into the message.
      int maxSyncTrees = ((Optional<Integer>)LicenseManager.get(161233789, new Object[0])).get().intValue();
      MessageDialog.openInformation(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          Messages.dlg_TreeDiagramEditor_TrialMode,
          MessageFormat.format(Messages.dlg_TreeDiagramEditor_UnableSaveTrees, maxSyncTrees));
    }
    return true;
  }
}
