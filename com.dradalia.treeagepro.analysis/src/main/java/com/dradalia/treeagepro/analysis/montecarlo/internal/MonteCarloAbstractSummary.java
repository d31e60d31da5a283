/*
 * Builds the text lines describing the command-line parameters of a Monte Carlo analysis, each
 * giving a name, its value form, whether it is optional and its default, and hands each line with
 * the given list to addIfList.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class generates the arguments required by the CLI for Monte Carlo analyses.
 */
public class MonteCarloAbstractSummary extends AbstractSummary {

	public MonteCarloAbstractSummary(List<String> parser) {
		super();
		// The node path line is added only by the constructor, so callers of
		// addParameterDescriptions alone get the analysis parameters without it.
		addIfList(parser, "node=path (examples: \"$\", \"$2\", \"$1,2,3\")");
		addParameterDescriptions(parser);
	}

	public static void addParameterDescriptions(List<String> parser) {
		addIfList(parser, "voiSamples".concat("=integer (optional, default=0)"));
		addIfList(parser, "samples".concat("=integer (optional, default=0)"));
		addIfList(parser, "trials".concat("=integer (optional, default=0)"));

		// The sampleType choices come from the MonteSampleType enum, with their ids joined by | in
		// declaration order, so a new enum value appears here on its own; the default shown is the
		// id of vSampleAll.
		addIfList(parser, "sampleType".concat("=").concat(
				Arrays.stream(AnalysisMemoryPrefs.MonteSampleType.values())
						.map(AnalysisMemoryPrefs.MonteSampleType::getId)
						.collect(Collectors.joining("|"))
		).concat(" (optional, default=" + AnalysisMemoryPrefs.MonteSampleType.vSampleAll.getId() + ")"));
		addIfList(parser, "sampleDistributions".concat("=indices (comma-separated, optional)"));
		addIfList(parser, "identifiers".concat("=variable names (comma-separated, optional)"));
		addIfList(parser, "seeding".concat("=true|false (optional, default=false)"));
		// The three stabilize flags have no fixed default; they fall back to the tree's
		// preferences.
		addIfList(parser, "stabilizeTrials".concat("=true|false (optional, default=value from tree prefs)"));
		addIfList(parser, "stabilizeSamples".concat("=true|false (optional, default=value from tree prefs)"));
		addIfList(parser, "stabilizeSensitivity".concat("=true|false (optional, default=value from tree prefs)"));
		addIfList(parser, "seed".concat("=integer (required if seeding=true)"));
		addIfList(parser, "parallelTrials".concat("=true|false (optional, default=false)"));
		addIfList(parser, "sumTrialSets".concat("=true|false (optional, default=false)"));

		addIfList(parser, "voiSamples".concat("=integer (optional, default=0)"));
		addIfList(parser, "parallelTrialSets".concat("=integer (optional, default=0)"));
		addIfList(parser, "dynamicTrials".concat("=true|false (optional, default=false)"));

		addIfList(parser, "threads".concat("=integer (optional, default=0)"));
	}
}
