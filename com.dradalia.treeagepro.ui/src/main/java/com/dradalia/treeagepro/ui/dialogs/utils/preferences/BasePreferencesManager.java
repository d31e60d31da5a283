/*
 * Holds a preference tree that subclasses fill through addNode, which gives each page a preference
 * store chosen by plug-in id and, when the help system knows one, a help context id. Subclasses
 * supply the store factory and the extension element name. addExtensionPages then reads the
 * preferences extension point, creates each matching page class, and attaches it under the node
 * named by its parentId, or under the root. EmptyTitleNode serves as the placeholder page for
 * category nodes.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.google.common.base.Strings;
import com.google.common.collect.TreeTraverser;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class BasePreferencesManager extends PreferenceManager {
    /**
     * Whatever this returns for a plug-in id is passed by addNode to the page's applyData.
     */
    protected abstract Object getPreferenceStore(String id);
    
    protected abstract String getConfigurationElementName();
    
    protected void addExtensionPages() {
        IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.dradalia.treeagepro.ui.preferences");

        /*
         * Iterate over all the configElements looking for those that are of our
         * interest.
         */
        for (IConfigurationElement configElement : configElements) {
            if (configElement.getName().equals(getConfigurationElementName())) {
                try {
                    // The plug-in id selects the preference store; when there is no pluginId
                    // attribute, the name of the contributing bundle is used.
                    String pId = configElement.getAttribute("pluginId");
                    
                    if (pId == null) {
                        pId = configElement.getContributor().getName();
                    }
                    
                    String id = configElement.getAttribute("id");
                    
                    // Hook for subclasses; this base version accepts every id.
                    if (!verifyPageIDIsValid(id)) {
                        break;
                    }
                    
                    // The class attribute has to name an AbstractPreferencesPage, otherwise the
                    // cast throws ClassCastException.
                    AbstractPreferencesPage page = (AbstractPreferencesPage) configElement.createExecutableExtension("class");
                    String parentId = configElement.getAttribute("parentId");
                    String name = configElement.getAttribute("name");
                    if (name != null) {
                    	page.setTitle(name);
                    }
                    
                    // Default to root 
                    IPreferenceNode parentNode = getRoot();
                    
                    if (!Strings.isNullOrEmpty(parentId)) {
                        // Breadth-first search from the root over the sub-nodes, where the first
                        // node whose id equals parentId ignoring case wins; for example,
                        // applicationpreferences_storage finds the Storage node, and an unknown id
                        // falls back to the root.
                        parentNode = TreeTraverser.<IPreferenceNode>using(n -> Arrays.asList(n.getSubNodes()))
                                                  .breadthFirstTraversal(parentNode)
                                                  .firstMatch(n -> n.getId().equalsIgnoreCase(parentId))
                                                  .or(parentNode);
                        
                    }
                    
                    addNode(parentNode, ViewsHelpContants.HELP_PREFIX, pId, id, page);
                }
                catch (CoreException e) {
                    // A CoreException from creating the page stops the loop and the wrapped
                    // exception is thrown, so later elements are not added.
                    throw ErrorHandler.wrap(e);
                }
            }
        }
    }
    
    protected boolean verifyPageIDIsValid(final String id) {
        return true;
    }
    
    /**
     * Shorthand that uses the standard help prefix and the UI plug-in's preference store.
     */
    public IPreferenceNode addNode(IPreferenceNode parentNode, String id, PreferencePage page) {
        return addNode(parentNode, ViewsHelpContants.HELP_PREFIX, "com.dradalia.treeagepro.ui", id, page);
    }
    
    public IPreferenceNode addNode(IPreferenceNode parentNode, String helpIdPrefix, String pluginId, String id, PreferencePage page) {
        // The store is chosen by pluginId, not by the page id.
        page.applyData(getPreferenceStore(pluginId));
        PreferenceNode child = new PreferenceNode(id);
        child.setPage(page);
        if (page instanceof AbstractPreferencesPage) {
            // A help context is set only on AbstractPreferencesPage instances, and only when
            // HelpSystem resolves helpIdPrefix plus id, for example HELP_PREFIX plus
            // ApplicationPreferences_Storage.
            if (HelpSystem.getContext(helpIdPrefix + id) != null) {
                ((AbstractPreferencesPage)page).setHelpContextId(helpIdPrefix + id);
            }
        }
        // The new node is returned so that callers can attach children to it.
        parentNode.add(child);
        return child;
    }
    
    /**
     * Placeholder page for category nodes: it commits only when its control was created and always
     * reports success, so it never stops the dialog's OK loop.
     */
    protected static final class EmptyTitleNode extends PreferencePage {
        EmptyTitleNode(String title) {
            super(title);
        }
        
        @Override
        public boolean performOk() {
            if (isControlCreated()) {
                super.performOk();
            }
            return true;
        }
        
        @Override
        protected Control createContents(Composite parent) {
            // Hides the Restore Defaults and Apply buttons, since the page has no settings of its
            // own.
            noDefaultAndApplyButton();
            Label selectCategoryLabel = new Label(parent, SWT.NONE);
            selectCategoryLabel.setText(Messages.dlg_BasePreferencesManager_selectPreferencesCategory);
            return selectCategoryLabel;
        }
    }

}
