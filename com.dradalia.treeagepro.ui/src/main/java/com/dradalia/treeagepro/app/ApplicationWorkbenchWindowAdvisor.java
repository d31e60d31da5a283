/*
 * Configures the application's main workbench window across its lifecycle, which the Eclipse
 * workbench drives by calling preWindowOpen, then postWindowCreate, then postWindowOpen.
 * preWindowOpen sets up the bars, defaults a UI preference, strips unwanted action sets and runs a
 * one-time migration tracked by the "migratedToE4" preference. postWindowCreate trims the menu
 * bar, checks the license bundle's hash and listens for the intro view being hidden.
 * postWindowOpen adjusts the title, ensures a default project, rewires the system Preferences menu
 * item, starts autosave, maximizes the shell and schedules a license notice on the UI thread.
 */
package com.dradalia.treeagepro.app;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.commands.OpenApplicationPreferencesAction;
import com.dradalia.treeagepro.ui.configurators.BackupAutosaveJob;
import com.dradalia.treeagepro.ui.dialogs.LinkMessageDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.perspectives.CustomizePerspectiveHandler;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.PlayerModelUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.gmf.runtime.common.ui.util.PartListenerAdapter;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}
	
	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer windowConfigurer = getWindowConfigurer();
		// enable programatically show perspective bar
		windowConfigurer.setShowPerspectiveBar(true);
		// enable programatically show progress indicator
		windowConfigurer.setShowProgressIndicator(true);
		
		try {
			// Default the empty tree node label text if none is set
			IPreferenceStore store = ApplicationPreferencesManager.getUIPreferenceStore();		
			// The default is written only when the stored value is empty, so a label the user has
			// chosen is kept; any exception here is swallowed so the window still opens.
			if( StringUtil.isEmpty( store.getString( "emptyTreeNodeLabelText"))) {
				store.setValue("emptyTreeNodeLabelText", "Enter label");
			}
		} catch( Exception e) {
			// ignored
		}
		
		// Remove these action sets so none of their key bindings are ever registered or active.
		final List<String> actionSetIds = List.of( "org.eclipse.ui.externaltools.ExternalToolsSet",
			"org.eclipse.ui.edit.text.actionSet.annotationNavigation",
			"org.eclipse.ui.edit.text.actionSet.navigation",
			"org.eclipse.ui.actionSet.keyBindings");
		
		// Each id is looked up with findActionSet, and the resulting array is passed as the
		// objects to remove, together with the extension that declared the first registered action
		// set.
		final ActionSetRegistry registry = WorkbenchPlugin.getDefault().getActionSetRegistry();
		registry.removeExtension( registry.getActionSets()[0].getConfigurationElement().getDeclaringExtension(),
			actionSetIds.stream().map( registry::findActionSet).toArray());

		// Migrate older workbenches step by step according to the stored migration level
		final int PREF_MIGRATION = PlatformUI.getPreferenceStore().getInt( "migratedToE4");
		// The stored level decides which steps run: level 0 runs both, level 1 runs only the theme
		// step, level 2 runs neither; since the level is then set to 2, each step runs at most
		// once per preference store.
		if( PREF_MIGRATION < 1) {
			// The cast to the internal WorkbenchWindow is what exposes the E4 MWindow model the
			// migration walks.
			migrateWorkbenchtoE4( ((WorkbenchWindow) windowConfigurer.getWindow()).getModel());
		}
		if( PREF_MIGRATION < 2) {
			// Default to themes enabled after updating
			final IEclipsePreferences PREFS = InstanceScope.INSTANCE.getNode( "org.eclipse.e4.ui.workbench.renderers.swt");
			PREFS.putBoolean( "themeEnabled", true);
			
			try {
				// Flushing persists the theme flag right away; a failure is only logged, and the
				// level below is still raised to 2, so the step is not retried.
				PREFS.flush();
			} catch( BackingStoreException ex) {
				LoggingUtil.getLog().error( "", ex);
			}
		}
		PlatformUI.getPreferenceStore().setValue( "migratedToE4", 2);
	}

	/**
	 * Updates the preferences and editors of an E3 workspace to have behavior consistent with the E4
	 * workspace model.
	 *
	 * @param window the window model whose editors are updated
	 */
	private static void migrateWorkbenchtoE4( MWindow window) {
		// Show labels by default in the perspective buttons
		PrefUtil.getAPIPreferenceStore().setValue( IWorkbenchPreferenceConstants.SHOW_TEXT_ON_PERSPECTIVE_BAR, true);

		// Set all editors to be closeable in the old eclipse workbenches
		final EModelService MODELER = PlatformUI.getWorkbench().getService( EModelService.class);
		// With a null tag list, findElements searches the whole window for parts carrying the
		// compatibility editor id, and each one found is made closeable.
		for( final MPart part: MODELER.findElements( window, "org.eclipse.e4.ui.compatibility.editor", MPart.class, null)) {
			part.setCloseable(true);
		}
	}

	/**
	 * Scribbles extra bits to a string title when certain conditions are met.
	 *
	 * @param title The current string title to be fixed.
	 * @return The string title that's now better.
	 */
	private static String fixTitle( String title) {
		// For example, with the property set to "Healthcare", "DradaLia Pro" becomes "DradaLia Pro
		// Healthcare" everywhere in the title.
		final String P_TYPE = System.getProperty( "com.dradalia.product.type");
		// Trace: with the property unset and development mode on, a title "T" becomes "T
		// (Development Mode)"; with both off the title is returned unchanged.
		if( !Strings.isNullOrEmpty( P_TYPE)) {
			final String OLD_TYPE = "DradaLia Pro",
				NEW_TYPE = OLD_TYPE + ' ' + P_TYPE;
			title = title.replace( OLD_TYPE, NEW_TYPE);
		}
		if( Platform.inDevelopmentMode()) {
			final String DEV_MARK = " (Development Mode)";
			title += DEV_MARK;
		}
		return title;
	}

	@Override
	public void postWindowOpen() {
		IWorkbenchWindowConfigurer windowConfigurer = getWindowConfigurer();	
		// The title is fixed once per window; running fixTitle on an already fixed title would
		// append the development marker a second time.
		windowConfigurer.setTitle( fixTitle( windowConfigurer.getTitle()));
	
		// Runs before the listener below is added and returns early when editors were restored, so
		// a reopened workspace keeps its state.
		createDefaultProject();
		
		// Only editors trigger PlayerModelUtil.updatePage; views coming to the top are ignored.
		CommonEditorsUtil.getActivePage().addPartListener(new PartListenerAdapter() {
			
			@Override
			public void partBroughtToTop(IWorkbenchPart part) {

				if (part instanceof IEditorPart) {
					PlayerModelUtil.updatePage(part);
				}
			}
		});
		
		hookApplicationMenu();

		// the autosave job reads its preferences and schedules itself when autosave is on
		new BackupAutosaveJob(windowConfigurer.getWindow());
		
		WorkbenchWindow window = ( WorkbenchWindow) windowConfigurer.getWindow();
		// The shell is maximized on every open, overriding any restored size.
		window.getShell().setMaximized( true);
		
		// The check runs as a UIJob, so it executes on the UI thread after this method returns,
		// which is why Display.getCurrent() is available for the dialog.
		new UIJob( "License check") {
            @Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
                // The two numeric keys are passed as they stand; each result is cast to boolean,
                // so a non-Boolean result throws ClassCastException and a null result throws
                // NullPointerException.
                boolean HAS_HEALTHCARE_LICENSE = (boolean) LicenseManager.get( 593197712),
					IS_BUSINESS_INSTALLED = ProductType.get() == ProductType.BUSINESS;

                String msg = null;
                // Three cases: a license for the installed edition's counterpart while this
                // edition is Business gives the first message; no such license, a non-Business
                // install and the third key true gives the second; anything else leaves msg null
                // and no dialog is shown.
                if( HAS_HEALTHCARE_LICENSE && IS_BUSINESS_INSTALLED) {
                    msg = "You have a license for DradaLia Pro Healthcare, but you have installed DradaLia Pro Business.\r\n" +
							"Many Healthcare functions you need are not included with this installer.\r\n" +
							"Go to <url> to download the DradaLia Pro Healthcare installer.";

                } else if ( !HAS_HEALTHCARE_LICENSE && !IS_BUSINESS_INSTALLED && (boolean) LicenseManager.get( 149413550)) {
                    msg = "You have a license for DradaLia Pro Business, but you have installed DradaLia Pro Healthcare.\r\n" +
							"We recommend that you install DradaLia Pro Business," +
							" which eliminates many Healthcare functions that are disabled with your license.\r\n" +
							"Go to <url> to download the DradaLia Pro Business installer.";
                }
                if( msg == null) {
                    return Status.OK_STATUS;
				}

                // The "<url>" placeholder is wrapped in anchor tags so LinkMessageDialog renders
                // it as a link, while the bare URL is passed separately as the link target.
                final String URL = "www.product-downloads.example/install", FIXED_MSG = msg.replace( "<url>", "<a>" + URL + "</a>");
                LinkMessageDialog.open( MessageDialog.INFORMATION,
                    Display.getCurrent().getActiveShell(),
                    "License information",
                    FIXED_MSG,
                    URL,
                    new String[] {IDialogConstants.OK_LABEL});
                return Status.OK_STATUS;
            }
        }.schedule();
		
		// Attaches the workbench-window help context to the shell.
		window.getWorkbench().getHelpSystem().setHelp( window.getShell(), ViewsHelpContants.WORKBENCH_WINDOW);
	}
	
	/**
	 * getSystemMenu returns null on platforms without an application system menu, in which case
	 * nothing is hooked.
	 */
	private static void hookApplicationMenu(){
		final Menu MENU = Display.getDefault().getSystemMenu();

		if ( MENU != null) {
			final MenuItem PREFERENCES_ITEM = findMenuItemById( MENU, SWT.ID_PREFERENCES);
			if( PREFERENCES_ITEM != null) {
				// Remove default listeners
				final Listener[] PREFERENCE_LISTENERS = PREFERENCES_ITEM.getListeners( SWT.Selection);
				for( final Listener LISTENER: PREFERENCE_LISTENERS) {
					PREFERENCES_ITEM.removeListener( SWT.Selection, LISTENER);
				}

				// Add our listener
				PREFERENCES_ITEM.addSelectionListener( ( SimpleSelectionListener) () -> {
					// A fresh action is created and run on each selection, so no action state
					// carries over between openings.
					final OpenApplicationPreferencesAction OPEN = new OpenApplicationPreferencesAction();
					OPEN.run();
				});
			}
		}
	}

	/**
	 * Linear scan of the top-level items; the first item whose SWT id matches is returned, or null
	 * if none does.
	 */
	private static MenuItem findMenuItemById( Menu menu, int id) {
		for( MenuItem item: menu.getItems()) {
			if( item.getID() == id)
				return item;
		}

		return null;
	}

	/**
	 * Creates the default project with its trees and documentation folders, unless editors are already open.
	 */
	private static void createDefaultProject() {
		final IWorkbenchPage ACTIVE_PAGE = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Editors restored from a previous session mean the workspace is already in use, so no
		// project work is done.
		if (ACTIVE_PAGE.getEditorReferences().length > 0) {
			return;
		}

		final ResourcesManager RESOURCE_MANAGER = ResourcesManager.getInstance();
		// The project name and its directory name under the workspace root both come from the same
		// localized message, so they stay in step.
		final IPath OTHER_PROJECT_DIRECTORY_PATH = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(
			Messages.ApplicationWorkbenchWindowAdvisor_otherProjects);

		try {
			final IProject OTHER_PROJECT = ResourcesPlugin.getWorkspace().getRoot().getProject(Messages.
				ApplicationWorkbenchWindowAdvisor_otherProjects);

			// The project is created only when missing, but it is opened on every call.
			if (!OTHER_PROJECT.exists()) {
				RESOURCE_MANAGER.createDefaultProject(OTHER_PROJECT_DIRECTORY_PATH.toFile().getAbsolutePath(), null);
			}

			RESOURCE_MANAGER.openProject(OTHER_PROJECT_DIRECTORY_PATH.toFile().getAbsolutePath(), null);
			final IFolder TREES_FOLDER = OTHER_PROJECT.getFolder(Messages.ApplicationWorkbenchWindowAdvisor_trees);

			if (!TREES_FOLDER.exists()) {
				// The folder is created with KEEP_HISTORY and force set to true, only when it does
				// not yet exist.
				TREES_FOLDER.create(IResource.KEEP_HISTORY, true, null);
			}

			final IFolder READMES_FOLDER = OTHER_PROJECT.getFolder(Messages.
				ApplicationWorkbenchWindowAdvisor_documenation);

			// The empty readme is created only together with a new documentation folder, so
			// deleting just the readme later does not bring it back.
			if (!READMES_FOLDER.exists()) {
				READMES_FOLDER.create(IResource.KEEP_HISTORY, true, null);

				final IFile readmeFile = READMES_FOLDER.getFile(Messages.ApplicationWorkbenchWindowAdvisor_readme);
				byte[] bytes = new byte[0];
				readmeFile.create(new ByteArrayInputStream(bytes), IResource.FORCE, null);
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	public void postWindowCreate() {
		// The configurer is handed to CustomizePerspectiveHandler before the menus are changed.
		CustomizePerspectiveHandler.setConfigurer( getWindowConfigurer());

		// A full update first makes the contributed menus present, so they can be matched by id;
		// the second updateAll below refreshes the bar after removal.
		getWindowConfigurer().getActionBarConfigurer().getMenuManager().updateAll(true);
		
		MenuManager menuManager = (MenuManager) getWindowConfigurer().getActionBarConfigurer().getMenuManager();
		// Each top-level item whose id matches one of the four listed ids is removed from the
		// manager and then disposed.
		for( IContributionItem ii: menuManager.getItems()) {
			if( ii.getId().equals( "org.eclipse.search.menu") || ii.getId().equals("org.eclipse.ui.run")
				|| ii.getId().equals("navigate")  || ii.getId().equals("additions")){
				menuManager.remove(ii);
				ii.dispose();
			}
		}
		menuManager.updateAll(true);	
		// The check is skipped in development mode.
		if( !Platform.inDevelopmentMode()){
			// Verify the license bundle against its recorded SHA-1 hash
			try{
				// The SHA-1 of the license bundle's file is compared with property "l" in this
				// plugin's l.properties; a mismatch, a missing bundle or file, or any other error
				// shows an error dialog and closes the workbench.
				final String hash = Files.asByteSource( FileLocator.getBundleFile(Platform.getBundle ("com.dradalia.treeagepro.license"))).hash(Hashing.sha1()).toString();
				
				Properties properties = new Properties();
				properties.load(FileLocator.openStream(Activator.getDefault().getBundle(), new Path("l.properties"), false));
				if( !hash.equals(properties.getProperty("l"))){
					throw new Exception();
				}
			} catch (Throwable t){
				MessageDialog.openError(null, Messages.dlg_ApplicationWorkbenchWindowAdvisor_titleLicenseManagerError, Messages.dlg_ApplicationWorkbenchWindowAdvisor_Error);
				PlatformUI.getWorkbench().close();
			}
		}
		
		// Registered last, after a possible close request above.
		handleIntroView();
	}

	private void handleIntroView() {
		((WorkbenchWindow) getWindowConfigurer().getWindow()).addPerspectiveListener(new PerspectiveAdapter() {

			@Override
			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective,
					IWorkbenchPartReference partRef, String changeId) {
				// When the intro view is hidden while the page is zoomed, the active part is
				// restored later through asyncExec, after the current perspective change has
				// finished.
				if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_HIDE)
						&& partRef.getId().equals(
								"org.eclipse.ui.internal.introview")
						&& page.isPageZoomed()) {
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> 
						page.setPartState(page.getActivePartReference(), IWorkbenchPage.STATE_RESTORED));
				}
			}
		});
	}
}
