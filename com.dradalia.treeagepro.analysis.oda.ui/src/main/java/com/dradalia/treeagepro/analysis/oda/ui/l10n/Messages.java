/*
 * Localized UI strings: the static initializer fills each public static String field from the
 * bundle entry whose key matches the field's name, so field names and bundle keys must stay in
 * step.
 */
package com.dradalia.treeagepro.analysis.oda.ui.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.analysis.oda.ui.l10n.Messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}

    public static String AnalysisSelectWizardPage_select_analysis_message;

    public static String DiagramPageHelper_browse_for_file_button;
    public static String DiagramPageHelper_file_label;
    public static String DiagramPageHelper_node_label_label;

}
