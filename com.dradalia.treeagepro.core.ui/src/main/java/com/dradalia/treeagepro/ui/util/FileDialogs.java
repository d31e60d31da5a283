package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.FileDialogWrapper;
import com.dradalia.treeagepro.ui.dialogs.IFileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.osgi.service.prefs.BackingStoreException;

/**
 * File dialogs helper.
 */
public final class FileDialogs {
	
	/**
	 * filterIndex indexes the filter arrays passed to the dialog. filePath may have an extension
	 * appended.
	 */
	public record FilePathAndFilterIndex(String filePath, int filterIndex) {
	}

	/** Default filters for open. */
	private static final DialogFilterGroup[] OPEN_FILTER_CONTENT_TYPES = { //
			createFilterGroup(Messages.FileDialogs_allDradaliaFiles, //
					"com.dradalia.tree", "com.dradalia.treeEncrypted", "com.dradalia.treeCompressed", "com.dradalia.treePlayer",
					"com.dradalia.subtree", "com.dradalia.tables", "com.dradalia.package", "com.dradalia.report.package", "com.dradalia.diagx", "com.dradalia.200x.tree", "com.dradalia.200x.package",
					"com.dradalia.200x.graph", "com.dradalia.200x.influence", "com.dradalia.stdx", "com.dradalia.indx"), //
			createFilterGroup(Messages.FileDialogs_allTreeFiles, //
					"com.dradalia.tree", "com.dradalia.package", "com.dradalia.treeEncrypted", "com.dradalia.treeCompressed", "com.dradalia.treePlayer", "com.dradalia.report.package", "com.dradalia.200x.tree", "com.dradalia.200x.package"), //
			createFilterGroup(Messages.FileDialogs_dradalia2010Files, //
					"com.dradalia.tree", "com.dradalia.treeEncrypted", "com.dradalia.treeCompressed", "com.dradalia.treePlayer", "com.dradalia.subtree", "com.dradalia.tables",
					"com.dradalia.package", "com.dradalia.report.package", "com.dradalia.diagx", "com.dradalia.stdx", "com.dradalia.indx"), //
			createFilterGroup(Messages.FileDialogs_dradaliaPro200xFiles, //
					"com.dradalia.200x.tree", "com.dradalia.200x.package"), //
			createFilterGroup(Messages.FileDialogs_nontree_dradalia200x_files, //
					"com.dradalia.200x.graph", "com.dradalia.200x.influence") //
	};

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private FileDialogs() {
		super();
	}

	/**
	 * Opens an external file using the default DradaLia filters.
	 *
	 * @param shell
	 * @param title
	 * @return <p>{@link IFile}<p>
	 * @throws CoreException 
	 */
	public static IFile openExternalFile(Shell shell, String title, IProgressMonitor monitor) throws CoreException {
		return openExternalFile(shell, title, monitor, OPEN_FILTER_CONTENT_TYPES);
	}
	
	/**
	 * Opens external player model file.
	 *
	 * @param shell the shell to create dialog on
	 * @param title the text for the opened dialog to show to the user
	 * @return the file opened for editing
	 * 
	 * @throws CoreException the core exception
	 */
	public static IFile openExternalPlayerModelFile(Shell shell, String title, IProgressMonitor monitor) throws CoreException {
		return openExternalFile(shell, title, monitor, createFilterGroup(Messages.FileDialogs_playerModelFiles, "com.dradalia.treePlayer"));
	}

	/**
	 * Returns null if the dialog is cancelled. A chosen file outside the workspace is linked into
	 * it.
	 */
	public static IFile openExternalFile(Shell shell, String title, IProgressMonitor monitor, DialogFilterGroup... filterGroups) throws CoreException {
		IFileDialog fileDialog = new FileDialogWrapper(shell, SWT.OPEN);
		fileDialog.setFilterPath(getRememberedPath());
		if (title != null) {
			fileDialog.setText(title);
		}
		
		setFilters(fileDialog, true, null, filterGroups);
		
		// The dialog is shown again after each warning. The loop exits only on cancel or when the
		// path is an existing regular file.
		while (fileDialog.open() == Window.OK) {
			IPath filePath = Path.fromOSString(fileDialog.getFilePath());
			if (filePath.toFile().isFile()) {
				// return the opened file
				Preferences preferences = ResourcesPlugin.getPlugin().getPluginPreferences();
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
				// Linking is enabled before linkExternalFile. With linked resources disabled,
				// files outside the workspace could not be brought in.
				preferences.setValue(ResourcesPlugin.PREF_DISABLE_LINKING, false);
				if (file == null) {
					file = ResourcesManager.getInstance().linkExternalFile(filePath, monitor);
				}
				
				// Remembers the folder containing the file, not the file itself.
				rememberPath(getFileLocation(file)); // let's remember the file location
				
				return file;
			} else {
				MessageDialog.openWarning(shell, title, NLS.bind(Messages.FileDialogs_fileNotFound, filePath.toOSString()));
			}
		}
		return null;
	}
	
	/**
	 * Opens file that already exists in project
	 * @param shell the shell to create dialog on
	 * @param contentType Content Type
	 * @return the file opened for editing
	 * @throws CoreException 
	 */
	public static IFile openFile(Shell shell, String title, IProgressMonitor monitor, String contentType) throws CoreException {
		
		ResourcesManager resourcesManager = ResourcesManager.getInstance();
		if (resourcesManager.isProjectOpened()) {
			FilteredResourcesSelectionDialog openFileDialog = new FilteredResourcesSelectionDialog(shell, false, resourcesManager.getProject(), 
					IResource.FILE) {
				
				@Override
				protected Control createDialogArea(Composite parent) {
					Control res = super.createDialogArea(parent);
					// The pattern is locked to the one set from the content type, so the user can
					// only pick files of that type.
					this.getPatternControl().setEnabled(false);
					refresh(); // No files are displayed by default
					return res;
				}
			};
			openFileDialog.setTitle(title);
			String[] contentTypeFileExtensions = SystemUtils.getFileExtensions(contentType);
			// Only the first extension of the content type is used for the pattern. No pattern is
			// set when it has none.
			if (contentTypeFileExtensions.length > 0)
				openFileDialog.setInitialPattern("*." + contentTypeFileExtensions[0]); //$NON-NLS-1$
			return openFileDialog.open() == Window.OK ? (IFile)openFileDialog.getFirstResult() : null;
		} else {
			// With no project open, an external dialog is used, and the group takes its title from
			// the content type name.
			return openExternalFile(shell, title, monitor, createFilterGroup(null, contentType));
		}
		
	}

	/**
	 * Use save-as procedure for existing file.
	 * 
	 * @param shell the shell
	 * @param title the title for the opened dialog to show to the user
	 * @param file the file
	 * @param monitor the progress monitor to use for reporting progress
	 * @return the File save-as applied
	 * @throws CoreException the core exception
	 */
	public static IFile saveAsFile(Shell shell, String title, IResource file, IProgressMonitor monitor) throws CoreException {
		// Order matters: when the typed name lacks a valid extension, the first extension of the
		// first of these ids is used.
		List<String> contentTypeIds = new ArrayList<>();
		contentTypeIds.add("com.dradalia.tree");
		contentTypeIds.add("com.dradalia.treeCompressed");
		contentTypeIds.add("com.dradalia.treeTemplate");
		return saveAsFile(shell, title, file, monitor, contentTypeIds.toArray(new String[0]));
	}

	/**
	 * Given a tree write it as an encrypted tree.
	 *
	 * @param shell the shell
	 * @param title the title
	 * @param file the file
	 * @param monitor the monitor
	 * @return the file
	 * @throws CoreException 
	 */
	public static IFile saveAsEncryptedFile(Shell shell, String title, IResource file, IProgressMonitor monitor) throws CoreException {
		return saveAsFile(shell, title, file, monitor, "com.dradalia.treeEncrypted");
	}
	
	/**
	 * Given a tree write it as a player model.
	 *
	 * @param shell the shell
	 * @param title the title
	 * @param file the file
	 * @param monitor the monitor
	 * @return the file
	 * @throws CoreException 
	 */
	public static IFile saveAsPlayerModelFile(Shell shell, String title, IResource file, IProgressMonitor monitor) throws CoreException {
		return saveAsFile(shell, title, file, monitor, "com.dradalia.treePlayer");
	}
	
	/**
	 * Use save-as procedure for existing file.
	 * 
	 * @param shell the shell
	 * @param title the title for the opened dialog to show to the user
	 * @param file the file
	 * @param monitor the progress monitor to use for reporting progress
	 * @param filters the content type ids to offer as filters
	 * @return the File save-as applied
	 * @throws CoreException the core exception
	 */
	public static IFile saveAsFile(Shell shell, String title, IResource file, IProgressMonitor monitor, String... filters) throws CoreException {
		ResourcesManager resourcesManager = ResourcesManager.getInstance();
		// Project mode applies only when a project is open and file-system save-as is not allowed.
		// It decides the start folder and whether the path is remembered.
		boolean inProjectMode = resourcesManager.isProjectOpened() && !resourcesManager.isAllowFileSystemSaveAs();
		IPath startPath = getSavePath(file, inProjectMode);
		
		IFileDialog fileDialog = new FileDialogWrapper(shell, SWT.SAVE);
		fileDialog.setFilterPath(startPath.toOSString());
		fileDialog.setText(title);
		
		List<DialogFilterGroup> currentFilterGroups = new ArrayList<>();
		for (int i = 0; i < filters.length; i++) {
			currentFilterGroups.add(createFilterGroup(null, filters[i]));
		}
		
		String fileName = file.getName();
		String fileExtension = file.getFileExtension();
		if (fileExtension != null) {
			// A name with the extension followed by " - " is cut right after that extension. For
			// example, "model.trex - copy.trex" with extension "trex" becomes "model.trex". The
			// step below then strips the extension, giving "model". Matching ignores case.
			int extensionIndex = fileName.toLowerCase().indexOf("." + fileExtension.toLowerCase() + " - ");  //$NON-NLS-1$//$NON-NLS-2$
			if (extensionIndex > 0) {
				fileName = fileName.substring(0, extensionIndex + 1 + fileExtension.toLowerCase().length());
			}
		}
		if (fileName.endsWith("." + fileExtension)) { //$NON-NLS-1$
			fileName = fileName.substring(0, fileName.length() - fileExtension.length() - 1);
		}
		setFilters(fileDialog, false, fileExtension, currentFilterGroups.toArray(new DialogFilterGroup[0]));	
		fileDialog.setFileName(fileName);
		fileDialog.setOverwrite(true);
		String fileLocation;
		boolean validLocation;
		do {
			// Any result other than Window.OK is treated as cancel, and null is returned.
			if (fileDialog.open() != Window.OK) {
				return null;
			}
			fileLocation = fileDialog.getFilePath();
			// A location outside the workspace root ends the prompting. A new first-level
			// workspace folder is made into a project first.
			validLocation = resourcesManager.isInWorkspaceRoot(fileLocation);
			if (!validLocation) {
				processNewWorkspaceSubfolder(fileLocation);
				break;
			}
			// Saving directly into the workspace root is not allowed; ask again unless the warning was dismissed
			MessageDialog messageDialog = new MessageDialog(shell, title, null, Messages.FileDialogs_wrongFolderWarning,
					MessageDialog.WARNING, new String[] { Messages.FileDialogs_ok }, 0);
			// A result of -1 ends the loop, and the save continues with the location chosen in the
			// workspace root.
			if (messageDialog.open() == -1) {
				break;
			}
		} while (true);
		// A missing or unrecognised extension gets the first extension of the first filter that
		// has any.
		IPath filePath = checkExtension(Path.fromOSString(fileLocation), filters);
		// getFileForLocation returns null for locations outside the workspace, so such files are
		// linked into the workspace instead.
		IFile res = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
		if (res == null) {
			res = resourcesManager.linkExternalFile(filePath, monitor);
		}
		// The directory is only remembered when saving to the file system. Project-mode saves
		// leave the remembered path unchanged.
		if (!inProjectMode) {
			rememberPath(getFileLocation(res)); // let's remember the file location
		}
		return res;
	}
	
	/**
	 * Returns path to current user Documents folder
	 * 
	 * @return current user Documents folder
	 */
	public static String getUserDocumentsDirectory() {
		// A missing user.home property yields "/Documents".
		return System.getProperty("user.home", "") + "/Documents"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	

	public static void setDocumentPath(IFile file, ReportParameters reportParameters) {
		if ((file == null) || (reportParameters == null))
			return;
		reportParameters.putDataProviderParameter("documentPath", file.getLocation().toOSString()); //$NON-NLS-1$
	}
	
	/**
	 * Sets the documentPath property for report parameters
	 * @param reportParameters
	 * note that this function works only if Dradalia is the active window application and the current active page is a DradaliaEditor
	 */
	public static void setDocumentPath(ReportParameters reportParameters) {
		if (reportParameters == null)
			return;
		
		// Only the active editor's file is used. Nothing is set when the active editor does not
		// edit a workspace file.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editor = (page != null && page.getActiveEditor() != null) ? page.getActiveEditor() : null; 
		// The instanceof test alone already excludes a null input.
		if (editor != null && editor.getEditorInput() != null && editor.getEditorInput() instanceof IFileEditorInput) {
			setDocumentPath(((IFileEditorInput) editor.getEditorInput()).getFile() ,reportParameters);
		}
	}
	
	/**
	 * 
	 * @param file IFile
	 * @return The location of the folder containing the file (IFile).
	 */
	public static String getFileLocation(IFile file) {		
		try {
			// Returns the containing folder. Any exception, such as a file with no local location,
			// is logged and "" is returned.
			if (file == null) return "";
			
			return file.getLocation().removeLastSegments(1).toOSString();
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e); //$NON-NLS-1$
			return "";
		}	
	}

	/**
	 * Tries to detect if new workspace subfolder was open
	 * in this case if this folder is not a project folder then
	 * it is made as a default project
	 * @param fileLocation
	 */
	private static void processNewWorkspaceSubfolder(String fileLocation) {
		String workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		File file = new File(fileLocation);
		// Walks up from the chosen path until it finds an ancestor whose parent is exactly the
		// workspace location string. That first-level folder becomes the project name. Example:
		// workspace /ws and location /ws/new/a/b.trex give project "new". Creation failures are
		// logged, not rethrown.
		for (String fileParent = file.getParent(); (fileParent != null); fileParent = file.getParent()) {
			if (fileParent.equals(workspaceLocation) && file.isDirectory()) {
				if (file != null) {
					IPath newProjectPath = Path.fromOSString(file.toString());
					String projectName = newProjectPath.makeRelativeTo(Path.fromOSString(workspaceLocation)).toOSString();
					if (!ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).exists()) {
						try {
							ResourcesManager.getInstance().createDefaultProject(projectName, null);
						} catch (CoreException e) {
							LoggingUtil.getLog().error("", e); //$NON-NLS-1$
						}
					}
				}
				break;
			}
			file = new File(fileParent);
		}
	}

	/**
	 * Create the {@link DialogFilterGroup filter group} for the specified content type ids.
	 *
	 * @param title the description of the filter group, or null to use the content type name
	 * @param contentTypeIds the content type ids to create the filter group for
	 * @return the filter group for content types
	 */
	public static DialogFilterGroup createFilterGroup(String title, String... contentTypeIds) {
		DialogFilterGroup res = new DialogFilterGroup();
		res.setDescription(title);
		res.setContentTypes(contentTypeIds);
		return res;
	}

	
	/**
	 * Set the filters for the file dialog.
	 *
	 * @param fileDialog the file dialog
	 * @param extensionToUse the name extension to use for the active filter
	 * @param appendAll indicates if "All files" filter must be appended
	 * @param filterGroups the filter groups that are to be specified for dialog
	 */
	public static void setFilters(IFileDialog fileDialog, boolean appendAll, String extensionToUse, DialogFilterGroup... filterGroups) {
		if (fileDialog == null || filterGroups == null)
			return;

		List<String> filterNamesList = new ArrayList<>();
		List<String> filterExtensionsList = new ArrayList<>();

		// On a case-sensitive file system each spec also gets lower and upper case variants, so
		// differently cased files still show. Example: spec "Trex" yields "*.Trex;*.trex;*.TREX".
		// The visible name only shows "*.trex".
		boolean caseSensitive = EFS.getLocalFileSystem().isCaseSensitive();
		IContentTypeManager contentTypeManager = Platform.getContentTypeManager();
		for (DialogFilterGroup dialogFilterGroup : filterGroups) {
			if (dialogFilterGroup.getContentTypes() == null)
				continue;

			String filterGroupName = dialogFilterGroup.getDescription();
			StringBuilder filterNamesBuilder = new StringBuilder();
			StringBuilder filterExtensionsBuilder = new StringBuilder();

			for (String contentTypeId : dialogFilterGroup.getContentTypes()) {
				IContentType contentType = contentTypeManager.getContentType(contentTypeId);
				// Unknown content type ids are skipped silently.
				if (contentType == null)
					continue;

				// When the group has no description, it takes the name of its first content type
				// that resolves.
				if (filterGroupName == null)
					filterGroupName = contentType.getName();

				String[] fileSpecs = contentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);

				for (String fileSpec : fileSpecs) {

					// The extensions builder serves as the "has entries" flag for both builders,
					// so separators are added only between specs.
					if (filterExtensionsBuilder.length() > 0) {
						filterNamesBuilder.append("; "); //$NON-NLS-1$
						filterExtensionsBuilder.append(';');
					}

					filterNamesBuilder.append("*."); //$NON-NLS-1$
					filterNamesBuilder.append(fileSpec.toLowerCase());

					filterExtensionsBuilder.append("*."); //$NON-NLS-1$
					filterExtensionsBuilder.append(fileSpec);

					if (caseSensitive) {
						if (!fileSpec.toLowerCase().equals(fileSpec)) {
							filterExtensionsBuilder.append(';');
							filterExtensionsBuilder.append("*."); //$NON-NLS-1$
							filterExtensionsBuilder.append(fileSpec.toLowerCase());
						}

						if (!fileSpec.toUpperCase().equals(fileSpec)) {
							filterExtensionsBuilder.append(';');
							filterExtensionsBuilder.append("*."); //$NON-NLS-1$
							filterExtensionsBuilder.append(fileSpec.toUpperCase());
						}
					}
				}
			}

			// A group that resolves to no extensions is dropped entirely. Dialog filter indexes
			// therefore may not match positions in filterGroups.
			if (filterExtensionsBuilder.length() != 0) {
				if (filterGroupName != null) {
					filterNamesBuilder.insert(0, filterGroupName + " ("); //$NON-NLS-1$
					filterNamesBuilder.append(')');
				}

				filterNamesList.add(filterNamesBuilder.toString());
				filterExtensionsList.add(filterExtensionsBuilder.toString());
			}
		}

		if (extensionToUse != null) {
			// Compares only the first pattern of each filter. substring(2) drops the leading "*.",
			// so "*.trex;*.TREX" yields "trex". Only the first matching filter is moved. Names and
			// extensions are moved together so their indexes stay aligned.
			int extensionIndex = filterExtensionsList.stream()
					.map(s -> s.split(";")[0].substring(2).toLowerCase(Locale.ROOT)) //$NON-NLS-1$
					.toList()
					.indexOf(extensionToUse.toLowerCase(Locale.ROOT));

			if (extensionIndex >= 0) {
				// Move candidate filter from current position to the beginning of the list
				String filterExtension = filterExtensionsList.remove(extensionIndex);
				filterExtensionsList.add(0, filterExtension);

				String filterName = filterNamesList.remove(extensionIndex);
				filterNamesList.add(0, filterName);
			}
		}

		// Appended after the reordering, so "All Files" always stays last and is never made the
		// active filter.
		if (appendAll) {
			filterNamesList.add("All Files (*.*)"); //$NON-NLS-1$
			filterExtensionsList.add("*.*"); //$NON-NLS-1$
		}
		
		fileDialog.setFilterNames(filterNamesList.toArray(new String[filterNamesList.size()]));
		fileDialog.setFilterExtensions(filterExtensionsList.toArray(new String[filterExtensionsList.size()]));
	}

	/**
	 * Check if extension of the file is one of the content type extensions and
	 * add one if if is not the case.
	 *
	 * @param filePath    the path to the file
	 * @param fileFilters the names of the filters for checkup
	 * @return the path with valid extension
	 */
	public static IPath checkExtension(IPath filePath, String... fileFilters) {
		List<String> extensions = new ArrayList<>();
		for (String filterId : fileFilters) {
			// Extensions keep filter order. Example: "model.txt" with extensions [trex] becomes
			// "model.txt.trex", since the old extension is kept and the new one appended.
			extensions.addAll(Arrays.asList(SystemUtils.getFileExtensions(filterId)));
		}
		// With no known extensions the path is returned unchanged.
		if (extensions.isEmpty()) {
			return filePath;
		}
		String fileExtension = filePath.getFileExtension();
		if (fileExtension != null) {
			for (String validExtension : extensions) {
				if (fileExtension.equalsIgnoreCase(validExtension)) {
					return filePath;
				}
			}
			return filePath.addFileExtension(extensions.get(0));
		}
		return filePath.addFileExtension(extensions.get(0));
	}

	/**
	 * Presents a SaveAs dialog. Optionally remembers the chosen directory so the
	 * next time the dialog is shown, it starts there.
	 * 
	 * @param title       the title
	 * @param filterNames the filter names
	 * @param fileName    the file name
	 * @param dirPath     the dir path
	 * @param filterExts  the extension filters
	 * @param rememberDir true if the dialog should remember and set the directory
	 *                    each time
	 * @return the file
	 */
	public static String saveAs(String title, String[] filterNames, String fileName, String dirPath, String[] filterExts,
			boolean rememberDir) {

		FilePathAndFilterIndex filePath = saveAsWithFilterIndex(title, filterNames, fileName, dirPath, filterExts,
				rememberDir);

		return (filePath == null) ? null : filePath.filePath();
	}

	/**
	 * Presents a SaveAs dialog. Optionally remembers the chosen directory so the
	 * next time the dialog is shown, it starts there. Also, it test the file
	 * extension, and specifically the {@link #getFilePathWithFilterIndex
	 * (String[], String, IFileDialog)} function, to determine the mostly appropriate
	 * filter for saving and the exact file path the user intended to save. In case
	 * the user had typed the full file name including the extension with dot, the
	 * returned file path would always have the same extension, even if the filter
	 * differs.
	 * 
	 * @param title       the title
	 * @param filterNames the filter names
	 * @param fileName    the file name
	 * @param dirPath     the dir path
	 * @param filterExts  the extension filters
	 * @param rememberDir true if the dialog should remember and set the directory
	 *                    each time
	 * @return the file
	 */
	public static FilePathAndFilterIndex saveAsWithFilterIndex(String title, String[] filterNames, String fileName,
			String dirPath, String[] filterExts, boolean rememberDir) {
		IFileDialog fDialog = new FileDialogWrapper(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				SWT.SAVE);
		fDialog.setText(title);
		fDialog.setFilterNames(filterNames);
		fDialog.setFileName(fileName);
		fDialog.setOverwrite(true);
		// A remembered directory takes precedence over dirPath. dirPath is used only when nothing
		// is remembered or rememberDir is false.
		if (rememberDir && !Strings.isNullOrEmpty(getRememberedPath())) {
			fDialog.setFilterPath(getRememberedPath());
		} else if (!Strings.isNullOrEmpty(dirPath)) {
			fDialog.setFilterPath(dirPath);
		}
		// Each entry is a ";"-separated list of bare extensions. For example, "trex;xml" becomes
		// "*.trex;*.xml". The bare form is kept in filterExts for the extension matching after the
		// dialog closes.
		String[] filterExtensions = new String[filterExts.length];
		for (int i = 0; i < filterExtensions.length; i++) {
			filterExtensions[i] = Arrays.stream(filterExts[i].split(";")).map("*."::concat) //$NON-NLS-1$ //$NON-NLS-2$
					.collect(Collectors.joining(";")); //$NON-NLS-1$
		}
		fDialog.setFilterExtensions(filterExtensions);
		if (fDialog.open() == Window.OK) {
			FilePathAndFilterIndex pathAndIndex = getFilePathWithFilterIndex(filterExts, fDialog.getFilePath(), fDialog);
			if (rememberDir) {
				File file = new File(pathAndIndex.filePath);
				File dir = file.getParentFile();
				if (dir != null) {
					rememberPath(dir.getAbsolutePath());
				}
			}
			return pathAndIndex;
		}
		return null;
	}

	/**
	 * Returns a pair object that consists of the modified exactly file path the
	 * user intended to save and the mostly appropriate filter for saving the tree.
	 * The file path is compared in lower case, and if the file path already ends
	 * with one valid extension, the same path would be returned, even if there are
	 * several valid extensions for the tree file type. And if the user has typed a
	 * valid extension other than extension of the selected filter, this same filter
	 * would be returned as the second item of the pair. Otherwise, the first filter
	 * that includes extension of this result path would be the second item of the
	 * pair. If no valid extension is attached to the result path, a general tree
	 * file extension of the selected filter, simply the first extension of this
	 * filter, will be added to this result path.
	 * 
	 * @param fileFilters the names of the filters, with each name may appear several
	 *                    times
	 * @param fileName    the file path
	 * @param fDialog     the dialog providing the selected filter index
	 * @return the pair of the modified file path and the mostly appropriate filter
	 *         index for saving the tree
	 */
	private static FilePathAndFilterIndex getFilePathWithFilterIndex(String[] fileFilters, String fileName, IFileDialog fDialog) {
		ArrayList<Integer> fileFiltersIndices = new ArrayList<>();
		for (int i = 0; i < fileFilters.length; ++i) {
			for (String contentTypeFileExtension : fileFilters[i].split(";")) { //$NON-NLS-1$
				// The path is lowercased before the test, so an extension listed in mixed or upper
				// case never matches here. A name can match more than one filter, and can match
				// the same filter more than once.
				if (fileName.toLowerCase().endsWith(".".concat(contentTypeFileExtension))) //$NON-NLS-1$
					fileFiltersIndices.add(i);
			}
		}
		int filterIndex = fDialog.getFilterIndex();
		// If the typed extension belongs to the selected filter, that filter is kept. With no
		// match at all, the selected filter's first extension is appended. Otherwise the first
		// filter that matches wins. Example: with filters {"trex", "xml;trex"} and filter 0
		// selected, "a.xml" gives index 1, and "a" gives "a.trex" with index 0.
		if (fileFiltersIndices.contains(filterIndex)) {
			return new FilePathAndFilterIndex(fileName, filterIndex);
		} else if (fileFiltersIndices.isEmpty()) {
			// Appends the first extension of the selected filter. The selected index must be valid
			// for fileFilters.
			return new FilePathAndFilterIndex(fileName.concat(".").concat(fileFilters[filterIndex].split(";")[0]), filterIndex); //$NON-NLS-1$//$NON-NLS-2$
		} else {
			return new FilePathAndFilterIndex(fileName, fileFiltersIndices.get(0));
		}
	}
	
	/**
	 * Gets the excel file.
	 *
	 * @param file the file
	 * @param prefix the prefix
	 * @return the excel file
	 * @throws CoreException 
	 */
	public static File getExcelFile(IFile file, String prefix) throws CoreException {
		IPath filePath = file.getLocation();
		if (filePath == null) {
			// A file with no local location gets a fresh temporary .xlsm instead of a sibling
			// file.
			IFile tmpFile = ResourcesManager.getInstance().createNewTempFile(prefix, ".xlsm", null); //$NON-NLS-1$
			return  tmpFile.getLocation().toFile();
		}
		File excelFile;
		// Picks the first name not already on disk. Example: /d/model.trex with prefix "out" tries
		// model-out.xlsm, then model-out1.xlsm, then model-out2.xlsm, and so on.
		int suffix = 0;
		do {
			String fileNumber = suffix == 0 ? "" : Integer.toString(suffix); //$NON-NLS-1$
			String fileName = filePath.removeFileExtension().lastSegment() + "-" + prefix + fileNumber + ".xlsm"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			excelFile = filePath.removeLastSegments(1).addTrailingSeparator().append(fileName).toFile();
			suffix++;
		} while (excelFile.exists());
		return excelFile;
	}
	
	public static IPath getSavePath(IResource file, boolean inProjectMode) {
		String start = null;
		if (!inProjectMode) {
			if (file == null) {
				// Temporary files, and files in the work temp folder, start at the remembered
				// directory, or else at Documents. Other files start in their own folder.
				start = ""; //$NON-NLS-1$
			} else if ((file instanceof IFile && ResourcesManager.isFileTemporary((IFile) file)) ||
				file.getLocation().removeLastSegments(1).equals(ResourcesManager.getWorkTempFolderPath())) {
				if (getRememberedPath() != null) {
					start = getRememberedPath();
				} else {
					start = getUserDocumentsDirectory();
				}
			} else {
				start = file.getLocation().removeLastSegments(1).toOSString();
			}
			// An empty start, as with a null file, falls back to the Documents folder.
			return Path.fromOSString(!start.isEmpty() ? start : getUserDocumentsDirectory());
		} else {
			IPath res = null;
			try {
				// Returns the first accessible project not named as one of the three excluded
				// names (compared ignoring case). If only excluded projects are accessible, the
				// last one checked is returned. With none, null is returned. Exceptions are
				// swallowed and end the search.
				for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
					if (project.isAccessible()) {
						res = project.getLocation();
						if (!project.getName().equalsIgnoreCase("global tables") //$NON-NLS-1$
								&& !project.getName().equalsIgnoreCase("exported tutorial project") //$NON-NLS-1$
								&& !project.getName().equalsIgnoreCase("examples")) { //$NON-NLS-1$
							return res;
						}
					}
				}
			} catch (Exception e) {
			}
			return res;
		}
	}

	/**
	 * The name of the preference node for file dialogs.
	 */
	private static final String NODE_NAME = "FileDialog"; //$NON-NLS-1$
	
	/** The cached last used path, stored under the "remembered_path" key. */
	private static String rememberedPath;
	
	/**
	 * Remember the last path used (across Dradalia sessions) for use by
	 * dialogs such as open and saveAs.
	 *
	 * @param path the directory path to remember
	 */
	private static void rememberPath(final String path) {
		// The cache is updated before persisting. If flush fails, the path still holds for this
		// session but may not survive a restart.
		rememberedPath = path;

		InstanceScope.INSTANCE.getNode(NODE_NAME).put("remembered_path", path); //$NON-NLS-1$
		try {
			InstanceScope.INSTANCE.getNode(NODE_NAME).flush();
		} catch (BackingStoreException e) {
			LoggingUtil.getLog().error("", e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the last used (across Dradalia sessions) path for open and saveAs
	 * dialogs.
	 *
	 * @return the last used path, or null if the path has never been remembered
	 */
	private static String getRememberedPath() {
		// Loaded from preferences only once, while the cache is null. The result stays null if
		// nothing was ever stored.
		if (rememberedPath == null) {
			rememberedPath = InstanceScope.INSTANCE.getNode(NODE_NAME).get("remembered_path", null); //$NON-NLS-1$
		}
		return rememberedPath;
	}
}
