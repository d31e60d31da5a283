package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Base for pages whose store is passed in through applyData. Fields are reloaded each time the
 * page is shown and saved when the user leaves the page or presses OK.
 */
public abstract class AbstractPreferencesPage extends PreferencePage {

    private IPreferenceStore prefStore = null;
    private String helpContextId;

    protected AbstractPreferencesPage(String title) {
        super();
        setTitle(title);
    }

    protected AbstractPreferencesPage() {
    }

    @Override
    public void applyData(Object data) {
        // The data must be an IPreferenceStore, or this throws ClassCastException. Until this
        // runs, getPreferenceStore returns null.
        prefStore = (IPreferenceStore) data;
    }

    /**
     * @see PreferencePage#getPreferenceStore()
     */
    @Override
    public IPreferenceStore getPreferenceStore() {
        return prefStore;
    }

    @Override
    protected Control createContents(Composite parent) {
        noDefaultAndApplyButton();
        Control createdControl = createControls(parent);
        // This runs after createControls so it can wire listeners between widgets that already
        // exist.
        relateControls();
        if (helpContextId != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpContextId);
        }
        return createdControl;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Reloading on every show brings in values saved by other pages. The refresh follows
            // so enabled states match the loaded values.
            fillFields();
            refreshControls();
        }
    }

    @Override
    public boolean okToLeave() {
        // Saving here keeps edits when the user switches pages without pressing OK.
        saveFields();
        return super.okToLeave();
    }

    protected abstract void fillFields();

    protected abstract void saveFields();

    protected abstract Control createControls(Composite parent);

    /**
     * Attach this to widgets whose selection changes which other controls apply. Each selection
     * re-runs refreshControls.
     */
    public class RelationListener extends SelectionAdapter {

        @Override
        public void widgetSelected(SelectionEvent e) {
            refreshControls();
        }
    }

    protected void relateControls() { /*Do Nothing*/
    }

    protected void refreshControls() { /*Do Nothing*/
    }

    public void setHelpContextId(String helpContextId) {
        this.helpContextId = helpContextId;
    }

    @Override
    public boolean performOk() {
        // If the preference page Control has been created and is not hidden then save the preferences into the data store.
        if (isControlCreated() && getControl().isVisible()) {
            saveFields();
        }
        // Call super.performOk to notify all the listeners.
        return super.performOk();
    }

    /**
     * Override this method to return the contents that should follow the current page.
     *
     * @return the name of the next page in the sequence, or <code>null</code> if there is no next page
     */
    public String getNextPage() {
        return null;
    }

    /**
     * Override this method to return a description that should follow the current description.
     *
     * @return the description for the next page in the sequence, or <code>""</code> if there is no next description
     */
    public String getDescription2() {
        return "";
    }

    public Point computeSize() {
        // This works only after createContents. Before that getControl returns null and this
        // throws.
        Control control = getControl();
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }
}
