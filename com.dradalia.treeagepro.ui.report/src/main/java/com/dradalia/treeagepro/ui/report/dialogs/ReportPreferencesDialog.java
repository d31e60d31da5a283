package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.BasePreferencesManager;
import com.dradalia.treeagepro.ui.report.dialogs.pages.ReportFilterPage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Preferences dialog with additional preference pages to be shown when executing a report.
 *
 */
public class ReportPreferencesDialog extends PreferenceDialog{

    /**
     * Kept only so the filter page can read it. This class never uses it itself.
     */
    private MonteCarloOutput MCOutput;

    /**
     * Creates a new report preference dialog with a filter page.
     *
     * @param parentShell       the parent shell
     * @param prefCache    the tree preference cache for this tree
     */
    public ReportPreferencesDialog(Shell parentShell, TreePreferencesCache prefCache) {
        super(parentShell, new ReportPreferenceManager(prefCache));
    }

    /**
     * Labels the OK button as Apply.
     */
    @Override
    protected Control createButtonBar(Composite parent) {
        Control res = super.createButtonBar(parent);
        // Buttons exist only after super.createButtonBar returns. The filter page later switches
        // this label between Apply and OK.
        getButton(IDialogConstants.OK_ID).setText("Apply");
        return res;
    }

    /**
     * Get the text filter query of the dialog
     *
     * @return the text query
     */
    public String getFilterQuery() {
        // The cast holds because the constructor always installs a ReportPreferenceManager.
        return ((ReportPreferenceManager)getPreferenceManager()).getFilterQuery();
    }

    /**
     * Set the monte carlo output used for the filter page
     *
     * @param MCOutput the monte carlo output
     */
    public void setMonteCarloOutput(MonteCarloOutput MCOutput) {
        this.MCOutput = MCOutput;
    }

    /**
     * Get the monte carlo output used for the filter page
     *
     * @return the monte carlo output used for the filter page
     */
    public MonteCarloOutput getMonteCarloOutput() {
        return MCOutput;
    }

    /**
     * Directly closes the dialog as if OK was pressed.
     */
    public void closeOk() {
        // Runs the same path as clicking the OK/Apply button, including the pages' OK handling.
        okPressed();
    }

    /**
     * Manages the default filter page preference for this tree
     *
     */
    static class ReportPreferenceManager extends BasePreferencesManager {

        private final TreePreferencesCache prefCache;
        private final ReportFilterPage filterPage;

        /**
         * Construct a new instance for given tree preferences.
         *
         * @param prefCache the tree preference cache for this tree
         */
        public ReportPreferenceManager(TreePreferencesCache prefCache) {
            this.prefCache = prefCache;

            filterPage = new ReportFilterPage(true) {
                @Override
                protected void selectionChanged() {

                    // The label reads Apply when the page holds a query and OK when the query is
                    // null.
                    String s = getFilterQuery() != null ?  "Apply" : "OK";

                    // The page may be hosted by another container, in which case the label is left
                    // alone.
                    if (getContainer() instanceof ReportPreferencesDialog) {
                        ReportPreferencesDialog parentDlg = (ReportPreferencesDialog)getContainer();
                        parentDlg.getButton(IDialogConstants.OK_ID).setText(s);
                    }
                }
            };
            addNode(getRoot(), "com.dradalia.treeagepro.ui.report.filter", filterPage);
        }

        /**
         * Get the text filter query of the dialog
         *
         * @return the text query
         */
        public String getFilterQuery() {
            return filterPage.getFilterQuery();
        }

        @Override
        protected String getConfigurationElementName() {
            return "ReportPreferencesPage"; //$NON-NLS-1$
        }

        /**
         * Left empty because the button label is driven by the filter page's selectionChanged.
         */
        protected void buttonText(String buttonText) {
        }

        /**
         * Left empty because callers read the query through getFilterQuery.
         */
        protected void applyActiveQuery(String query) {
        }

        @Override
        protected Object getPreferenceStore(String bundleName) {
            // Every page gets this tree's preference cache, whatever bundle name is passed.
            return prefCache;
        }
    }
}
