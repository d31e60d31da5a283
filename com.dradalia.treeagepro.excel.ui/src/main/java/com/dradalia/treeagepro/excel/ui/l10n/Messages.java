/*
 * Holds the localized strings used by the Excel tool items, the report job and the
 * cost-effectiveness report writer. When the class is first loaded, its static initializer has
 * Eclipse NLS read the bundle named by BUNDLE_NAME and give each public static String field the
 * message whose key equals the field name, so callers just read the fields.
 */
package com.dradalia.treeagepro.excel.ui.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle; NLS resolves it through this class's class loader and
     * prefers a locale-specific variant when one exists.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.excel.ui.l10n.Messages"; //$NON-NLS-1$

    /**
     * Field names must match bundle keys exactly; a field without a key gets a placeholder
     * "missing message" text from NLS rather than staying null.
     */
    public static String EditInExcelToolItem_confirmText;
    public static String EditInExcelToolItem_confirmTitle;
    public static String EditInExcelToolItem_tooltip;

    public static String EditInExcelToolItem_confirmXLSText;
    public static String EditInExcelToolItem_confirmXLSTitle;
    public static String ReportExcelJob_excelReportGeneration;
    public static String ReportExcelJob_extractingData;
    public static String ReportExcelJob_openingReport;
    public static String ReportExcelJob_writingDatasheet;
    public static String ReportToSpreadsheetToolItem_cancel;
    public static String ReportToSpreadsheetToolItem_ok;
    public static String ReportToSpreadsheetToolItem_rememberChoice;
    public static String ReportToSpreadsheetToolItem_rowLimit;
    public static String ReportToSpreadsheetToolItem_rowLimitWarning;

    public static String CostEffTextReportExcelWriter_All;
    public static String CostEffTextReportExcelWriter_AllByEffectiveness;
    public static String CostEffTextReportExcelWriter_AllCommonBaseline;
    public static String CostEffTextReportExcelWriter_CE;
    public static String CostEffTextReportExcelWriter_Cost;
    public static String CostEffTextReportExcelWriter_Eff;
    public static String CostEffTextReportExcelWriter_ExcludingDominated;
    public static String CostEffTextReportExcelWriter_IncrCE;
    public static String CostEffTextReportExcelWriter_IncrCost;
    public static String CostEffTextReportExcelWriter_IncrEff;
    public static String CostEffTextReportExcelWriter_NMB;
    public static String CostEffTextReportExcelWriter_Strategy;
    public static String CostEffTextReportExcelWriter_Undefined;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private Messages() {
    }
}
