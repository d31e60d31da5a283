/*
 * Loads and saves tree diagram documents, choosing format handling by file extension. On load it
 * resolves the workspace file, creates temporary files from a template, loads the resource, checks
 * the tree model's compatibility and registers the file path with the resources manager. Encrypted
 * files prompt for a password and load with zip and DES cipher options, player models use their
 * own options, zip files add the zip option, and others load plainly. On save it first makes a
 * rotating backup of the on-disk file, then writes compatibility information into the model, then
 * saves through the path matching the extension, and registers the path again. Backups are named
 * by prefixing the file name, can go in a subfolder, and are zipped when the source ends in trex.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.compatibility.CompatibilityException;
import com.dradalia.treeagepro.compatibility.CompatibilityHelper;
import com.dradalia.treeagepro.compatibility.ObsoleteFeatureHelper;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ui.dialogs.LinkMessageDialog;
import com.dradalia.treeagepro.ui.dialogs.PasswordLoadDialog;
import com.dradalia.treeagepro.ui.dialogs.WaitDialog;
import com.dradalia.treeagepro.ui.dialogs.newdiagram.TemplatesContentProvider;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditorSaveHelper;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.Pair;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.DESCipherImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.ide.document.FileDiagramDocumentProvider;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResourceFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.xml.sax.InputSource;

/**
 * Extends the file-based diagram document provider, so workspace files reach these methods as
 * IStorage and IFile.
 */
public class TreeFileDocumentProvider extends FileDiagramDocumentProvider {

	/**
	 * Name of the subfolder, next to the tree file, that holds backups when the
	 * useFolderForBackups preference is set.
	 */
	private static final String BACKUPS_FOLDER = "AcmeModeler-backups"; //$NON-NLS-1$
	/**
	 * Prefix for the interval backups (30m, 1d, 3d) and, used bare, for forced backups.
	 */
	private static final String BACKUP_PREFIX = "zBackup"; //$NON-NLS-1$
	/**
	 * Prefix for the first backup. Because it is written only once, it keeps the file as it was
	 * before any save made by this provider.
	 */
	private static final String ORIG_PREFIX = "zOrig."; //$NON-NLS-1$


	@Override
	protected void setDocumentContentFromStorage(IDocument document, IStorage storage) throws CoreException {
		// Registers the tree resource factory on the editing domain's resource set before any
		// resource is looked up or created in it.
		TreeDiagramResourceFactory.setResourceFactory(((IDiagramDocument) document).getEditingDomain().getResourceSet());

		IDiagramDocument diagramDocument = (IDiagramDocument) document;
		//IStorage does not have an accessor for the underlying IResource
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(storage.getFullPath());
		// A missing file is allowed only when the resources manager marks it temporary. Any other
		// missing file stops the open with an unchecked exception wrapping FileNotFoundException.
		if (!file.exists()) {
			if (ResourcesManager.isFileTemporary(file)) {
				//Temporary files are created from the first template
				URL url = TemplatesContentProvider.getTemplatesOptions()[0];
				try (InputStream inputStream = url.openStream()) {
					// Creating the workspace file from the first template's stream means the load
					// below reads the template's content. The force flag is true.
					file.create(inputStream, true, null);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			} else {
				throw new UncheckedIOException(new FileNotFoundException("File not found: " + file.getFullPath().toString())); //$NON-NLS-1$
			}
		}
		// Set again, now with the storage, once the file is known to exist.
		TreeDiagramResourceFactory.setDefaultResourceFactory(diagramDocument.getEditingDomain().getResourceSet(), storage);

		Diagram currentDiagram = (Diagram) document.getContent();
		// A document already showing a diagram from another file is refused with an error status.
		// If the diagram comes from the same file, the content is cleared so the reload replaces
		// it.
		if (currentDiagram != null) {
			IFile currentFile = WorkspaceSynchronizer.getFile(currentDiagram.eResource());
			if (currentFile != null) {
				if (!currentFile.equals(storage)) {
					throw new CoreException(STATUS_ERROR);
				}
				document.setContent(null);
			}
		}

		TransactionalEditingDomain domain = diagramDocument.getEditingDomain();
		// Falls back to the previous diagram: if load throws, that diagram is put back as content
		// after the setContent(null) above. Load can also return null when the resource holds no
		// Diagram.
		Diagram diagram = currentDiagram;
		try {
			diagram = load(domain, getProgressMonitor(), storage);
		} catch (Exception e) {
			ErrorHandler.wrap(e);
		}
		document.setContent(diagram);

		DiagramUtil.setupDiagram(diagramDocument, getProgressMonitor());

		//Update resources manager with the tree file path
		try {
			// Reads the model back from the document rather than the local variable. A null
			// content or a non-tree element ends in the catch below.
			TreeDocument treeModel = (TreeDocument) ((Diagram) diagramDocument.getContent()).getElement();
			ResourcesManager.getInstance().putTreeFilePath(treeModel, file.getLocation().toOSString());
		} catch (Exception e) {
			//A failure here is logged and does not stop the file from opening.
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * Saves a Tree diagram, showing a wait dialog when the diagram has more than 1000 active nodes.
	 * 
	 * @param document
	 * @param file
	 * @param overwrite
	 * @param progressMonitor
	 * @throws CoreException
	 */
	@Override
	protected void saveDocumentToFile(IDocument document, IFile file, boolean overwrite, IProgressMonitor progressMonitor) throws CoreException {

		TreeDocument treeDocument = (TreeDocument) ((Diagram) document.getContent()).getElement();

		// Strictly more than 1000, so a model with exactly 1000 active nodes saves directly on the
		// caller's progress monitor.
		if (treeDocument.getActiveNodes().size() > 1000) {
			try {
				// The wait dialog supplies its own monitor, so the caller's progressMonitor is not
				// used on this path.
				WaitDialog.run(Messages.TreeFileDocumentProvider_SaveTreeDiagram, (monitor -> internalSave(document, file, overwrite, monitor)));
			} catch (Throwable e) {
				// A CoreException is rethrown unchanged. Anything else, including unchecked
				// errors, is wrapped in an error status that keeps the cause.
				if (e instanceof CoreException) {
					throw (CoreException) e;
				}
				throw new CoreException(new Status(IStatus.ERROR, "unknown", e.getMessage(), e)); //$NON-NLS-1$
			}
		} else {
			internalSave(document, file, overwrite, progressMonitor);
		}
	}

	/**
	 * Saves a Tree diagram and backs up the file.
	 * 
	 * @param document
	 * @param file
	 * @param overwrite
	 * @param progressMonitor
	 * @throws CoreException
	 */
	private void internalSave(IDocument document, IFile file, boolean overwrite, IProgressMonitor progressMonitor) throws CoreException {
		TreeDiagramResourceFactory.setResourceFactory(((IDiagramDocument) document).getEditingDomain().getResourceSet());

		// Any value of zero or more enables backups, so only a negative value skips them. The
		// backup runs before writing, so it copies the previous on-disk contents.
		if (PlatformUI.getPreferenceStore().getInt("createBackupCopy") >= 0) { //$NON-NLS-1$
			backupFile(file, false);
		}
		// Runs before all three save paths, so each of them writes the compatibility information.
		updateCompatibility(document);
		// Lowercased so the comparison ignores case. For example, MODEL.TRCX matches the encrypted
		// branch.
		final String fileExtension = file.getFileExtension().toLowerCase();
		if (TreeDiagramResourceFactory.TRCX_EXTENSION.equals(fileExtension)) {
			// The encrypted and player-model branches do not call the superclass save. They depend
			// on an editor being open for the file, as shown in the two methods below.
			doSaveAsEncrypted(file);
		} else if (TreeDiagramResourceFactory.TRVX_EXTENSION.equals(fileExtension)) {
			doSaveAsPlayerModel(file);
		} else {
			super.saveDocumentToFile(document, file, overwrite, progressMonitor);
		}
		//Update resources manager with the tree file path
		try {
			TreeDocument treeModel = (TreeDocument) ((Diagram) document.getContent()).getElement();
			ResourcesManager.getInstance().putTreeFilePath(treeModel, file.getLocation().toOSString());
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the compatibility information into the tree document.
	 * 
	 * @param document
	 */
	private static void updateCompatibility(IDocument document) {
		final TransactionalEditingDomain editingDomain = ((IDiagramDocument) document).getEditingDomain();
		// Running the change through the operation history executes it inside an EMF write
		// transaction on the editing domain, which a transactional domain requires before its
		// model can be modified.
		AbstractEMFOperation operation = new AbstractEMFOperation(editingDomain, "") {
			@Override
			protected IStatus doExecute(final IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				CompatibilityHelper.putCompatibilityInformation((TreeDocument) ((IDiagramDocument) document).getDiagram().getElement());
				return Status.OK_STATUS;
			}
		};
		try {
			OperationHistoryFactory.getOperationHistory().execute(operation, null, null);
		} catch (ExecutionException e) {
			// The failure is only logged, and the save goes on without the compatibility
			// information.
			LoggingUtil.getLog().error("Unable to write compatibility information", e); //$NON-NLS-1$
		}
	}

	/**
	 * Saves the Tree diagram opened for the file in encrypted form.
	 * 
	 * @param file
	 */
	public static void doSaveAsEncrypted(IFile file) {
		// Only an editor open on this file in the active page can save it. With no such editor,
		// nothing is written.
		IEditorPart activeEditor = CommonEditorsUtil.getActivePage().findEditor(new FileEditorInput(file));
		if (activeEditor != null) {
			TreeDiagramEditorSaveHelper.doSaveAsEncrypted((TreeDiagramEditor) activeEditor, false, file);
		}
	}

	/**
	 * Saves the Tree diagram opened for the file as a player model.
	 * 
	 * @param file
	 */
	public static void doSaveAsPlayerModel(IFile file) {
		// Like the encrypted save, this does nothing unless an editor for the file is open in the
		// active page.
		IEditorPart activeEditor = CommonEditorsUtil.getActivePage().findEditor(new FileEditorInput(file));
		if (activeEditor != null) {
			TreeDiagramEditorSaveHelper.doSaveAsPlayerModel((TreeDiagramEditor) activeEditor, false, file);
		}
	}

	/**
	 * Backs up the file next to it, or in the backups folder if that preference is set. The first
	 * backup is the original copy; later ones are kept at 30 minute, 1 day and 3 day intervals.
	 * 
	 * @param file
	 * @param forseBackup ignore IntervalBackup flag
	 */
	public static void backupFile(IFile file, boolean forseBackup) {
		Path treeFile = Paths.get(file.getLocationURI());
		try {
			// At most one backup is written per call: the original copy on first use, otherwise
			// the first due of the 30 minute, 1 day and 3 day slots, otherwise a bare-prefix copy
			// when forseBackup is true.
			Path backupFile = getBackupFile(file, ORIG_PREFIX);
			// An existing original copy is never refreshed. An absent or empty tree file produces
			// no original copy.
			if (!Files.exists(backupFile)) {
				if (Files.exists(treeFile) && Files.size(treeFile) > 0) {
					saveBackup(treeFile, backupFile);
				}
			} else {
				long THIRTY_MINUTES = TimeUnit.MINUTES.toMillis(30);
				long ONE_DAY = TimeUnit.DAYS.toMillis(1);
				long THREE_DAYS = TimeUnit.DAYS.toMillis(3);

				//30m
				Path backupFile30m = getBackupFile(file, BACKUP_PREFIX + "30m" + ".");
				// A slot file is created once the original copy is half the slot's interval old,
				// and after that is rewritten whenever it is itself at least a full interval old.
				// Example: the original copy is 20 minutes old and there is no 30m file; 20 >= 15,
				// so the 30m file is written and the day slots are not checked. Ten minutes later
				// the 30m file is only 10 minutes old, so the 1 day slot is checked instead, which
				// needs the original copy to be 12 hours old.
				long currentTimeMillis = System.currentTimeMillis();
				long zOrigFileTimeDifference = currentTimeMillis - Files.getLastModifiedTime(backupFile).toMillis();

				// The original copy (zOrig) exists at this point
				if ((!Files.exists(backupFile30m)) && ((zOrigFileTimeDifference >= THIRTY_MINUTES / 2))
						|| (Files.exists(backupFile30m) && (currentTimeMillis - Files.getLastModifiedTime(backupFile30m).toMillis() >= THIRTY_MINUTES))) {
					saveBackup(treeFile, backupFile30m);
				} else {
					//1d
					Path backupFile1d = getBackupFile(file, BACKUP_PREFIX + "1d" + ".");
					// Same rule with a one day interval: the file is first created when the
					// original copy is at least 12 hours old, then refreshed once it is a day old.
					if ((!Files.exists(backupFile1d)) && ((zOrigFileTimeDifference >= ONE_DAY / 2))
							|| (Files.exists(backupFile1d) && (currentTimeMillis - Files.getLastModifiedTime(backupFile1d).toMillis() >= ONE_DAY))) {
						saveBackup(treeFile, backupFile1d);
					} else {
						//3d
						Path backupFile3d = getBackupFile(file, BACKUP_PREFIX + "3d" + ".");
						// Same rule with a three day interval: the file is first created at 36
						// hours, then refreshed every three days.
						if ((!Files.exists(backupFile3d)) && ((zOrigFileTimeDifference >= THREE_DAYS / 2))
								|| (Files.exists(backupFile3d) && (currentTimeMillis - Files.getLastModifiedTime(backupFile3d).toMillis() >= THREE_DAYS))) {
							saveBackup(treeFile, backupFile3d);
						} else {
							if (forseBackup) {
								// Forced backups reuse the bare prefix, so each forced backup
								// replaces the previous one.
								Path backupFileNext = getBackupFile(file, BACKUP_PREFIX);
								saveBackup(treeFile, backupFileNext);
							}
						}
					}
				}
			}
		} catch (Exception error) {
			// Any failure is only logged, and the save that called this continues.
			LoggingUtil.getLog().error("Error during save -- check backup copy of original: " //$NON-NLS-1$
					+ BACKUP_PREFIX + file.getName(), error);
		}
	}

	/**
	 * Returns the backup path for the file with the given name prefix.
	 * 
	 * @param file
	 * @param prefix
	 * @return
	 * @throws IOException
	 */
	private static Path getBackupFile(IFile file, String prefix) throws IOException {
		// Example: for /work/model.trex with prefix zOrig. this gives /work/zOrig.model.trex. When
		// useFolderForBackups is set, the file moves into the backups subfolder. The trex ending
		// is then renamed, giving zOrig.model.trez.
		IPath path = file.getLocation();
		Path backupFile = Paths
				.get(path.removeLastSegments(1).addTrailingSeparator().append(prefix + path.lastSegment()).toOSString());
		final boolean useBackupDirectory = PlatformUI.getPreferenceStore().getBoolean("useFolderForBackups"); //$NON-NLS-1$
		if (useBackupDirectory) {
			backupFile = backupFile.getParent().resolve(Paths.get(BACKUPS_FOLDER, backupFile.getFileName().toString()));
		}
		if (path.lastSegment().endsWith("trex")) {
			backupFile = backupFile.resolveSibling(backupFile.getFileName().toString().replaceAll("\\.trex$", ".trez"));
		}
		return backupFile;
	}

	/**
	 * Copy treeModel file to the backup file
	 * 
	 * @param treeFile
	 * @param backupFile
	 * @throws IOException
	 */
	private static void saveBackup(Path treeFile, Path backupFile) throws IOException {
		// For trex sources, content that does not parse as XML is not backed up, so an existing
		// backup of that name is left as it was.
		if (treeFile.getFileName().toString().endsWith("trex") && !isValidFile(treeFile)) {
			return;
		}
		Path backupDir = backupFile.getParent();
		if (!Files.exists(backupDir)) {
			// createDirectory makes only one level. The tree file's own folder already exists, so
			// only the backups subfolder can need creating.
			Files.createDirectory(backupDir);
		}
		if (treeFile.getFileName().toString().endsWith("trex")) {
			// The backup holds the raw tree file as the single ZIP entry ResourceContents.
			// FileOutputStream truncates any earlier backup with the same name.
			Path trez = backupDir.resolve(backupFile.getFileName().toString().replaceAll("\\.trex$", ".trez"));
			try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(trez.toFile()))) {
				zipOutputStream.putNextEntry(new ZipEntry("ResourceContents")); //$NON-NLS-1$
				Files.copy(treeFile, zipOutputStream);
			}
		} else
			Files.copy(treeFile, backupFile, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Checks whether the file can be parsed as XML.
	 * 
	 * @param treeFile
	 * @return
	 */
	private static boolean isValidFile(Path treeFile) {
		boolean validFile = false;
		try {
			// External entities and external DTD loading are switched off, so the check parses
			// only the file itself and reads nothing it refers to.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.parse(new InputSource(treeFile.toString()));
			// Reached only when parsing throws nothing. Any exception leaves the result false and
			// logs a warning.
			validFile = true;
		} catch (Exception e) {
			LoggingUtil.getLog().warn("Backup failed. File " + treeFile + " is corrupted or cannot be read", e); //$NON-NLS-1$
		}
		return validFile;
	}

	/**
	 * Load diagram resource.
	 * 
	 * @param domain
	 * @param monitor
	 * @param storage
	 * @return
	 * @throws IOException
	 * @throws CoreException
	 */
	private static Diagram load(TransactionalEditingDomain domain, IProgressMonitor monitor, IStorage storage) throws IOException, CoreException {
		// Copied from the defaults so that per-load entries such as ZIP and CIPHER do not change
		// the shared default map. RECORD_UNKNOWN_FEATURE keeps content the model does not
		// recognise instead of failing on it.
		final Map<Object, Object> options = new HashMap<Object, Object>(GMFResourceFactory.getDefaultLoadOptions());
		options.put("RECORD_UNKNOWN_FEATURE", Boolean.TRUE); //$NON-NLS-1$

		URI uri = URI.createPlatformResourceURI(storage.getFullPath().toString(), true);
		// Reuses a resource already in the set for this URI. The false argument stops getResource
		// from loading it.
		Resource tmpResource = domain.getResourceSet().getResource(uri, false);
		if (tmpResource == null) {
			tmpResource = domain.getResourceSet().createResource(uri);
		}
		// The name is the last segment of the file's location for an IFile, or of the storage path
		// otherwise.
		if (tmpResource instanceof TreeDiagramResource) {
			((TreeDiagramResource) tmpResource).setName((storage instanceof IFile) ? ((IFile) storage).getLocation().lastSegment() : storage.getFullPath().lastSegment());
		}
		final Resource resource = tmpResource;
		// An already loaded resource is used as it is, skipping all password and format handling.
		if (!resource.isLoaded()) {
			if (TreeDiagramResourceFactory.TRCX_EXTENSION.equalsIgnoreCase(resource.getURI().fileExtension())) {
				boolean passwordCorrect = false;
				final PasswordLoadDialog dialog = new PasswordLoadDialog(null, resource.getURI().lastSegment());
				// Repeats until a load succeeds or the user cancels. After each failed attempt the
				// partial content is unloaded and the dialog shows an error before it reopens with
				// the next password.
				while (!passwordCorrect) {
					dialog.open();
					if (dialog.getReturnCode() == IDialogConstants.CANCEL_ID) {
						// Cancelling stops the load with an error status.
						throw new CoreException(STATUS_ERROR);
					}
					final String password = dialog.getPassword();
					options.put("ZIP", true); //$NON-NLS-1$
					// Put on every attempt, so the CIPHER entry always holds the latest password.
					options.put("CIPHER", new DESCipherImpl(password)); //$NON-NLS-1$

					try (InputStream contents = storage.getContents()) {
						resource.load(contents, options);
						((TreeDiagramResource) resource).setPassword(password);
						passwordCorrect = true;
					} catch (IOException e) {
						resource.unload();
						dialog.setError();
					}
				}
			} else if (TreeDiagramResourceFactory.TRVX_EXTENSION.equalsIgnoreCase(resource.getURI().fileExtension())) {
				try (InputStream contents = storage.getContents()) {
					resource.load(contents, TreeDiagramResourceFactory.getTRVXoptions());
				} catch (Exception e) {
					// Unloads whatever was partly read before rethrowing, so the resource is left
					// empty.
					resource.unload();
					throw e;
				}
			} else {
				// Zip files differ from plain files only by the ZIP option.
				if (TreeDiagramResourceFactory.TREZ_EXTENSION.equalsIgnoreCase(resource.getURI().fileExtension())) {
					options.put("ZIP", true); //$NON-NLS-1$
				}
				try (InputStream contents = storage.getContents()) {
					resource.load(contents, options);
				}
			}
		}

		// Only contents before the first Diagram are checked, because the loop returns at the
		// first Diagram. Returns null when the resource holds no Diagram.
		for (Iterator<EObject> it = resource.getContents().iterator(); it.hasNext();) {
			EObject next = it.next();
			if (next instanceof TreeDocument) {
				// Can throw CompatibilityException, which stops the load before the Diagram is
				// returned.
				checkCompatibility((TreeDocument) next);
				if (ObsoleteFeatureHelper.importObsoleteFeature((TreeDocument) next)) {
					//Deferred to the UI thread so it runs after the file has been opened.
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> TreeFileDocumentProvider.warning());
					// Both tasks run later on the UI thread in the order submitted, warning first.
					// The editor that is active at that time is the one marked dirty.
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
						TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
						if (editor != null) {
							editor.setDirtyResource(true);
						}//diagram model is marked as dirty so the converted model can be saved
					});
				}
			} else if (next instanceof Diagram) {
				return ((Diagram) next);
			}
		}

		return null;
	}

	private static void checkCompatibility(TreeDocument treeDocument) {
		// The left side of the pair holds the errors and the right side holds the warnings.
		Pair compatibilityDetails = CompatibilityHelper.checkCompatibility(treeDocument);
		List errors = (List) compatibilityDetails.left();
		List warnings = (List) compatibilityDetails.right();
		String errorMessage = CompatibilityHelper.getErrorMessageForUnknownFeatures(errors);
		// Any error stops the open: the dialog is shown first, then CompatibilityException
		// propagates out of this method and out of load.
		if (errorMessage != null) {
			showCompatibilityDialog(MessageDialog.ERROR, "Compatibility Error", errorMessage //$NON-NLS-1$
					+ "\n\nAcme Modeler cannot open this model because your software version does not support this feature."
					+ "\n\nTo update to the latest version of Acme Modeler, please visit <a>www.acme-modeler.example</a> or contact us at sales@acme-modeler.example"); //$NON-NLS-1$
			throw new CompatibilityException();
		}
		String warningMessage = CompatibilityHelper.getErrorMessageForUnknownFeatures(warnings);
		// Warnings only inform the user, and loading continues.
		if (warningMessage != null) {
			showCompatibilityDialog(MessageDialog.INFORMATION, "Compatibility Information", warningMessage //$NON-NLS-1$
					+ "\n\nAcme Modeler will open this model but it may not be fully functional. We suggest that any further editing of this model be done with "
					+ CompatibilityHelper.maxVersion(warnings)
					+ " or later."
					+ "\n\nTo update to the latest version of Acme Modeler, please visit <a>www.acme-modeler.example</a> or contact us at sales@acme-modeler.example");
		}
	}

	/**
	 * Shows a compatibility dialog.
	 * 
	 * @param type
	 * @param title
	 * @param message
	 */
	private static void showCompatibilityDialog(final int type, final String title, final String message) {
		// Opens on the workbench's active shell with a single OK button.
		LinkMessageDialog.open(type, PlatformUI.getWorkbench().getDisplay().getActiveShell(), title, message, "https://www.acme-modeler.example", //$NON-NLS-1$
				new String[] { IDialogConstants.OK_LABEL });
	}

	/**
	 * Shows a compatibility warning about the old version of saved diagram.
	 */
	private static void warning() {
		// Built with ErrorDialog, but the status it shows has WARNING severity.
		ErrorDialog.openError(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				"Compatibility warning", //$NON-NLS-1$
				"If you save the model, it will no "
						+ "longer be usable in older software.", //$NON-NLS-1$
				new Status(IStatus.WARNING, "unknown", "Your model contains a Multi-Normal Distribution in the old format (pre TP2019.2).")); //$NON-NLS-1$
	}

}
