/*
 * Computes PartSA results for a node whose children are terminal states, each described by a
 * survival expression, a hazard expression or a Truncate lookup table, where each state's
 * occupancy is the area between its survival curve and the one before it. Each public entry point
 * first runs verify, then evaluates the time horizon, integration step, per-state function infos
 * and per-payoff reward expressions, and finally integrates fixed-step Runge-Kutta systems built
 * by createEquations. Expressions read time through the shared totalTime keyword, so every step
 * sets it before evaluating and each public entry point resets it to 0 when done. Hazard-based
 * survival values are carried between integration pieces in a shared initial vector, so intervals
 * must be processed in increasing time order.
 */
package com.dradalia.treeagepro.analysis.node;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDouble;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.PartSAPrefs.PartSACrossoverBehavior;
import com.dradalia.treeagepro.preferences.PartSAPrefs.PartSAStateFunctionType;
import com.dradalia.treeagepro.preferences.PrefConst.CalcType;
import com.dradalia.treeagepro.preferences.PrefConst.TimeUnit;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.GeometryUtils;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.list.TDoubleList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.solvers.BracketingNthOrderBrentSolver;
import org.apache.commons.math3.analysis.solvers.UnivariateSolver;
import org.apache.commons.math3.ode.AbstractIntegrator;
import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.nonstiff.ClassicalRungeKuttaIntegrator;

/**
 * Results are written back into each child's node cache by calculateAndStoreEVs; the other public
 * methods only return report objects.
 */
public final class PartSAAnalysisNode extends AnalysisNodeImpl {

	/**
	 * Label of the extra pseudo-state appended after the real states; its area is the elapsed time
	 * not covered by any state curve.
	 */
	private static final String DEAD = "(Dead)"; //$NON-NLS-1$

	/**
	 * Divisor that shrinks the integration step into the forward-difference step for exit rewards;
	 * with the default annual step 1/360 it gives about 2.78e-7 years.
	 */
	private static final double DIFF_FACTOR = 10000d;

	/**
	 * The name is appended to error messages as the "what was evaluated" text, so it must stay
	 * readable.
	 */
	private enum PartSARewardType {
		STARTUP("Startup"), //$NON-NLS-1$
		CONTINUOUS("Continuous"), //$NON-NLS-1$
		EXIT("Exit");  //$NON-NLS-1$

		private final String name;

		PartSARewardType(final String name) {
			this.name = name;
		}

		String getName() {
			return name;
		}
	}

	/**
	 * Used as a map key with no equals or hashCode override, so keys compare by identity; every
	 * key is a fresh object from getIntervalToSurvivalConstMap.
	 */
	private static final class TimeInterval {

		final double startTime;

		final double endTime;

		TimeInterval(final double startTime, final double endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public String toString() {
			return "[" + this.startTime + "; " + this.endTime + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * The intervals are non-null only for a SURVIVAL state whose expression names a table;
	 * expression-based and hazard states keep null and are evaluated directly.
	 */
	private static final class PartSAStateFunctionInfo {

		final PartSAStateFunctionType type;

		final SurvivalConstInterval[] survivalConstIntervals;

		PartSAStateFunctionInfo(final PartSAStateFunctionType type, final SurvivalConstInterval[] survivalConstIntervals) {
			this.type = type;
			this.survivalConstIntervals = survivalConstIntervals;
		}
	}

	/**
	 * Parsed reward expressions for one state and one payoff; the two time arrays and the two
	 * event arrays are parallel, with entry k of the times array pairing with entry k of the
	 * values array.
	 */
	private static final class RewardsCache {
		final ParseableAnalyze startupReward;
		final ParseableAnalyze continuousReward;
		final ParseableAnalyze exitReward;
		final ParseableAnalyze[] timeArrayTimes;
		final ParseableAnalyze[] timeArrayValues;
		final ParseableAnalyze[] eventArrayTimes;
		final ParseableAnalyze[] eventArrayValues;

		RewardsCache(final ParseableAnalyze startupReward, final ParseableAnalyze continuousReward, final ParseableAnalyze exitReward,
				final ParseableAnalyze[] timeArrayTimes, final ParseableAnalyze[] timeArrayValues, final ParseableAnalyze[] eventArrayTimes,
				final ParseableAnalyze[] eventArrayValues) {
			this.startupReward = startupReward;
			this.continuousReward = continuousReward;
			this.timeArrayTimes = timeArrayTimes;
			this.timeArrayValues = timeArrayValues;
			this.eventArrayTimes = eventArrayTimes;
			this.eventArrayValues = eventArrayValues;
			this.exitReward = exitReward;
		}

		ParseableAnalyze getRewardByType(final PartSARewardType type) {
			switch (type) {
			case STARTUP:
				return this.startupReward;
			case CONTINUOUS:
				return this.continuousReward;
			case EXIT:
				return this.exitReward;
			default:
				// Reached only if a new reward type is added without a matching case here.
				throw new AssertionError();
			}
		}
	}

	/**
	 * Covers times in [startTime, endTime) with a constant survival value taken from one table
	 * row.
	 */
	private static final class SurvivalConstInterval {

		final double startTime;

		final double endTime;

		final double value;

		SurvivalConstInterval(final double startTime, final double endTime, final double value) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.value = value;
		}

		/**
		 * Falls back to the first interval's value and keeps the last interval containing the
		 * time; for intervals (-inf,1)=0.9, [1,3)=0.7, [3,inf)=0.4, a time of 2 gives 0.7.
		 */
		static double lookup(final SurvivalConstInterval[] intervals, final double time) {
			double value = intervals[0].value;

			for (SurvivalConstInterval interval : intervals) {
				if ((time >= interval.startTime) && (time < interval.endTime)) {
					value = interval.value;
				}
			}

			return value;
		}

		/**
		 * Entries stay null for states without table intervals, which tells evalSurvivalFunction
		 * to parse the expression instead.
		 */
		static Double[] lookupAll(final PartSAStateFunctionInfo[] info, final double time) {
			final Double[] values = new Double[info.length];

			for (int j = 0; j < info.length; ++j) {
				final SurvivalConstInterval[] intervals = info[j].survivalConstIntervals;
				if (intervals != null) {
					values[j] = lookup(intervals, time);
				}
			}

			return values;
		}
	}

	/**
	 * Totals for one time span: per-state rows plus the appended dead row, total elapsed area and
	 * the discounted, undiscounted and cumulative reward stores.
	 */
	public static final class PartSAStatesInfo {

		public final List<PartSAStateInfo> states;

		public final double totalArea;

		/**
		 * Mutable because calculateTimeReportSummary adds the previous rows' cumulative area into
		 * it after construction.
		 */
		public double cumArea;

		public final EVStore disc;

		public final EVStore undisc;

		public final EVStore cum;

		PartSAStatesInfo(final List<PartSAStateInfo> states, final double totalArea, final double cumArea, final EVStore disc, final EVStore undisc, final EVStore cum) {
			this.states = states;
			this.totalArea = totalArea;
			this.cumArea = cumArea;
			this.disc = disc;
			this.undisc = undisc;
			this.cum = cum;
		}
	}

	/**
	 * The area field is accumulated across constant-value intervals in calculateStates; disc,
	 * undisc and cum are null for the dead row.
	 */
	public static final class PartSAStateInfo {

		public final int stateIndex;

		public final String state;

		public double area;

		public double cumArea;

		public final EVStore disc;

		public final EVStore undisc;

		public final EVStore cum;

		PartSAStateInfo(final int stateIndex, final String state, final double area, final double cumArea, final EVStore disc, final EVStore undisc, final EVStore cum) {
			this.stateIndex = stateIndex;
			this.state = state;
			this.area = area;
			this.cumArea = cumArea;
			this.disc = disc;
			this.undisc = undisc;
			this.cum = cum;
		}
	}

	/**
	 * One row of the time report; the final summary row has null index, times and survival arrays.
	 */
	public static final class PartSATimeReportInfo {

		public final Integer timeIndex;

		public final Double startTime;

		public final Double endTime;

		public final double[] startStateSurv;

		public final double[] endStateSurv;

		public final PartSAStatesInfo statesInfo;

		PartSATimeReportInfo(final Integer timeIndex, final Double startTime, final Double endTime, final double[] startStateSurv, final double[] endStateSurv,
				final PartSAStatesInfo statesInfo) {
			this.timeIndex = timeIndex;
			this.startTime = startTime;
			this.endTime = endTime;
			this.startStateSurv = startStateSurv;
			this.endStateSurv = endStateSurv;
			this.statesInfo = statesInfo;
		}
	}

	/**
	 * Describes a period where a later state's survival curve falls below an earlier one's, with
	 * the area between them and the rewards of both states over that period.
	 */
	public static final class PartSACrossoverInfo {

		public final double startTime;

		public final double endTime;

		/**
		 * Null when the gaining state is the last state; the name then uses the dead label and no
		 * gain rewards are computed.
		 */
		public final Integer gainStateIndex;

		public final int lossStateIndex;

		public final String gainState;

		public final String lossState;

		public final double area;

		public final EVStore gainRewards;

		public final EVStore lossRewards;

		public final EVStore diffRewards;

		PartSACrossoverInfo(final double startTime, final double endTime, final Integer gainStateIndex, final int lossStateIndex, final String gainState,
				final String lossState, final double area, final EVStore gainRewards, final EVStore lossRewards, final EVStore diffRewards) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.gainStateIndex = gainStateIndex;
			this.lossStateIndex = lossStateIndex;
			this.gainState = gainState;
			this.lossState = lossState;
			this.area = area;
			this.gainRewards = gainRewards;
			this.lossRewards = lossRewards;
			this.diffRewards = diffRewards;
		}

		/**
		 * Exact equality of times is enough because calcCrossovers closes a crossover at an
		 * interval end and reopens it at the same value as the next interval's start.
		 */
		boolean isAdjacentTo(final PartSACrossoverInfo info) {
			if (PartSACrossoverInfo.this.endTime == info.startTime && Objects.equals(PartSACrossoverInfo.this.gainStateIndex, info.gainStateIndex)
					&& PartSACrossoverInfo.this.lossStateIndex == info.lossStateIndex) {
				return true;
			}

			return false;
		}

		/**
		 * Adds next's rewards into this object's stores in place and returns a new info spanning
		 * both periods that shares those same stores.
		 */
		PartSACrossoverInfo merge(final PartSACrossoverInfo next) {
			if (PartSACrossoverInfo.this.gainRewards != null) {
				PartSACrossoverInfo.this.gainRewards.incr(next.gainRewards);
			}

			PartSACrossoverInfo.this.lossRewards.incr(next.lossRewards);
			PartSACrossoverInfo.this.diffRewards.incr(next.diffRewards);

			return new PartSACrossoverInfo(PartSACrossoverInfo.this.startTime, next.endTime, PartSACrossoverInfo.this.gainStateIndex,
					PartSACrossoverInfo.this.lossStateIndex, PartSACrossoverInfo.this.gainState, PartSACrossoverInfo.this.lossState,
					PartSACrossoverInfo.this.area + next.area, PartSACrossoverInfo.this.gainRewards, PartSACrossoverInfo.this.lossRewards,
					PartSACrossoverInfo.this.diffRewards);
		}

		/**
		 * Greedy pass in list order: each not-yet-merged crossover absorbs every later adjacent
		 * one, so pieces A, B, C with A.end == B.start and B.end == C.start become one entry.
		 */
		static List<PartSACrossoverInfo> mergeAdjacentInfos(final List<PartSACrossoverInfo> crossovers) {
			final Stream.Builder<PartSACrossoverInfo> builder = Stream.builder();
			// PartSACrossoverInfo does not override equals, so this set tracks objects by
			// identity.
			final Set<PartSACrossoverInfo> merged = new HashSet<>();

			for (int i = 0; i < crossovers.size(); ++i) {
				PartSACrossoverInfo crossover = crossovers.get(i);

				if (!merged.contains(crossover)) {
					merged.add(crossover);

					for (int j = i + 1; j < crossovers.size(); ++j) {
						PartSACrossoverInfo next = crossovers.get(j);

						if (crossover.isAdjacentTo(next)) {
							merged.add(next);
							// Replacing the current crossover extends its end time, letting the
							// next piece in the chain match on the following iterations.
							crossover = crossover.merge(next);
						}
					}

					builder.add(crossover);
				}
			}

			return builder.build().toList();
		}
	}

	/**
	 * One sampled point of a survival or hazard curve, tagged with the state's position and
	 * trimmed label.
	 */
	public static final class PartSASurvivalCurvePoint {

		public final int stateIndex;

		public final String state;

		public final double time;

		public final double value;

		public PartSASurvivalCurvePoint(final int stateIndex, final String state, final double time, final double value) {
			this.stateIndex = stateIndex;
			this.state = state;
			this.time = time;
			this.value = value;
		}
	}

	/**
	 * Same shape as the ODE derivative callback, so lambdas can be wrapped by createEquations.
	 */
	@FunctionalInterface
	private interface DerivativeComputationFunction {

		void computeDerivatives(double t, double[] y, double[] dy);
	}

	/**
	 * PartSA results come only from the deterministic integration below.
	 */
	@Override
	public EVStore localMonte(final AnalysisBatch batch) {
		throw new UnsupportedOperationException("Monte Carlo Simulation is unsupported for PartSA nodes"); //$NON-NLS-1$
	}

	/**
	 * Reports the first problem found through calcReq and returns false; every public entry point
	 * returns null or 0 when this fails.
	 */
	private boolean verify(final CalcRequirements calcReq) {
		if (this.getKids().isEmpty()) {
			calcReq.setError("PartSA must have at least one state", this); //$NON-NLS-1$
			return false;
		}

		for (int i = 0; i < this.getKids().size(); ++i) {
			final IAnalysisNodeProxy node = this.getKids().get(i);

			// Each child must be a terminal node with a non-empty probability expression, which
			// holds the survival or hazard function.
			if (node instanceof TerminalAnalysisNode) {
				if (node.getProbabilityParseable() == null || Strings.isNullOrEmpty(node.getProbabilityParseable().getValue())) {
					calcReq.setError("Missing survival function expression at state " + getStateName((AnalysisNode) node, i), node); //$NON-NLS-1$
					return false;
				}
			} else {
				calcReq.setError("Unexpected node type. PartSA states must be Terminal nodes.", node); //$NON-NLS-1$
				return false;
			}
		}

		// Cost-effectiveness with weighted cost is also rejected, but plain cost-effectiveness is
		// allowed.
		if (calcReq.getCalcType() == CalcType.ct_benCost) {
			calcReq.setError("PartSA does not support Benefit-cost method"); //$NON-NLS-1$
			return false;
		} else if (calcReq.getCalcType() == CalcType.ct_multiAttr) {
			calcReq.setError("PartSA does not support Multi-attribute method"); //$NON-NLS-1$
			return false;
		} else if (calcReq.isCE() && calcReq.getPrefs().UseWeightCost()) {
			calcReq.setError("PartSA does not support C/E Weighted method"); //$NON-NLS-1$
			return false;
		}

		// The first termination expression holds the time horizon.
		if (this.getTreeNodeMaster().getTerminations().isEmpty() || Strings.isNullOrEmpty(this.getTreeNodeMaster().getTerminations().get(0).getValue())) {
			calcReq.setError("Time horizon must be a non-empty expression", this); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * Builds a [state][payoff-1] table of parsed reward expressions; payoffs without a reward set
	 * for a state stay null and are skipped by every reader.
	 */
	private static RewardsCache[][] getRewardsCache(final TreePreferencesCache prefs, final List<Integer> payoffs, final List<AnalysisNode> states) {
		final NumericFormatting numericFormatting = prefs.getNumericFormattingHelper();
		// The second dimension is the largest payoff number, so payoff numbers index it directly
		// after subtracting one; an empty payoff list gives width 0.
		final RewardsCache[][] rewards = new RewardsCache[states.size()][payoffs.stream().mapToInt(Integer::intValue).max().orElse(0)];

		for (int i = 0; i < states.size(); ++i) {
			for (int payoff : payoffs) {
				final MarkovAnalysisData data = states.get(i).getTreeNodeMaster().getMarkovData();

				if (data instanceof MarkovStateData) {
					final List<StateRewards> stateRewards = ((MarkovStateData) data).getRewards();

					if (stateRewards != null) {
						for (StateRewards sr : stateRewards) {
							// If several reward sets carry the same payoff number, the last one
							// overwrites the earlier ones.
							if (sr.getSet() == payoff) {
								final ParseableAnalyze startupReward = ParseableAnalyze.getInstance(sr.getStartup(), numericFormatting);
								final ParseableAnalyze continuousReward = ParseableAnalyze.getInstance(sr.getRate(), numericFormatting);
								final ParseableAnalyze exitReward = ParseableAnalyze.getInstance(sr.getExit(), numericFormatting);
								final ParseableAnalyze[] timeArrayTimes = sr.getTimeArray().stream().map(a -> ParseableAnalyze.getInstance(a.getIndex(), numericFormatting))
										.toArray(ParseableAnalyze[]::new);
								final ParseableAnalyze[] timeArrayValues = sr.getTimeArray().stream().map(a -> ParseableAnalyze.getInstance(a.getValue(), numericFormatting))
										.toArray(ParseableAnalyze[]::new);
								final ParseableAnalyze[] eventArrayTimes = sr.getEventArray().stream().map(a -> ParseableAnalyze.getInstance(a.getIndex(), numericFormatting))
										.toArray(ParseableAnalyze[]::new);
								final ParseableAnalyze[] eventArrayValues = sr.getEventArray().stream().map(a -> ParseableAnalyze.getInstance(a.getValue(), numericFormatting))
										.toArray(ParseableAnalyze[]::new);

								rewards[i][payoff - 1] = new RewardsCache(startupReward, continuousReward, exitReward, timeArrayTimes, timeArrayValues, eventArrayTimes,
										eventArrayValues);
							}
						}
					}
				}
			}
		}

		return rewards;
	}

	/**
	 * Resolves each state's function type and, for SURVIVAL states whose expression is exactly a
	 * table name, converts that table to constant intervals.
	 */
	private PartSAStateFunctionInfo[] getStateFunctionInfos(final CalcRequirements calcReq, final List<AnalysisNode> states) {
		// Table names are lowercased for case-insensitive matching; two tables whose names differ
		// only by case make Collectors.toMap throw IllegalStateException.
		final Map<String, Table> stringTableMap = this.getTreeDocumentProxy().getTreeDocument().getTables().stream()
				.collect(Collectors.toMap(t -> t.getNameID().toLowerCase(), Function.identity()));

		final PartSAStateFunctionInfo[] result = new PartSAStateFunctionInfo[states.size()];

		Arrays.setAll(result, index -> {
			final AnalysisNode n = states.get(index);
			final String name = n.getProbabilityParseable().getValue().trim().toLowerCase();
			final PartSAStateFunctionType type = PartSAPrefs.getStateFunctionType(n.getTreeNodeMaster());

			// Hazard states never use tables here, even if their expression matches a table name.
			final SurvivalConstInterval[] intervals = stringTableMap.containsKey(name) && type == PartSAStateFunctionType.SURVIVAL ?
					convertTableToSurvivalConstIntervals(calcReq, n, index, stringTableMap.get(name)) : null;

			return new PartSAStateFunctionInfo(type, intervals);
		});

		return result;
	}

	/**
	 * Turns a table into contiguous constant intervals, or records an error and throws when the
	 * table is empty or does not use the Truncate lookup.
	 */
	private static SurvivalConstInterval[] convertTableToSurvivalConstIntervals(final CalcRequirements calcReq, final AnalysisNode n, final int index, final Table table) {
		if (table.getRows().isEmpty()) {
			calcReq.setError(String.format("State %s references table '%s' but it has no rows", getStateName(n, index), table.getNameID()), n); //$NON-NLS-1$
			throw new RuntimeException(calcReq.getErrorData().getErrorSummary());
		}

		if (table.getLookupMethod() == TableMissingRowColLookup.ROW_COL_TRUNCATE) {
			// Rows are sorted by index so each row's interval ends where the next row begins.
			final List<TableRow> rows = ImmutableList.sortedCopyOf(Comparator.comparingDouble(TableRow::getIndex), table.getRows());
			return IntStream.range(0, rows.size()).mapToObj(i -> {
				final TableRow currentRow = rows.get(i);
				// The first interval reaches back to negative infinity and the last to positive
				// infinity, so rows at 0, 1, 3 give (-inf,1), [1,3), [3,inf) and every time has a
				// value.
				final double startTime = i == 0 ? Double.NEGATIVE_INFINITY : currentRow.getIndex();
				final double endTime = i == rows.size() - 1 ? Double.POSITIVE_INFINITY : rows.get(i + 1).getIndex();
				// Only the first value column is used as the survival value.
				final double value = currentRow.getValues().get(0);

				return new SurvivalConstInterval(startTime, endTime, value);
			}).toArray(SurvivalConstInterval[]::new);
		}

		calcReq.setError(String.format("State %s references table '%s' but its lookup strategy is not 'Truncate'", getStateName(n, index), table.getNameID()), n); //$NON-NLS-1$
		throw new RuntimeException(calcReq.getErrorData().getErrorSummary());
	}

	/**
	 * Falls back to the 1-based position when the label is empty, so messages read "state 1" for
	 * the first child.
	 */
	private static String getStateName(final AnalysisNode n, final int index) {
		return StringUtil.isEmpty(n.getLabelTrimmed()) ? Integer.toString(index + 1) : n.getLabelTrimmed();
	}

	/**
	 * Splits [startTime, endTime] at every table row boundary inside it; for start 0, end 10 and
	 * rows at 0, 2, 5 the keys are [0,2], [2,5], [5,10], in time order since ImmutableMap keeps
	 * insertion order.
	 */
	private static ImmutableMap<TimeInterval, Double[]> getIntervalToSurvivalConstMap(final PartSAStateFunctionInfo[] info, final double startTime, final double endTime) {
		final SortedSet<Double> timeSet = new TreeSet<>();
		timeSet.add(startTime);
		timeSet.add(endTime);

		for (PartSAStateFunctionInfo i : info) {
			if (i.survivalConstIntervals != null) {
				for (SurvivalConstInterval interval : i.survivalConstIntervals) {
					// Boundaries outside the open range are dropped so no interval extends past
					// the requested span.
					if ((interval.startTime > startTime) && (interval.startTime < endTime)) {
						timeSet.add(interval.startTime);
					}

					if ((interval.endTime > startTime) && (interval.endTime < endTime)) {
						timeSet.add(interval.endTime);
					}
				}
			}
		}

		final List<Double> timeList = List.copyOf(timeSet);
		final ImmutableMap.Builder<TimeInterval, Double[]> builder = ImmutableMap.builder();

		for (int i = 0; i < timeList.size() - 1; ++i) {
			final double start = timeList.get(i);
			final double end = timeList.get(i + 1);
			// Constants are looked up at each interval's start; within an interval every table
			// state keeps that value.
			final Double[] values = SurvivalConstInterval.lookupAll(info, start);
			builder.put(new TimeInterval(start, end), values);
		}

		return builder.build();

	}

	/**
	 * Same lookup as lookupAll, expressed as a stream; null marks states evaluated from their
	 * expression.
	 */
	private static Double[] getSurvivalConstants(final PartSAStateFunctionInfo[] info, final double time) {
		return Stream.of(info).map(i -> i.survivalConstIntervals == null ? null : Double.valueOf(SurvivalConstInterval.lookup(i.survivalConstIntervals, time))).toArray(Double[]::new);
	}

	/**
	 * A null expression is an error here, while evalOptionalParseable treats it as 0.
	 */
	private static double evalParseable(final CalcRequirements calcReq, final AnalysisNode n, final Integer rewardGroup, final ParseableAnalyze parseable, final String whatWasEvaluated) {
		if (parseable == null) {
			calcReq.setError("Missing expression: " + whatWasEvaluated, n.getTreeNodeMaster()); //$NON-NLS-1$
			throw new RuntimeException(calcReq.getErrorData().getErrorSummary());
		}

		return evalOptionalParseable(calcReq, n, rewardGroup, parseable, whatWasEvaluated);
	}

	private static double evalOptionalParseable(final CalcRequirements calcReq, final AnalysisNode n, final Integer rewardGroup, final ParseableAnalyze parseable,
			final String whatWasEvaluated) {
		// Null and the literal "0" short-circuit to zero without building a parser, which keeps
		// per-step reward evaluation cheap inside the ODE callbacks.
		if (parseable == null || parseable.getValue() == null) {
			return 0d;
		}

		if (parseable.getValue().equals("0")) { //$NON-NLS-1$
			return 0d;
		}

		final ParserBag pb = ParserBagFactory.getParserBag(n, calcReq, whatWasEvaluated);
		final double d = pb.parseDouble(parseable);

		if (pb.isError()) {
			// When evaluating a reward, the payoff's display name is added so the message shows
			// which payoff failed.
			if (rewardGroup != null) {
				pb.setWhatWasEvaluated(whatWasEvaluated + " " + calcReq.getPrefs().getTreePreferences().getPayoffName(rewardGroup, "Payoff " + rewardGroup)); //$NON-NLS-1$ //$NON-NLS-2$
			}

			pb.showError(parseable.getValue());
			throw new RuntimeException(calcReq.getErrorData().getErrorSummary());
		}

		return d;
	}

	/**
	 * Routes a payoff value into the matching store slot: cost or effectiveness under
	 * cost-effectiveness, EV for the effectiveness payoff otherwise, and an extra attribute for
	 * every other payoff.
	 */
	private static void incrEVStore(final TreePreferencesCalcReqData prefs, final EVStore store, final int payoff, final double value) {
		if (prefs.isCE() && payoff == prefs.getCostPayoff()) {
			store.incrCost(value);
		} else if (prefs.isCE() && payoff == prefs.getEffPayoff()) {
			store.incrEff(value);
		} else if (payoff == prefs.getEffPayoff()) {
			store.incrEV(value);
		} else {
			store.incrExtra(payoff, value);
		}
	}

	/**
	 * Scales the same slot incrEVStore would fill, so discounting applies to the payoff that was
	 * added.
	 */
	private static void multEVStore(final TreePreferencesCalcReqData prefs, final EVStore store, final int payoff, final double value) {
		if (prefs.isCE() && payoff == prefs.getCostPayoff()) {
			store.setCost(store.getCost() * value);
		} else if (prefs.isCE() && payoff == prefs.getEffPayoff()) {
			store.setEff(store.getEff() * value);
		} else if (payoff == prefs.getEffPayoff()) {
			store.setEV(store.getEV() * value);
		} else {
			store.setExtra(payoff, store.getExtra(payoff) * value);
		}
	}

	/**
	 * Resets the output first, so each call yields only this state's rewards of the given type
	 * summed over all payoffs that define one.
	 */
	private static void evalStateRewards(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final AnalysisNode n, final RewardsCache[] rewards,
			final PartSARewardType rewardType, final EVStore outStore) {
		outStore.reset();

		for (int payoff = 1; payoff <= rewards.length; ++payoff) {
			final RewardsCache rc = rewards[payoff - 1];

			if (rc != null) {
				incrEVStore(calcReqData, outStore, payoff, evalOptionalParseable(calcReq, n, payoff, rc.getRewardByType(rewardType), rewardType.getName()));
			}
		}
	}

	/**
	 * The states list, rewards rows and output stores are parallel arrays indexed by state
	 * position.
	 */
	private static void evalRewards(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final List<AnalysisNode> states, final RewardsCache[][] rewards,
			final PartSARewardType rewardType, final EVStore[] outStores) {
		for (int i = 0; i < states.size(); ++i) {
			evalStateRewards(calcReq, calcReqData, states.get(i), rewards[i], rewardType, outStores[i]);
		}

	}

	/**
	 * Reads the time unit of the survival curves from the tree preferences; it decides default
	 * steps and discount time scaling.
	 */
	private static TimeUnit getSurvivalTimeUnit(final CalcRequirements calcReq) {
		return TimeUnit.getTimeUnitByPeriod(TreePreferencesUtils.getPref(calcReq.getPrefs().getTreePreferencesCache(), "partSASurvivalTimeUnit")); //$NON-NLS-1$
	}

	private double evalTimeHorizon(final CalcRequirements calcReq) {
		final ParseableAnalyze parseable = ParseableAnalyze.getInstance(this.getTreeNodeMaster().getTerminations().get(0).getValue(),
				calcReq.getPrefs().getNumericFormatting());
		// checkedCast rejects a value that cannot be used as a horizon, reporting it with this
		// message.
		return MathUtils.checkedCast(evalParseable(calcReq, this, null, parseable, "Time horizon"), "Unable to evaluate Time Horizon"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the Runge-Kutta step, either the default or a parsed custom value.
	 */
	private double evalIntegrationStep(final TimeUnit survivalTimeUnit, final CalcRequirements calcReq) {
		final TreePreferencesCache prefs = calcReq.getPrefs().getTreePreferencesCache();

		if (!prefs.getBoolean("partSACustomIntegrationStepEnabled")) { //$NON-NLS-1$
			// Both defaults are one 360th of a year: 1/360 for annual curves and 12/360 months for
			// monthly curves.
			return (survivalTimeUnit == TimeUnit.ANNUAL ? 1d : 12d) / 360d;
		}

		final String integrationStep = TreePreferencesUtils.getPref(prefs, "partSAIntegrationStep"); //$NON-NLS-1$
		final ParserBag pb = ParserBagFactory.getParserBag(this, calcReq, "Integration step"); //$NON-NLS-1$
		final double d = pb.parseDouble(integrationStep);

		if (pb.isError()) {
			pb.showError(integrationStep);
			throw new RuntimeException(calcReq.getErrorData().getErrorSummary());
		}

		// Zero or negative steps would stall or reverse the integrators, so they are rejected.
		if (MathUtils.veryCloseToZero(d) || d < 0d) {
			final String message = "Integration step must be positive"; //$NON-NLS-1$
			calcReq.setError(message, this);
			throw new RuntimeException(message);
		}

		return d;
	}

	/**
	 * Returns (step, divisor): report times are generated from 0 to horizon*divisor with the step
	 * and then divided by the divisor.
	 */
	private Pair<Double, Integer> evalTimeReportStep(final TimeUnit survivalTimeUnit, final CalcRequirements calcReq, final String userTimeReportStep) {
		if (!StringUtil.isEmpty(userTimeReportStep)) {
			final ParserBag pb = ParserBagFactory.getParserBag(this, calcReq, "Custom Time Report Step"); //$NON-NLS-1$
			final double d = pb.parseDouble(userTimeReportStep);

			if (pb.isError()) {
				pb.showError(userTimeReportStep);
				throw new RuntimeException(calcReq.getErrorData().getErrorSummary());
			}

			if (MathUtils.veryCloseToZero(d) || d < 0d) {
				final String message = "Time report step must be positive"; //$NON-NLS-1$
				calcReq.setError(message, this);
				throw new RuntimeException(message);
			}

			// A custom step is used as is in survival time units, with divisor 1.
			return new Pair<Double, Integer>(d, Integer.valueOf(1));
		}

		final TimeUnit reportTimeUnit = TimeUnit.getTimeUnitByPeriod(TreePreferencesUtils.getPref(calcReq.getPrefs().getTreePreferencesCache(), "partSATimeReportUnit")); //$NON-NLS-1$

		// Monthly reports on annual curves give (1, 12): with a 2 year horizon, times 0..24
		// divided by 12 give 0, 1/12, ..., 2.
		if (reportTimeUnit == TimeUnit.MONTHLY) {
			return survivalTimeUnit == TimeUnit.MONTHLY ? new Pair<Double, Integer>(Double.valueOf(1d), Integer.valueOf(1)) : new Pair<Double, Integer>(Double.valueOf(1d), Integer.valueOf(12));
		}

		// Annual reports on monthly curves step 12 months; matching units step 1.
		return survivalTimeUnit == TimeUnit.MONTHLY ? new Pair<Double, Integer>(Double.valueOf(12d), Integer.valueOf(1)) : new Pair<Double, Integer>(Double.valueOf(1d), Integer.valueOf(1));
	}

	/**
	 * A table constant overrides the expression when present.
	 */
	private static double evalSurvivalFunction(final AnalysisNode n, final CalcRequirements calcReq, final Double constant) {
		if (constant != null) {
			return constant.doubleValue();
		}

		return evalParseable(calcReq, n, null, n.getProbabilityParseable(), "Survival function"); //$NON-NLS-1$
	}

	/**
	 * Survival states are evaluated at the given time; hazard states are integrated from stepTime
	 * to time starting from the previous survival value.
	 */
	private static double evalSurvivalFunction(final AnalysisNode n, final int index, final CalcRequirements calcReq, final PartSAStateFunctionInfo[] info,
			final TreeSpecialKeywordDouble tkwd, final double stepTime, final double time, final double integrationStep, final Double[] constants, final double[] survivalFunctions) {
		if (info[index].type == PartSAStateFunctionType.SURVIVAL) {
			tkwd.setValueRawD(time);

			return evalSurvivalFunction(n, calcReq, constants[index]);
		}

		// At stepTime 0 the integration starts from survival 1; later it continues from the value
		// held in survivalFunctions.
		return calculateSurvivalFunctionFromHazardFunction(calcReq, n, tkwd, stepTime, time, integrationStep, stepTime == 0d ? 1d : survivalFunctions[index]);
	}

	/**
	 * Variant used inside ODE callbacks: hazard states take their current survival from the
	 * integrated vector instead of integrating again.
	 */
	private static void evalSurvivalFunctions(final List<AnalysisNode> states, final CalcRequirements calcReq, final PartSAStateFunctionInfo[] info, final Double[] constants,
			final double[] survivalFunctions, final double[] monotoneFunctions, final double[] probabilityFunctions, final double[] currentValues) {
		for (int i = 0; i < states.size(); ++i) {
			final AnalysisNode n = states.get(i);

			if (info[i].type == PartSAStateFunctionType.SURVIVAL) {
				survivalFunctions[i] = evalSurvivalFunction(n, calcReq, constants[i]);
			} else {
				survivalFunctions[i] = currentValues[i];
			}
		}

		// Passing null for monotoneFunctions skips the envelope and probability step, as the curve
		// reports do.
		if (monotoneFunctions != null) {
			sortSurvivalFunctions(survivalFunctions, monotoneFunctions, probabilityFunctions);
		}
	}

	/**
	 * Variant used outside the main ODE: hazard states integrate their own survival from stepTime
	 * to time.
	 */
	private static void evalSurvivalFunctions(final List<AnalysisNode> states, final CalcRequirements calcReq, final PartSAStateFunctionInfo[] info, final TreeSpecialKeywordDouble tkwd,
			final double stepTime, final double time, final double integrationStep, final Double[] constants, final double[] previousSurvivalFunctions, final double[] survivalFunctions,
			final double[] monotoneFunctions, final double[] probabilityFunctions) {
		for (int i = 0; i < states.size(); ++i) {
			final AnalysisNode n = states.get(i);
			survivalFunctions[i] = evalSurvivalFunction(n, i, calcReq, info, tkwd, stepTime, time, integrationStep, constants, previousSurvivalFunctions);
		}

		if (monotoneFunctions != null) {
			sortSurvivalFunctions(survivalFunctions, monotoneFunctions, probabilityFunctions);
		}
	}

	/**
	 * Builds a non-decreasing envelope from the last curve backwards and takes occupancies as gaps
	 * between curves; S = [0.3, 0.8, 0.6] gives envelope [0.3, 0.6, 0.6], probabilities [0.3, 0,
	 * 0] and dead 0.4.
	 */
	private static void sortSurvivalFunctions(final double[] survivalFunctions, final double[] monotoneFunctions, final double[] probabilityFunctions) {
		monotoneFunctions[survivalFunctions.length - 1] = survivalFunctions[survivalFunctions.length - 1];

		for (int i = survivalFunctions.length - 2; i >= 0; --i) {
			monotoneFunctions[i] = Math.min(survivalFunctions[i], monotoneFunctions[i + 1]);
		}

		for (int i = 0; i < survivalFunctions.length; ++i) {
			// The gap subtracts the previous raw curve, not its envelope, and is clamped at 0 so a
			// crossing never yields a negative occupancy.
			probabilityFunctions[i] = Math.max(0d, monotoneFunctions[i] - (i == 0 ? 0d : survivalFunctions[i - 1]));
		}

		// The extra slot, when present, receives the dead share so all probabilities sum to 1.
		if (probabilityFunctions.length > survivalFunctions.length) {
			probabilityFunctions[probabilityFunctions.length - 1] = 1d - Arrays.stream(probabilityFunctions, 0, survivalFunctions.length).sum();
		}
	}

	private static double evalHazardFunction(final AnalysisNode n, final CalcRequirements calcReq) {
		return evalParseable(calcReq, n, null, n.getProbabilityParseable(), "Hazard function"); //$NON-NLS-1$
	}

	/**
	 * Only HAZARD states are written; other slots keep their previous contents and are not read
	 * for survival states.
	 */
	private static void evalHazardFunctions(final List<AnalysisNode> states, final CalcRequirements calcReq, final PartSAStateFunctionInfo[] info, final double[] hazardFunction) {
		for (int i = 0; i < states.size(); ++i) {
			final AnalysisNode n = states.get(i);

			if (info[i].type == PartSAStateFunctionType.HAZARD) {
				hazardFunction[i] = evalHazardFunction(n, calcReq);
			}
		}
	}

	/**
	 * Solves dS/dt = -h(t)*S from startTime to endTime with fixed-step classical Runge-Kutta,
	 * starting from startVal.
	 */
	private static double calculateSurvivalFunctionFromHazardFunction(final CalcRequirements calcReq, final AnalysisNode n, final TreeSpecialKeywordDouble tkwd, final double startTime,
			final double endTime, final double integrationStep, final double startVal) {
		// Survival at time 0 is 1 by definition, and an empty span returns the start value without
		// integrating.
		if (endTime == 0d) {
			return 1d;
		}

		if (endTime == startTime) {
			return startVal;
		}

		final FirstOrderDifferentialEquations ode = createEquations(1, (t, y, yDot) -> {
			// The hazard expression reads time through the keyword, so it is set to each
			// Runge-Kutta stage time before evaluating.
			tkwd.setValueRawD(t);
			yDot[0] = -evalHazardFunction(n, calcReq) * y[0];
		});

		final AbstractIntegrator integrator = new ClassicalRungeKuttaIntegrator(integrationStep);
		final double[] result = new double[1];
		integrator.integrate(ode, startTime, new double[] { startVal }, endTime, result);

		return result[0];
	}

	/**
	 * Adds each state's startup rewards at time 0 plus the rewards accumulated before this node,
	 * so entry rewards are counted once per state.
	 */
	private static void calculateStartupRewards(final CalcRequirements calcReq, final EVStore outStartupRewards, final TreePreferencesCalcReqData calcReqData, final List<AnalysisNode> states,
			final RewardsCache[][] rewards, final TreeSpecialKeywordDouble tkwd, final PartSAStateInfo[] states0, final EVStore[] evStores) {
		tkwd.setValueRawD(0d);

		evalRewards(calcReq, calcReqData, states, rewards, PartSARewardType.STARTUP, evStores);

		for (int i = 0; i < states.size(); ++i) {
			final PartSAStateInfo si = states0[i];

			si.disc.incr(evStores[i]);

			if (outStartupRewards != null) {
				si.disc.incr(outStartupRewards);
			}

			if (si.undisc != null) {
				si.undisc.incr(evStores[i]);

				if (outStartupRewards != null) {
					si.undisc.incr(outStartupRewards);
				}
			}
		}
	}

	/**
	 * Exit rewards use integration by parts: +E*S at the span start, -E*S at its end, with the
	 * E'(t)*S(t) term added inside the main ODE.
	 */
	private static void calculateExitRewards(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final List<Integer> payoffs, final List<AnalysisNode> states,
			final TimeUnit survivalTimeUnit, final RewardsCache[][] rewards, final PartSAStateFunctionInfo[] info, final double stepTime, final double integrationStep, final int sign,
			final TreeSpecialKeywordDouble tkwd, final double[] survivalFunctions, final double[] monotoneFunctions, final double[] probabilityFunctions, final PartSAStateInfo[] states0,
			final EVStore[] evStores, final boolean isExitValid) {
		// Without precomputed survival values, the curves are evaluated at this time from 0 so
		// monotoneFunctions holds the envelope used as weights.
		if (!isExitValid) {
			final Double[] survivalConstants = SurvivalConstInterval.lookupAll(info, stepTime);
			tkwd.setValueRawD(stepTime);
			evalSurvivalFunctions(states, calcReq, info, tkwd, 0d, stepTime, integrationStep, survivalConstants, null, survivalFunctions, monotoneFunctions, probabilityFunctions);
		}

		tkwd.setValueRawD(stepTime);
		evalRewards(calcReq, calcReqData, states, rewards, PartSARewardType.EXIT, evStores);

		for (int i = 0; i < states.size(); ++i) {
			final PartSAStateInfo si = states0[i];
			final EVStore evStore = evStores[i];
			// sign is +1 at the start and -1 at the end of the span, matching the boundary terms
			// of the integration by parts.
			evStore.multBy(sign * monotoneFunctions[i]);

			// The undiscounted copy is taken before discount factors are applied to the same
			// store.
			if (si.undisc != null) {
				si.undisc.incr(evStore);
			}

			if (calcReqData.getDiscountRates() != null) {
				for (int payoff : payoffs) {
					multEVStore(calcReqData, evStore, payoff, discount(calcReqData, payoff - 1, survivalTimeUnit, stepTime));
				}
			}

			si.disc.incr(evStore);
		}
	}

	/**
	 * Adds time-array and event-array rewards for one state over [startTime, endTime) into the
	 * given stores, per payoff with rewards.
	 */
	private static void calculateIntervalAndDiscreteRewards(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final List<AnalysisNode> states,
			final AnalysisNode n, final int index, final PartSAStateFunctionInfo[] info, final TimeUnit survivalTimeUnit, final double startTime, final double endTime,
			final double integrationStep, final RewardsCache[] rewards, final TreeSpecialKeywordDouble tkwd, final Double[] constants, final double[] previousSurvivalFunctions,
			final double[] survivalFunctions, final double[] monotoneFunctions, final double[] probabilityFunctions, final EVStore disc, final EVStore undisc) {
		for (int payoff = 1; payoff <= rewards.length; ++payoff) {
			final RewardsCache rc = rewards[payoff - 1];

			if (rc != null) {
				// The weighting function recomputes all probabilities from the integration vector
				// and returns this state's share.
				calculateIntervalReward(calcReq, calcReqData, states, n, info, payoff, survivalTimeUnit, startTime, endTime, integrationStep, rc, tkwd, v -> {
					evalSurvivalFunctions(states, calcReq, info, constants, survivalFunctions, monotoneFunctions, probabilityFunctions, v);

					// A copy of the start survivals is passed because
					// calculateIntervalRewardIntegral writes updated survivals back into it.
					return probabilityFunctions[index];
				}, previousSurvivalFunctions.clone(), disc, undisc);

				// Event rewards evaluate survival at the event time held in the keyword,
				// integrating hazard states from startTime.
				calculateDiscreteReward(calcReq, calcReqData, n, payoff, survivalTimeUnit, startTime, endTime, rc, tkwd, () -> {
					evalSurvivalFunctions(states, calcReq, info, tkwd, startTime, tkwd.getValueRawD(), integrationStep, constants, previousSurvivalFunctions, survivalFunctions,
							monotoneFunctions, probabilityFunctions);

					return probabilityFunctions[index];
				}, disc, undisc);
			}
		}
	}

	/**
	 * Each time-array entry applies from its time until the next entry's time, with the last one
	 * running to endTime, clipped to [startTime, endTime].
	 */
	private static void calculateIntervalReward(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final List<AnalysisNode> states, final AnalysisNode n,
			final PartSAStateFunctionInfo[] info, final int payoff, final TimeUnit survivalTimeUnit, final double startTime, final double endTime, final double integrationStep,
			final RewardsCache rewards, final TreeSpecialKeywordDouble tkwd, final ToDoubleFunction<double[]> durationSurvivalFunction, final double[] initiaVector, final EVStore disc,
			final EVStore undisc) {
		// Entry times are evaluated with the time keyword at 0.
		tkwd.setValueRawD(0d);

		final List<Pair<Double, ParseableAnalyze>> timeValList = Streams.zip(
				Arrays.stream(rewards.timeArrayTimes), Arrays.stream(rewards.timeArrayValues),
				(time, val) -> new Pair<>(evalParseable(calcReq, n, payoff, time, "Interval Time"), val)) //$NON-NLS-1$
				.sorted(Comparator.comparing(Pair::left))
				.collect(Collectors.toList());

		// For times 0, 5, 10 and a span [3, 8], entry 0 covers [3,5], entry 1 covers [5,8] and
		// entry 2 is skipped since 10 is past the end.
		for (int i = 0; i < timeValList.size(); ++i) {
			final double time = timeValList.get(i).left().doubleValue();

			if (time >= endTime) {
				continue;
			}

			final double from;
			final double to;

			if (i == timeValList.size() - 1) {
				from = Math.max(startTime, time);
				to = endTime;
			} else {
				final double nextTime = timeValList.get(i + 1).left().doubleValue();

				// Entries ending before the span are skipped, and of two equal times only the
				// later entry is used.
				if (nextTime <= startTime || time == nextTime) {
					continue;
				}

				from = Math.max(startTime, time);
				to = Math.min(nextTime, endTime);
			}

			// The same vector is reused across pieces so hazard survival continues from where the
			// previous piece ended.
			calculateIntervalRewardIntegral(calcReq, calcReqData, states, n, info, payoff, survivalTimeUnit, from, to, integrationStep, timeValList.get(i).right(), tkwd,
					durationSurvivalFunction, initiaVector, disc, undisc);
		}
	}

	/**
	 * Integrates the hazard survivals together with the reward value times the state's
	 * probability, writing discounted and optional undiscounted totals into the stores.
	 */
	private static void calculateIntervalRewardIntegral(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final List<AnalysisNode> states, final AnalysisNode n,
			final PartSAStateFunctionInfo[] info, final int payoff, final TimeUnit survivalTimeUnit, final double startTime, final double endTime, final double integrationStep,
			final ParseableAnalyze value, final TreeSpecialKeywordDouble tkwd, final ToDoubleFunction<double[]> durationSurvivalFunction, final double[] initialState, final EVStore disc,
			final EVStore undisc) {
		// Layout: N survival slots, one reward slot and, when undisc is given, one undiscounted
		// reward slot.
		final int dimension = states.size() + (undisc == null ? 1 : 2);
		final FirstOrderDifferentialEquations ode = createEquations(dimension, (t, y, yDot) -> {
			tkwd.setValueRawD(t);

			for (int i = 0; i < states.size(); ++i) {
				if (info[i].type == PartSAStateFunctionType.HAZARD) {
					yDot[i] = -evalHazardFunction(states.get(i), calcReq) * y[i];
				}
			}

			yDot[states.size()] = evalParseable(calcReq, n, payoff, value, "Interval Value") * durationSurvivalFunction.applyAsDouble(y); //$NON-NLS-1$

			if (calcReqData.getDiscountRates() != null) {
				if (undisc != null) {
					// The undiscounted rate is copied before the discount factor is applied in
					// place.
					yDot[states.size() + 1] = yDot[states.size()];
				}
				yDot[states.size()] *= discount(calcReqData, payoff - 1, survivalTimeUnit, t);
			}
		});

		final AbstractIntegrator integrator = new ClassicalRungeKuttaIntegrator(integrationStep);
		final double[] result = new double[dimension];
		// At time 0 the survival slots start at 1; otherwise they continue from initialState and
		// reward slots start at 0.
		integrator.integrate(ode, startTime, createInitialVector(dimension, startTime, initialState), endTime, result);

		// Survival values at the piece end are written back for the next piece.
		System.arraycopy(result, 0, initialState, 0, states.size());

		incrEVStore(calcReqData, disc, payoff, result[states.size()]);

		if (undisc != null) {
			incrEVStore(calcReqData, undisc, payoff, result[states.size() + 1]);
		}
	}

	/**
	 * Adds each event's value times the state's probability at that event time; event times are
	 * evaluated with the keyword at 0.
	 */
	private static void calculateDiscreteReward(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final AnalysisNode n, final int payoff,
			final TimeUnit survivalTimeUnit, final double startTime, final double endTime, final RewardsCache rewards, final TreeSpecialKeywordDouble tkwd,
			final DoubleSupplier durationSurvivalFunction, final EVStore disc, final EVStore undisc) {
		tkwd.setValueRawD(0d);

		final double[] timeValues = Arrays.stream(rewards.eventArrayTimes).mapToDouble(time -> evalParseable(calcReq, n, payoff, time, "Discrete Time")).toArray(); //$NON-NLS-1$

		for (int i = 0; i < timeValues.length; ++i) {
			final double time = timeValues[i];

			// The half-open test counts an event on a boundary in exactly one of two neighbouring
			// spans.
			if (time >= startTime && time < endTime) {
				tkwd.setValueRawD(time);

				final double val = evalParseable(calcReq, n, payoff, rewards.eventArrayValues[i], "Discrete Time Value") * durationSurvivalFunction.getAsDouble(); //$NON-NLS-1$

				if (calcReqData.getDiscountRates() != null) {
					incrEVStore(calcReqData, disc, payoff, val * discount(calcReqData, payoff - 1, survivalTimeUnit, time));

					if (undisc != null) {
						incrEVStore(calcReqData, undisc, payoff, val);
					}
				} else {
					incrEVStore(calcReqData, disc, payoff, val);
				}
			}
		}
	}

	/**
	 * Fills the main ODE derivatives; for N states the layout is survivals, areas, cost and
	 * effectiveness or EV, extras, then undiscounted copies, with total area and crossover in the
	 * last two slots.
	 */
	private static void computeStateAreasAndRewardsDerivatives(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final List<AnalysisNode> states,
			final PartSAStateFunctionInfo[] info, final double[] hazardFunctions, final double[] survivalFunctions, final double[] probabilityFunctions, final int totalExtra,
			final int rewardMultiplier, final EVStore[] evStores, final TimeUnit survivalTimeUnit, final double time, final double[] dy) {
		for (int i = 0; i < states.size(); ++i) {
			if (info[i].type == PartSAStateFunctionType.HAZARD) {
				// Survival states keep no derivative, their values come from expressions at each
				// time.
				dy[i] = -hazardFunctions[i] * survivalFunctions[i];
			}

			// Integrating the probability gives the state's area, its expected time in state.
			dy[states.size() + i] = probabilityFunctions[i];

			if (calcReq.isCE()) {
				dy[2 * states.size() + i] = evStores[i].getCost() * probabilityFunctions[i];
				dy[3 * states.size() + i] = evStores[i].getEff() * probabilityFunctions[i];
			} else {
				dy[2 * states.size() + i] = evStores[i].getEV() * probabilityFunctions[i];
			}

			for (int j = 0; j < totalExtra; ++j) {
				dy[(2 + rewardMultiplier + j) * states.size() + i] = evStores[i].getExtraValue(j) * probabilityFunctions[i];
			}

			if (calcReqData.getDiscountRates() != null) {
				// Undiscounted rates are copied before the discount factor is multiplied into the
				// discounted slots.
				dy[(2 + rewardMultiplier + totalExtra) * states.size() + i] = dy[2 * states.size() + i];

				if (calcReq.isCE()) {
					dy[(3 + rewardMultiplier + totalExtra) * states.size() + i] = dy[3 * states.size() + i];
					dy[2 * states.size() + i] *= discount(calcReqData, calcReqData.getCostPayoff() - 1, survivalTimeUnit, time);
					dy[3 * states.size() + i] *= discount(calcReqData, calcReqData.getEffPayoff() - 1, survivalTimeUnit, time);
				} else {
					dy[2 * states.size() + i] *= discount(calcReqData, calcReq.simplePayoff() - 1, survivalTimeUnit, time);
				}

				for (int j = 0; j < totalExtra; ++j) {
					// Undiscounted extras live after the undiscounted cost/effectiveness or EV
					// block, hence the 2*rewardMultiplier offset.
					dy[(2 + 2 * rewardMultiplier + totalExtra + j) * states.size() + i] = dy[(2 + rewardMultiplier + j) * states.size() + i];
					dy[(2 + rewardMultiplier + j) * states.size() + i] *= discount(calcReqData, j, survivalTimeUnit, time);
				}
			}
		}
	}

	/**
	 * Adds the d(E*D)/dt * S term of the exit-reward integration by parts into the same slots
	 * filled by computeStateAreasAndRewardsDerivatives, so it must run after that method.
	 */
	private static void computeExitRewardsDerivatives(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final List<AnalysisNode> states,
			final double[] probabilityFunctions, final int totalExtra, final int rewardMultiplier, final EVStore[] evStores, final EVStore[] rewardsFinal, final double integrationStep,
			final TimeUnit survivalTimeUnit, final double time, final double[] dy) {
		for (int i = 0; i < states.size(); ++i) {
			if (calcReq.isCE()) {
				dy[2 * states.size() + i] += computeDiscountedExitRewardDerivative(calcReqData, calcReqData.getCostPayoff() - 1, integrationStep, evStores[i].getCost(),
						rewardsFinal[i].getCost(), probabilityFunctions[i], survivalTimeUnit, time);
				dy[3 * states.size() + i] += computeDiscountedExitRewardDerivative(calcReqData, calcReqData.getEffPayoff() - 1, integrationStep, evStores[i].getEff(), rewardsFinal[i].getEff(),
						probabilityFunctions[i], survivalTimeUnit, time);
			} else {
				dy[2 * states.size() + i] += computeDiscountedExitRewardDerivative(calcReqData, calcReq.simplePayoff() - 1, integrationStep, evStores[i].getEV(), rewardsFinal[i].getEV(),
						probabilityFunctions[i], survivalTimeUnit, time);
			}

			for (int j = 0; j < totalExtra; ++j) {
				dy[(2 + rewardMultiplier + j) * states.size() + i] += computeDiscountedExitRewardDerivative(calcReqData, j, integrationStep, evStores[i].getExtraValue(j),
						rewardsFinal[i].getExtraValue(j), probabilityFunctions[i], survivalTimeUnit, time);
			}

			if (calcReqData.getDiscountRates() != null) {
				if (calcReq.isCE()) {
					dy[(2 + rewardMultiplier + totalExtra) * states.size() + i] += computeExitRewardDerivative(integrationStep, evStores[i].getCost(), rewardsFinal[i].getCost(),
							probabilityFunctions[i]);
					dy[(3 + rewardMultiplier + totalExtra) * states.size() + i] += computeExitRewardDerivative(integrationStep, evStores[i].getEff(), rewardsFinal[i].getEff(),
							probabilityFunctions[i]);
				} else {
					dy[(2 + rewardMultiplier + totalExtra) * states.size() + i] += computeExitRewardDerivative(integrationStep, evStores[i].getEV(), rewardsFinal[i].getEV(),
							probabilityFunctions[i]);
				}

				for (int j = 0; j < totalExtra; ++j) {
					dy[(2 + 2 * rewardMultiplier + totalExtra + j) * states.size() + i] += computeExitRewardDerivative(integrationStep, evStores[i].getExtraValue(j),
							rewardsFinal[i].getExtraValue(j), probabilityFunctions[i]);
				}
			}
		}
	}

	/**
	 * Product rule for E(t)*D(t): a forward difference of E times D plus E times the analytic
	 * derivative of D, scaled by the survival weight.
	 */
	private static double computeDiscountedExitRewardDerivative(final TreePreferencesCalcReqData calcReqData, final int payoff, final double integrationStep, final double value,
			final double finalValue, final double probability, final TimeUnit survivalTimeUnit, final double time) {
		if (calcReqData.getDiscountRates() == null) {
			return computeExitRewardDerivative(integrationStep, value, finalValue, probability);
		}

		// Equal values skip the division, giving an exact zero for constant exit rewards.
		final double d = (value == finalValue ? 0d : (finalValue - value) * discount(calcReqData, payoff, survivalTimeUnit, time) / integrationStep)
				+ (value * discountDerivative(calcReqData, payoff, survivalTimeUnit, time));

		return d * probability;
	}

	/**
	 * Forward difference of the exit reward over the small step, weighted by survival; used when
	 * no discounting applies.
	 */
	private static double computeExitRewardDerivative(final double integrationStep, final double value, final double finalValue, final double probability) {
		return (finalValue - value) * probability / integrationStep;
	}

	/**
	 * Monthly times are converted to years before discounting, so 6 months discounts as 0.5 years.
	 */
	private static double discount(final TreePreferencesCalcReqData calcReqData, final int index, final TimeUnit survivalTimeUnit, final double time) {
		return MathUtils.discount(1d, calcReqData.getDiscountRates()[index], survivalTimeUnit == TimeUnit.MONTHLY ? time / 12d : time);
	}

	/**
	 * Derivative of (1+r)^-t; for monthly curves the chain rule divides by 12. With r = 0.03 and t
	 * = 1 year it is about -0.0287.
	 */
	private static double discountDerivative(final TreePreferencesCalcReqData calcReqData, final int index, final TimeUnit survivalTimeUnit, final double time) {
		final double r = calcReqData.getDiscountRates()[index];
		final double t = survivalTimeUnit == TimeUnit.MONTHLY ? time / 12d : time;
		final double d = -Math.log(1d + r) / Math.pow(1d + r, t);

		return (survivalTimeUnit == TimeUnit.MONTHLY) ? d / 12d : d;
	}

	/**
	 * Integrating the last curve's survival gives the total time covered by all states together.
	 */
	private static void computeTotalArea(final double[] survivalFunctions, final double[] dy) {
		dy[dy.length - 2] = survivalFunctions[survivalFunctions.length - 1];
	}

	/**
	 * Returns the drop when a curve lies below the one before it, so curr 0.4 and prev 0.5 give
	 * -0.1, otherwise 0.
	 */
	private static double crossover(final double curr, final double prev) {
		return curr >= prev ? 0d : curr - prev;
	}

	/**
	 * The integrated sum of these drops is negative only when some adjacent curves crossed during
	 * the interval.
	 */
	private static void computeCrossover(final List<AnalysisNode> states, final double[] survivalFunctions, final double[] dy) {
		dy[dy.length - 1] = 0;

		for (int i = 1; i < states.size(); ++i) {
			dy[dy.length - 1] += crossover(survivalFunctions[i], survivalFunctions[i - 1]);
		}
	}

	/**
	 * Records the error on this node and aborts the running analysis by throwing.
	 */
	private void crossoverError(final CalcRequirements calcReq) {
		final String message = "The survival curves are crossing. Please run the Survival Curves analysis and eliminate the crossing."; //$NON-NLS-1$
		calcReq.setError(message, this);
		throw new RuntimeException(message);
	}

	/**
	 * Stores discounted totals into pathTotalRewards and per-state area and EVs into each child's
	 * cache, returning the total EV.
	 */
	@Override
	protected double calculateAndStoreEVs(final EVStore entryTotalRewards, final EVStore pathTotalRewards, final CalcRequirements calcReq) {
		// The analysis runs only when the license manager reports this feature as enabled.
		if (!(Boolean) LicenseManager.get(788428287)) {
			throw new RuntimeException("The current license doesn't allow running analysis with PartSA nodes."); //$NON-NLS-1$
		}

		final PartSAStatesInfo statesInfo = calcStates(calcReq, entryTotalRewards);

		// Null means verify failed and the error is already recorded in calcReq.
		if (statesInfo == null) {
			return 0d;
		}

		pathTotalRewards.setEV(statesInfo.disc.getEV());
		pathTotalRewards.setCost(statesInfo.disc.getCost());
		pathTotalRewards.setEff(statesInfo.disc.getEff());

		for (int i = 0; i < statesInfo.disc.getExtraValuesLength(); ++i) {
			pathTotalRewards.setExtraValue(i, statesInfo.disc.getExtraValue(i));
		}

		// Streams.forEachPair stops at the shorter stream, so the appended dead row, which has no
		// child node, is ignored.
		Streams.forEachPair(statesInfo.states.stream(), this.getKids().stream(), (stateInfo, state) -> {
			final AnalysisNodeCache cache = ((AnalysisNode) state).getNodeCache();
			cache.setProbNow(stateInfo.area);
			cache.getEVStore().setEV(stateInfo.disc.getEV());
			cache.getEVStore().setCost(stateInfo.disc.getCost());
			cache.getEVStore().setEff(stateInfo.disc.getEff());
		});

		return pathTotalRewards.getEV();
	}

	/**
	 * Public variant that takes entry rewards from the parents' store.
	 */
	public PartSAStatesInfo calcStates(final CalcRequirements calcReq) {
		return calcStates(calcReq, this.calculateParentsStore(calcReq, true));
	}

	private PartSAStatesInfo calcStates(final CalcRequirements calcReq, final EVStore entryTotalRewards) {
		if (!this.verify(calcReq)) {
			return null;
		}

		final TreeSpecialKeywordDouble tkwd = calcReq.getTreeGlobalsCacheCurrent().getIdentifierTables().totalTime;
		final TreePreferencesCache prefs = calcReq.getPrefs().getTreePreferencesCache();
		final List<Integer> payoffs = TreePreferencesUtils.getPayoffs(prefs);
		final List<AnalysisNode> states = this.getKids().stream().map(n -> (AnalysisNode) n).toList();
		final RewardsCache[][] rewards = getRewardsCache(prefs, payoffs, states);
		final TimeUnit survivalTimeUnit = getSurvivalTimeUnit(calcReq);
		final double timeHorizon = this.evalTimeHorizon(calcReq);
		final double integrationStep = this.evalIntegrationStep(survivalTimeUnit, calcReq);
		final PartSAStateFunctionInfo[] info = this.getStateFunctionInfos(calcReq, states);
		final PartSACrossoverBehavior crossoverBehavior = SemanticUtil.getCrossoverBehavior(this.getTreeNodeMaster());

		// Runs the whole horizon from 0; null survival arrays make calculateStates compute the
		// boundary survivals itself.
		return this.calculateStates(calcReq, entryTotalRewards, payoffs, states, rewards, survivalTimeUnit, info, 0d, timeHorizon, integrationStep, tkwd, crossoverBehavior, null, null,
				new double[states.size()]);
	}

	/**
	 * Integrates areas and rewards over [startTime, endTime], piece by piece along the
	 * table-constant intervals, and adds startup, exit, time-array and event rewards.
	 */
	private PartSAStatesInfo calculateStates(final CalcRequirements calcReq, final EVStore entryTotalRewards, final List<Integer> payoffs, final List<AnalysisNode> states,
			final RewardsCache[][] rewards, final TimeUnit survivalTimeUnit, final PartSAStateFunctionInfo[] info, final double startTime, final double endTime, final double integrationStep,
			final TreeSpecialKeywordDouble tkwd, final PartSACrossoverBehavior crossoverBehavior, final double[] survivalStart, final double[] survivalEnd, final double[] initialVector) {
		final double[] hazardFunctions = new double[states.size()];
		final double[] survivalFunctions = new double[states.size()];
		final double[] monotoneFunctions = new double[states.size()];
		// One slot more than the state count, holding the dead share.
		final double[] probabilityFunctions = new double[states.size() + 1];
		final TreePreferencesCalcReqData calcReqData = calcReq.getTreePrefsData().calcReqData;
		final short totalExtra = calcReqData.getMaxAttrToCalc();
		// Cost-effectiveness keeps two reward slots per state (cost and effectiveness), other
		// methods one (EV).
		final int rewardMultiplier = calcReq.isCE() ? 2 : 1;

		// Called before any read of getDiscountRates() below; those reads decide whether
		// undiscounted stores and extra ODE slots exist.
		AnalysisUtilities.calculateDiscountingRates(this, calcReq, null, null, null);

		final EVStore[] evStores = createStores(states, totalExtra);
		final EVStore[] finalEvStores = createStores(states, totalExtra);
		final ImmutableMap<TimeInterval, Double[]> timeSurvivalMap = getIntervalToSurvivalConstMap(info, startTime, endTime);
		final PartSAStateInfo[] statesInfo = new PartSAStateInfo[states.size() + 1];

		for (int i = 0; i < states.size(); ++i) {
			final String state = SemanticUtil.getStateUnderCurve(states.get(i).getTreeNodeMaster());
			final EVStore disc = new SimpleEVStore(totalExtra);
			final EVStore undisc = calcReqData.getDiscountRates() == null ? null : new SimpleEVStore(totalExtra);
			final EVStore cum = new SimpleEVStore(totalExtra);
			statesInfo[i] = new PartSAStateInfo(i, state, 0d, 0d, disc, undisc, cum);
		}

		// Startup and entry rewards belong only to a span starting at time 0, so time report
		// slices after the first skip them.
		if (startTime == 0d) {
			calculateStartupRewards(calcReq, entryTotalRewards, calcReqData, states, rewards, tkwd, statesInfo, evStores);
		}

		// Start and end exit boundary terms; when survival arrays are passed in, they are used
		// directly instead of recomputing.
		calculateExitRewards(calcReq, calcReqData, payoffs, states, survivalTimeUnit, rewards, info, startTime, integrationStep, 1, tkwd, survivalFunctions,
				Objects.requireNonNullElse(survivalStart, monotoneFunctions), probabilityFunctions, statesInfo, evStores, survivalStart != null);
		calculateExitRewards(calcReq, calcReqData, payoffs, states, survivalTimeUnit, rewards, info, endTime, integrationStep, -1, tkwd, survivalFunctions,
				Objects.requireNonNullElse(survivalEnd, monotoneFunctions), probabilityFunctions, statesInfo, evStores, survivalEnd != null);

		for (Map.Entry<TimeInterval, Double[]> entry : timeSurvivalMap.entrySet()) {
			final TimeInterval ti = entry.getKey();
			final Double[] constants = entry.getValue();

			// For 2 states, no cost-effectiveness, one extra and discounting the size is (2+1+1)*2
			// + (1+1)*2 + 2 = 14.
			final FirstOrderDifferentialEquations ode = createEquations((2 + rewardMultiplier + totalExtra) * states.size()
					+ (calcReqData.getDiscountRates() == null ? 0 : (rewardMultiplier + totalExtra) * states.size()) + 2, (t, y, yDot) -> {
						tkwd.setValueRawD(t);
						// Continuous rewards, hazards and probabilities must be computed before
						// the derivatives that read them.
						evalRewards(calcReq, calcReqData, states, rewards, PartSARewardType.CONTINUOUS, evStores);
						evalHazardFunctions(states, calcReq, info, hazardFunctions);
						evalSurvivalFunctions(states, calcReq, info, constants, survivalFunctions, monotoneFunctions, probabilityFunctions, y);
						computeStateAreasAndRewardsDerivatives(calcReq, calcReqData, states, info, hazardFunctions, survivalFunctions, probabilityFunctions, totalExtra, rewardMultiplier,
								evStores, survivalTimeUnit, t, yDot);

						evalRewards(calcReq, calcReqData, states, rewards, PartSARewardType.EXIT, evStores);

						// exit rewards are differentiated numerically over a small fraction of the integration step
						final double finalIntegrationStep = integrationStep / DIFF_FACTOR;
						// Moving the keyword shifts the exit reward evaluation by the small step;
						// the next callback resets it.
						tkwd.setValueRawD(t + finalIntegrationStep);
						evalRewards(calcReq, calcReqData, states, rewards, PartSARewardType.EXIT, finalEvStores);

						// The survival envelope, not the occupancy, weights exit reward changes in
						// the integration by parts.
						computeExitRewardsDerivatives(calcReq, calcReqData, states, monotoneFunctions, totalExtra, rewardMultiplier, evStores, finalEvStores, finalIntegrationStep,
								survivalTimeUnit, t, yDot);

						computeTotalArea(survivalFunctions, yDot);
						computeCrossover(states, survivalFunctions, yDot);
					});

			final AbstractIntegrator odeIntegrator = new ClassicalRungeKuttaIntegrator(integrationStep);
			final double[] result = new double[ode.getDimension()];

			odeIntegrator.integrate(ode, ti.startTime, createInitialVector(ode.getDimension(), ti.startTime, initialVector), ti.endTime, result);

			// The last slot holds the integrated crossover drop; small negatives within tolerance
			// are ignored.
			final double crossover = result[result.length - 1];

			if (crossoverBehavior == PartSACrossoverBehavior.STOP && crossover < 0d && !MathUtils.veryCloseToZero(crossover)) {
				this.crossoverError(calcReq);
			}

			for (int i = 0; i < states.size(); ++i) {
				// Offset 0 reads discounted values; the undiscounted block starts
				// (rewardMultiplier + totalExtra) * N slots later.
				final EVStore iet = getStoreFromVector(calcReq, states, totalExtra, rewardMultiplier, 0, result, i);
				final EVStore undisc = calcReqData.getDiscountRates() == null ? null
						: getStoreFromVector(calcReq, states, totalExtra, rewardMultiplier, (rewardMultiplier + totalExtra) * states.size(), result, i);

				// Time-array and event rewards are added into the same stores before they are
				// accumulated into the state rows.
				calculateIntervalAndDiscreteRewards(calcReq, calcReqData, states, states.get(i), i, info, survivalTimeUnit, ti.startTime, ti.endTime, integrationStep, rewards[i], tkwd,
						constants, initialVector, survivalFunctions, monotoneFunctions, probabilityFunctions, iet, undisc);

				final PartSAStateInfo si = statesInfo[i];
				si.area += result[states.size() + i];
				si.disc.incr(iet);

				if (undisc != null) {
					si.undisc.incr(undisc);
				}
			}

			// Survival values at this interval's end seed the next interval and, in the time
			// report, the next slice.
			System.arraycopy(result, 0, initialVector, 0, states.size());
		}

		final double time = endTime - startTime;
		// Time not covered by any state area is assigned to the dead row, clamped at 0.
		final double dead = Math.max(0d, time - Arrays.stream(statesInfo, 0, states.size()).mapToDouble(p -> p.area).sum());
		statesInfo[states.size()] = new PartSAStateInfo(states.size(), DEAD, dead, 0d, null, null, null);

		final EVStore iet = new SimpleEVStore(totalExtra);
		final EVStore undisc = calcReqData.getDiscountRates() == null ? null : new SimpleEVStore(totalExtra);

		for (int i = 0; i < states.size(); ++i) {
			final PartSAStateInfo si = statesInfo[i];

			iet.incr(si.disc);

			if (undisc != null) {
				undisc.incr(si.undisc);
			}
		}

		// The keyword is reset so later evaluations outside this analysis see time 0.
		tkwd.setValueRawD(0d);

		return new PartSAStatesInfo(
				Stream.of(statesInfo).toList(),
				time,
				0d,
				iet,
				undisc,
				new SimpleEVStore(totalExtra)
		);
	}

	/**
	 * Builds an ODE start vector of the requested size, whose leading slots are the state
	 * survivals.
	 */
	private static double[] createInitialVector(final int dimension, final double startTime, final double[] initialVector) {
		if (startTime == 0d) {
			final double[] v = new double[dimension];
			// At time 0 each survival slot starts at 1 and every other slot at 0.
			Arrays.fill(v, 0, initialVector.length, 1);
			return v;
		}

		// Arrays.copyOf pads the extra slots with zeros, so accumulators restart for each piece.
		return Arrays.copyOf(initialVector, dimension);
	}

	private static EVStore[] createStores(final List<AnalysisNode> states, final int totalExtra) {
		final EVStore[] stores = new EVStore[states.size()];
		Arrays.setAll(stores, i -> new SimpleEVStore(totalExtra));
		return stores;
	}

	/**
	 * Reads one state's rewards from the ODE result; for non cost-effectiveness
	 * (1+rewardMultiplier)*N equals 2N, the EV block.
	 */
	private static EVStore getStoreFromVector(final CalcRequirements calcReq, final List<AnalysisNode> states, final int totalExtra, final int rewardMultiplier, final int offset,
			final double[] vector, final int index) {
		final EVStore s = new SimpleEVStore(totalExtra);

		if (calcReq.isCE()) {
			s.incrCost(vector[offset + 2 * states.size() + index]);
			s.incrEff(vector[offset + 3 * states.size() + index]);
			s.calcRatio();
		} else {
			s.incrEV(vector[offset + (1 + rewardMultiplier) * states.size() + index]);
		}

		for (int i = 0; i < totalExtra; ++i) {
			s.incrExtra(i + 1, vector[offset + (2 + rewardMultiplier + i) * states.size() + index]);
		}

		return s;
	}

	/**
	 * Adds a crossing time for each pair of curves whose difference changes sign between two
	 * samples, using the meeting point GeometryUtils.LinesMeetAt computes from both samples.
	 */
	private static void calcCrossings(final TDoubleList crossings, final double[] survivalFunctions, final double[] previousSurvivalFunctions, final double minTime, final double maxTime) {
		for (int i = 0; i < survivalFunctions.length; ++i) {
			for (int j = 0; j < i; ++j) {
				final double prevDiff = previousSurvivalFunctions[i] - previousSurvivalFunctions[j];
				final double diff = survivalFunctions[i] - survivalFunctions[j];

				// Non-finite values are skipped, and a previous difference of exactly 0 does not
				// count as a new crossing.
				if (Double.isFinite(prevDiff) && Double.isFinite(diff) && Math.signum(prevDiff) != Math.signum(diff) && prevDiff != 0d) {
					crossings.add(new GeometryUtils.LinesMeetAt(minTime, maxTime, previousSurvivalFunctions[i], previousSurvivalFunctions[j], survivalFunctions[i], survivalFunctions[j]).x);
				}
			}
		}
	}

	/**
	 * Samples every state's survival curve at nPoints times, adding crossing times to the given
	 * list as a side effect.
	 */
	public List<PartSASurvivalCurvePoint> calcSurvivalCurvePoints(final CalcRequirements calcReq, final int nPoints, final TDoubleList crossovers) {
		if (!this.verify(calcReq)) {
			return null;
		}

		final TreeSpecialKeywordDouble tkwd = calcReq.getTreeGlobalsCacheCurrent().getIdentifierTables().totalTime;
		final List<AnalysisNode> states = this.getKids().stream().map(n -> (AnalysisNode) n).toList();
		final TimeUnit survivalTimeUnit = getSurvivalTimeUnit(calcReq);
		final double timeHorizon = this.evalTimeHorizon(calcReq);
		final double integrationStep = this.evalIntegrationStep(survivalTimeUnit, calcReq);
		final PartSAStateFunctionInfo[] info = this.getStateFunctionInfos(calcReq, states);
		final double[] survivalFunctions = new double[states.size()];

		double[] previousSurvivalFunctions = null;
		double prevStepTime = 0d;

		final Stream.Builder<PartSASurvivalCurvePoint> builder = Stream.builder();

		for (double t : MathUtils.fromTo(0d, timeHorizon, nPoints)) {
			// The same array serves as previous and output values, so hazard states integrate from
			// the last sample to this one.
			evalSurvivalFunctions(states, calcReq, info, tkwd, prevStepTime, t, integrationStep, getSurvivalConstants(info, t), survivalFunctions, survivalFunctions, null, null);

			// The first sample has nothing to compare with, so it only allocates the previous
			// values.
			if (previousSurvivalFunctions == null) {
				previousSurvivalFunctions = new double[states.size()];
			} else {
				calcCrossings(crossovers, survivalFunctions, previousSurvivalFunctions, prevStepTime, t);
			}

			System.arraycopy(survivalFunctions, 0, previousSurvivalFunctions, 0, survivalFunctions.length);
			prevStepTime = t;

			for (int i = 0; i < survivalFunctions.length; ++i) {
				builder.add(new PartSASurvivalCurvePoint(i, states.get(i).getLabelTrimmed(), t, survivalFunctions[i]));
			}
		}

		tkwd.setValueRawD(0d);

		return builder.build().toList();
	}

	/**
	 * Evaluates each state's own expression, or table constant, at one time: the hazard for hazard
	 * states and the survival for survival states.
	 */
	private static void evalHazardFunctions(final List<AnalysisNode> states, final CalcRequirements calcReq, final PartSAStateFunctionInfo[] info, final TreeSpecialKeywordDouble tkwd,
			final double time, final double[] hazardFunctions) {
		final Double[] constants = getSurvivalConstants(info, time);

		for (int i = 0; i < states.size(); ++i) {
			final AnalysisNode n = states.get(i);
			tkwd.setValueRawD(time);
			hazardFunctions[i] = evalSurvivalFunction(n, calcReq, constants[i]);
		}
	}

	/**
	 * Reports hazard curves: hazard states show their expression, survival states get a
	 * finite-difference estimate of -S'(t)/S(t).
	 */
	public List<PartSASurvivalCurvePoint> calcHazardCurvePoints(final CalcRequirements calcReq, final int nPoints) {
		if (!this.verify(calcReq)) {
			return null;
		}

		final TreeSpecialKeywordDouble tkwd = calcReq.getTreeGlobalsCacheCurrent().getIdentifierTables().totalTime;
		final List<AnalysisNode> states = this.getKids().stream().map(n -> (AnalysisNode) n).toList();
		final double timeHorizon = this.evalTimeHorizon(calcReq);
		final PartSAStateFunctionInfo[] info = this.getStateFunctionInfos(calcReq, states);
		final double[] survivalFunctions = new double[states.size()];
		final List<double[]> survivals = Lists.newArrayList();

		final Stream.Builder<PartSASurvivalCurvePoint> builder = Stream.builder();
		final List<Double> time = Streams.stream(MathUtils.fromTo(0d, timeHorizon, nPoints)).toList();

		for (double t : time) {
			evalHazardFunctions(states, calcReq, info, tkwd, t, survivalFunctions);
			// A copy is kept because the same array is overwritten at every time.
			survivals.add(survivalFunctions.clone());
		}

		for (int i = 0; i < survivals.size(); ++i) {
			// Uses timeHorizon / nPoints as the spacing between samples.
			final double step = timeHorizon / nPoints;

			for (int j = 0; j < states.size(); ++j) {
				final double survival = survivals.get(i)[j];

				if (info[j].type == PartSAStateFunctionType.SURVIVAL) {
					double value;

					// Zero survival reports hazard 0 instead of dividing by zero.
					if (survival == 0d) {
						value = 0d;
					} else if (i == 0) {
						value = survivals.get(0)[j] - survivals.get(1)[j];
					} else if (i == nPoints) {
						value = survivals.get(i - 1)[j] - survivals.get(i)[j];
					} else {
						// Central difference: with neighbours 0.9 and 0.8, survival 0.85 and step
						// 1, the hazard is (0.1/2)/0.85, about 0.0588.
						value = (survivals.get(i - 1)[j] - survivals.get(i + 1)[j]) / 2d;
					}

					if (survival != 0d) {
						value /= step * survival;
					}

					builder.add(new PartSASurvivalCurvePoint(j, states.get(j).getLabelTrimmed(), time.get(i), value));
				} else {
					builder.add(new PartSASurvivalCurvePoint(j, states.get(j).getLabelTrimmed(), time.get(i), survival));
				}
			}
		}

		return builder.build().toList();
	}

	/**
	 * Finds the time in [time, lastTimeWithoutCrossing] where the two survival curves meet,
	 * integrating hazard states from time.
	 */
	private static double getExactTime(final CalcRequirements calcReq, final UnivariateSolver solver, final PartSAStateFunctionInfo[] info, final TreeSpecialKeywordDouble tkwd,
			final List<AnalysisNode> states, final int gainStateIndex, final int lossStateIndex, final double integrationStep, final Double[] constants,
			final double[] previousSurvivalFunctions, final double time, final double lastTimeWithoutCrossing) {
		final UnivariateFunction f = x -> {
			tkwd.setValueRawD(x);
			return evalSurvivalFunction(states.get(gainStateIndex), gainStateIndex, calcReq, info, tkwd, time, x, integrationStep, constants, previousSurvivalFunctions)
					- evalSurvivalFunction(states.get(lossStateIndex), lossStateIndex, calcReq, info, tkwd, time, x, integrationStep, constants, previousSurvivalFunctions);
		};

		try {
			// At most 100 evaluations; the bracket must contain a sign change or the solver
			// throws, which is wrapped with a clearer message.
			return solver.solve(100, f, time, lastTimeWithoutCrossing);
		} catch (RuntimeException ex) {
			throw new RuntimeException("Unable to find the intersection point for the survival functions: " + ex.getMessage(), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Integrates the area between the gain and loss curves and both states' continuous rewards
	 * over the crossover span.
	 */
	private static double[] calculateGainLossAreaAndRewards(final CalcRequirements calcReq, final TreeSpecialKeywordDouble tkwd, final int rewardMultiplier, final int totalExtra,
			final List<AnalysisNode> states, final PartSAStateFunctionInfo[] info, final int gainState, final int lossState, final Double[] constants, final double[] initialVector,
			final double startTime, final double endTime, final double integrationStep, final RewardsCache[][] rewards) {
		final TreePreferencesCalcReqData calcReqData = calcReq.getTreePrefsData().calcReqData;
		final SimpleEVStore gainRewards = new SimpleEVStore(totalExtra);
		final SimpleEVStore lossRewards = new SimpleEVStore(totalExtra);
		final AnalysisNode gainNode = states.get(gainState);
		final AnalysisNode lossNode = states.get(lossState);
		final FirstOrderDifferentialEquations ode = createEquations(3 + 2 * (rewardMultiplier + totalExtra), (t, y, dy) -> {
			tkwd.setValueRawD(t);

			if (info[gainState].type == PartSAStateFunctionType.HAZARD) {
				dy[0] = -evalHazardFunction(gainNode, calcReq) * y[0];
			}

			if (info[lossState].type == PartSAStateFunctionType.HAZARD) {
				dy[1] = -evalHazardFunction(lossNode, calcReq) * y[1];
			}

			evalStateRewards(calcReq, calcReqData, gainNode, rewards[gainState], PartSARewardType.CONTINUOUS, gainRewards);
			evalStateRewards(calcReq, calcReqData, lossNode, rewards[lossState], PartSARewardType.CONTINUOUS, lossRewards);

			final double prevGainProbability = info[gainState].type == PartSAStateFunctionType.SURVIVAL ? evalSurvivalFunction(gainNode, calcReq, constants[gainState]) : y[0];
			final double currGainProbability = info[lossState].type == PartSAStateFunctionType.SURVIVAL ? evalSurvivalFunction(lossNode, calcReq, constants[lossState]) : y[1];
			// Despite the names, this is the loss state's survival minus the gain state's
			// survival, positive while the gain curve lies below.
			final double probability = currGainProbability - prevGainProbability;

			dy[2] = probability;

			if (calcReq.isCE()) {
				dy[3] = gainRewards.getCost() * probability;
				dy[4] = lossRewards.getCost() * probability;

				dy[5] = gainRewards.getEff() * probability;
				dy[6] = lossRewards.getEff() * probability;
			} else {
				dy[3] = gainRewards.getEV() * probability;
				dy[4] = lossRewards.getEV() * probability;
			}

			for (int i = 0; i < totalExtra; ++i) {
				// Rewards are interleaved gain then loss per slot pair, after the
				// cost/effectiveness or EV pairs.
				dy[3 + 2 * (rewardMultiplier + i)] = gainRewards.getExtraValue(i) * probability;
				dy[4 + 2 * (rewardMultiplier + i)] = lossRewards.getExtraValue(i) * probability;
			}
		});

		final AbstractIntegrator odeIntegrator = new ClassicalRungeKuttaIntegrator(integrationStep);
		final double[] res = new double[ode.getDimension()];
		final double[] iv = new double[ode.getDimension()];
		// Only hazard states read these seeds; survival states evaluate their expressions at each
		// time.
		iv[0] = initialVector[gainState];
		iv[1] = initialVector[lossState];
		odeIntegrator.integrate(ode, startTime, iv, endTime, res);

		// The two survival slots are dropped; index 0 is the area followed by the interleaved
		// reward pairs.
		return Arrays.copyOfRange(res, 2, res.length);
	}

	/**
	 * Adds time-array and event rewards of state id, weighted by the gap between the loss and gain
	 * curves, into disc with no undiscounted store.
	 */
	private static void calculateGainOrLossIntervalAndDiscreteRewards(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final List<AnalysisNode> states,
			final PartSAStateFunctionInfo[] info, final int id, final int gainState, final int lossState, final Double[] constants, final double[] initialVector, final TimeUnit survivalTimeUnit,
			final double startTime, final double endTime, final double integrationStep, final RewardsCache[][] rewards, final TreeSpecialKeywordDouble tkwd, final EVStore disc) {
		final AnalysisNode gainNode = states.get(gainState);
		final AnalysisNode lossNode = states.get(lossState);

		for (int payoff = 1; payoff <= rewards[id].length; ++payoff) {
			final RewardsCache rc = rewards[id][payoff - 1];

			if (rc != null) {
				final AnalysisNode curNode = states.get(id);
				calculateIntervalReward(calcReq, calcReqData, states, curNode, info, payoff, survivalTimeUnit, startTime, endTime, integrationStep, rc, tkwd, v -> {
					final double prevGainProbability = info[gainState].type == PartSAStateFunctionType.SURVIVAL ? evalSurvivalFunction(gainNode, calcReq, constants[gainState]) : v[gainState];
					final double currGainProbability = info[lossState].type == PartSAStateFunctionType.SURVIVAL ? evalSurvivalFunction(lossNode, calcReq, constants[lossState]) : v[lossState];

					return currGainProbability - prevGainProbability;
				}, initialVector.clone(), disc, null);

				calculateDiscreteReward(calcReq, calcReqData, curNode, payoff, survivalTimeUnit, startTime, endTime, rc, tkwd, () -> {
					final double prevGainProbability = evalSurvivalFunction(gainNode, gainState, calcReq, info, tkwd, startTime, tkwd.getValueRawD(), integrationStep, constants, initialVector);
					final double currGainProbability = evalSurvivalFunction(lossNode, lossState, calcReq, info, tkwd, startTime, tkwd.getValueRawD(), integrationStep, constants, initialVector);

					return currGainProbability - prevGainProbability;
				}, disc, null);
			}
		}
	}

	/**
	 * Offset 0 picks gain values and offset 1 loss values from the interleaved pairs, skipping the
	 * area at index 0.
	 */
	private static EVStore getGainOrLossStoreFromVector(final CalcRequirements calcReq, final int totalExtra, final int rewardMultiplier, final int offset, final double[] vector) {
		final EVStore s = new SimpleEVStore(totalExtra);

		if (calcReq.isCE()) {
			s.setCost(vector[1 + offset]);
			s.setEff(vector[3 + offset]);
			s.calcRatio();
		} else {
			s.setEV(vector[1 + offset]);
		}

		for (int i = 0; i < totalExtra; ++i) {
			s.setExtraValue(i, vector[1 + 2 * (rewardMultiplier + i) + offset]);
		}

		return s;
	}

	/**
	 * Gain minus loss, with a null gain treated as zero: gain EV 5 and loss EV 3 give 2.
	 */
	private static EVStore getDiffStore(final EVStore gainStore, final EVStore lossStore) {
		final EVStore diffStore = new SimpleEVStore(lossStore.getExtraValuesLength());

		if (gainStore != null) {
			diffStore.incr(gainStore);
		}

		diffStore.incrMult(lossStore, -1d);

		return diffStore;
	}

	/**
	 * Scans each table-constant interval at the integration step for pairs whose later curve dips
	 * below an earlier one, recording each period with its area and rewards.
	 */
	public List<PartSACrossoverInfo> calcCrossovers(final CalcRequirements calcReq) {
		if (!this.verify(calcReq)) {
			return null;
		}

		final TreeSpecialKeywordDouble tkwd = calcReq.getTreeGlobalsCacheCurrent().getIdentifierTables().totalTime;
		final List<AnalysisNode> states = this.getKids().stream().map(n -> (AnalysisNode) n).toList();
		final TreePreferencesCache prefs = calcReq.getPrefs().getTreePreferencesCache();
		final RewardsCache[][] rewards = getRewardsCache(prefs, TreePreferencesUtils.getPayoffs(prefs), states);
		final TimeUnit survivalTimeUnit = getSurvivalTimeUnit(calcReq);
		final double timeHorizon = this.evalTimeHorizon(calcReq);
		final double integrationStep = this.evalIntegrationStep(survivalTimeUnit, calcReq);
		final PartSAStateFunctionInfo[] info = this.getStateFunctionInfos(calcReq, states);
		final int rewardMultiplier = calcReq.isCE() ? 2 : 1;
		final TreePreferencesCalcReqData calcReqData = calcReq.getTreePrefsData().calcReqData;
		final short totalExtra = calcReqData.getMaxAttrToCalc();
		final ImmutableMap<TimeInterval, Double[]> timeSurvivalMap = getIntervalToSurvivalConstMap(info, 0d, timeHorizon);
		final double[] survivalFunctions = new double[states.size()];
		// Absolute accuracy 1e-9 with a maximal order of 5.
		final BracketingNthOrderBrentSolver solver = new BracketingNthOrderBrentSolver(1.0e-9, 5);
		final Stream.Builder<PartSACrossoverInfo> builder = Stream.builder();

		for (Map.Entry<TimeInterval, Double[]> entry : timeSurvivalMap.entrySet()) {
			final TimeInterval ti = entry.getKey();
			final Double[] constants = entry.getValue();
			double[] previousSurvivalFunctions = null;
			double prevStepTime = ti.startTime;
			// Open-crossing flags and start times are reset per interval; open crossings are
			// closed at the interval end.
			final boolean[][] crossovers = new boolean[states.size()][states.size()];
			final double[][] crossoverTimes = new double[states.size()][states.size()];

			for (double t : MathUtils.fromToWithStep(ti.startTime, ti.endTime, integrationStep)) {
				tkwd.setValueRawD(t);

				if (previousSurvivalFunctions != null) {
					evalSurvivalFunctions(states, calcReq, info, tkwd, prevStepTime, t, integrationStep, constants, survivalFunctions, survivalFunctions, null, null);

					for (int i = 0; i < states.size(); ++i) {
						for (int j = 0; j < i; ++j) {
							final double diff = survivalFunctions[i] - survivalFunctions[j];
							final double prevDiff = previousSurvivalFunctions[i] - previousSurvivalFunctions[j];

							// A negative difference opens a crossover unless this is the
							// interval's last time, where any open one is closed instead.
							if (diff < 0d && t != ti.endTime) {
								if (!crossovers[i][j]) {
									crossovers[i][j] = true;

									// If the curves already met or crossed at the previous step,
									// that step's time is the start; otherwise the exact meeting
									// time is solved.
									if (prevDiff <= 0d) {
										crossoverTimes[i][j] = prevStepTime;
									} else {
										crossoverTimes[i][j] = getExactTime(calcReq, solver, info, tkwd, states, i, j, integrationStep, constants, previousSurvivalFunctions, prevStepTime, t);
									}
								}
							} else if (crossovers[i][j]) {
								crossovers[i][j] = false;

								final double lastTimeWithoutCrossing = diff > 0d ? getExactTime(calcReq, solver, info, tkwd, states, i, j, integrationStep, constants, previousSurvivalFunctions,
										prevStepTime, t) : t;

								builder.add(fillCrossoverInfo(calcReq, calcReqData, tkwd, info, rewardMultiplier, totalExtra, states, i, j, constants, survivalTimeUnit, crossoverTimes[i][j],
										lastTimeWithoutCrossing, integrationStep, rewards));
							}
						}
					}
				} else {
					// The first time only evaluates curves, continuing hazard states from the
					// previous interval's end values.
					previousSurvivalFunctions = new double[states.size()];
					evalSurvivalFunctions(states, calcReq, info, tkwd, prevStepTime, t, integrationStep, constants, survivalFunctions, survivalFunctions, null, null);
				}

				System.arraycopy(survivalFunctions, 0, previousSurvivalFunctions, 0, survivalFunctions.length);
				prevStepTime = t;
			}
		}

		tkwd.setValueRawD(0d);

		// Pieces split at interval boundaries are joined back into single crossovers.
		return PartSACrossoverInfo.mergeAdjacentInfos(builder.build().toList());
	}

	/**
	 * Builds one crossover record: seeds hazard survivals at the start, integrates area and
	 * rewards, then adds time-array and event rewards.
	 */
	private static PartSACrossoverInfo fillCrossoverInfo(final CalcRequirements calcReq, final TreePreferencesCalcReqData calcReqData, final TreeSpecialKeywordDouble tkwd,
			final PartSAStateFunctionInfo[] info, final int rewardMultiplier, final int totalExtra, final List<AnalysisNode> states, final int gainState, final int lossState,
			final Double[] constants, final TimeUnit survivalTimeUnit, final double startTime, final double endTime, final double integrationStep, final RewardsCache[][] rewards) {
		// When the gain index is the last state, the gain side is reported as the dead label with
		// no reward store.
		final Integer gainState0 = gainState == states.size() - 1 ? null : Integer.valueOf(gainState);
		final String gainStateName = gainState == states.size() - 1 ? DEAD : SemanticUtil.getStateUnderCurve(states.get(gainState).getTreeNodeMaster());
		final String lossStateName = SemanticUtil.getStateUnderCurve(states.get(lossState).getTreeNodeMaster());

		final double[] initialVector = new double[states.size()];

		// Hazard states integrate from 0 to the crossover start with survival 1 at time 0.
		for (int i = 0; i < states.size(); ++i) {
			if (info[i].type == PartSAStateFunctionType.HAZARD) {
				initialVector[i] = calculateSurvivalFunctionFromHazardFunction(calcReq, states.get(i), tkwd, 0d, startTime, integrationStep, 1d);
			}
		}

		final double[] gainLossAreaAndRewards = calculateGainLossAreaAndRewards(calcReq, tkwd, rewardMultiplier, totalExtra, states, info, gainState, lossState, constants, initialVector,
				startTime, endTime, integrationStep, rewards);

		final EVStore gainReward = gainState0 == null ? null : getGainOrLossStoreFromVector(calcReq, totalExtra, rewardMultiplier, 0, gainLossAreaAndRewards);
		final EVStore lossReward = getGainOrLossStoreFromVector(calcReq, totalExtra, rewardMultiplier, 1, gainLossAreaAndRewards);

		if (gainState0 != null) {
			calculateGainOrLossIntervalAndDiscreteRewards(calcReq, calcReqData, states, info, gainState, gainState, lossState, constants, initialVector, survivalTimeUnit, startTime, endTime,
					integrationStep, rewards, tkwd, gainReward);
		}

		calculateGainOrLossIntervalAndDiscreteRewards(calcReq, calcReqData, states, info, lossState, gainState, lossState, constants, initialVector, survivalTimeUnit, startTime, endTime,
				integrationStep, rewards, tkwd, lossReward);

		final EVStore diffReward = getDiffStore(gainReward, lossReward);

		return new PartSACrossoverInfo(startTime, endTime, gainState0, lossState, gainStateName, lossStateName, gainLossAreaAndRewards[0], gainReward, lossReward, diffReward);
	}

	/**
	 * Splits the horizon into report slices, runs calculateStates on each and appends a cumulative
	 * summary row.
	 */
	public List<PartSATimeReportInfo> calcTimeReport(final CalcRequirements calcReq, final String userTimeReportStep) {
		if (!this.verify(calcReq)) {
			return null;
		}

		final EVStore entryTotalRewards = this.calculateParentsStore(calcReq, true);

		final TreeSpecialKeywordDouble tkwd = calcReq.getTreeGlobalsCacheCurrent().getIdentifierTables().totalTime;
		final List<AnalysisNode> states = this.getKids().stream().map(n -> (AnalysisNode) n).toList();
		final TreePreferencesCache prefs = calcReq.getPrefs().getTreePreferencesCache();
		final List<Integer> payoffs = TreePreferencesUtils.getPayoffs(prefs);
		final RewardsCache[][] rewards = getRewardsCache(prefs, payoffs, states);
		final TimeUnit survivalTimeUnit = getSurvivalTimeUnit(calcReq);
		final double timeHorizon = this.evalTimeHorizon(calcReq);
		final double integrationStep = this.evalIntegrationStep(survivalTimeUnit, calcReq);
		final Pair<Double, Integer> timeReportStep = this.evalTimeReportStep(survivalTimeUnit, calcReq, userTimeReportStep);
		final PartSAStateFunctionInfo[] info = this.getStateFunctionInfos(calcReq, states);
		final PartSACrossoverBehavior crossoverBehavior = SemanticUtil.getCrossoverBehavior(this.getTreeNodeMaster());
		final double[] currentSurvivalFunctions = new double[states.size()];
		final double[] monotoneFunctions = new double[states.size()];
		final double[] previousSurvivalFunctions = new double[states.size()];
		final double[] probabilityFunctions = new double[states.size() + 1];
		final double[] initialVector = new double[states.size()];
		final double[] previousProbabilityFunctions = new double[states.size() + 1];
		double prevStepTime = 0d;
		int timeReportIndex = 0;
		final List<PartSATimeReportInfo> result = new ArrayList<>();

		// The range is scaled by the divisor and each time divided back, so monthly steps on
		// annual curves land on exact twelfths.
		for (double t : MathUtils.fromToWithStep(0d, timeHorizon * timeReportStep.right().doubleValue(), timeReportStep.left())) {
			t /= timeReportStep.right().doubleValue();
			tkwd.setValueRawD(t);
			final Double[] constants = getSurvivalConstants(info, t);

			// Probabilities from the previous time are saved before being overwritten, giving each
			// row its start-of-slice values.
			System.arraycopy(probabilityFunctions, 0, previousProbabilityFunctions, 0, probabilityFunctions.length);

			evalSurvivalFunctions(states, calcReq, info, tkwd, prevStepTime, t, integrationStep, constants, currentSurvivalFunctions, currentSurvivalFunctions, monotoneFunctions,
					probabilityFunctions);

			// With STOP behaviour any crossing at this time aborts the report.
			this.checkCrossover(calcReq, crossoverBehavior, currentSurvivalFunctions);

			// Time 0 only primes the survival values; each later time closes the slice from
			// prevStepTime.
			if (t > 0d) {
				final PartSAStatesInfo statesInfo = this.calculateStates(calcReq, entryTotalRewards, payoffs, states, rewards, survivalTimeUnit, info, prevStepTime, t, integrationStep, tkwd,
						crossoverBehavior, previousSurvivalFunctions, monotoneFunctions, initialVector);

				result.add(new PartSATimeReportInfo(
						Integer.valueOf(timeReportIndex),
						Double.valueOf(prevStepTime),
						Double.valueOf(t),
						previousProbabilityFunctions.clone(),
						probabilityFunctions.clone(),
						statesInfo
				));

				++timeReportIndex;
				prevStepTime = t;
			}

			// The current envelope becomes the start survival for the next slice's exit boundary
			// term.
			System.arraycopy(monotoneFunctions, 0, previousSurvivalFunctions, 0, monotoneFunctions.length);
		}

		tkwd.setValueRawD(0d);

		// Runs after all slices so running totals can be chained across rows.
		final PartSAStatesInfo summary = calculateTimeReportSummary(calcReq, states, result);
		result.add(new PartSATimeReportInfo(null, null, null, null, null, summary));

		return List.copyOf(result);
	}

	/**
	 * Checks adjacent curves only; a later curve lower than the previous one beyond tolerance is
	 * an error.
	 */
	private void checkCrossover(final CalcRequirements calcReq, final PartSACrossoverBehavior crossoverBehavior, final double[] survivalFunctions) {
		if (crossoverBehavior == PartSACrossoverBehavior.STOP) {
			for (int i = 0; i < survivalFunctions.length - 1; ++i) {
				final double diff = survivalFunctions[i + 1] - survivalFunctions[i];

				if (diff < 0d && !MathUtils.veryCloseToZero(diff)) {
					this.crossoverError(calcReq);
				}
			}
		}
	}

	/**
	 * Chains cumulative values through the report rows in place and builds the summary row from
	 * totals over all rows.
	 */
	private static PartSAStatesInfo calculateTimeReportSummary(final CalcRequirements calcReq, final List<AnalysisNode> states, final List<PartSATimeReportInfo> report) {
		final TreePreferencesCalcReqData calcReqData = calcReq.getTreePrefsData().calcReqData;
		final short totalExtra = calcReqData.getMaxAttrToCalc();
		double totalArea = 0d;
		final EVStore disc = new SimpleEVStore(totalExtra);
		final EVStore undisc = calcReqData.getDiscountRates() == null ? null : new SimpleEVStore(totalExtra);
		final double[] areas = new double[states.size()];
		final EVStore[] stateDisc = createStores(states, totalExtra);
		final EVStore[] stateUndisc = calcReqData.getDiscountRates() == null ? null : createStores(states, totalExtra);

		for (int i = 0; i < report.size(); ++i) {
			final PartSATimeReportInfo entry = report.get(i);

			// Each row's cumulative values start from the previous row's, which already include
			// all earlier rows.
			if (i > 0) {
				entry.statesInfo.cum.incr(report.get(i - 1).statesInfo.cum);
				entry.statesInfo.cumArea += report.get(i - 1).statesInfo.cumArea;

				// This loop stops before the dead row because its stores are null; the area loop
				// below includes it.
				for (int j = 0; j < states.size(); ++j) {
					entry.statesInfo.states.get(j).cum.incr(report.get(i - 1).statesInfo.states.get(j).cum);
				}

				for (int j = 0; j < entry.statesInfo.states.size(); ++j) {
					entry.statesInfo.states.get(j).cumArea += report.get(i - 1).statesInfo.states.get(j).cumArea;
				}
			}

			entry.statesInfo.cum.incr(entry.statesInfo.disc);
			entry.statesInfo.cumArea += entry.statesInfo.totalArea;

			for (int j = 0; j < states.size(); ++j) {
				final PartSAStateInfo state = entry.statesInfo.states.get(j);
				state.cum.incr(state.disc);
			}

			for (final PartSAStateInfo state : entry.statesInfo.states) {
				state.cumArea += state.area;
			}

			totalArea += entry.statesInfo.totalArea;
			disc.incr(entry.statesInfo.disc);

			if (undisc != null) {
				undisc.incr(entry.statesInfo.undisc);
			}

			final List<PartSAStateInfo> states3 = entry.statesInfo.states;

			for (int j = 0; j < states.size(); ++j) {
				final PartSAStateInfo stateReport = states3.get(j);
				areas[j] += stateReport.area;
				stateDisc[j].incr(stateReport.disc);

				if (stateUndisc != null) {
					stateUndisc[j].incr(stateReport.undisc);
				}
			}
		}

		final PartSAStateInfo[] summaryStates = new PartSAStateInfo[states.size() + 1];
		// Dead area is the total elapsed time minus the real states' areas.
		double dead = totalArea;

		for (int i = 0; i < states.size(); ++i) {
			dead -= areas[i];
			final String state = SemanticUtil.getStateUnderCurve(states.get(i).getTreeNodeMaster());
			summaryStates[i] = new PartSAStateInfo(i, state, areas[i], areas[i], stateDisc[i], stateUndisc == null ? null : stateUndisc[i], stateDisc[i]);
		}

		summaryStates[states.size()] = new PartSAStateInfo(states.size(), DEAD, dead, dead, null, null, null);

		// In the summary, totals double as cumulative values since they already span every slice.
		return new PartSAStatesInfo(Stream.of(summaryStates).toList(), totalArea, totalArea, disc, undisc, disc);
	}

	/**
	 * Wraps a derivative lambda and a fixed dimension as the Apache Commons Math ODE interface.
	 */
	private static FirstOrderDifferentialEquations createEquations(final int dimension, final DerivativeComputationFunction computationFunction) {
		return new FirstOrderDifferentialEquations() {
			@Override
			public int getDimension() {
				return dimension;
			}

			@Override
			public void computeDerivatives(final double t, final double[] y, final double[] yDot) {
				computationFunction.computeDerivatives(t, y, yDot);
			}
		};
	}
}
