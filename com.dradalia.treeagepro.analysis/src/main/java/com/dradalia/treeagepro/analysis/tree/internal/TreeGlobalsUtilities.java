/*
 * Prepares a tree's global state before calculation. preCalc runs in a fixed order: it applies
 * zero-equivalent limits, clears matrix data, resets pre-parsing, sets up value tables and
 * trackers, then initializes distributions and collects samplers. Distribution failures are
 * recorded on requirements rather than thrown, and discount rates are reset in every case.
 * getNodeSamplers walks the active tree recursively, mapping each node to its resampled
 * distribution samplers in index order.
 */
package com.dradalia.treeagepro.analysis.tree.internal;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.parser.UserMatrixData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utility methods
 */
public final class TreeGlobalsUtilities {

	/**
	 * Any matrix data already on the tree is cleared before the new object replaces it, so older
	 * holders of that object see it emptied.
	 */
	public static GlobalMatrixData createGlobalMatrixData(final TreeDocumentProxy tree) {

		final GlobalMatrixData globalMatrixData = new GlobalMatrixData(tree);

		final GlobalMatrixData existing = tree.getGlobalMatrixData();

		if (existing != null) {
			existing.clearAll();
		}

		tree.setGlobalMatrixData(globalMatrixData);

		return globalMatrixData;
	}

	private TreeGlobalsUtilities() {

		// Utility class
	}

	/**
	 * Always returns true; failures are reported only through requirements.setError.
	 */
	public static boolean preCalc(
		final AnalysisNode node, final TreeGlobalsCache treeGlobals, final AnalysisBase.CalcRequirements requirements) {

		treeGlobals.setPreCalcBasic(node);

		final UserMatrixData matrixData = treeGlobals.getMatrixData();
		matrixData.clearAll();

		treeGlobals.getTreeGlobals().setgPreParsing(0);

		final TreeDocumentProxy tree = treeGlobals.getTreeGlobals().getTree();
		final TreeDocument doc = tree.getTreeDocument();
				
		treeGlobals.getIdentifierTables().setupValueTables(requirements, doc, tree.getRootAnalysisNode());

		treeGlobals.initTrackers();

		try {

			treeGlobals.getIdentifierTables().initDistributions();

			// A fresh empty list is assigned on every call, even when no current cache exists and
			// no samplers are collected.
			requirements.getSimInfoData().stageSamplers = new ArrayList<>();

			// Samplers are gathered only when requirements has a current tree globals cache;
			// otherwise nodeSamplers is left as it was.
			if (requirements.getTreeGlobalsCacheCurrent() != null) {

				final Collection<TreeDistributionSampler> distSamplers =
					treeGlobals.getIdentifierTables().getDistributions().getDistributionSamplerList();

				requirements.getSimInfoData().stageSamplers.clear();

				for (final TreeDistributionSampler distSampler : distSamplers) {

					// Every sampler is cast to DistSamplerAnalyze. A ClassCastException here lands
					// in the Exception handler below and becomes an error message.
					final DistSamplerAnalyze distSamplerAnalyze = (DistSamplerAnalyze) distSampler;

					if (distSamplerAnalyze.getSampleEachMarkov()) {

						requirements.getSimInfoData().stageSamplers.add(distSampler);
					}
				}

				requirements.getSimInfoData().nodeSamplers = TreeGlobalsUtilities.getNodeSamplers(
					doc, distSamplers);
			}
		}
		catch (Exception e) {

			// An exception with a null or empty message falls back to the generic text.
			requirements.setError(Strings.isNullOrEmpty(e.getMessage()) ?
				"Unable to initialize distributions" :
				e.getMessage());
		}
		catch (StackOverflowError e) {

			requirements.setError("A stack overflow error occurred while trying to initialize distributions. This often means that some distributions have circular references. Review your model and eliminate circular references.");
		}

		// Runs whether or not distribution setup failed.
		requirements.getTreePrefsData().resetDiscountRates();

		return true;
	}

	private static ImmutableMultimap<TreeNode, TreeDistributionSampler> getNodeSamplers(
		final TreeDocument doc, final Collection<TreeDistributionSampler> distSampleList) {

		final ImmutableMultimap.Builder<TreeNode, TreeDistributionSampler> nodeSamplersBuilder =
			ImmutableMultimap.builder();

		// The walk starts at the active root node, so only nodes reachable from it get entries.
		TreeGlobalsUtilities.getNodeSamplers(doc.getActiveRootNode(), distSampleList, nodeSamplersBuilder);

		return nodeSamplersBuilder.build();
	}

	private static void getNodeSamplers(
		final TreeNode node, final Collection<TreeDistributionSampler> distSampleList,
		final ImmutableMultimap.Builder<TreeNode, TreeDistributionSampler> nodeSamplersBuilder) {

		final List<TreeDistributionSampler> nodeSamplers = Lists.newArrayList();

		for (final DistributionSampler distSampler : node.getResampledDistributions()) {

			// Each resampled distribution is matched against the initialized sampler list; one
			// with no match is skipped.
			TreeDistributionSampler.getTreeDistributionSampler(distSampleList, distSampler).ifPresent(nodeSamplers::add);
		}

		// Samplers are sorted ascending by index, so indices 5 and 2 are stored as 2, 5. A node
		// with no matches adds no entries.
		nodeSamplersBuilder.putAll(
			node,
			Ordering.natural()
				.onResultOf((TreeDistributionSampler d) -> d.getIndex())
				.sortedCopy(nodeSamplers));

		// Recursion goes one level per tree depth; every child is visited depth first.
		for (final TreeNode child : node.getChildren()) {

			TreeGlobalsUtilities.getNodeSamplers(child, distSampleList, nodeSamplersBuilder);
		}
	}
}
