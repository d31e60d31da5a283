/*
 * Supplies localized display strings for Markov, distribution, tracker, flex-type and
 * partitioned-survival labels by binding each public static String field to a message bundle when
 * the class loads.
 */
package com.dradalia.treeagepro.core.util.l10n;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
	/**
	 * NLS resolves this base name to Messages.properties in the same package, plus any
	 * locale-specific variants.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.core.util.l10n.Messages"; //$NON-NLS-1$
	/**
	 * Each public static String field is filled from the bundle entry whose key equals the field
	 * name, so renaming a field without renaming its key breaks the lookup.
	 */
	public static String VariablesMarkovInfoManager_NamedDist;
	public static String VariablesMarkovInfoManager_Distributions;
	public static String VariablesMarkovInfoManager_SeparatorPrefix;
	public static String VariablesMarkovInfoManager_MarkovInfo;
	public static String VariablesMarkovInfoManager_DESInfo;
	public static String VariablesMarkovInfoManager_StateBinds;
	public static String VariablesMarkovInfoManager_Trackers;
	public static String VariablesMarkovInfoManager_TrackersIV;
	public static String VariablesMarkovInfoManager_CalcInitProb;
	public static String VariablesMarkovInfoManager_CalcInitProb_short;
	public static String VariablesMarkovInfoManager_Final;
	public static String VariablesMarkovInfoManager_Incr;
	public static String VariablesMarkovInfoManager_Init;
	public static String VariablesMarkovInfoManager_InitialProbability;
	public static String VariablesMarkovInfoManager_JumpState;
	public static String VariablesMarkovInfoManager_Rewards;
	public static String VariablesMarkovInfoManager_RewardsMulti;
	public static String VariablesMarkovInfoManager_TerminationCondition;
	public static String VariablesMarkovInfoManager_TerminationConditions;
	public static String VariablesMarkovInfoManager_Trans;
	public static String VariablesMarkovInfoManager_TunnelMax;
	public static String VariablesMarkovInfoManager_TunnelState;
	public static String VariablesMarkovInfoManager_trackerPrefix;

	public static String FlexType_Default;
	public static String FlexType_NotAllow;
	public static String FlexType_Allow;
	public static String FlexType_Normalize;

	public static String PartSAInfo;
	public static String PartSAInfo_TimeHorizon;
	public static String PartSAInfo_StateUnderCurve;
	public static String PartSAInfo_StateFunctionType;

	/**
	 * This runs on the first access to the class, so every field is set before any caller can read
	 * it.
	 */
	static
	{
		// load the message values from the bundle
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
	}
	/**
	 * The class only holds static fields, so no instances are needed.
	 */
	private Messages()
	{
	}
}
