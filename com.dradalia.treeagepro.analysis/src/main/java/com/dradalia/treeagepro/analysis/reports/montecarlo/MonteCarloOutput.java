/*
 * Collects the per-trial results of a Monte Carlo run into raw data stores and also acts as an
 * adapter factory for packaged report objects. The main constructor reads the counts, tree
 * trackers and sampled distributions from the Monte Carlo's tree parameters, lists and identifier
 * tables. It then creates the main data store and, optionally, a temporary one. During a run,
 * callers pass a destination store, strategy and trial either to set, which overwrites the slots
 * with the current node-cache values, tracker values and distribution samples, or to add, which
 * sums them onto what is already stored. prepareGC drops the Monte Carlo reference.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawFileData;
import com.dradalia.treeagepro.analysis.montecarlo.TreeParams;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteBatchParams;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.math.DistStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Class to output the statistics calculated by a MonteCarlo
 *
 */
public class MonteCarloOutput extends MonteCarloBaseOutput implements IAdapterFactory 	{
	private static final long serialVersionUID = -5028019251678845342L;
	public static final String PACKAGED_REPORT_NAME = MonteCarloOutput.class.getSimpleName();
	/**
	 * The tracker and sampler lists are transient, so they are not carried through Java
	 * serialization and must be rebuilt from a live run.
	 */
	private final transient List<TreeTracker> treeTrackers;
	private final transient List<TreeTracker> globalTrackers;
	private final transient List<TreeDistributionSampler> distributionsList;
	/**
	 * Lookup table behind getStats, keyed by stats block key.
	 */
	private final transient Map<MonteCarloStatsBlock.MonteCarloStatsKey, DistStats> stats = new HashMap<MonteCarloStatsBlock.MonteCarloStatsKey, DistStats>();

	/**
	 * A bare instance: the tracker and distribution lists are null, and only the global tracker
	 * list is an empty list.
	 */
	public MonteCarloOutput() {
		super();
		this.distributionsList = null;
		this.treeTrackers = null;
		this.globalTrackers = Collections.emptyList();
		this.monteCarlo = null;
	}
	

	@Override
	public String getSubClassName() {
		return PACKAGED_REPORT_NAME;
	}

	@Override
	public <R> R getAdapter(Object key, Class<R> exepctedType) {
		// Each known packaged report name yields a new, empty instance of that class; null or any
		// other key gives null.
		if (key == null)
			return null;
		if (key.equals(MonteCarloBaseDataManager.PACKAGED_REPORT_NAME))
			return (R) new MonteCarloBaseDataManager();
		if (key.equals(TreeParams.PACKAGED_REPORT_NAME))
			return (R) new TreeParams();
		if (key.equals(MonteBasicUserParams.PACKAGED_REPORT_NAME))
			return (R) new MonteBasicUserParams();
		if (key.equals(MonteCarloLists.PACKAGED_REPORT_NAME))
			return (R) new MonteCarloLists();
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { MonteCarloBaseDataManager.class, TreeParams.class, MonteBasicUserParams.class };
	}

	public MonteCarloOutput(MonteCarlo monteCarlo, MonteCarloProcessor mcProc, int rowCount) {
		// Uses an in-memory store and always creates the temporary store.
		this(monteCarlo, mcProc.getCalcRequirements(), rowCount, false, true);
	}

	/**
	 *
	 * @param isfile true to keep the output data in a file-backed store
	 * @param initTemp true to create the temporary data store
	 */
	public MonteCarloOutput(final MonteCarlo monteCarlo,AnalysisBase.CalcRequirements calcRequirements,
			int rowCount, boolean isfile, boolean initTemp) {
		super();
		this.monteCarlo = monteCarlo;
		setTreePrefs(monteCarlo.getDoc().getPreferences().getTreePreferencesCache());
		TreeParams treeParams  = monteCarlo.getTreeParams();
		monteLists = monteCarlo.getMonteLists();
		// CE or Cost only ?
		this.attributeCt = treeParams.isCE() ? 2 : 1;
		this.extraPayoffsCt = treeParams.getExtraPayoffsCount();
		this.distCt = monteLists.getDistCount();
		this.strategyCt = monteLists.getStrategiesCount();
		this.trackerCt = monteLists.getTrackerCount();
		this.rowCt = rowCount;
		this.setOptPathHigh(treeParams.isOptPathHigh());

		IdentifierTables idTables = calcRequirements.getTreeGlobalsCachePreCalc().getIdentifierTables();
		if (this.getMonteLists() != null) {
			this.treeTrackers = idTables.getTrackers().getTrackerList();
			// Keeps only samplers whose index appears in the sample-these map, in their natural
			// order, so list position matches the distribution index used by setDists and
			// addDists.
			this.distributionsList = idTables.getDistributions().getDistributionSamplerList().stream()
					.filter(distPair -> getMonteLists().getSampleTheseMap().containsKey(distPair.getIndex()))
					.sorted().collect(Collectors.toList());
			this.globalTrackers = idTables.getGlobalTrackers();
		} else {
			this.treeTrackers = Collections.emptyList();
			this.globalTrackers = Collections.emptyList();
			this.distributionsList = new ArrayList<>();
		}
		this.basicParams = getMonteCarlo().getUserParams().getBasic();
		setTreeParams(getMonteCarlo().getTreeParams());
		setData(rowCount, isfile);
		// The temporary store holds one row for second-order or VOI runs and rowCount rows
		// otherwise, e.g. 1 instead of 1000 when VOI is on.
		int numPreWrittenRows = basicParams.isDo2ndOrder() || basicParams.isDoVOI() ? 1 : rowCount;
        // When initTemp is false there is no temporary store at all.
        this.temporaryData = initTemp ? new MonteCarloOutputRawData(this, numPreWrittenRows) : null;
	}
	

	public static MonteCarloOutput getFromReportParameters(ReportParameters report) {
		// Throws ClassCastException if the entry under the key is of another type, and returns
		// null if the key is absent.
		return (MonteCarloOutput) report.getDataProviderParameters().get(PACKAGED_REPORT_KEY);
	}

	@Override
	public void prepareGC() {
		super.prepareGC();
		basicParams.prepareGC();
		if (db != null)
			db.prepareGC();
		// After this, getMonteCarlo returns null, so add or set on a decision tree without
		// parallel trials, which reach the node through it, must not follow.
		monteCarlo = null;
	}

	@Override
	public MonteCarloDataManager getTemporaryDatabase() {
		// Created on first call and reused afterwards; getDataManager returns the same field
		// without creating it.
		if (db == null)
			db = MonteCarloDataManager.create(this, basicParams);
		return db;
	}

	@Override
	public boolean isFilled() {
		return isFilled;
	}

	public void zeroInit() {
	}

	public MonteCarlo getMonteCarlo() {
		return monteCarlo;
	}
	
	@Override
	public boolean isCE() {
		return treeParams.isCE();
	}
	
	public List<TreeTracker> getTreeTrackers() {
		return treeTrackers;
	}
	
	public List<TreeTracker> getGlobalTrackers() {
		return globalTrackers;
	}
	
	@Override
	public MonteBasicUserParams getBasicParams() {
		return basicParams;
	}

	@Override
	public MonteCarloBaseDataManager getDataManager() {
		return db;
	}
	
	/**
	 * Copies in the reverse direction from setTrackers: values flow from the raw store into the
	 * tracker objects, matched by list position.
	 */
	public void putTrackers(MonteCarloOutputRawData source, int strategy, int trial, MonteBatchParams userParams) {
		int tempPos = 0;
		for (TreeTracker tracker : treeTrackers) {
			tracker.setValueRawD(source.getRawTrackerValue(tempPos, strategy, trial));
			tempPos++;
		}
		
	}

	public void setTempParallelData(int rowCt) {
		// Replaces any earlier parallel store with a fresh one of rowCt rows.
		temporaryParallelSetData = new MonteCarloOutputRawData(this, rowCt);
	}

	public MonteCarloOutputRawData getTempParallelData() {
		return temporaryParallelSetData;
	}

	private void setDists(MonteCarloOutputRawData destination, int strategy, int trial) {
		if (distCt <= 0)
			return;

		// Entry d gives how many samples distribution d contributes, and samples are written at
		// consecutive flattened indexes; with entries [1, 3], distribution 0 fills index 0 and
		// distribution 1 fills indexes 1 to 3.
		int[] rawDistIndexes = getMonteLists().getDistsMultiVariate();

		int totalDistIndex = 0;
		for(int distIndex=0;distIndex<distCt;distIndex++){
			for(int sampleIndex=0;sampleIndex<rawDistIndexes[distIndex];sampleIndex++){
				destination.setRawDistValue(totalDistIndex, strategy, trial, distributionsList.get(distIndex).getSamp()[sampleIndex]);
				totalDistIndex++;
			}
		}	}

	public void addTrackers(MonteCarloOutputRawData destination, int strategy, int trial) {
		for(int i=0;i<trackerCt;i++){
			// Adds each tracker's current value to what the store already holds for this strategy
			// and trial.
			destination.setRawTrackerValue(i,strategy,trial,
					destination.getRawTrackerValue(i,strategy,trial) + treeTrackers.get(i).getValueRawD());
		}
	}

	public void setTrackers(MonteCarloOutputRawData destination, int strategy, int trial) {
		for(int i=0;i<trackerCt;i++){
			destination.setRawTrackerValue(i,strategy,trial,
					treeTrackers.get(i).getValueRawD());
		}
	}
	
	private void addValues(MonteCarloOutputRawData destination, int strategy, int trial, AnalysisNodeCache source, boolean parallel) {
		EVStore ppElement = source.getEVStore();
		EVStore ppStageElement = source.getStageEVStore();

		// if C | E
		if (attributeCt==1) {
			// Main values accumulate across calls, while stage values are overwritten and written
			// only in parallel mode.
			destination.setRawValue(0,strategy,trial, destination.getRawValue(0,strategy,trial) + ppElement.getEV());
			if (parallel)
				destination.setStageRawValue(0, strategy, trial, ppStageElement.getEV());
		} else {
			destination.setRawValue(0,strategy,trial, destination.getRawValue(0,strategy,trial) + ppElement.getCost());
			destination.setRawValue(1,strategy,trial, destination.getRawValue(1,strategy,trial) + ppElement.getEff());
			if (parallel) {
				destination.setStageRawValue(0, strategy, trial, ppStageElement.getCost());
				destination.setStageRawValue(1, strategy, trial, ppStageElement.getEff());
			}
		}

		for (int i=0;i<extraPayoffsCt;i++) {
			// Extra payoffs follow the same rule: summed into the main slots and, in parallel
			// mode, overwritten in the stage slots.
			destination.setRawExtraValue(i,strategy,trial, destination.getRawExtraValue(i,strategy,trial) + ppElement.getExtraValue(i));
			if (parallel) {
				destination.setStageRawExtraValue(i, strategy, trial, ppStageElement.getExtraValue(i));
			}
		}
	}

	private void setValues(MonteCarloOutputRawData destination, int strategy, int trial, AnalysisNodeCache source, boolean parallel) {
		EVStore ppElement = source.getEVStore();
		EVStore ppStageElement = source.getStageEVStore();

		// if C | E
		if (attributeCt==1) {
			// Same slot layout as addValues, but every value overwrites what was stored.
			destination.setRawValue(0,strategy,trial, ppElement.getEV());
			if (parallel)
				destination.setStageRawValue(0, strategy, trial, ppStageElement.getEV());
		} else {
			destination.setRawValue(0,strategy,trial, ppElement.getCost());
			destination.setRawValue(1,strategy,trial, ppElement.getEff());
			if (parallel) {
				destination.setStageRawValue(0, strategy, trial, ppStageElement.getCost());
				destination.setStageRawValue(1, strategy, trial, ppStageElement.getEff());
			}
		}

		for (int i=0;i<extraPayoffsCt;i++) {
			destination.setRawExtraValue(i,strategy,trial, ppElement.getExtraValue(i));
			if (parallel) {
				destination.setStageRawExtraValue(i, strategy, trial, ppStageElement.getExtraValue(i));
			}
		}
	}
	
	public void add(MonteCarloOutputRawData destination, int strategy, int trial,
			MonteBatchParams params, AnalysisNodeCache[] sources, boolean doingTrackers, boolean multiDist) {
		
		if (doingTrackers) {
			addTrackers(destination, strategy, trial);
		}
		addDists(destination, strategy, trial, multiDist);

		// With parallel trials, only the given strategy is copied, from its own source.
		if (params.getNumParallelTrials() > 0) {
			addValues(destination, strategy, trial, sources[strategy], true);
		}
		else {
			if (params.getTreeParams().isDecis()) {//copy all strats
				// Counts only non-excluded children, so strategies are packed; with children A, B
				// (excluded) and C, A goes to index 0 and C to index 1, and the sources must
				// follow that order.
				int currentIndex = 0;
				for (IAnalysisNodeProxy aKid : getNode().getKids()) {
					if (!aKid.getTreeNodeMaster().isStrategyExcluded()) {
						addValues(destination, currentIndex, trial, sources[currentIndex], false);
						currentIndex++;
					}
				}
			} else {//copy only first strat
				// For a tree that is not a decision tree, only strategy 0 is copied.
				addValues(destination, 0, trial, sources[0], false);
			}
		}
	}
	
	private AnalysisNode getNode() {
		return monteCarlo.getAnalysisNode();
	}

	public void set(MonteCarloOutputRawData destination, int strategy, int trial, MonteBatchParams batchPrefs, AnalysisNodeCache[] sources) {
		setDists(destination, strategy, trial);
		setTrackers(destination, strategy, trial);
		if (batchPrefs.getNumParallelTrials() > 0) {
			setValues(destination, strategy, trial, sources[strategy], true);
		}
		else {
			if (batchPrefs.getTreeParams().isDecis()) {//copy all strats
				// Writes one slot per child position, so sources needs an entry for each child of
				// the node.
				for (int currentStrategy = 0; currentStrategy < getNode().getKids().size(); currentStrategy++) {
					setValues(destination, currentStrategy, trial, sources[currentStrategy], false);
				}
			} else {//copy only first strat
				setValues(destination, 0, trial, sources[0], false);
			}
		}
	}

	private void addDists(MonteCarloOutputRawData destination, int strategy, int trial, boolean multi) {
		// Without the multi flag, distribution samples are accumulated only under strategy 0.
		if ((distCt <= 0) || (!multi && (strategy != 0)))
			return;

		int[] rawDistIndexes = getMonteLists().getDistsMultiVariate();

		int totalDistIndx = 0;
		for(int distIndex=0;distIndex<distCt;distIndex++){
			for(int samplIndex=0;samplIndex<rawDistIndexes[distIndex];samplIndex++){
				// Uses the same flattened indexing as setDists but adds to the stored value.
				destination.setRawDistValue(totalDistIndx, strategy, trial, destination.getRawDistValue(totalDistIndx, strategy, trial)+ distributionsList.get(distIndex).getSamp()[samplIndex]);
				totalDistIndx++;
			}
		}
	}

	public DistStats getStats(MonteCarloStatsBlock.MonteCarloStatsKey key) {
		// Returns null for a key with no entry.
		return stats.get(key);
	}

	//clears the distributions list
	public void clean() {
		this.distributionsList.clear();
	}

	public List<TreeDistributionSampler> getDistributionsList() {
		return distributionsList;
	}
	@Override
	protected void setData(int rowCount, boolean b) {
		// A true flag selects the file-backed store; false keeps the data in memory.
		setData(b ? new MonteCarloOutputRawFileData(this, rowCount) : new MonteCarloOutputRawData(this, rowCount));
	}	


}
