/*
 * Holds the Monte Carlo settings for one analysis node and records them as a stored analysis of
 * type AMONTENEW. A call to storeNewAnalysis creates a fresh StoredAnalysis and fills its
 * key/value map from the basic user parameters through storeNewAnalysisInternal. It then marks
 * this object as the tree's last abstract, so a repeat call on the same object changes nothing.
 * The prepareGC method drops the node, tree and requirement references, and after that
 * storeNewAnalysis does nothing.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.iface.IStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.Observable;
import java.util.stream.Collectors;

public class MonteCarloAnalysisParams extends MonteParams implements IStoredAnalysisParams {
	private AnalysisNode n;
	/**
	 * Only whether this is non-null is read, by isFromAbstract; the text itself is never examined
	 * here.
	 */
	private String fromStoredAnalysis;

	private AnalysisBase.CalcRequirements calcRequirements;

	private TreeDocumentProxy tree;
	private StoredAnalysisPrefs.StoredAnalysis toStoredAnalysis;

	/**
	 * Constructor using the given calculation requirements.
	 */
	public MonteCarloAnalysisParams(final AnalysisNode n, final AnalysisBase.CalcRequirements calcRequirements) {
		super(n.getTreeNodeMaster());
		this.n = n;
		tree = this.n.getTreeDocumentProxy();
		this.calcRequirements = calcRequirements;
		this.toStoredAnalysis = new StoredAnalysisPrefs.StoredAnalysis();
	}

	public MonteCarloAnalysisParams(final AnalysisNode n) {
		super(n.getTreeNodeMaster());
		this.n = n;
		tree = this.n.getTreeDocumentProxy();
		// With no requirements supplied, they are built from a dummy analysis for this node and
		// its tree.
		calcRequirements = AnalysisBase.createDummyAnalysis().createDummyCalcRequirements(this.n.getTreeDocumentProxy(), this.n);
		this.toStoredAnalysis = new StoredAnalysisPrefs.StoredAnalysis();
	}

	public final void storeNewAnalysis(final boolean isMonteTypeSelected) {
		// Storing is skipped when the node or tree has been released by prepareGC, or when this
		// object is already the tree's last abstract.
		if (n != null && getTree() != null &&
			this != getTree().getLastAbstract() && getAnalysisType() != null) {
			// The previous stored analysis is replaced with an empty one of this type before its
			// map is filled.
			toStoredAnalysis = new StoredAnalysisPrefs.StoredAnalysis(getAnalysisType());
			storeNewAnalysisInternal(isMonteTypeSelected);
			getTree().setLastAbstract(this);
		}
	}

	/**
	 * Returns the analysis type.
	 */
	@Override
	public StoredAnalysisPrefs.AnalysisType getAnalysisType() {
		return StoredAnalysisPrefs.AnalysisType.AMONTENEW;
	}

	protected void storeNewAnalysisInternal(final boolean isMonteTypeSelected) {
		final ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();
		mapBuilder.put("node", TreeNodeProxyUtilities.writePathToNode(n,
			n.getTreeDocumentProxy().getRootAnalysisNode(), true));

		final MonteBasicUserParams basic = getBasic();
		int numMajorLoops;
		int numMinorLoops;
		final int numTrials;

		// With VOI, samples form the outer loop and inner samples the inner loop; otherwise there
		// is no outer loop. Example: samples 100 and inner 50 give voiSamples=100 and samples=50
		// with VOI, but voiSamples=0 and samples=100 without it.
		if (basic.isDoVOI()) {
			numMajorLoops = basic.getNumSamples();
			numMinorLoops = basic.getNumInnerSamples();
		} else {
			numMajorLoops = 0;
			numMinorLoops = basic.getNumSamples();
		}

		// Trials are recorded as 0 whenever first-order simulation is off, which also suppresses
		// stabilizeTrials below.
		if (basic.isDo1stOrder()) {
			numTrials = basic.getNumTrials();
		} else {
			numTrials = 0;
		}

		mapBuilder.put("voiSamples", Integer.toString(numMajorLoops));
		mapBuilder.put("samples", Integer.toString(numMinorLoops));
		mapBuilder.put("trials", Integer.toString(numTrials));
		mapBuilder.put("sampleType", getSampleType().getId());

		//Adding element "sampleDistributions"
		if (!getDistributionSamplerIndexes().isEmpty()) {
			// Indexes are written comma-separated, so [2, 5] becomes "2,5"; the key is absent when
			// there are none.
			mapBuilder.put("sampleDistributions", getDistributionSamplerIndexes().stream().map(Object::toString).collect(Collectors.joining(",")));
		}

		//Adding element "identifiers"
		if (!getIdentifiers().isEmpty()) {
			mapBuilder.put("identifiers", String.join(",", getIdentifiers()));
		}

		mapBuilder.put("seeding", Boolean.toString(basic.isSeedEnabled()));
		// The seed key is written only when seeding is enabled, so readers must treat a missing
		// seed as unseeded.
		if (basic.isSeedEnabled()) {
			mapBuilder.put("seed", Integer.toString(basic.getBatchSeed()));
		}

		// Needs both trials and samples, e.g. trials 1000 with samples 0 omits stabilizeTrials.
		if (numTrials > 0 && numMinorLoops > 0) {
			mapBuilder.put("stabilizeTrials", Boolean.toString(basic.stabilize1stOrder()));
		}

		// Present only for VOI runs, since numMajorLoops is non-zero only on that branch.
		if (numMajorLoops > 0) {
			mapBuilder.put("stabilizeSamples", Boolean.toString(basic.stabilize2ndOrder()));
		}
		if (isMonteTypeSelected) {
			mapBuilder.put("stabilizeSensitivity", Boolean.toString(basic.stabilizeSensitivity()));
		}

		// parallel trials/trial sets

		mapBuilder.put("parallelTrials", Boolean.toString(basic.isDoParallelTrials()));
		mapBuilder.put("parallelTrialSets", Integer.toString(basic.getNumParallelSets()));
		mapBuilder.put("sumTrialSets", Boolean.toString(basic.isSumTrialSets()));
		mapBuilder.put("dynamicTrials", Boolean.toString(basic.isDoDynamicTrials()));
		mapBuilder.put("threads", Integer.toString(getNumThreads()));

		// ImmutableMap.Builder.build rejects duplicate keys, so each key must be put at most once
		// above.
		toStoredAnalysis.setMap(mapBuilder.build());
	}

	public AnalysisBase.CalcRequirements getCalcRequirements() {
		return calcRequirements;
	}

	/**
	 * This is the node from which the overall abstract settings and results are stored.
	 */
	public AnalysisNode getNode() {
		return n;
	}

	public final boolean isFromAbstract() {
		// True for any non-null value passed to setFromStoredAnalysis.
		if (fromStoredAnalysis != null) {
			return true;
		}
		return false;
	}

	public void setFromStoredAnalysis(final String fromStoredAnalysis) {
		this.fromStoredAnalysis = fromStoredAnalysis;
	}

	@Override
	public TreeDocumentProxy getTree() {
		return tree;
	}

	@Override
	public StoredAnalysisPrefs.StoredAnalysis getToStoredAnalysis() {
		return toStoredAnalysis;
	}

	@Override
	public Observable run() {
		return null;
	}

	/**
	 * calcRequirements releases its own data before the field is cleared; the stored analysis is
	 * kept, but its tree document link is removed.
	 */
	public void prepareGC() {
		calcRequirements.prepareGC();
		calcRequirements = null;
		n = null;
		tree = null;
		if (toStoredAnalysis != null) {
			toStoredAnalysis.setTreeDocument(null);
		}
	}
}
