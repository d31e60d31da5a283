/*
 * Rebuilds the options of a saved Monte Carlo cohort analysis from its stored list of strings so
 * that a report can be produced from them. The constructor reads the first entry as the path to
 * the selected node and resolves that node's analysis node. It then hands the same iterator to
 * collectOptions, which reads the remaining entries in a fixed order and puts them into the
 * inherited options map. Which entries are present depends on the stored file version.
 * getReportParameters passes that map on as data-provider parameters. Running or storing an
 * analysis through this class is not supported.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/** Analysis parameters for Monte Cohort stored analysis. */
public class MarkovCohortStoredAnalysisParams extends BaseAnalysisParams {
	/**
	 * Analysis node of the selected tree node; init skips option collection when this is null.
	 */
	private final AnalysisNode root;
	/**
	 * Shared cursor over the stored data: the constructor consumes the node path and
	 * collectOptions consumes everything after it, so each read must match the stored order
	 * exactly.
	 */
	private final Iterator<String> dataIterator;
	private final FileVersion storedVersion;
	/**
	 * True when the stored version is at least FileRevision.v50; such data carries an extra
	 * cycle-length entry and a parallel-trials block.
	 */
	private final boolean isNewStyle;
	private final TreeNode selected;

	public MarkovCohortStoredAnalysisParams(
			StoredAnalysisPrefs.StoredAnalysis storedAnalysis,
			TreeDocumentProxy tree)
	{
		super(storedAnalysis, tree);

		// A stored list with no entries makes next() throw NoSuchElementException here, before any
		// field is set.
		Iterator<String> dataIterator = storedAnalysis.getData().iterator();

		TreeNode selected = StructuralUtil.readPathToNode(tree.getRootAnalysisNode().getTreeNodeMaster(), dataIterator.next());

		this.selected = selected;
		this.root = TreeNodeProxyUtilities.getAnalysisNode(selected);
		// The resolved node becomes the analysis selection even when it is null.
		this.selection.add(this.root);
		this.dataIterator = dataIterator;

		this.tree = tree;
		this.storedVersion = storedAnalysis.getStoredVers();
		this.isNewStyle = storedVersion.gte(FileRevision.v50);

		// Must run last, because collectOptions reads storedVersion, isNewStyle, selected and
		// dataIterator, which are all set above.
		this.init();
	}
	
	/**
	 * Collects options only when the selected path resolved to an analysis node; the boolean
	 * result is not read by the constructor.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private boolean init() {
		if (root == null){
			return false;
		}
		collectOptions();

		return true;
	}

	/**
	 * Wraps the options map as it stands after construction; no entries are read here.
	 */
	public ReportParameters getReportParameters() {
		ReportParameters rp = new ReportParameters();
		rp.setDataProviderParameters(this.getOptions());
		return rp;
	}

	/**
	 * Reads the stored entries in sequence. A non-numeric entry makes Integer.parseInt throw
	 * NumberFormatException, and a short list makes next() throw NoSuchElementException. Example
	 * for new-style data "path","12","100","1000": numSamples 12, numInnerSamples 100, numTrials
	 * 1000.
	 */
	private void collectOptions() {
		final Map<String,Object> options = this.getOptions();
		int cycleLength = 0;
		int runLength = 0;
		int numTrials = 0;
		// Old-style data has no cycle-length entry, so numSamples stays 0.
		if (this.isNewStyle == true)
			cycleLength = Integer.parseInt(this.dataIterator.next());
		runLength = Integer.parseInt(this.dataIterator.next());
		numTrials = Integer.parseInt(this.dataIterator.next());

		boolean doParallelTrials = false;
		final int parallelTrialsCount = 0;

		options.put("numTrials", numTrials);
		options.put("numSamples", cycleLength);
		options.put("numInnerSamples", runLength);

		// Skipped stored value
		Integer.parseInt(dataIterator.next());
		// The stored number is an ordinal into the enum's values() array; a number outside its
		// range throws ArrayIndexOutOfBoundsException.
		options.put("monteDownstreamMethod", AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.values()[Integer.parseInt(dataIterator.next())]);
		options.put("monteSampleFlag", AnalysisMemoryPrefs.MonteSampleType.values()[Integer.parseInt(this.dataIterator.next())]);
		// Each count entry is followed by exactly that many string entries; a count of 0 yields an
		// empty list.
		final int numDistributions = Integer.parseInt(this.dataIterator.next());
		ArrayList<String> distributions = new ArrayList<>(numDistributions);
		for (int i = 0; i < numDistributions; i++) {
			distributions.add(this.dataIterator.next());
		}
		options.put("monteSampleDistributions", distributions);

		final int numIdentifyingVRs = Integer.parseInt(this.dataIterator.next());
		ArrayList<String> identifyingVRs = new ArrayList<>(numIdentifyingVRs);
		for (int i = 0; i < numIdentifyingVRs; i++) {
			identifyingVRs.add(this.dataIterator.next());
		}
		// Stored as the list's toString form, such as "[a, b]", not as a list.
		options.put("monteIdentifyingVrs", identifyingVRs.toString());

		final int generatorSeed = Integer.parseInt(this.dataIterator.next());

		// Any seed of 0 or below turns the seeding flag off, but the raw seed is still stored.
		options.put("seedRandomNumberGenerator", generatorSeed > 0);
		options.put("generatorSeed", generatorSeed);

		// Old-style data leaves this at 1, so setNumberOfThreads below ends up true with one
		// thread.
		int parallelTrialSetCount = 1;
		if (this.isNewStyle == true) {
			doParallelTrials = Integer.parseInt(this.dataIterator.next()) > 0;
			// This block is read only for major version 5 with app revision 10 or later, or any
			// later major version. It holds an autodetect flag, the trial-set count, a counted run
			// of skipped entries and one final number.
			if (this.storedVersion.getMajor() > 5 || (this.storedVersion.getMajor() == 5 && this.storedVersion.getAppRev() >= 10)) {
				final boolean autodetect = Integer.parseInt(this.dataIterator.next()) > 0;

				parallelTrialSetCount = Integer.parseInt(this.dataIterator.next());
				
				int numElements = Integer.parseInt(this.dataIterator.next());

				for (int c = 0; c < numElements; c++)
					this.dataIterator.next();

				int aboveCorecount = 0;

				try
				{
					// Any failure while reading this last entry is logged and swallowed, so the
					// options built so far are kept.
					aboveCorecount = Integer.parseInt(this.dataIterator.next());
				} catch(Exception e)
				{
					LoggingUtil.getLog().error("",e);
				}
			}
		}

	// sumTrialSets is set only when at least one trial was stored.
	if (numTrials > 0) {				
		if (doParallelTrials == true) {
			options.put("numParallelSets", parallelTrialsCount);
		}
		options.put("sumTrialSets", false);
	}

	options.put("doParallelTrials", doParallelTrials);
	options.put("strategiesMap", MonteParams.getStrategiesMap(this.selected));
	options.put("setNumberOfThreads", parallelTrialSetCount > 0);
	options.put("numberOfThreads", parallelTrialSetCount);
	// Looks up willingnessToPay in the preferences of the document that owns the selected node.
	options.put("willingnessToPay", TreePreferencesUtils.getPref(TreePreferencesRegistry.getTreePreferences(
				this.selected.getDocument()).getPrefsCache(),"willingnessToPay"));
	}

	@Override
	public StoredAnalysisPrefs.AnalysisType getAnalysisType() {
		return StoredAnalysisPrefs.AnalysisType.AMONTENEW;
	}

	public AnalysisNode getRoot() {
		return this.root;
	}

	@Override
	protected AnalysisBase runInternal() {
		// Not supported
		return null;
	}

	/**
	 * Always throws, because storing goes through MonteParams.
	 */
	@Override
	public void storeNewAnalysisInternal() {
		throw new UnsupportedOperationException("Store using MonteParams");		
	}
}
