/*
 * Holds the localized dashboard strings that Eclipse NLS loads from a properties bundle. The
 * static initializer calls NLS.initializeMessages, which assigns each public static String field
 * the value of the bundle key with the same name, so a field must be renamed together with its
 * key. The fields are read statically and no instances are ever created.
 */
package com.dradalia.treeagepro.ui.views.dashboard;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    /**
     * Base name of the resource bundle, which resolves to Messages.properties in this package plus
     * any locale-specific variants.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.ui.views.dashboard.Messages";//$NON-NLS-1$

    /**
     * Each field is filled from the key matching its exact name; NLS reports a field with no
     * matching key as a missing message and does not leave it null.
     */
    public static String DashboardPage_ActivePayoffs;
    public static String DashboardPage_BenCost;
    public static String DashboardPage_BenCost_format;
    public static String DashboardPage_CalculationMethod;
    public static String DashboardPage_CloneCopies;
    public static String DashboardPage_Clones;
    public static String DashboardPage_CostEff;
    public static String DashboardPage_CostEff_format;
    public static String DashboardPage_CustomPayoffNames;
    public static String DashboardPage_DecisionNodes;
    public static String DashboardPage_DefinedAtRoot;
    public static String DashboardPage_DefsNotAtRoot;
    public static String DashboardPage_DESNodes;
    public static String DashboardPage_Disabled;
    public static String DashboardPage_Displayed;
    public static String DashboardPage_Distributions;
    public static String DashboardPage_Enabled;
    public static String DashboardPage_EnabledPayoffs;
    public static String DashboardPage_Hidden;
    public static String DashboardPage_LinkedWorkbook;
    public static String DashboardPage_MarkovDESInfo;
    public static String DashboardPage_MarkovNodes;
    public static String DashboardPage_ModelFile;
    public static String DashboardPage_ModelInputs;
    public static String DashboardPage_ModelProperties;
    public static String DashboardPage_ModelStructure_Display;
    public static String DashboardPage_MultiAttr;
    public static String DashboardPage_No;
    public static String DashboardPage_Notes;
    public static String DashboardPage_NotExists;
    public static String DashboardPage_NumOfStrategies;
    public static String DashboardPage_Off;
    public static String DashboardPage_On;
    public static String DashboardPage_On_format;
    public static String DashboardPage_PartSANodes;
    public static String DashboardPage_Rollback;
    public static String DashboardPage_RPLS;
    public static String DashboardPage_SampledByEV;
    public static String DashboardPage_SampledByMarkovStage;
    public static String DashboardPage_SampledByTrial;
    public static String DashboardPage_Seeding;
    public static String DashboardPage_Simple;
    public static String DashboardPage_Tables;
    public static String DashboardPage_Total;
    public static String DashboardPage_TrackerModifications;
    public static String DashboardPage_Trackers;
    public static String DashboardPage_Variables;
    public static String DashboardPage_WTP;
    public static String DashboardPage_GlobalDiscounting;
    public static String DashboardPage_Yes;


    /**
     * Shown by the dashboard view rather than the dashboard page, as its prefix indicates.
     */
    public static String DashboardView_IncorrectDocumentWarning;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the final class cannot be instantiated.
     */
    private Messages() {
    }
}
