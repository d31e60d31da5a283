/*
 * Holds the dashboard's localized strings. When the class loads, the static block calls
 * NLS.initializeMessages. That call fills each public static String field from the properties
 * bundle named by BUNDLE_NAME, matching each key to the field with the same name. Callers just
 * read the fields, which are populated before any access.
 */
package com.dradalia.treeagepro.ui.views.dashboard;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {
	/**
	 * Resolves to Messages.properties in this package, plus any locale-specific variants beside
	 * it.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.ui.views.dashboard.Messages"; //$NON-NLS-1$

	/**
	 * The class is never instantiated; only its static fields are read.
	 */
	private Messages() {}

	/**
	 * Fields are bound to keys by name. Renaming a field without changing its key in the
	 * properties file leaves that field without its text.
	 */
	public static String DashboardView_IncorrectDocumentWarning;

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
	public static String DashboardPage_ModelDocumentation;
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
	public static String DashboardPage_Unknown;
	/**
	 * DashboardPage_Unknown and DashboardPage_Unknows are separate keys, and each needs its own
	 * entry.
	 */
	public static String DashboardPage_Unknows;
	public static String DashboardPage_Variables;
	public static String DashboardPage_WTP;
	public static String DashboardPage_Yes;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
