/*
 * Builds the help lines that describe each input of a sensitivity analysis and appends them to the
 * given list through addIfList. The number of per-variable entries follows the analysis type, and
 * tornado types add an ellipsis to show that more variables may follow. Microsimulation
 * sensitivity types also get the Monte Carlo parameter descriptions.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloAbstractSummary;
import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Class to handle creating the 'abstract summary' section of the sensitivity table report
 */
public class SensitivityAbstractSummary extends AbstractSummary {
	public SensitivityAbstractSummary(StoredAnalysisPrefs.StoredAnalysis analysis, List<String> detailedInputsCol) {
		addIfList(detailedInputsCol, "node=path (examples: \"$\", \"$2\", \"$1,2,3\")");
		// One placeholder per variable: for ASENS2WAY this yields <variableName1> and
		// <variableName2>, which gives the line variables=<variableName1>,<variableName2>.
		List<String> variableNames = IntStream.rangeClosed(1, getNumberOfVariables(analysis.getType()))
				.mapToObj(i -> "<variableName" + i + ">")
				.collect(Collectors.toList());
		addIfList(
				detailedInputsCol, "variables=" + String.join(",", variableNames) +
						(analysis.getType() == StoredAnalysisPrefs.AnalysisType.ATORNADO ? ",..." : ""));
		for (String name : variableNames) {
			// The concat joins the two suffix parts before the name is prepended, so each line
			// reads like <variableName1>.low=number.
			addIfList(detailedInputsCol, name + ".low".concat("=number"));
			addIfList(detailedInputsCol, name + ".high".concat("=number"));
			addIfList(detailedInputsCol, name + ".intervals".concat("=integer (positive)"));
			addIfList(detailedInputsCol, name + ".definitions".concat("=node paths list (semicolon-separated, optional, default=$)"));
		}
		if (analysis.getType() == StoredAnalysisPrefs.AnalysisType.ATORNADO) {
			addIfList(detailedInputsCol, "...");
		}
		addIfList(detailedInputsCol, "moneyScale".concat("=true|false (optional, default=true)"));
		addIfList(detailedInputsCol, "wtp".concat("=number (optional, default=WTP from tree prefs)"));
		if (analysis.getType().isSensMicro()) {
			MonteCarloAbstractSummary.addParameterDescriptions(detailedInputsCol);
		}
	}

	/**
	 * Maps each analysis type to its variable count, and any type not listed throws
	 * AssertionError, so a new type must be added here before the constructor can handle it.
	 */
	private static int getNumberOfVariables(StoredAnalysisPrefs.AnalysisType type) {
		switch (type) {
			case ASENS:
			case ASENSMICRO:
				return 1;
			case ASENS2WAY:
			case ATORNADO:
			case ASENSMICRO2WAY:
			case ATORNADOMICRO:
				return 2;
			case ASENS3WAY:
			case ASENSMICRO3WAY:
				return 3;
			default:
				throw new AssertionError();
		}
	}
}
