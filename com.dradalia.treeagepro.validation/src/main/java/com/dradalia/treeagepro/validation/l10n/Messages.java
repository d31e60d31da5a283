/*
 * Localized message strings for the validation plug-in, loaded through Eclipse NLS. The static
 * initializer asks NLS to fill each public static String field from the properties bundle named by
 * BUNDLE_NAME, matching each field name to a key of the same name. A field gets its text only if
 * the bundle holds that exact key. Callers read the fields directly as constants, for example
 * ValidationJob_jobName for the job title, and the localized value is chosen by NLS for the
 * running locale.
 */
package com.dradalia.treeagepro.validation.l10n;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	/**
	 * Base name of the properties files; NLS resolves locale variants from it, so moving or
	 * renaming the files without updating this string breaks every lookup.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.validation.l10n.messages"; //$NON-NLS-1$

	/**
	 * Only static fields are used, so the class is never instantiated.
	 */
	private Messages() {}

	/**
	 * Each field name is also its bundle key; renaming a field without renaming the key in every
	 * properties file leaves that field without its text.
	 */
	public static String ValidationJob_jobName;
	public static String ValidationJob_processorCanNotBeInitialized;
	public static String ValidationJob_processorError;
	public static String ValidationStatus_noErrorsFound;
	public static String ValidationStatus_success;
	/**
	 * The remaining keys serve individual processors, each prefixed with the processor it belongs
	 * to.
	 */
	public static String DiscountingConsistencyProcessor_inconsistentDiscounting;
	public static String DiscountingConsistencyProcessor_mixedDiscounting;
	public static String HalfCycleCorrectionProcessor_appliedInconsistently;
	public static String HalfCycleCorrectionProcessor_notApplied;
	public static String HalfCycleCorrectionProcessor_applied;
	public static String EndNodesProcessor_notTerminalNode;
	public static String FileCompatibilityProcessor_probFlex;
	public static String FileCompatibilityProcessor_WCC;
	public static String FileCompatibilityProcessor_sumNode;
	public static String FileCompatibilityProcessor_timeNode;
	public static String FileCompatibilityProcessor_desNode;
	public static String FileCompatibilityProcessor_entryNode;
	public static String FileCompatibilityProcessor_stopNode;
	public static String FileCompatibilityProcessor_partSANode;
	public static String FileCompatibilityProcessor_startupReward;
	public static String FileCompatibilityProcessor_GompertzDistribution;
	public static String FileCompatibilityProcessor_GeneralizedGammaDistribution;
	public static String FileCompatibilityProcessor_TableProbDistribution;
	public static String FileCompatibilityProcessor_DistSampleCondFunction;
	public static String FileCompatibilityProcessor_DistByName;
	public static String FileCompatibilityProcessor_DistTransProb;
	public static String FileCompatibilityProcessor_Global;
	public static String MissingProbabilityProcessor_missingProb;
	public static String MissingPayoffsProcessor_missingPayoff;
	public static String MissingJumpStateProcessor_missingJumpState;
	public static String TrackerModificationProcessor_trackerIsNeverModified;
	public static String UnusedDistributionProcessor_distributionIsNeverReferenced;
	public static String UnusedTablesProcessor_TableIsNeverReferenced;
	public static String UnusedVariablesProcessor_variableNotReferenced;
	public static String UnusedGlobalTrackerProcessor_globalTrackerIsNeverReferenced;
	public static String DistributionParametersProcessor_distributionParameterNotParseable;
	public static String DistributionParametersProcessor_variableNotDefinedAtRootNode;
	public static String DistributionParametersProcessor_variableDefinedAtDownstreamNode;
	public static String DistributionParametersProcessor_parameterReferencesDistribution;
	public static String DistributionParametersProcessor_parameterReferencesTracker;
	public static String DistributionParametersProcessor_parameterReferencesKeyword;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
	}
}
