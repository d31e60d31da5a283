/*
 * Holds the localized error message strings for the ODA analysis driver. The static initializer
 * asks Eclipse NLS to fill each public static String field from the properties bundle named by
 * BUNDLE_NAME, matching bundle keys to field names. Callers read the fields after class loading,
 * often through NLS.bind with arguments.
 */
package com.dradalia.treeagepro.analysis.oda.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Must match the bundle's package and base name, or the fields below get no text from it.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.analysis.oda.l10n.Messages"; //$NON-NLS-1$

    public static String AnalysisDataDriver_error_unknown_analysis;

    public static String AnalysisDataProvider_error_invalid_column_name;

    public static String Connection_error_context_node_required;
    public static String Connection_error_diagram_uri_required;
    public static String Connection_error_node_not_found;
    public static String Connection_error_tree_document_not_found_in_file;
    public static String Connection_error_tree_node_label_required;

    public static String JavaTypeConverter_error_unable_to_convert;
    public static String JavaTypeConverter_error_unsupported_target_type;

    public static String ResultSet_error_result_set_closed;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class only serves its static fields.
     */
    private Messages() {
        // Prohibit instantiation
    }
}
