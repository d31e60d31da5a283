/*
 * Holds the analysis bundle's localized strings. When the class loads, its static block has NLS
 * fill each public static String field from the properties bundle named by BUNDLE_NAME. The fields
 * must stay public, static and non-final for that to work. The private constructor leaves the
 * class as a holder of constants that is never instantiated.
 */
package com.dradalia.treeagepro.analysis.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String is filled from the bundle key of the same name, so renaming a field
 * means renaming its key too.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved inside this package; locale-specific files sit
	 * beside it under suffixed names.
	 */
	private static final String BUNDLE_NAME = "com.dradalia.treeagepro.analysis.l10n.messages"; //$NON-NLS-1$

	/**
	 * Never instantiated; callers only read the static fields.
	 */
	private Messages() {
	}

	public static String OverUnderProb_ProbabilityAbove;
	public static String OverUnderProb_ProbabilityAtOrAbove;
	public static String OverUnderProb_ProbabilityAtOrBelow;
	public static String OverUnderProb_ProbabilityBelow;

	public static String sh_margUndef;
	public static String sh_margDom;
	public static String absent_logic_expression;
	public static String absent_time_expression;
	public static String sh_saTackOn1;
	public static String sh_saTackOn2;

	public static String BasicEVTests_BasedOn;
	public static String BasicEVTests_EVof;
	public static String BasicEVTests_maximizing;
	public static String BasicEVTests_minimizing;
	public static String BasicEVTests_OverUnder;

	public static String sh_absTitle;
	public static String sh_absTrail;

	public static String shce_dom1;
	public static String shce_domMarg;
	public static String shce_domNone;
	public static String shce_domRpt;
	public static String shce_extDom1;
	public static String shce_extDomMarg;
	public static String shce_extDomNone;
	public static String shce_extDomRpt;
	public static String shce_inf;
	public static String shce_table2Note;
	public static String shce_table3Note;
	public static String shce_table4Note;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
