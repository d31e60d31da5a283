/*
 * Shows the application preference tree in a help-enabled dialog whose nodes come from an
 * ApplicationPreferencesManager, with every node expanded once the dialog is created. Pressing OK
 * runs performOk on each page whose control exists, in pre-order tree order. A page that refuses
 * keeps the dialog open with OK enabled again; otherwise the stores are saved, unless an exception
 * occurred, and the dialog closes. The static open helper builds the dialog, can preselect a node
 * by id, and opens it.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.IPersistableDialog;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.eclipse.ui.preferences.IWorkingCopyManager;

/**
 * The {@link PreferenceDialog} holding the application-wide DradaLia Pro
 * preferences, built from an {@link ApplicationPreferencesManager}.
 */
public final class ApplicationPreferencesDialog extends PreferenceDialog implements
        IWorkbenchPreferenceContainer, IPersistableDialog {
    
    public ApplicationPreferencesDialog(Shell parentShell)
    {
        super(parentShell, new ApplicationPreferencesManager());
        setHelpAvailable(true);
    }
    
    public Plugin getPlugin() {
        return Activator.getDefault();
    }
    
    /**
     * Java lets an inherited class method win over an interface default, so without this override
     * the JFace Dialog version would be used instead of the IPersistableDialog default.
     */
    @Override
    public IDialogSettings getDialogBoundsSettings()
    {
        return IPersistableDialog.super.getDialogBoundsSettings();
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.dlg_ApplicationPreferences_ApplicationPreferences);
        // The shell's help context id is HELP_PREFIX followed by ApplicationPreferences.
        PlatformUI.getWorkbench()
                  .getHelpSystem()
                  .setHelp(newShell, ViewsHelpContants.HELP_PREFIX + "ApplicationPreferences");
    }
    
    @Override
    public void create()
    {
        super.create();
        // The tree viewer exists only after super.create has built the contents, so the expanding
        // must come after it.
        getTreeViewer().expandAll();
    }
    
    @Override
    protected void okPressed()
    {
        SafeRunnable.run(new SafeRunnable() {

            private boolean errorOccurred;

            @SuppressWarnings("unchecked")
            @Override
            public void run()
            {
                Button okButton = getButton(IDialogConstants.OK_ID);
                // Disabling OK first stops a second press while the pages commit; it is enabled
                // again only when a page refuses.
                okButton.setEnabled(false);

                errorOccurred = false;
                boolean needsToVerifyPage = false;

                try {
                    List<IPreferenceNode> nodes = getPreferenceManager()
                        .getElements(PreferenceManager.PRE_ORDER);
                    Iterator<IPreferenceNode> i = nodes.iterator();

                    // Nodes are visited in PRE_ORDER, so a parent page commits before its
                    // children, and pages visited before a refusing page have already run
                    // performOk.
                    while (i.hasNext()) {
                        IPreferencePage page = i.next().getPage();
                        if (page != null) {
                            try {
                                // A page whose control was never created was never shown, so it is
                                // skipped; a page whose performOk returns false sets
                                // needsToVerifyPage and stops the loop.
                                if (page.getControl() != null && !page.performOk()) {
                                    needsToVerifyPage = true;
                                    break;
                                }
                            } catch (NullPointerException e) {
                                LoggingUtil.getLog().error("", e);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any other exception ends the loop and marks an error, so the settings are not
                    // saved; the finally block still runs and closes the dialog.
                    errorOccurred = true;
                    handleException(e);
                } finally {
                    // A refusing page leaves the return code FAILED and the dialog open so the
                    // user can correct it; in every other case the dialog closes with OK, and an
                    // exception only skips the save.
                    if (needsToVerifyPage) {
                        setReturnCode(FAILED);
                        okButton.setEnabled(true);
                    } else {
                        if (!errorOccurred) {
                            handleSave();
                        }
                        setReturnCode(OK);
                        close();
                    }
                }
            }
        });
    }
    
    @Override
    public boolean openPage(String pageId,
                            Object data)
    {
        return false;
    }
    
    @Override
    public IWorkingCopyManager getWorkingCopyManager()
    {
       return null;
    }
    
    @Override
    public void registerUpdateJob(Job job)
    {
        // Do nothing.
    }

    /**
     * setSelectedNode has to run before open, because the initial selection is applied while the
     * dialog contents are built; a null id keeps the default selection.
     */
    public static void open(Shell shell,
                            String selectedNodeId)
    {
        final ApplicationPreferencesDialog dlg = new ApplicationPreferencesDialog(shell);
        
        if (selectedNodeId != null) {
            dlg.setSelectedNode(selectedNodeId);
        }
        
        dlg.open();
    }
}
