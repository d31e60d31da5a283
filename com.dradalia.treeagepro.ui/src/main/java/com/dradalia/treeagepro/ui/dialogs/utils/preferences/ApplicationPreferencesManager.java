/*
 * Builds a fixed tree of application preference pages, then appends pages contributed through the
 * preferences extension point under the AppPreferencesPage element name. The root holds a General
 * category (startup, backup and autosave, display, key bindings, local history and launch pad),
 * the workbench page, and an Analysis category with the storage page. Each page gets a
 * ScopedPreferenceStore on the instance scope for its plug-in id through addNode. A separate,
 * lazily created store for the UI plug-in is available statically.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.dradalia.treeagepro.ui.dialogs.pages.BackupAutosavePage;
import com.dradalia.treeagepro.ui.dialogs.pages.DisplayPage;
import com.dradalia.treeagepro.ui.dialogs.pages.LaunchPadPage;
import com.dradalia.treeagepro.ui.dialogs.pages.StartupPreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.pages.StoragePage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferencePage;
import org.eclipse.ui.internal.ide.dialogs.FileStatesPage;
import org.eclipse.ui.internal.keys.NewKeysPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ApplicationPreferencesManager extends BasePreferencesManager {
    public static final String PYTHON_PREFERENCES_NODE_ID = "PythonPreferences";

    /**
     * These ids also form the help context ids of AbstractPreferencesPage nodes, and extension
     * pages can name them as parentId, which is matched ignoring case.
     */
    public static final String ANALYSIS_NODE_ID = "ApplicationPreferences_Analysis";
    public static final String KEYS_NODE_ID = "ApplicationPreferences_Keys";
    public static final String DISPLAY_NODE_ID = "ApplicationPreferences_Display";
    public static final String BACKUP_AUTOSAVE_NODE_ID = "ApplicationPreferences_BackupAutosave";
    public static final String GENEREAL_NODE_ID = "ApplicationPreferences_General";
    public static final String STARTUP_NODE_ID = "ApplicationPreferences_Startup";
    public static final String STORAGE_NODE_ID = "ApplicationPreferences_Storage";
    
    @Override
    protected Object getPreferenceStore(String id) {
        // addNode calls this for every page, so each call returns a new store instance, even for
        // the same plug-in id.
        return new ScopedPreferenceStore(InstanceScope.INSTANCE, id);
    }

    /**
     * addExtensionPages turns only extension elements with this name into pages.
     */
    private final String configurationElementName = "AppPreferencesPage";
    
    @Override
    protected String getConfigurationElementName() {
        return configurationElementName;
    }
    
    private static IPreferenceStore uiPrefStore;
    
    public static IPreferenceStore getUIPreferenceStore() {
        // The store is created on first use and the same instance is returned by later calls; it
        // is not one of the stores handed to the pages.
        if (ApplicationPreferencesManager.uiPrefStore == null) {
            ApplicationPreferencesManager.uiPrefStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.dradalia.treeagepro.ui");
        }

        return ApplicationPreferencesManager.uiPrefStore;
    }
    
    public ApplicationPreferencesManager() {

        IPreferenceNode rootNode = getRoot();

        IPreferenceNode generalNode;
        
        // Category nodes use EmptyTitleNode pages, which only show a hint label; addNode returns
        // the new node so that children can be attached to it.
        generalNode = addNode(rootNode, GENEREAL_NODE_ID,
                new EmptyTitleNode(Messages.dlg_ApplicationPreferencesManager_General));

        addNode(generalNode, STARTUP_NODE_ID, new StartupPreferencesPage());
        addNode(generalNode, BACKUP_AUTOSAVE_NODE_ID, new BackupAutosavePage());
        
        addNode(generalNode, DISPLAY_NODE_ID, new DisplayPage());
        
        /*
         * The workbench key binding page, extended to register our own help
         * context.
         */
        NewKeysPreferencePage kbPage = new NewKeysPreferencePage() {
            @Override
            protected Control createContents(Composite parent) {
            	Control ret = super.createContents(parent);
            	PlatformUI.getWorkbench()
                .getHelpSystem()
                .setHelp(parent, 
                        ViewsHelpContants.HELP_PREFIX + ApplicationPreferencesManager.KEYS_NODE_ID);
            	return ret;
            }
            @Override
            public boolean performOk() {
                // Update the bindings only if the actual control was
                // created, so they are not overwritten otherwise.
                if (isControlCreated()) {
                    super.performOk();
                }
                // Returning true even when nothing was committed keeps the dialog's OK loop from
                // treating this page as refusing.
                return true;
            }
        };
        // init binds the page to the workbench before the page is added to the tree.
        kbPage.init(PlatformUI.getWorkbench());
        kbPage.setTitle(Messages.dlg_ApplicationPreferencesManager_keys);
        addNode(generalNode, KEYS_NODE_ID, kbPage);


        FileStatesPage localHistoryPage = new FileStatesPage();
        localHistoryPage.init(PlatformUI.getWorkbench());
        localHistoryPage.setTitle("Local History"); //$NON-NLS-1$
        addNode(generalNode, "fileStatesPage", localHistoryPage);
        
        addNode(generalNode, "launchPad", new LaunchPadPage());
        
        WorkbenchPreferencePage workbenchPage = new WorkbenchPreferencePage() {
            @Override
            protected void createSettings(Composite workbenchGroup) {
                super.createSettings(workbenchGroup);
                // Adds the save interval controls after the standard workbench settings.
                createSaveIntervalGroup(workbenchGroup);
            }
        };
        workbenchPage.init(PlatformUI.getWorkbench());
        workbenchPage.setTitle(Messages.dlg_ApplicationPreferencesManager_workbench);
        // Attached to the root rather than to General, so it appears as a top-level node.
        addNode(rootNode, "workbenchPreferencePage", workbenchPage);

        IPreferenceNode analysisNode = addNode(rootNode, ANALYSIS_NODE_ID,
                new EmptyTitleNode(Messages.dlg_ApplicationPreferencesManager_analysisTools));
        
        addNode(analysisNode, STORAGE_NODE_ID, new StoragePage());
        
        // Runs last, so contributed pages can name any of the nodes above as their parent.
        addExtensionPages();
    }
}
