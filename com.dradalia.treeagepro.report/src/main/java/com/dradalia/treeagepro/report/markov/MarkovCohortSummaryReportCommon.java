/*
 * Turns Markov cohort query results into report data. fillItemsAndStatesList reads Summary rows
 * from a ResultSet and collects every Markov/state/tunnel key into a sorted map. It then builds
 * one report item per stage, putting each state's probability and reward in the slot given by that
 * sorted key order. It also sums the per-Markov reward, payoff and tracker values, and fills in
 * the total rewards of a Markov that is absent or null at a stage from caches kept across stages.
 * The state-probability helpers read StateProbData, group its rows by state or by Markov, build
 * display names, and collapse states into survival and non-survival rows per stage.
 */
package com.dradalia.treeagepro.report.markov;

import com.google.common.base.Equivalence;
import com.google.common.collect.ComparisonChain;
import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortDataManager;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;

public final class MarkovCohortSummaryReportCommon {
	private MarkovCohortSummaryReportCommon() {}

	/**
	 * Gives the payoff indices behind the active reward columns. The simple method gives a single
	 * active payoff, cost-effectiveness gives cost then effectiveness, and any other method gives
	 * a single empty entry. Under weighted cost-effectiveness the cost entry is empty instead of a
	 * payoff index.
	 */
	public static List<OptionalInt> getActivePayoffs(TreePreferencesCache preferences) {
		if (TreeCalcPreferencesUtils.isSimpleCalculationMethod(preferences))
			return List.of(OptionalInt.of(preferences.activePayoff()));
		if (TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(preferences))
			return List.of(
				TreeCalcPreferencesUtils.isWeightedCostEffectiveness(preferences)
					? OptionalInt.empty()
						: OptionalInt.of(preferences.costPayoffCE()),
							OptionalInt.of(preferences.effectivenessPayoffCE()));
		return List.of(OptionalInt.empty());
	}

	/**
	 * Each extra payoff index n names the Summary columns StageAttributen and TotalAttributen that
	 * createRow reads.
	 */
	public static ImmutableIntArray getExtraPayoffs(TreePreferencesCache preferences) {
		return ImmutableIntArray.copyOf(TreePreferencesUtils.getExtraPayoffs(preferences));
	}

	/**
	 * The names are column suffixes, so createRow reads columns such as Stagecost and Totalcost,
	 * or Stagerewards and Totalrewards.
	 */
	public static List<String> getActivePayoffsColumns(ReportHelper helper) {
		return helper.isCostEffectivenessCalcMethod() ? List.of("cost", "effectiveness") : List.of("rewards");
	}

	/**
	 * The sort keys match MarkovStateTunnelIndex.compareTo. createItem puts each row into the
	 * slot of its own state in the sorted state list.
	 */
	public static String getTimeQuery() {
		// The IS NULL test is needed because NULL <> 'EntryNode' is not true in SQL, so without it
		// rows with no node type would be dropped along with the entry nodes.
		return "SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'" +
			"  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex";
	}

	/**
	 * Returns the report items, one per stage group, and the state names in sorted key order,
	 * which is the order of the slots in each item's probabilities and rewards. isWCCMethod only
	 * picks which reward columns are summed. isDecisionTree drops the Markov name, the tunnel
	 * index and the per-state reward.
	 */
	public static Pair<List<MarkovCohortSummaryReportItem>, List<String>> fillItemsAndStatesList(
		ResultSet rs,
		List<String> activePayoffsColumns,
		ImmutableIntArray extraPayoffs,
		List<String> trackers,
		boolean isCostEffectivenessCalculationMethod,
		boolean isWCCMethod,
		boolean isDecisionTree
	) {
		Stream.Builder<MarkovCohortSummaryReportItem> reportItemBuilder = Stream.builder();
		// A TreeMap, so iteration follows MarkovStateTunnelIndex.compareTo; it is filled while the
		// rows are read and shared by every later step.
		SortedMap<MarkovStateTunnelIndex, MarkovCohortSummaryStateInfo> states = new TreeMap<>();
		try {
			// All rows are read before any item is built, because the slot count and slot
			// positions depend on the complete state set, including states that first appear at
			// later stages.
			Iterable<List<MarkovCohortSummaryTableRow>> groups = getItemsFromResultSet(
					rs,
					activePayoffsColumns,
					extraPayoffs,
					trackers,
					states,
					isCostEffectivenessCalculationMethod,
					isWCCMethod,
					isDecisionTree
			);
			// Runs only once all states are known, since the Markov prefix is added only when two
			// or more Markov indices appear.
			addMarkovNamesToStates(states);
			// Counts state keys per Markov index, and only the key set is used, as the list of
			// Markovs that sumRewards must account for. For keys (0,0,0), (0,1,0) and (1,0,0) it
			// gives {0=2, 1=1}.
			Map<Integer, Integer> statesPerMarkov = states.keySet().stream()
					.collect(Collectors.groupingBy(
							s -> s.markovIndex,
							LinkedHashMap::new,
							Collectors.summingInt(s -> 1)
					));
			// Shared across all stages, each cache keeps the last total array with a non-null
			// first column for each Markov index, so a Markov missing at a later stage still
			// contributes its last totals.
			Map<Integer, Double[]> activeRewardCache = new HashMap<>();
			Map<Integer, Double[]> extraRewardCache = new HashMap<>();
			groups.forEach(rows -> reportItemBuilder.add(
					createItem(
							rows,
							states,
							statesPerMarkov,
							activeRewardCache,
							extraRewardCache,
							activePayoffsColumns,
							extraPayoffs,
							isCostEffectivenessCalculationMethod,
							isDecisionTree
					)
			));
		} catch (SQLException ex) {
			// The SQLException is rethrown unchecked, and no partial result is returned.
			throw new RuntimeException(ex);
		}
		return new Pair<>(
				reportItemBuilder.build().toList(),
				states.values().stream()
						.map(s -> s.stateName)
						.toList()
		);
	}

	/**
	 * Reads the ResultSet to its end and groups the rows by equal stage with IterableUtil.group;
	 * the query orders rows by Stage first. A new state key is recorded with the names of the
	 * first row that carries it, and later rows with the same key leave those names unchanged.
	 */
	private static Iterable<List<MarkovCohortSummaryTableRow>> getItemsFromResultSet(
			ResultSet rs,
			List<String> activePayoffsColumns,
			ImmutableIntArray extraPayoffs,
			List<String> trackers,
			Map<MarkovStateTunnelIndex, MarkovCohortSummaryStateInfo> states,
			boolean isCostEffectivenessCalculationMethod,
			boolean isWCCMethod,
			boolean isDecisionTree
	) throws SQLException {
		List<MarkovCohortSummaryTableRow> rows = new ArrayList<>();
		while (rs.next()) {
			MarkovCohortSummaryTableRow row = createRow(
					rs,
					activePayoffsColumns,
					extraPayoffs,
					trackers,
					isCostEffectivenessCalculationMethod,
					isWCCMethod,
					isDecisionTree
			);
			rows.add(row);
			MarkovStateTunnelIndex rowIndex = new MarkovStateTunnelIndex(row.markovIndex, row.stateIndex, row.tunnelIndex);
			if (!states.containsKey(rowIndex))
				states.put(rowIndex, new MarkovCohortSummaryStateInfo(row.markovName, row.stateName));
		}
		return IterableUtil.group(rows, Equivalence.equals().onResultOf(s -> s.stage));
	}

	/**
	 * Reward values are read with getObject, so SQL NULL stays null instead of becoming 0.0 as it
	 * would with getDouble. Trackers use getDouble, so a NULL tracker reads as 0.0.
	 */
	private static MarkovCohortSummaryTableRow createRow(
			ResultSet rs,
			List<String> activePayoffsColumns,
			ImmutableIntArray extraPayoffs,
			List<String> trackers,
			boolean isCostEffectivenessCalculationMethod,
			boolean isWCCMethod,
			boolean isDecisionTree
	) throws SQLException {
		int stage = rs.getInt("Stage");
		int markovIndex = rs.getInt("MarkovIndex");
		// Decision-tree rows read neither MarkovName nor TunnelIndex, and the tunnel index is
		// fixed at 0 so that the keys still compare.
		String markovName = isDecisionTree ? null : rs.getString("MarkovName");
		int stateIndex = rs.getInt("StateIndex");
		int tunnelIndex = isDecisionTree ? 0 : rs.getInt("TunnelIndex");
		String stateName = rs.getString("State");
		double probability = rs.getDouble("Probability");
		Double reward = null;
		// The per-state reward exists only for Markov reports that are not cost-effectiveness;
		// otherwise it stays null and createItem allocates no reward slots.
		if (!isCostEffectivenessCalculationMethod && !isDecisionTree) {
			// With WCC the reward is cycle rewards after WCC plus startup event rewards plus
			// transition rewards; otherwise it is cycle rewards plus transition rewards, each
			// combined by MathUtils.sumNullable.
			if (isWCCMethod) {
				Double cycleRewardsAfterWCC = (Double) rs.getObject("CycleRewardsAfterWCC");
				Double startupEventRewards = (Double) rs.getObject("StartupEventRewards");
				Double transitionRewards = (Double) rs.getObject("TransitionRewards");
				reward = MathUtils.sumNullable(cycleRewardsAfterWCC, startupEventRewards, transitionRewards);
			} else {
				Double cycleRewards = (Double) rs.getObject("Reward");
				Double transitionRewards = (Double) rs.getObject("TransRewards");
				reward = MathUtils.sumNullable(cycleRewards, transitionRewards);
			}
		}
		Double[] stageActiveRewards = new Double[activePayoffsColumns.size()];
		Double[] totalActiveRewards = new Double[activePayoffsColumns.size()];
		for (int i = 0; i < activePayoffsColumns.size(); ++i) {
			stageActiveRewards[i] = (Double) rs.getObject("Stage" + activePayoffsColumns.get(i));
			totalActiveRewards[i] = (Double) rs.getObject("Total" + activePayoffsColumns.get(i));
		}
		Double[] stageExtraPayoffs = new Double[extraPayoffs.length()];
		Double[] totalExtraPayoffs = new Double[extraPayoffs.length()];
		// With extra payoffs 2 and 5 this reads StageAttribute2, TotalAttribute2, StageAttribute5
		// and TotalAttribute5.
		for (int i = 0; i < extraPayoffs.length(); ++i) {
			stageExtraPayoffs[i] = (Double) rs.getObject("StageAttribute" + extraPayoffs.get(i));
			totalExtraPayoffs[i] = (Double) rs.getObject("TotalAttribute" + extraPayoffs.get(i));
		}
		double[] trackersData = new double[trackers.size()];
		for (int i = 0; i < trackers.size(); ++i) {
			// Each tracker name is used directly as a column name.
			trackersData[i] = rs.getDouble(trackers.get(i));
		}
		return new MarkovCohortSummaryTableRow(
				stage,
				markovIndex,
				markovName,
				stateIndex,
				tunnelIndex,
				stateName,
				probability,
				reward,
				stageActiveRewards,
				totalActiveRewards,
				stageExtraPayoffs,
				totalExtraPayoffs,
				trackersData
		);
	}

	/**
	 * When the keys span more than one Markov index, each display name becomes the Markov name, a
	 * newline and the state name; a null Markov name leaves the state name as it is.
	 * computeIfPresent only replaces the values of existing keys, so the key set being iterated
	 * keeps its size.
	 */
	private static void addMarkovNamesToStates(Map<MarkovStateTunnelIndex, MarkovCohortSummaryStateInfo> states) {
		if (states.keySet().stream().mapToInt(s -> s.markovIndex).distinct().count() > 1) {
			for (MarkovStateTunnelIndex stateTunnelIndex: states.keySet()) {
				states.computeIfPresent(stateTunnelIndex, (k, v) -> new MarkovCohortSummaryStateInfo(
							v.markovName,
							v.markovName == null
									? v.stateName
									: v.markovName + '\n' + v.stateName
				));
			}
		}
	}

	/**
	 * Builds the item for one stage. Probabilities and rewards have one slot per known state in
	 * sorted key order, and states with no row at this stage stay null. Reward, payoff and tracker
	 * values are summed over the Markov indices present.
	 */
	private static MarkovCohortSummaryReportItem createItem(
			List<MarkovCohortSummaryTableRow> rows,
			Map<MarkovStateTunnelIndex, MarkovCohortSummaryStateInfo> states,
			Map<Integer, Integer> statesPerMarkov,
			Map<Integer, Double[]> activeRewardCache,
			Map<Integer, Double[]> extraRewardCache,
			List<String> activePayoffsColumns,
			ImmutableIntArray extraPayoffs,
			boolean isCostEffectivenessCalculationMethod,
			boolean isDecisionTree
	) {
		Map<Integer, List<MarkovCohortSummaryTableRow>> groupedRows = rows.stream()
				.collect(Collectors.groupingBy(s -> s.markovIndex, Collectors.toList()));
		Double[] probabilities = new Double[states.size()];
		Double[] rewards = !isCostEffectivenessCalculationMethod && !isDecisionTree
				? new Double[states.size()] : new Double[0];
		// Slots are found by a linear indexOf over the sorted keys, and each row's key is present
		// because getItemsFromResultSet added it. With keys (0,0,0), (0,1,0) and (1,0,0), a row
		// for Markov 1, state 0 lands in slot 2.
		List<MarkovStateTunnelIndex> stateKeys = new ArrayList<>(states.keySet());
		for (MarkovCohortSummaryTableRow row: rows) {
			int slot = stateKeys.indexOf(new MarkovStateTunnelIndex(row.markovIndex, row.stateIndex, row.tunnelIndex));
			probabilities[slot] = row.probability;
			if (!isCostEffectivenessCalculationMethod && !isDecisionTree)
				rewards[slot] = row.reward;
		}
		// Stage values pass no cache, so a Markov absent from this stage adds nothing; the totals
		// use the caches so that they carry forward.
		Double[] stageActiveRewards = sumRewards(statesPerMarkov,
				groupedRows,
				null,
				activePayoffsColumns.size(),
				s -> s.stageActiveRewards
		);
		Double[] totalActiveRewards = sumRewards(statesPerMarkov,
				groupedRows,
				activeRewardCache,
				activePayoffsColumns.size(),
				s -> s.totalActiveRewards
		);
		Double[] stageExtraRewards = sumRewards(statesPerMarkov,
				groupedRows,
				null,
				extraPayoffs.length(),
				s -> s.stageExtraRewards
		);
		Double[] totalExtraRewards = sumRewards(statesPerMarkov,
				groupedRows,
				extraRewardCache,
				extraPayoffs.length(),
				s -> s.totalExtraRewards
		);
		double[] trackers = sumTrackers(groupedRows);
		// Each group holds at least one row, so get(0) always gives the stage.
		return new MarkovCohortSummaryReportItem(
				rows.get(0).stage,
				probabilities,
				rewards,
				stageActiveRewards,
				totalActiveRewards,
				stageExtraRewards,
				totalExtraRewards,
				trackers
		);
	}

	/**
	 * Sums, column by column, one reward array per Markov, taken from the first row of that
	 * Markov's group. Null values are skipped, and a column stays null only when all of them are
	 * null. With a cache, each Markov's array is stored when its first column is non-null. Markovs
	 * in statesPerMarkov that are missing from this stage, or are null in the first column, then
	 * get their cached arrays added.
	 */
	private static Double[] sumRewards(
			Map<Integer, Integer> statesPerMarkov,
			Map<Integer, List<MarkovCohortSummaryTableRow>> groupedRows,
			Map<Integer, Double[]> rewardsCache,
			int rewardColumns,
			Function<MarkovCohortSummaryTableRow, Double[]> getRewards
	) {
		Double[] rewards = new Double[rewardColumns];
		// Zero columns return the empty array before the index-0 checks below could fail.
		if (rewardColumns == 0)
			return rewards;
		for (Map.Entry<Integer, List<MarkovCohortSummaryTableRow>> e: groupedRows.entrySet()) {
			int markovIndex = e.getKey();
			Double[] markovRewards = getRewards.apply(e.getValue().get(0));
			for (int i = 0; i < rewardColumns; ++i) {
				if (markovRewards[i] != null) {
					if (rewards[i] == null)
						rewards[i] = markovRewards[i];
					else
						rewards[i] += markovRewards[i];
				}
			}
			// Only the first column decides whether an array is cached, and later whether it
			// counts as missing.
			if (rewardsCache != null && markovRewards[0] != null)
				rewardsCache.put(markovIndex, markovRewards);
		}
		// If no Markov at this stage had a first-column value, the cache is not consulted and the
		// result is returned as it stands.
		if (rewardsCache == null || rewards[0] == null)
			return rewards;
		// Example: Markovs 0 and 1, with cached totals [4.0] for Markov 1 from an earlier stage.
		// This stage has [10.0] for Markov 0 and no rows for Markov 1, so the result is [14.0].
		for (int markovIndex: statesPerMarkov.keySet()) {
			List<MarkovCohortSummaryTableRow> rows = groupedRows.get(markovIndex);
			if (rows == null || getRewards.apply(rows.get(0))[0] == null) {
				Double[] cachedRewards = rewardsCache.get(markovIndex);
				if (cachedRewards == null)
					continue;
				for (int i = 0; i < rewardColumns; ++i)
					if (cachedRewards[i] != null)
						rewards[i] = rewards[i] == null ? cachedRewards[i] : rewards[i] + cachedRewards[i];
			}
		}
		return rewards;
	}

	/**
	 * Adds the trackers from the first row of each Markov. The first array is cloned so that the
	 * accumulation does not write into that row's own array. Returns null when groupedRows is
	 * empty.
	 */
	private static double[] sumTrackers(Map<Integer, List<MarkovCohortSummaryTableRow>> groupedRows) {
		double[] trackers = null;
		for (List<MarkovCohortSummaryTableRow> rows: groupedRows.values()) {
			MarkovCohortSummaryTableRow markovRow = rows.get(0);
			if (trackers == null) {
				trackers = markovRow.trackers.clone();
			} else {
				MathUtils.addDoubleArrays(trackers, markovRow.trackers);
			}
		}
		return trackers;
	}

	/**
	 * Creates StateProbData through MarkovCohortDataManager when it does not exist yet, then reads
	 * it ordered by stage, Markov, state and tunnel. Any RuntimeException or SQLException is
	 * logged and gives an empty list, so callers see a failure and an empty table alike.
	 */
	public static List<MarkovStateProbRow> getStateProbRows(DatabaseManager db) {
		try {
			if (!db.tableExists("StateProbData"))
				MarkovCohortDataManager.fillStateProbTable(db);
			return JDBCUtil.resultSetToList(
					() -> db.execute("SELECT * FROM StateProbData ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex"),
					(rs) -> {
						double stage = rs.getDouble("STAGE");
						int markovIndex = rs.getInt("MARKOVINDEX");
						String markovName = rs.getString("MARKOVNAME");
						int stateIndex = rs.getInt("STATEINDEX");
						int tunnelIndex = rs.getInt("TUNNELINDEX");
						String state = rs.getString("STATE");
						double prob = rs.getDouble("PROBABILITY");
						Enumerator nodeType = MarkovCohortSummaryReportCommon.getNodeTypeFromResultSet(rs, "NodeType");
						return new MarkovStateProbRow(
								stage,
								markovIndex,
								markovName,
								stateIndex,
								tunnelIndex,
								state,
								prob,
								nodeType
						);
					}
			);
		} catch (RuntimeException | SQLException ex) {
			LoggingUtil.getLog().error("", ex);
			return List.of();
		}
	}

	/**
	 * Returns null both for a NULL column and after logging a SQLException.
	 */
	public static Enumerator getNodeTypeFromResultSet(ResultSet rs, String column) {
		try {
			return MarkovCohortSummaryReportCommon.getNodeTypeFromString(rs.getString(column));
		} catch (SQLException ex) {
			LoggingUtil.getLog().error("", ex);
			return null;
		}
	}

	/**
	 * Tries NodeType first and falls back to NodeSubtype only when no NodeType has that name.
	 */
	private static Enumerator getNodeTypeFromString(String value) {
		if (value == null)
			return null;
		return Optional.<Enumerator>ofNullable(NodeType.getByName(value)).orElseGet(() -> NodeSubtype.getByName(value));
	}

	/**
	 * Chart kinds, each with a short label and a full label.
	 */
	public enum MarkovValueChartType {
		STATE("State", "State"),
		STAGE("Stage", "Stage"),
		CUMULATIVE("Cum", "Cumulative");

		public final String shortName;
		public final String fullName;

		MarkovValueChartType(String shortName, String fullName) {
			this.shortName = shortName;
			this.fullName = fullName;
		}
	}

	/**
	 * Groups rows by state key in first-seen order. With stage-ordered input, keys follow the
	 * first stage's order, and keys that appear only later come after them.
	 */
	public static Map<MarkovStateTunnelIndex, List<MarkovStateProbRow>> getMarkovStateTunnelIndexToStateProbRowsMap(List<MarkovStateProbRow> rows) {
		return rows.stream().collect(Collectors.groupingBy(
				row -> new MarkovStateTunnelIndex(row.markovIndex, row.stateIndex, row.tunnelIndex),
				LinkedHashMap::new,
				Collectors.toList()
		));
	}

	/**
	 * Maps each state key to its first row in the input, separately for each Markov index. The
	 * merge keeps the earlier row, so with stage-ordered input it is the row from the earliest
	 * stage carrying that key.
	 */
	public static Map<Integer, Map<MarkovStateTunnelIndex, MarkovStateProbRow>> getMarkovIndexToStateTunnelIndexToSurvivalRowMap(
			List<MarkovStateProbRow> rows
	) {
		return rows.stream()
				.collect(Collectors.groupingBy(
						row -> row.markovIndex,
						LinkedHashMap::new,
						Collectors.toMap(
								row -> new MarkovStateTunnelIndex(row.markovIndex, row.stateIndex, row.tunnelIndex),
								Function.identity(),
								(x, y) -> x,
								LinkedHashMap::new
						)
				));
	}

	/**
	 * Builds one display name per key from the first row of its list. With two or more Markov
	 * indices the name is 'Markov: State', or just the Markov name when the state is null. With
	 * one Markov it is the state name, or an empty string when that is null.
	 */
	public static List<String> getStates(Map<MarkovStateTunnelIndex, List<MarkovStateProbRow>> markovStateTunnelIndexToRows) {
		long uniqueMarkovIndexes = markovStateTunnelIndexToRows.keySet().stream()
				.mapToInt(s -> s.markovIndex)
				.distinct()
				.count();
		return markovStateTunnelIndexToRows.values().stream()
				.map(l -> {
					MarkovStateProbRow first = l.get(0);
					StringBuilder fullStateName = new StringBuilder();
					if (uniqueMarkovIndexes > 1) { // two or more markovs
						fullStateName.append(first.markovName);
						if (first.state != null) {
							fullStateName.append(": ");
						}
					}
					if (first.state != null) {
						fullStateName.append(first.state);
					}
					return fullStateName.toString();
				})
				.toList();
	}


	/**
	 * Reduces each stage to two rows: stateIndex 0 'Survival', summing the probabilities of states
	 * not in deadStateTunnelIndexSet, and stateIndex 1 'Non-survival', summing the rest. Stage
	 * rows of 0.6 and 0.3 alive and 0.1 dead give 0.9 and 0.1. The Markov index comes from the
	 * stage's first row.
	 */
	public static List<MarkovStateProbRow> collapseSurvivalAndDeadRows(
			List<MarkovStateProbRow> rows,
			Set<MarkovStateTunnelIndex> deadStateTunnelIndexSet
	) {
		Stream.Builder<MarkovStateProbRow> sb = Stream.builder();
		Iterable<List<MarkovStateProbRow>> stageGroups = IterableUtil.group(
				rows,
				Equivalence.equals().onResultOf(MarkovStateProbRow::stage)
		);
		for (List<MarkovStateProbRow> stageRows: stageGroups) {
			MarkovStateProbRow firstStageDataRow = stageRows.get(0);
			double stage = firstStageDataRow.stage;
			int markovIndex = firstStageDataRow.markovIndex;
			// Keyed by Markov index, so each Markov's name appears once, and the names are joined
			// as 'A, B' in first-seen order.
			String patientTypesString = new LinkedHashMap<>(stageRows.stream()
					.collect(Collectors.toMap(
							MarkovStateProbRow::markovIndex,
							MarkovStateProbRow::markovName,
							(x, y) -> x,
							LinkedHashMap::new
					)))
					.values().stream()
					.collect(Collectors.joining(", "));

			double survivalProb = 0d;
			double nonSurvivalProb = 0d;
			for (MarkovStateProbRow row: stageRows) {
				MarkovStateTunnelIndex stateTunnelIndex = new MarkovStateTunnelIndex(row.markovIndex, row.stateIndex, row.tunnelIndex);
				if (deadStateTunnelIndexSet.contains(stateTunnelIndex)) {
					nonSurvivalProb += row.prob;
				} else {
					survivalProb += row.prob;
				}
			}
			String survivalString = "Survival";
			String nonSurvivalString = "Non-survival";
			// survival
			sb.add(new MarkovStateProbRow(
					stage,
					markovIndex,
					patientTypesString,
					0,
					0,
					survivalString,
					survivalProb,
					null
			));
			// non-survival
			sb.add(new MarkovStateProbRow(
					stage,
					markovIndex,
					patientTypesString,
					1,
					0,
					nonSurvivalString,
					nonSurvivalProb,
					null
			));
		}
		return sb.build().toList();
	}

	/**
	 * Key for one state slot. As a record it is equal when all three indices match, so it works as
	 * a HashMap or Set key as well as a TreeMap key.
	 */
	public record MarkovStateTunnelIndex(
			int markovIndex,
			int stateIndex,
			int tunnelIndex
	) implements Comparable<MarkovStateTunnelIndex> {
		/**
		 * The order is Markov, state, tunnel, the same as the ORDER BY of the queries. The sorted
		 * state keys give the order of the state slots and names.
		 */
		@Override
		public int compareTo(MarkovStateTunnelIndex rhs) {
			return ComparisonChain.start()
					.compare(this.markovIndex, rhs.markovIndex)
					.compare(this.stateIndex, rhs.stateIndex)
					.compare(this.tunnelIndex, rhs.tunnelIndex)
					.result();
		}
	}

	/**
	 * A state's names as shown in the report; the state name may gain a Markov prefix.
	 */
	private record MarkovCohortSummaryStateInfo(
		String markovName,
		String stateName
	) {
	}

	/**
	 * One stage of the cohort summary; the arrays are stored as given, without copying.
	 */
	public static final class MarkovCohortSummaryReportItem
		extends MarkovCohortReportItem<MarkovCohortSummaryReportItem> {
		/**
		 * One entry per state, in the order of the states list, null where that state has no row
		 * at this stage.
		 */
		public final Double[] probabilities;
		/**
		 * Empty for cost-effectiveness and decision-tree reports.
		 */
		public final Double[] rewards;
		public final Double[]
			stageActiveRewards,
			totalActiveRewards,
			stageExtraRewards,
			totalExtraRewards;
		/**
		 * Tracker values summed over the Markovs present at the stage.
		 */
		public final double[] trackers;

		public MarkovCohortSummaryReportItem(
			int stage,
			Double[] probabilities,
			Double[] rewards,
			Double[] stageActiveRewards,
			Double[] totalActiveRewards,
			Double[] stageExtraRewards,
			Double[] totalExtraRewards,
			double[] trackers
		) {
			super(MarkovCohortReportItemType.REGULAR, stage, null);
			this.probabilities = probabilities;
			this.rewards = rewards;
			this.stageActiveRewards = stageActiveRewards;
			this.totalActiveRewards = totalActiveRewards;
			this.stageExtraRewards = stageExtraRewards;
			this.totalExtraRewards = totalExtraRewards;
			this.trackers = trackers;
		}
	}

	/**
	 * One Summary row; the reward arrays follow the order of the active payoff columns and of the
	 * extra payoffs.
	 */
	private record MarkovCohortSummaryTableRow(
		int stage,
		int markovIndex,
		String markovName,
		int stateIndex,
		int tunnelIndex,
		String stateName,
		double probability,
		Double reward,
		Double[] stageActiveRewards,
		Double[] totalActiveRewards,
		Double[] stageExtraRewards,
		Double[] totalExtraRewards,
		double[] trackers
	) {
	}

	/**
	 * One StateProbData row; here stage is a double, unlike the int stage of the summary rows.
	 */
	public record MarkovStateProbRow(
			double stage,
			int markovIndex,
			String markovName,
			int stateIndex,
			int tunnelIndex,
			String state,
			double prob,
			Enumerator nodeType
	) {}
}
