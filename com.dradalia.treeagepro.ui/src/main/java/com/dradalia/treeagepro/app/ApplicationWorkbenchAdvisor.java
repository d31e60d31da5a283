/*
 * Drives the workbench lifecycle of the desktop application: it declares shared images, picks the
 * initial perspective, creates window advisors and opens model files requested by the operating
 * system or on the command line. Requested paths enter the shared filesToOpen map from the SWT
 * OpenDocument listener and from postStartup, with every access synchronized on that map, and
 * eventLoopIdle opens them one by one on the UI thread through openLocalTree. At shutdown,
 * preShutdown records the files still shown in editors into openedFiles, and postShutdown then
 * empties the temporary and custom analysis folders while sparing those files, so that order
 * matters.
 */
package com.dradalia.treeagepro.app;

import com.dradalia.treeagepro.arrays.DoubleArrays;
import com.dradalia.treeagepro.core.ui.StartupActions;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.PrivilegeUtils;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.usage.UsageDataCollector;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.configurators.BindingsCustomizer;
import com.dradalia.treeagepro.ui.perspectives.DradaLiaPerspectivesAdapter;
import com.dradalia.treeagepro.ui.service.NavigationSourceProvider;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.PlayerModelUtil;
import com.dradalia.treeagepro.util.IOUtils;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.EditorHistoryItem;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.services.ISourceProviderService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
	/**
	 * Files open in editors at shutdown; they are kept when cleaning temporary folders
	 */
	private final Set<File> openedFiles = new HashSet<File>();

	/**
	 * Files requested to be opened; the value tells whether the file is still pending
	 */
	private final Map<String,Boolean> filesToOpen = new HashMap<String, Boolean>();
	
	public ApplicationWorkbenchAdvisor(Display display) {
		PrefUtil.getAPIPreferenceStore().putValue("dynamicHelpActionText", "Help Documentation");
		
		// Paths from OpenDocument events are only queued as pending (true) here; eventLoopIdle
		// opens them later on the UI thread. A repeated event for the same path sets it back to
		// true, so it is opened again.
		display.addListener(SWT.OpenDocument, event -> {
			synchronized (filesToOpen) {
				filesToOpen.put(event.text, true);
			}
		});
	}

	@Override
	public void eventLoopIdle(Display display) {
		// Drains the StartupActions queue until poll returns null; each action's exception is
		// logged so the remaining actions still run.
		for (Runnable action; ((action = StartupActions.poll()) != null); ) {
			try {
				action.run();
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}

		if (filesToOpen.size() > 0) {
			synchronized (filesToOpen) {
				try {
					for (Map.Entry<String, Boolean> f: filesToOpen.entrySet()) {
						if (!f.getValue())
							continue;

						String key = f.getKey();
						// The entry is marked done before opening, so a file that fails to open is
						// not retried. Replacing the value of an existing key does not change the
						// map's structure, so iterating the entry set can continue. If an
						// exception escapes, the loop stops and later entries stay true, so they
						// are tried again on the next idle call.
						filesToOpen.put(key, false);
						openLocalTree(key, null);
					}
				} catch (Exception e) {
					LoggingUtil.getLog().error("", e);
				}
			}
		}

		super.eventLoopIdle(display);
	}

	/**
	 * Open tree file
	 * @param filename name of the file
	 * @param logger log
	 * @throws Exception exception on error
	 */
	public void openLocalTree(String filename, ILog logger) throws Exception {
		if (logger != null)
			logger.log(new Status(Status.OK, "com.dradalia.treeagepro.ui", "openLocalTree: " + StringUtil.nz(filename)));
		// A null name is rejected, while a path that is not an existing regular file, such as a
		// directory or a deleted file, returns quietly without opening anything.
		if (filename == null)
			throw new Exception("Invalid input");
		IPath loc = Path.fromOSString(filename);
		File locAsFile = loc.toFile();
		if (!locAsFile.isFile()) {
			return;
		}
		// A null result means the location lies outside the workspace. In that case the path is
		// passed to linkExternalFile and the resource it returns is what gets opened.
		IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(loc);
		if (ifile == null) {
			IDE.openEditor(getActivePage(logger), ResourcesManager.getInstance().linkExternalFile(loc, new NullProgressMonitor()), true);
		} else {
			IDE.openEditor(getActivePage(logger), ifile, true);
		}

	}
	
	/**
	 * Get active page
	 * @param logger log
	 * @return active workbench page
	 */
	public static IWorkbenchPage getActivePage(ILog logger) {
		// When no window is active, falls back to the first open window; with no windows at all
		// the result is null, and the log message is written only once a window has been found.
		IWorkbenchWindow wnd = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (wnd == null) {
			IWorkbenchWindow awnds[] = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (awnds.length > 0)
				wnd = awnds[0];
		}
		if (wnd == null)
			return null;
		if (logger != null)
			logger.log(new Status(Status.OK, "com.dradalia.treeagepro.ui", "openLocalTree: activePage"));
		return wnd.getActivePage(); 
	}

	
	/**
	 * Deletes file or folder
	 * @param folder  to delete
	 */
	private void delete(File folder) {
		// Only files are deleted; directories are walked but not removed themselves. A child
		// listed in openedFiles, file or directory, is skipped together with everything under it,
		// while the folder passed in is always processed.
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			for (File f : files) {
				if (!openedFiles.contains(f)) {
					delete(f);
				}
			}
		} else {
			IOUtils.deleteFile(folder);
		}
	}
	
	public void initialize(IWorkbenchConfigurer configurer) {
		// Stores the configurer in a static field so other code can reach it after initialization.
		PrivilegeUtils.workbenchConfigurer = configurer;
		IDE.registerAdapters();
		declareSharedImages(configurer);

		// ensures the workbench state is remembered 
		configurer.setSaveAndRestore(true);

		// checking the license
		try {
			LicenseManager.get(107055336);
		} catch (Exception e) {
		}

		(new BindingsCustomizer()).customize();
	}

	private static void declareSharedImages(IWorkbenchConfigurer configurer) {
		configurer.declareImage("IMG_OBJ_PROJECT", 
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/obj16/prj_obj.png"), true);
		configurer.declareImage("IMG_OBJ_PROJECT_CLOSED", 
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/obj16/cprj_obj.png"), true);
		configurer.declareImage("IMG_ETOOL_PROBLEMS_VIEW",
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/eview16/problems_view.png"), true);
		configurer.declareImage("IMG_ETOOL_PROBLEMS_VIEW_ERROR",
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/eview16/problems_view_error.png"), true);
		configurer.declareImage("IMG_ETOOL_PROBLEMS_VIEW_WARNING",
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/eview16/problems_view_warning.png"), true);
		configurer.declareImage("IMG_ETOOL_PROBLEMS_VIEW_INFO",
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/eview16/problems_view_info.png"), true);
		configurer.declareImage("IMG_OBJS_ERROR_PATH",
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/obj16/error_tsk.png"), true);
		configurer.declareImage("IMG_OBJS_WARNING_PATH",
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/obj16/warn_tsk.png"), true);
		configurer.declareImage("IMG_OBJS_INFO_PATH",
				Activator.getImageDescriptor("platform:/plugin/org.eclipse.ui.ide/icons/full/obj16/info_tsk.png"), true);
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}
	
	public String getInitialWindowPerspectiveId() {
		// the business product starts in the simple perspective
		ProductType pt = ProductType.get();
		if (pt == ProductType.BUSINESS)
			return "com.dradalia.treeagepro.ui.simplePerspective";
		else
	        return "com.dradalia.treeagepro.ui.modelBuildingPerspective";
	}
	
	public void postStartup() {
		// Runs later on the UI thread. While the workbench is still starting, the runnable
		// reschedules itself every 1000 ms. Each run repeats every step above the isStarting
		// check, including initializing the navigation provider, adding it as a part listener and
		// queuing command-line files again.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					// navigation providers
					ISourceProviderService provider = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(ISourceProviderService.class);
					NavigationSourceProvider navigationSourceProvider  = (NavigationSourceProvider)provider.getSourceProvider("com.dradalia.treeagepro.ui.navigationList");
					navigationSourceProvider.init();
					CommonEditorsUtil.getActivePage().addPartListener(navigationSourceProvider);
					PlayerModelUtil.updatePage(CommonEditorsUtil.getActivePage().getActivePart());
					
					Bundle b = Platform.getBundle("com.dradalia.treeagepro.ui");
					BundleContext bc = b.getBundleContext();
					ServiceReference<EnvironmentInfo> sr = bc.getServiceReference(EnvironmentInfo.class);
					EnvironmentInfo i = bc.getService(sr);
					ILog logger = Platform.getLog(b);
					for (String s: i.getNonFrameworkArgs()) {
						String fileName = s.toLowerCase();
						// The extension test is done on a lower-cased copy, so "Model.TREX"
						// matches, while the original string is what gets queued.
						if (fileName.endsWith(".trex") || fileName.endsWith(".tblx") || fileName.endsWith(".projx") || fileName.endsWith(".rptx")) {
							// Existence only controls the log entry; the path is queued either
							// way, and openLocalTree later skips anything that is not a file.
							if (new File(s).exists()) {
								logger.log(new Status(Status.OK, "com.dradalia.treeagepro.ui", "open file: " + s));
							}
							synchronized (filesToOpen) {
								filesToOpen.put(s, true);
							}
						}
					}
					if (PlatformUI.getWorkbench().isStarting()) {
						Display.getDefault().timerExec(1000, this);
					} else {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						DradaLiaPerspectivesAdapter listener = new DradaLiaPerspectivesAdapter();
						window.addPerspectiveListener(listener);
						IWorkbenchPage actPage = window.getActivePage();
						// The listener is notified once by hand for the perspective that is
						// already active, since it is only attached after that perspective was
						// activated.
						listener.perspectiveActivated(actPage, actPage.getPerspective());
					}
				} catch (Exception e) {
					LoggingUtil.getLog().error("", e);
				}
			}
		});

		// Log the application startup (the values should be loaded in separate thread)
		final Thread loadThread = new Thread(() -> {
			UsageDataCollector collector = new UsageDataCollector();
			collector.setExcellVersion(PlatformUI.getPreferenceStore().getString("excelVersion"));
			collector.logActionSync(UsageDataCollector.UsageDataAction.APPLICATION_STARTUP);
		}, "Data Collection");
		// As a daemon, the usage-logging thread does not keep the JVM alive if it is still running
		// at exit.
		loadThread.setDaemon(true);
		loadThread.start();
	}
	
	public boolean preShutdown() {
		// Both collections are reset. Clearing filesToOpen stops any pending opens, and
		// openedFiles is rebuilt below from the current editors.
		openedFiles.clear();
		filesToOpen.clear();
		
		try {
			// Only the active window's page is scanned. An editor whose file has no local location
			// is skipped, and an IllegalArgumentException for one editor is logged without
			// stopping the others.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (IEditorReference editref : page.getEditorReferences()) {
				if ((editref.getEditorInput() != null) && (editref.getEditorInput() instanceof IFileEditorInput)) {
					IFileEditorInput iff = (IFileEditorInput) editref.getEditorInput();
					try {
						if (iff.getFile().getLocation() != null)
							openedFiles.add(iff.getFile().getLocation().toFile());
					} catch (IllegalArgumentException  e) {
						LoggingUtil.getLog().error("", e);
					}
				}
			}
		} catch (CoreException e) {
			LoggingUtil.getLog().error("", e);
		}
		// Always returns true, so shutdown is never vetoed here.
		return true;
	}

	public void postShutdown() {
		for (EditorHistoryItem item : Workbench.getInstance().getEditorHistory().getItems()) {
			if (item.getInput() != null) {
				IEditorInput iff = item.getInput();
				if (iff instanceof FileEditorInput) {
					FileEditorInput fei = (FileEditorInput)iff;
					IPath path = fei.getFile().getProjectRelativePath();
					// Removes history entries whose project-relative path starts with a "tmp"
					// segment: "tmp/a.trex" is dropped, but "models/tmp/a.trex" is kept.
					if (path.segmentCount() > 0 && "tmp".equals(path.segment(0))) {
						Workbench.getInstance().getEditorHistory().remove(item);
					}
				}
			}
		}

		try {
			DoubleArrays.cleanAll();
			
			// Deleting relies on openedFiles filled in preShutdown, so files still shown in
			// editors at shutdown survive the cleanup.
			IFolder ifolder = ResourcesManager.getInstance().getWorkFolder("tmp", null);
			File folder = new File(ifolder.getFile("").getLocation().toOSString());
			delete(folder);
			
			Optional<String> customAnalysis = ResourcesManager.getInstance().getCustomAnalysisFolderPath();
			customAnalysis.ifPresent(s -> {
				File customFolder = new File(s);
				// File.equals compares abstract paths, so the custom folder is skipped only when
				// its path is spelled exactly like the tmp folder's; an equivalent path written
				// differently is processed again.
				if (!customFolder.equals(folder))
					delete(customFolder);
			});
		} catch (CoreException e) {
			LoggingUtil.getLog().error("", e);
		}
	}
}
