/*
 * Holds the per-iteration results of a Monte Carlo run as 3D arrays indexed [item][strategy][row]:
 * attribute values, extra payoffs, trackers and distribution samples, plus stage copies when
 * parallel trials are on. The constructor sizes every array from the owning MonteCarloOutput, and
 * the setters and getters read and write single cells. The aggregate methods then sum or average
 * across rows. copySingleRowFromTempOutput and copyRowsFrom move finished rows from a temporary or
 * worker output into the owner's main data, then zero the source rows so they can be reused.
 * Custom serialization writes the node table as a standard map after the default fields.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.arrays.Double3DArray;
import com.dradalia.treeagepro.arrays.DoubleArrayStream;
import com.dradalia.treeagepro.arrays.DoubleArrays;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.usage.UsageHelper;

import gnu.trove.iterator.TIntObjectIterator;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.function.IntToDoubleFunction;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

public class MonteCarloOutputRawData implements Serializable {
	private static final long serialVersionUID = 981218969611026369L;

	/**
	 * Owning output; null when built by the no-arg constructor or by the one-argument copy
	 * constructor. getValues, the copy methods and copyDynamicData all dereference it.
	 */
	private final MonteCarloOutput monteCarloBaseOutput;

	/**
	 * Number of iteration rows. getRowCt and the aggregate methods loop over exactly this many
	 * rows, and resizeAll leaves it unchanged.
	 */
	int rowCt;
	/**
	 * Start row of each distribution inside dists, as a running sum of distsMultiVariate; for
	 * example, {1, 3, 2} gives {0, 1, 4}.
	 */
	private int[] correctDist;

	private int attributeCt;
	private int strategyCt;
	private int distCt;
	/**
	 * Number of variates per distribution; their sum is the first dimension of dists.
	 */
	private int[] distsMultiVariate;
	int extraPayoffsCt;
	private int trackerCt;

	// used in parallel trials when the trials are saved
	private int[] dynamicRowCt;
	// dimensions here are: [attribute][strategy][row]
	Double3DArray values;
	/**
	 * Null when extraPayoffsCt is 0, so its setters and getters may only be used when there are
	 * extra payoffs.
	 */
	Double3DArray extras;
	/**
	 * Created only when parallel trials are on; otherwise it stays null and the stage accessors
	 * cannot be used.
	 */
	Double3DArray stageValues;
	Double3DArray stageExtras;
	/**
	 * Null when trackerCt is 0.
	 */
	Double3DArray trackers;
	/**
	 * First dimension is the total variate count; the second is strategyCt with parallel trials
	 * and 1 without, so strategy index 0 is the only valid one in the latter case.
	 */
	Double3DArray dists;
	/**
	 * Transient, so the default serialization drops it along with timeData; writeObject saves only
	 * nodesMap by hand.
	 */
	transient DoubleArrayStream globalTrackersTimeData;
	transient DoubleArrayStream timeData;
	transient TIntObjectHashMap<NodesTableRow> nodesMap;

	/**
	 * Filled only by copyDynamicData when dynamic trials are saved; until then these stay null and
	 * the getDynamic* accessors fail.
	 */
	transient Double3DArray dynamicData;
	transient Double3DArray dynamicTrackerData;
	transient Double3DArray dynamicExtraData;
	transient Double3DArray dynamicDistData;

	/**
	 * Writes the default fields, then copies nodesMap into a java.util map and writes that.
	 * Nothing extra is written when nodesMap is null, and readObject relies on that absence.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		writeFields(out);
		Map<Integer, NodesTableRow> map = Maps.newHashMap();
		if (nodesMap != null) {
			TIntObjectIterator<NodesTableRow> iterator = nodesMap.iterator();
			while (iterator.hasNext()) {
				iterator.advance();
				map.put(iterator.key(), iterator.value());
			}
			out.writeObject(map);
		}
	}

	/**
	 * Kept as a separate non-private method so that default field writing can be overridden within
	 * the package.
	 */
	void writeFields(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * After the default fields it tries to read the node map. When none was written, the stream
	 * reports the end of custom data as an IOException, which is swallowed and leaves nodesMap
	 * null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			@SuppressWarnings("unchecked") Map<Integer, NodesTableRow> map = (Map<Integer, NodesTableRow>) in.readObject();
			nodesMap = new TIntObjectHashMap<>();
			nodesMap.putAll(map);
		} catch (IOException e) {
			// no nodes map was written
		}
	}

	/**
	 * Leaves the owner null and every array unallocated.
	 */
	protected MonteCarloOutputRawData() {
		this.monteCarloBaseOutput = null;
	}

	/**
	 * Reads all counts and the variate layout from the owner and delegates to the full
	 * constructor.
	 */
	public MonteCarloOutputRawData(MonteCarloOutput monteCarloBaseOutput, int rowCt) {
		this(monteCarloBaseOutput, rowCt, monteCarloBaseOutput.getAttributeCt(), monteCarloBaseOutput.getStrategyCt(), monteCarloBaseOutput.getDistCt(),
				monteCarloBaseOutput.getMonteLists().getDistsMultiVariate(), monteCarloBaseOutput.getExtraPayoffsCt(),
				monteCarloBaseOutput.getTrackerCt());
	}

	public MonteCarloOutputRawData(MonteCarloOutput monteCarloBaseOutput, int rowCt, int attributeCt, int strategyCt, int distCt, int[] distsMultiVariate,
			int extraPayoffsCt, int trackerCt) {
		this.monteCarloBaseOutput = monteCarloBaseOutput;

		this.rowCt = rowCt;
		this.attributeCt = attributeCt;
		this.strategyCt = strategyCt;
		this.distCt = distCt;
		this.distsMultiVariate = distsMultiVariate;
		this.extraPayoffsCt = extraPayoffsCt;
		this.trackerCt = trackerCt;
		// Parallel-trial and time-report choices below come from the owner's user parameters, so
		// the owner must not be null here.
		MonteBasicUserParams basicParams = monteCarloBaseOutput.getBasicParams();
		// One dynamic row count per strategy, all starting at zero.
		dynamicRowCt = new int[strategyCt];

		values = newValuesArray(attributeCt, strategyCt, this.rowCt);
		if (basicParams.isDoParallelTrials()) {
			stageValues = newStageValuesArray(attributeCt, strategyCt, this.rowCt);
		}

		// distCt > 0 guarantees distsMultiVariate is non-empty, so writing correctDist[0] below
		// cannot go out of range.
		if (distCt > 0) {
			int distInfoCt = 0;
			for (int cnt : distsMultiVariate) {
				distInfoCt += cnt;
			}
			// Without parallel trials the samples are shared by all strategies, so only one
			// strategy slice is kept.
			dists = newDistsArray(distInfoCt, basicParams.isDoParallelTrials() ? strategyCt : 1, this.rowCt);
			correctDist = new int[distCt];
			correctDist[0] = 0;
			for (int i = 1; i < distsMultiVariate.length; i++) {
				correctDist[i] = correctDist[i - 1] + distsMultiVariate[i - 1];
			}
		} else {
			dists = null;
		}

		// Absent categories get no array at all rather than an empty one, which is why the later
		// methods check for null.
		extras = extraPayoffsCt > 0 ? newExtrasArray(extraPayoffsCt, strategyCt, this.rowCt) : null;
		if (basicParams.isDoParallelTrials()) {
			stageExtras = extraPayoffsCt > 0 ? newStageExtrasArray(extraPayoffsCt, strategyCt, this.rowCt) : null;
		}

		trackers = trackerCt > 0 ? newTrackersArray(trackerCt, strategyCt, this.rowCt) : null;

		TreePreferencesCache treePrefs = monteCarloBaseOutput.getTreePrefs();
		if (TimeReportsUtil.isTimeReportsEnabled(treePrefs, monteCarloBaseOutput)) {
			// Columns: 7 with VOI, else 6 with second order, else 5. The initial capacity is 1 for
			// the node, plus 2 per filtered payoff, plus one per variate of the filtered
			// distributions, plus one per filtered tracker; for example, 2 payoffs, distributions
			// with 1 and 3 variates, and 1 tracker give 1 + 4 + 4 + 1 = 10.
			timeData = newTimeArrayStream(
					basicParams.isDoVOI() ? 7 : basicParams.isDo2ndOrder() ? 6 : 5,
					1 // size 1 node
							+ TimeReportsUtil.getFilteredPayoffs(treePrefs, monteCarloBaseOutput).size() * 2 // cumulative for every payoff and every stage
							+ TimeReportsUtil.getFilteredDistributions(treePrefs, monteCarloBaseOutput).stream().mapToInt(TimeReportsUtil.DistInfo::getMultiVariate).sum() // one per monte var
							+ TimeReportsUtil.getFilteredTrackers(treePrefs, monteCarloBaseOutput, false).size()  // only aggregated
			);
			UsageHelper.setTimeReportsUsage(1);
			// The node table is only created alongside time data; copyTimeData and appendTimeData
			// assume both exist together.
			nodesMap = new TIntObjectHashMap<>();
		}
		// The global tracker stream has 2 columns and an initial capacity of one entry per global
		// tracker.
		if (!monteCarloBaseOutput.getGlobalTrackers().isEmpty()) {
			globalTrackersTimeData = newTimeArrayStream(2, monteCarloBaseOutput.getGlobalTrackers().size());
		}
	}

	/**
	 * Copies without an owner, so owner-dependent methods cannot be used on the result.
	 */
	protected MonteCarloOutputRawData(MonteCarloOutputRawData copy) {
		this(null, copy);
	}

	/**
	 * Every array reference is shared, not duplicated, so writes through either object are seen by
	 * both. timeData and globalTrackersTimeData are not carried over and stay null.
	 */
	public MonteCarloOutputRawData(MonteCarloOutput monteCarloBaseOutput, MonteCarloOutputRawData copy) {
		this.monteCarloBaseOutput = monteCarloBaseOutput;

		this.rowCt = copy.rowCt;
		this.dynamicRowCt = copy.dynamicRowCt;
		this.attributeCt = copy.attributeCt;
		this.strategyCt = copy.strategyCt;
		this.distCt = copy.distCt;
		this.distsMultiVariate = copy.distsMultiVariate;
		this.extraPayoffsCt = copy.extraPayoffsCt;
		this.trackerCt = copy.trackerCt;

		this.values = copy.values;
		this.stageValues = copy.stageValues;
		this.dists = copy.dists;
		this.correctDist = copy.correctDist;
		this.extras = copy.extras;
		this.stageExtras = copy.stageExtras;
		this.trackers = copy.trackers;
		this.nodesMap = copy.nodesMap;

		this.dynamicData = copy.dynamicData;
		this.dynamicExtraData = copy.dynamicExtraData;
		this.dynamicTrackerData = copy.dynamicTrackerData;
		this.dynamicDistData = copy.dynamicDistData;
	}

	/**
	 * Overridable factories for each array kind; copyDynamicData also uses newValuesArray for its
	 * tracker, extra and distribution arrays.
	 */
	protected Double3DArray newValuesArray(int attributeCt, int strategyCt, int rowCt) {
		return DoubleArrays.newArray(attributeCt, strategyCt, rowCt);
	}

	protected Double3DArray newStageValuesArray(int attributeCt, int strategyCt, int rowCt) {
		return DoubleArrays.newArray(attributeCt, strategyCt, rowCt);
	}

	protected Double3DArray newDistsArray(int distCount, int strategyCt, int rowCt) {
		return DoubleArrays.newArray(distCount, strategyCt, rowCt);
	}

	protected Double3DArray newExtrasArray(int extraCt, int strategyCt, int rowCt) {
		return DoubleArrays.newArray(extraCt, strategyCt, rowCt);
	}

	protected Double3DArray newStageExtrasArray(int extraCt, int strategyCt, int rowCt) {
		return DoubleArrays.newArray(extraCt, strategyCt, rowCt);
	}

	protected Double3DArray newTrackersArray(int trackerCt, int strategyCt, int rowCt) {
		return DoubleArrays.newArray(trackerCt, strategyCt, rowCt);
	}

	protected DoubleArrayStream newTimeArrayStream(int columnCt, int capacity) {
		return DoubleArrays.newArrayStream(columnCt, capacity);
	}

	public MonteCarloOutput getMonteCarloOutput() {
		return monteCarloBaseOutput;
	}

	/**
	 * @param rowCt number of rows (iterations)
	 */
	public void resizeAll(int rowCt) {
		//attr: strategy: row
		if (values != null) {
			values = values.resize(rowCt);
		}
		if (stageValues != null) {
			stageValues = stageValues.resize(rowCt);
		}
		if (extras != null) {
			extras = extras.resize(rowCt);
		}
		if (stageExtras != null) {
			stageExtras = stageExtras.resize(rowCt);
		}
		if (trackers != null) {
			trackers = trackers.resize(rowCt);
		}
		if (dists != null) {
			dists = dists.resize(rowCt);
		}
	}

	/**
	 * Copies the first rowCt rows of one extra payoff for one strategy into a new array; this
	 * needs extras to be non-null.
	 */
	public double[] getExtraPayoffs(int extraPayoffIndex, int stratNum) {
		double[] xxx = new double[this.getRowCt()];
		for (int i = 0; i < this.getRowCt(); i++) {
			xxx[i] = this.getRawExtraValue(extraPayoffIndex, stratNum, i);
		}
		return xxx;
	}

	public double[] getTrackers(int trackerIndex, int stratNum) {
		double[] xxx = new double[this.getRowCt()];
		for (int i = 0; i < this.getRowCt(); i++) {
			xxx[i] = this.getRawTrackerValue(trackerIndex, stratNum, i);
		}
		return xxx;
	}

	/**
	 * Sums or averages rows 0 to rowCt-1 of one attribute for one strategy.
	 */
	public double getAggregateValue(int attributeNum, int stratNum, boolean useSum) {
		return getAggregateValue(attributeNum, stratNum, useSum, rowCt -> getRawValue(attributeNum, stratNum, rowCt));
	}

	public double getExtraPayoffAggregateValue(int extraPayoffIndex, int stratNum, boolean useSum) {
		return getAggregateValue(extraPayoffIndex, stratNum, useSum, rowCt -> getRawExtraValue(extraPayoffIndex, stratNum, rowCt));

	}

	/**
	 * Streams the getter over every row. With useSum it returns the total; otherwise it returns
	 * the mean, and average() has no value when rowCt is 0, so getAsDouble throws.
	 */
	private double getAggregateValue(int index, int stratNum, boolean useSum, IntToDoubleFunction getter) {
		DoubleStream stream = IntStream.range(0, getRowCt()).mapToDouble(getter);
		if (useSum) {
			return stream.sum();
		} else {
			return stream.average().getAsDouble();
		}
	}

	/**
	 * One mean per requested tracker index, in the order given; for example, indexes {2, 0} give
	 * {mean of tracker 2, mean of tracker 0}.
	 */
	public double[] getTrackersAverageValues(int stratNum, int[] trackerIndexes) {
		return IntStream.of(trackerIndexes).mapToDouble(i -> getTrackerAverageValue(i, stratNum)).toArray();
	}

	public double getTrackerAverageValue(int trackerIndex, int stratNum) {
		// Throws NoSuchElementException when rowCt is 0, because the average is then empty.
		return IntStream.range(0, getRowCt()).mapToDouble(iterationNum -> getRawTrackerValue(trackerIndex, stratNum, iterationNum)).average().getAsDouble();
	}

	public DoubleArrayStream getTimeData() {
		return timeData;
	}

	public DoubleArrayStream getGlobalTrackersTimeData() {
		return globalTrackersTimeData;
	}

	public TIntObjectMap<NodesTableRow> getNodesMap() {
		return nodesMap;
	}

	// value set

	public void setRawValue(int attributeNum, int stratNum, int iterationNum, double value) {
		// The setters write one cell and assume the target array was allocated (see the null rules
		// on the fields).
		values.set(attributeNum, stratNum, iterationNum, value);
	}

	public void setStageRawValue(int attributeNum, int stratNum, int iterationNum, double value) {
		stageValues.set(attributeNum, stratNum, iterationNum, value);
	}

	public void setRawExtraValue(int exNum, int stratNum, int iterationNum, double value) {
		extras.set(exNum, stratNum, iterationNum, value);
	}

	public void setStageRawExtraValue(int exNum, int stratNum, int iterationNum, double value) {
		stageExtras.set(exNum, stratNum, iterationNum, value);
	}

	public void setRawTrackerValue(int trackerIndex, int stratNum, int iterationNum, double value) {
		trackers.set(trackerIndex, stratNum, iterationNum, value);
	}

	public void setRawDistValue(int distributionNumber, int stratNum, int iterationNum, double value) {
		dists.set(distributionNumber, stratNum, iterationNum, value);
	}

	public double getRawTrackerValue(int trackerIndex, int stratNum, int rowNum) {
		return trackers.get(trackerIndex, stratNum, rowNum);
	}

	public int getRowIteration(int rowNum) {
		// In this class a row number and its iteration number are the same.
		return rowNum;
	}

	/**
	 * This method returns the requested EV value.
	 */
	public double getRawValue(int attributeNum, int stratNum, int iterationNum) {
		return values.get(attributeNum, stratNum, iterationNum);
	}

	public double getStageRawValue(int stageNum, int stratNum, int iterationNum) {
		// Reads stageValues, which exists only with parallel trials.
		return stageValues.get(stageNum, stratNum, iterationNum);
	}

	public double getRawExtraValue(int exNum, int stratNum, int iterationNum) {
		return extras.get(exNum, stratNum, iterationNum);
	}

	public double getStageRawExtraValue(int exNum, int stratNum, int iterationNum) {
		return stageExtras.get(exNum, stratNum, iterationNum);
	}

	public int getDistsSize() {
		// Returns the total variate count, not distCt; it throws when there are no distributions,
		// since dists is then null.
		return dists.size1();
	}

	public double getRawDistValue(int index, int stratNum, int iterationNum) {
		return dists.get(index, stratNum, iterationNum);
	}

	public double getDynamicValue(int attributeNum, int stratNum, int iterationNum) {
		// The dynamic getters are valid only after copyDynamicData has run with dynamic trials
		// saved.
		return dynamicData.get(attributeNum, stratNum, iterationNum);
	}

	public double getDynamicExtraValue(int exNum, int stratNum, int iterationNum) {
		return dynamicExtraData.get(exNum, stratNum, iterationNum);
	}

	public double getDynamicDistValue(int index, int stratNum, int iterationNum) {
		return dynamicDistData.get(index, stratNum, iterationNum);
	}

	public double getDynamicTrackerValue(int trackerIndex, int stratNum, int iterationNum) {
		return dynamicTrackerData.get(trackerIndex, stratNum, iterationNum);
	}

	/*
	 * This method returns the saved dynamic values of the requested tracker
	 */
	public double[] getDynamicTrackers(int trackerIndex, int stratNum) {
		// The array is sized to that strategy's saved row count, so it can be empty.
		double[] trackerValues = new double[dynamicRowCt[stratNum]];
		for (int iterationCt = 0; iterationCt < dynamicRowCt[stratNum]; iterationCt++) {
			trackerValues[iterationCt] = getDynamicTrackerValue(trackerIndex, stratNum, iterationCt);
		}
		return trackerValues;
	}

	public int getRowCt() {
		return rowCt;
	}

	public void setAttributeCt(int attributeCt) {
		this.attributeCt = attributeCt;
	}

	public int getAttributeCt() {
		return this.attributeCt;
	}

	public void setStrategyCt(int strategyCt) {
		this.strategyCt = strategyCt;
	}

	public int getStrategyCt() {
		return strategyCt;
	}

	public void setDistCt(int distCt) {
		this.distCt = distCt;
	}

	public int getDistCt() {
		return distCt;
	}

	public void setDistsMultiVariate(int[] distsMultiVariate) {
		this.distsMultiVariate = distsMultiVariate;
	}

	public int[] getDistsMultiVariate() {
		return distsMultiVariate;
	}

	public void setExtraPayoffsCt(int extraPayoffsCt) {
		this.extraPayoffsCt = extraPayoffsCt;
	}

	public int getExtraPayoffsCt() {
		return extraPayoffsCt;
	}

	public void setTrackerCt(int trackerCt) {
		this.trackerCt = trackerCt;
	}

	public int getTrackerCt() {
		return trackerCt;
	}

	public int[] getDynamicRowCt() {
		return dynamicRowCt;
	}

	public double[][] aggregateDynamicValues(boolean sumNotAverage) {
		// Aggregates the main values array, not dynamicData, over the first dynamicRowCt[strategy]
		// rows of each strategy.
		return aggregateDynamicArray(values, sumNotAverage);
	}

	public double[][] aggregateDynamicExtraValues(boolean sumNotAverage) {
		return aggregateDynamicArray(extras, sumNotAverage);
	}

	public double[][] aggregateDynamicTrackers(boolean sumNotAverage) {
		return aggregateDynamicArray(trackers, sumNotAverage);
	}

	public double[][] aggregateDynamicDistributions() {
		// Distributions are always averaged.
		return aggregateDynamicArray(dists, false);
	}

	/**
	 * Returns null for an absent array. Each strategy is summed over its own dynamic row count,
	 * then divided by that count unless sums are requested. A strategy with 0 rows stays at 0
	 * instead of dividing by zero; for example, counts {4, 0} and sums {8, 0} average to {2, 0}.
	 * For dists without parallel trials, size2 is 1, so only dynamicRowCt[0] is used.
	 */
	private double[][] aggregateDynamicArray(Double3DArray array, boolean sumNotAverage) {
		if (array == null) {
			return null;
		}
		double[][] aggregateValues = new double[array.size1()][array.size2()];

		for (int i = 0; i < array.size1(); i++) {
			for (int strategy = 0; strategy < array.size2(); strategy++) {
				for (int k = 0; k < dynamicRowCt[strategy]; k++) {
					aggregateValues[i][strategy] += array.get(i, strategy, k);
				}
			}
		}
		if (!sumNotAverage) {
			for (int i = 0; i < array.size1(); i++) {
				for (int strategy = 0; strategy < array.size2(); strategy++) {
					if (dynamicRowCt[strategy] > 0) {
						aggregateValues[i][strategy] /= dynamicRowCt[strategy];
					}
				}
			}
		}
		return aggregateValues;
	}

	public void addValues(double[][] values, int startIteration) {
		// Adds the block at startIteration; this does nothing when the array is absent.
		if (this.values != null) {
			this.values.addAll(values, startIteration);
		}
	}

	public void addExtraValues(double[][] extras, int startIteration) {
		if (this.extras != null) {
			this.extras.addAll(extras, startIteration);
		}
	}

	public void addTrackers(double[][] trackers, int startIteration) {
		if (this.trackers != null) {
			this.trackers.addAll(trackers, startIteration);
		}
	}

	public void addDistributions(double[][] dists, int startIteration) {
		if (this.dists != null) {
			this.dists.addAll(dists, startIteration);
		}
	}

	private static void checkNonZero(double denominator) {
		// Exact comparison; both 0.0 and -0.0 are rejected.
		if (denominator == 0) {
			throw new IllegalArgumentException("Division by zero");
		}
	}

	public void divideAll(int stratNum, double denominator) {
		// Checked before any array is touched, so a zero denominator leaves all data unchanged.
		checkNonZero(denominator);
		// Divides one strategy's values, extras and trackers; distributions have their own method.
		if (values != null) {
			values.divideAll(stratNum, denominator);
		}
		if (extras != null) {
			extras.divideAll(stratNum, denominator);
		}
		if (trackers != null) {
			trackers.divideAll(stratNum, denominator);
		}
	}

	public void divideDistributionsAll(int stratNum, double denominator) {
		checkNonZero(denominator);
		if (dists != null) {
			dists.divideAll(stratNum, denominator);
		}
	}

	public void divideOne(int stratNum, int iterationNum, double denominator) {
		// Same as divideAll, but for a single iteration row.
		checkNonZero(denominator);
		if (values != null) {
			values.divideOne(stratNum, iterationNum, denominator);
		}
		if (extras != null) {
			extras.divideOne(stratNum, iterationNum, denominator);
		}
		if (trackers != null) {
			trackers.divideOne(stratNum, iterationNum, denominator);
		}
	}

	public void divideDistributionsOne(int stratNum, int iterationNum, double v) {
		checkNonZero(v);
		if (dists != null) {
			dists.divideOne(stratNum, iterationNum, v);
		}
	}

	public void getValues(EVStore evStore, EVStore stageEVStore, int stratNum, int iterationNum) {
		// For cost-effectiveness output, attribute 0 is the cost and 1 is the effectiveness;
		// otherwise attribute 0 is the single EV. The stage reads need stageValues, so this works
		// only with parallel trials.
		if (monteCarloBaseOutput.isCE()) {
			evStore.setCost(getRawValue(0, stratNum, iterationNum));
			evStore.setEff(getRawValue(1, stratNum, iterationNum));
			stageEVStore.setCost(getStageRawValue(0, stratNum, iterationNum));
			stageEVStore.setEff(getStageRawValue(1, stratNum, iterationNum));
		} else {
			evStore.setEV(getRawValue(0, stratNum, iterationNum));
			stageEVStore.setEV(getStageRawValue(0, stratNum, iterationNum));
		}

		// The extra payoff count comes from the owner, not from this object's extraPayoffsCt.
		if (monteCarloBaseOutput.getExtraPayoffsCt() > 0) {
			for (int i = 0; i < monteCarloBaseOutput.getExtraPayoffsCt(); i++) {
				evStore.setExtraValue(i, getRawExtraValue(i, stratNum, iterationNum));
				stageEVStore.setExtraValue(i, getStageRawExtraValue(i, stratNum, iterationNum));
			}
		}
	}

	/**
	 * Works on the owner's main data and temporary data, not on this object's arrays. Row 0 of the
	 * temporary data goes into row iterationNum of the main data, and each temporary cell is then
	 * reset to 0 so the next trial writes into a zeroed row.
	 */
	public void copySingleRowFromTempOutput(int iterationNum) {
		copySingleDistribution(iterationNum);
		copySingleExtraPayoff(iterationNum);
		copySingleTracker(iterationNum);
		copySingleDataValue(iterationNum);
	}

	private void copySingleDataValue(int iterationNum) {
		// now we copy the data value
		for (int attrCt = 0; attrCt < monteCarloBaseOutput.getAttributeCt(); attrCt++) {
			for (int stratCt = 0; stratCt < monteCarloBaseOutput.getStrategyCt(); stratCt++) {
				monteCarloBaseOutput.getData().setRawValue(attrCt, stratCt, iterationNum, monteCarloBaseOutput.getTemporaryData().getRawValue(attrCt, stratCt, 0));
				monteCarloBaseOutput.getTemporaryData().setRawValue(attrCt, stratCt, 0, 0);
			}
		}
	}

	private void copySingleTracker(int iterationNum) {
		// now we copy the trackers
		for (int j = 0; j < monteCarloBaseOutput.getTrackerCt(); j++) {
			for (int stratCt = 0; stratCt < monteCarloBaseOutput.getStrategyCt(); stratCt++) {
				monteCarloBaseOutput.getData().setRawTrackerValue(j, stratCt, iterationNum,
						monteCarloBaseOutput.getTemporaryData().getRawTrackerValue(j, stratCt, 0));
				monteCarloBaseOutput.getTemporaryData().setRawTrackerValue(j, stratCt, 0, 0);
			}
		}
	}

	private void copySingleExtraPayoff(int iterationNum) {
		// now we copy the extra payoffs
		for (int j = 0; j < monteCarloBaseOutput.getExtraPayoffsCt(); j++) {
			for (int stratCt = 0; stratCt < monteCarloBaseOutput.getStrategyCt(); stratCt++) {
				monteCarloBaseOutput.getData().setRawExtraValue(j, stratCt, iterationNum,
						monteCarloBaseOutput.getTemporaryData().getRawExtraValue(j, stratCt, 0));
				monteCarloBaseOutput.getTemporaryData().setRawExtraValue(j, stratCt, 0, 0);
			}
		}
	}

	/**
	 * Loops over the main data's dists dimensions, so the temporary dists must be at least as
	 * large in both.
	 */
	private void copySingleDistribution(int iterationNum) {
		// then we copy the distributions
		if (monteCarloBaseOutput.getDistCt() > 0) {
			MonteCarloOutputRawData data = monteCarloBaseOutput.getData();
			for (int j = 0; j < data.dists.size2(); j++) {
				for (int k = 0; k < data.dists.size1(); k++) {
					data.setRawDistValue(k, j, iterationNum, monteCarloBaseOutput.getTemporaryData().getRawDistValue(k, j, 0));
					monteCarloBaseOutput.getTemporaryData().setRawDistValue(k, j, 0, 0);
				}
			}
		}
	}

	/**
	 * Merges a worker output's first iterationCt rows into this run at startIteration. It then
	 * moves over the time data and node table and finally snapshots dynamic trials.
	 */
	public void copyRowsFrom(int startIteration, int iterationCt, MonteCarloOutput mc) {
		copyDistributions(startIteration, iterationCt, mc);
		copyExtraPayoffs(startIteration, iterationCt, mc);
		copyTrackers(startIteration, iterationCt, mc);
		copyDataValues(startIteration, iterationCt, mc);
		copyGlobalTrackersTimeData(mc);
		copyTimeData(mc);
		copyDynamicData(mc);
	}

	private void copyDataValues(int startIteration, int iterationCt, MonteCarloOutput mc) {
		// Unlike trackers, extras and distributions, values are written into this object's own
		// array rather than into the owner's data.
		final Double3DArray rawValues = mc.getData().values;
		for (int i = 0; i < attributeCt; i++) {
			for (int strategy = 0; strategy < strategyCt; strategy++) {
				DoubleArrays.copy(rawValues, i, strategy, values, startIteration, iterationCt);
				// bring old copy to original state (all zeros filled)
				DoubleArrays.fill(rawValues, i, strategy, 0, iterationCt, 0);
			}
		}
	}

	/**
	 * The destination is the owner's main data, and the source rows that were copied are zeroed
	 * afterward.
	 */
	private void copyTrackers(int startIteration, int iterationCt, MonteCarloOutput mc) {
		if (trackerCt > 0) {
			Double3DArray trackers = mc.getData().trackers;
			Double3DArray dstTrackers = this.monteCarloBaseOutput.getData().trackers;
			for (int i = 0; i < trackerCt; i++) {
				for (int strategy = 0; strategy < strategyCt; strategy++) {
					DoubleArrays.copy(trackers, i, strategy, dstTrackers, startIteration, iterationCt);
					DoubleArrays.fill(trackers, i, strategy, 0, iterationCt, 0);
				}
			}
		}
	}

	private void copyExtraPayoffs(int startIteration, int iterationCt, MonteCarloOutput mc) {
		if (extraPayoffsCt > 0) {
			Double3DArray extras = mc.getData().extras;
			Double3DArray dstExtras = this.monteCarloBaseOutput.getData().extras;
			for (int i = 0; i < extraPayoffsCt; i++) {
				for (int strategy = 0; strategy < strategyCt; strategy++) {
					DoubleArrays.copy(extras, i, strategy, dstExtras, startIteration, iterationCt);
					DoubleArrays.fill(extras, i, strategy, 0, iterationCt, 0);
				}
			}
		}
	}

	private void copyDistributions(int startIteration, int iterationCt, MonteCarloOutput mc) {
		if (distCt > 0) {
			Double3DArray dists = mc.getData().dists;
			Double3DArray dstDists = this.monteCarloBaseOutput.getData().dists;
			// Iterates the source's dimensions; the destination must match them.
			for (int strategy = 0; strategy < dists.size2(); strategy++) {
				for (int dist = 0; dist < dists.size1(); dist++) {
					DoubleArrays.copy(dists, dist, strategy, dstDists, startIteration, iterationCt);
					DoubleArrays.fill(dists, dist, strategy, 0, iterationCt, 0);
				}
			}
		}
	}

	private void copyGlobalTrackersTimeData(MonteCarloOutput mc) {
		// Runs only when both sides have a stream. Each source record is appended here, then the
		// source is emptied so it is not merged twice.
		if (globalTrackersTimeData != null && mc.getData().globalTrackersTimeData != null) {
			mc.getData().getGlobalTrackersTimeData().foreach(globalTrackersTimeData::append);
			mc.getData().getGlobalTrackersTimeData().clear();
		}
	}

	private void copyTimeData(MonteCarloOutput mc) {
		if (timeData != null && mc.getData().timeData != null) {
			// The node entries move with the time data. Keys already present are replaced by the
			// worker's rows, and the worker's map is emptied.
			mc.getData().timeData.foreach((ints, doubles) -> timeData.append(ints, doubles));
			mc.getData().timeData.clear();
			nodesMap.putAll(mc.getData().nodesMap);
			mc.getData().nodesMap.clear();
		}
	}

	private void copyDynamicData(MonteCarloOutput mc) {
		MonteBasicUserParams basicParams = monteCarloBaseOutput.getBasicParams();
		// Reads from the owner's temporary parallel data, not from mc's main data.
		if (basicParams.saveDynamicTrials()) {
			MonteCarloOutputRawData data = mc.getTempParallelData();
			// The arrays are sized to the longest per-strategy count; for example, counts {5, 3}
			// give 5 rows, and strategy 1 copies only 3 of them. Guava's Ints.max throws on an
			// empty array, so this needs at least one strategy.
			int newRowCt = Ints.max(data.getDynamicRowCt());
			dynamicData = newValuesArray(attributeCt, strategyCt, newRowCt);
			for (int i = 0; i < attributeCt; i++) {
				for (int strategy = 0; strategy < strategyCt; strategy++) {
					DoubleArrays.copy(data.values, i, strategy, dynamicData, 0, data.getDynamicRowCt()[strategy]);
				}
			}
			// Copied into the existing array, so any object sharing it through the copy
			// constructor sees the new counts too.
			System.arraycopy(data.dynamicRowCt, 0, dynamicRowCt, 0, data.dynamicRowCt.length);
			if (trackerCt > 0) {
				dynamicTrackerData = newValuesArray(trackerCt, strategyCt, newRowCt);
				for (int i = 0; i < trackerCt; i++) {
					for (int strategy = 0; strategy < strategyCt; strategy++) {
						DoubleArrays.copy(data.trackers, i, strategy, dynamicTrackerData, 0, data.getDynamicRowCt()[strategy]);
					}
				}
			}
			if (extraPayoffsCt > 0) {
				dynamicExtraData = newValuesArray(extraPayoffsCt, strategyCt, newRowCt);
				for (int i = 0; i < extraPayoffsCt; i++) {
					for (int strategy = 0; strategy < strategyCt; strategy++) {
						DoubleArrays.copy(data.extras, i, strategy, dynamicExtraData, 0, data.getDynamicRowCt()[strategy]);
					}
				}
			}
			if (distCt > 0) {
				int size1 = data.dists.size1();
				// Uses the source's variate count as the first dimension.
				dynamicDistData = newValuesArray(size1, strategyCt, newRowCt);
				for (int strategy = 0; strategy < strategyCt; strategy++) {
					for (int i = 0; i < size1; i++) {
						DoubleArrays.copy(data.dists, i, strategy, dynamicDistData, 0, data.getDynamicRowCt()[strategy]);
					}
				}
			}
		}
	}

	public void appendTimeData(int[] intTimeData, double[] timeData) {
		// Usable only when time reports were enabled at construction; otherwise timeData is null.
		this.timeData.append(intTimeData, timeData);
	}

	public void appendGlobalTrackersTimeData(int[] intTimeData, double[] timeData) {
		this.globalTrackersTimeData.append(intTimeData, timeData);
	}

	public void clear() {
		// Assumes values exists. The stage arrays, dynamic arrays and time data are not cleared
		// here.
		values.clear();
		if (extras != null) {
			extras.clear();
		}
		if (trackers != null) {
			trackers.clear();
		}
		if (dists != null) {
			dists.clear();
		}
	}

	public boolean isFiltered() {
		// This class never filters rows, which matches getRowIteration returning its argument.
		return false;
	}

	/**
	 * An immutable row of the node table, stored in nodesMap and serialized with it; parentIndex
	 * is boxed, so it may be null.
	 */
	public static final class NodesTableRow implements Serializable {
		public final int id;
		public final int index;
		public final Integer parentIndex;
		public final int strategy;
		public final NodeType type;
		public final NodeSubtype subtype;
		public final String label;

		public NodesTableRow(int id, int index, Integer parentIndex, int strategy, NodeType type, NodeSubtype subtype, String label) {
			this.id = id;
			this.index = index;
			this.parentIndex = parentIndex;
			this.strategy = strategy;
			this.type = type;
			this.subtype = subtype;
			this.label = label;
		}
	}
}
