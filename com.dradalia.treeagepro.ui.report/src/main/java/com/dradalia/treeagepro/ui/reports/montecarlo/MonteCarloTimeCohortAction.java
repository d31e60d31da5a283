/*
 * Builds the Monte Carlo time cohort report. After a preference check, the action copies the
 * report data and starts a background job. The job reads per-trial time records from the current
 * database, turns them into per-stage cohort rows keyed by node index, and writes them to the new
 * database's TimeDataCohort, Summary and StateProbData tables, then opens the report editor on the
 * UI thread. The central structure is a list indexed by stage, where each entry pairs a
 * node-index-to-row map with an array of tracker totals. When des is set, event times are cut into
 * unit periods and nodes are folded onto their root node; unless trial sets are summed, results
 * are divided by the number of trials.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.Equivalence;
import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.analysis.reports.util.DiscountingRatesList;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.stream.Stream;

import org.apache.commons.math3.util.MathArrays;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Action that prepares the data of the Monte Carlo time cohort report and opens it.
 */
public final class MonteCarloTimeCohortAction extends MonteCarloDataAction {
	/**
	 * Supplies the strategy name stored in every cohort row and is passed to the report as the
	 * NodeInfo parameter.
	 */
	private final NodeInfo strategyInfo;
	/**
	 * When present, restricts the node and time-data queries to this strategy and is stored as
	 * each row's Markov index; otherwise that index is 0.
	 */
	private final Optional<Integer> strategy;
	/**
	 * Switches to time-based processing: records are bucketed into unit periods by their Time
	 * value, discounted interpolation fills period boundaries, and nodes are collapsed onto their
	 * root node.
	 */
	private final boolean des;

	public MonteCarloTimeCohortAction(IWorkbenchPage page, String text, NodeInfo strategyInfo, Optional<Integer> strategy, boolean des, IReportContextEditorInput<AnalysisParams> editorInput) {
		super(null, null, text, "montecarlo-time-cohort-dashboard", page, editorInput);
		this.strategyInfo = strategyInfo;
		this.strategy = strategy;
		this.des = des;
	}

	@Override
	public void run() {
		// Stops before any data is copied when the tree preference is on; the dialog tells the
		// user to rerun the analysis with it off.
		if (!checkOptionDisabled(editorInput, "timeReportSkipNodeID", "Skip records without data updates")) {
			return;
		}

		// Checked exceptions from copying are rethrown unchecked, so the job below is never
		// scheduled when the copy fails.
		try {
			copyReportData();
		} catch (Exception exception) {
			Throwables.throwIfUnchecked(exception);
			throw new RuntimeException(exception);
		}
		targetEditorInput.getReportParameters().putDataProviderParameter("NodeInfo", strategyInfo);
		// State-to-survival data is passed to the report only when both pieces are set, so the
		// provider never receives one without the other.
		if (strategyInfo.getStatesToSurvivalColumns() != null
				&& strategyInfo.getStatesToSurvival() != null) {
			targetEditorInput.getReportParameters().putDataProviderParameter(
					"StatesToSurvivalColumns",
					strategyInfo.getStatesToSurvivalColumns());
			targetEditorInput.getReportParameters().putDataProviderParameter(
					"StatesToSurvival",
					strategyInfo.getStatesToSurvival());
		}
		// The display is captured here on the calling thread because the job body runs on a worker
		// thread; asyncExec then hands the editor opening back to that display's thread.
		Display parentDisplay = Display.getCurrent();
		Job job = Job.create(
				"Preparing Report",
				(ICoreRunnable) monitor -> {
					// The editor opens only when the tables were filled and the job was not
					// canceled; a PartInitException is only logged.
					if (fillCohortTables(monitor)) {
						parentDisplay.asyncExec(() -> {
							try {
								ReportEditorFactory.openReportEditor(workbenchPage, targetEditorInput);
							} catch (PartInitException i) {
								LoggingUtil.getLog().error("", i);
							}
						});
					}
				});
		// Marks the job as user-initiated so the platform shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Returns true when the boolean preference under the given key is off; when it is on, shows a
	 * modal error naming the option and returns false.
	 */
	private static boolean checkOptionDisabled(IReportContextInput<?> editorInput, String opionKeys, String optionName) {
		if (TreePreferencesUtils.getBoolean(editorInput.getTreePreferences(), opionKeys)) {
			MessageDialog.openError(null, "Unable to generate report", String.format(
					"The report cannot be generated because the time data were recorded with the option \"%s\" enabled.\nUncheck the checkbox \"%s\" in the tree preferences, rerun the analysis and generate the report again.",
					optionName,
					optionName));
			return false;
		}
		return true;
	}

	/**
	 * Returns false for the inherited hook; this action builds its tables itself in
	 * fillCohortTables instead.
	 */
	@Override
	protected boolean transformReportData() {
		return false;
	}

	/**
	 * Runs on the job thread. The cohort table is built and padded with unreached nodes before
	 * anything is written, and StateProbData must exist before fillSummaryTable inserts into it.
	 * Returns false on cancellation, whether it is detected inside getCohortTable through
	 * CancellationException or afterwards through the monitor; SQL errors are rethrown unchecked.
	 */
	private boolean fillCohortTables(IProgressMonitor monitor) {
		Stopwatch stopwatch = Stopwatch.createStarted();
		try {
			TreePreferencesCache treePreferences = targetEditorInput.getTreePreferences();
			List<Integer> payoffs = TimeReportsUtil.getFilteredPayoffs(treePreferences);
			ReportParameters reportParameters = targetEditorInput.getReportParameters();
			// The des flag goes to both the data provider and the report design.
			reportParameters.putDataProviderParameter("des", des);
			reportParameters.putReportDesignParameter("des", des);
			MonteCarloOutput monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParameters);
			List<String> tracker = TimeReportsUtil.getFilteredTrackers( treePreferences, monteCarloOutput, false);
			List<String> summaryTracker = TimeReportsUtil.getFilteredTrackers(treePreferences, monteCarloOutput, true);
			// Discount rates, used only to interpolate period boundaries, and the node-to-root map
			// are computed only in des mode; otherwise null is passed.
			double[] discountingRates = des ? getDiscountingRates(treePreferences, monteCarloOutput) : null;

			List<Pair<TIntObjectMap<CohortTableRow>, double[]>> cohortTables = getCohortTable(
					monitor,
					des ? getNodeToStateMap() : null,
					payoffs,
					tracker,
					monteCarloOutput.getBasicParams().isSumTrialSets(),
					discountingRates);

			// Padding must come before the tables are written so that unreached nodes appear with
			// zero probability.
			addMissingNodesToCohortTable(cohortTables, payoffs);

			getNewDB().createTable("StateProbData",
					"(Stage DOUBLE, MarkovIndex INT, MarkovName VARCHAR, StateIndex INT, TunnelIndex INT, State VARCHAR, NodeType VARCHAR, Probability DOUBLE)");

			fillCohortTable(cohortTables, payoffs, summaryTracker);
			fillSummaryTable(cohortTables, payoffs, summaryTracker, treePreferences);

			LoggingUtil.getLog().info("Cohort report generation time: {}", stopwatch.stop());
			return !monitor.isCanceled();
		} catch (SQLException exception) {
			throw new RuntimeException(exception);
		} catch (CancellationException exception) {
			return false;
		}
	}

	/**
	 * Maps each node index to the descriptor of its root by following ParentIndex links until a
	 * node with a null parent is reached. Example: node 7 with parent 3, whose parent is null,
	 * maps to node 3's descriptor, and node 3 maps to itself. Nodes are restricted to the strategy
	 * when one is given.
	 */
	private TIntObjectMap<NodeDescriptor> getNodeToStateMap() throws SQLException {
		ResultSet nodes = getCurrentDB().execute("SELECT * FROM %s %sORDER BY NodeIndex".formatted(
				"Nodes",
				strategy.isPresent() ? "WHERE Strat = " + strategy.get() + " " : ""));
		TIntObjectMap<Integer> parentByChild = new TIntObjectHashMap<>();
		TIntObjectMap<NodeDescriptor> descriptors = new TIntObjectHashMap<>();
		while (nodes.next()) {
			int index = nodes.getInt("NodeIndex");
			// getObject keeps a SQL NULL parent as null, which marks a root.
			Integer parentIndex = (Integer) nodes.getObject("ParentIndex");
			String label = nodes.getString("Label");
			Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(nodes, "Type");
			descriptors.put(index, new NodeDescriptor(index, label, nodeType));
			parentByChild.put(index, parentIndex);
		}

		TIntObjectMap<NodeDescriptor> result = new TIntObjectHashMap<>();
		parentByChild.forEachEntry((index, parent) -> {
			int currentIndex = index;
			Integer currentParent = parent;
			while (currentParent != null) {
				currentIndex = currentParent;
				currentParent = parentByChild.get(currentIndex);
			}
			result.put(index, descriptors.get(currentIndex));
			return true;
		});
		return result;
	}

	/**
	 * Writes one TimeDataCohort row per node per stage, then a final block of all-stage rows from
	 * collectSummary whose stage is null. StagePayoff holds the sum over all nodes in that stage,
	 * and TotalPayoff holds the running sum up to and including that stage. Example: stage sums 2
	 * and 3 give totals 2 and 5; the all-stage rows get stage sum 5 and total 5.
	 */
	private void fillCohortTable(List<Pair<TIntObjectMap<CohortTableRow>, double[]>> cohortTables, List<Integer> payoffs, List<String> summaryTracker) throws SQLException {
		Pair<TIntObjectMap<CohortTableRow>, double[]> summary = collectSummary(cohortTables, summaryTracker.size());

		List<String> columns = getColumns(payoffs, summaryTracker);
		getNewDB().createTable("TimeDataCohort", columns);

		PreparedStatement request = getNewDB().prepareInsertRequest("TimeDataCohort", columns.size());
		// Shared running total; each stage's rows are inserted right after it is updated, so they
		// see the cumulative value at that point.
		double[] summaryStagePayoffs = new double[payoffs.size()];
		for (Pair<TIntObjectMap<CohortTableRow>, double[]> rows : cohortTables) {
			double[] stagePayoffs = CohortTableRow.sumValues(payoffs.size(), rows.left().valueCollection(), row -> row.values);
			MathUtils.addDoubleArrays(summaryStagePayoffs, stagePayoffs);
			fillCohortTableStage(
					request,
					rows.left(),
					stagePayoffs,
					summaryStagePayoffs,
					rows.right());
		}
		double[] stagePayoffs = CohortTableRow.sumValues(payoffs.size(), summary.left().valueCollection(), row -> row.values);
		fillCohortTableStage(
				request,
				summary.left(),
				stagePayoffs,
				summaryStagePayoffs, summary.right());
	}

	/**
	 * Column order must match the order in which fillCohortTableStage binds values: seven fixed
	 * columns, then three columns per payoff, then one column per tracker.
	 */
	private static List<String> getColumns(List<Integer> payoffs, List<String> summaryTracker) {
		Stream.Builder<String> builder = Stream.builder();
		builder.add("Stage INT");
		builder.add("MarkovName VARCHAR");
		builder.add("NodeIndex INT");
		builder.add("ParentNodeIndex INT");
		builder.add("NodeName VARCHAR");
		builder.add("NodeType VARCHAR");
		builder.add("Probability DOUBLE");
		for (int payoffIndex : payoffs) {
			builder.add("Payoff" + payoffIndex + " DOUBLE");
			builder.add("StagePayoff" + payoffIndex + " DOUBLE");
			builder.add("TotalPayoff" + payoffIndex + " DOUBLE");
		}
		for (String trackerName : summaryTracker) {
			builder.add(trackerName.concat(" DOUBLE"));
		}
		return builder.build().toList();
	}

	/**
	 * In des mode stages are unit periods, so the largest Time is rounded up (7.3 gives 8);
	 * otherwise the largest recorded Stage is used.
	 */
	private int getMaxStage() throws SQLException {
		if (des) {
			return MathUtils.checkedCast(Math.ceil(
					getCurrentDB().getSingleValue("SELECT MAX(Time) FROM TimeDataVariCol")));
		} else {
			return MathUtils.checkedCast(
					getCurrentDB().getSingleValue("SELECT MAX(Stage) FROM TimeDataVariCol"));
		}
	}

	/**
	 * Builds the per-stage cohort table from all trials. Each trial's rows are converted to
	 * increments, padded with zero rows up to maxStage, then grouped by stage. Each stage group
	 * adds its values to the matching cohort rows, and the stage's last row adds its tracker
	 * values to the stage totals. Throws CancellationException between trials when the monitor is
	 * canceled.
	 */
	private List<Pair<TIntObjectMap<CohortTableRow>, double[]>> getCohortTable(IProgressMonitor monitor, TIntObjectMap<NodeDescriptor> descriptors, List<Integer> payoffs, List<String> summaryTracker, boolean squash, double[] discountRates) throws SQLException {
		int maxStage = getMaxStage();
		// The query orders by Trial and RowIndex, so each trial's rows are adjacent and in
		// recording order; both the grouping by trial and the cumulative-to-increment step rely on
		// this.
		Iterable<List<TimeDataTableRow>> trialsIter = IterableUtil.group(
				resultSetToIterable(
						getCurrentDB().execute(
								"SELECT * FROM %s JOIN %s ON NodeIndex = Node %sORDER BY Trial, RowIndex".formatted(
										"TimeDataVariCol",
										"Nodes",
										strategy.isPresent() ? "WHERE Strategy = " + strategy.get() + " " : "")),
						payoffs,
						summaryTracker),
				Equivalence.equals().onResultOf(row -> row.trial));

		List<Pair<TIntObjectMap<CohortTableRow>, double[]>> cohortTables = new ArrayList<>();

		int trialsCount = 0;
		for (List<TimeDataTableRow> trialRows : trialsIter) {
			if (monitor.isCanceled()) {
				throw new CancellationException();
			}

			if (des) {
				// In des mode the trial is first cut into unit periods, and each row's event and
				// time payoffs are merged into one array.
				trialRows = transformRowsToPeriods(trialRows, payoffs.size(), summaryTracker.size(), discountRates);
			}

			// Must run after the period transform so that interpolated boundary rows take part in
			// the differencing.
			transformCumValuesToIncrValues(trialRows);

			TimeDataTableRow lastRow = trialRows.get(trialRows.size() - 1);
			// A trial that ends before maxStage gets one row per missing stage at its last node,
			// with zero payoff increments and the last tracker values. The node therefore counts
			// as reached in every later stage, and its trackers keep being added.
			if (lastRow.stage < maxStage) {
				// One zero array is shared by all padding rows; it is only read when it is added
				// into cohort rows.
				double[][] values = new double[1][payoffs.size()];
				Stream.Builder<TimeDataTableRow> rows = Stream.builder();
				trialRows.forEach(rows);
				for (int stage = lastRow.stage + 1; stage <= maxStage; ++stage) {
					TimeDataTableRow extrapolated = new TimeDataTableRow(lastRow.trial, stage, 0.0, lastRow.nodeIndex, lastRow.parentNodeIndex, lastRow.nodeLabel, lastRow.nodeType, values, lastRow.trackers);
					rows.add(extrapolated);
				}
				trialRows = rows.build().toList();
			}

			for (List<TimeDataTableRow> trialRowsForStage : IterableUtil.group(trialRows, Equivalence.equals().onResultOf(row -> row.stage))) {
				// In des mode the whole stage group counts once, under the root node of its first
				// row, so reachCount rises by one per trial and stage, and the parent index is
				// null.
				if (des) {
					TimeDataTableRow firstRow = trialRowsForStage.get(0);
					NodeDescriptor descriptor = descriptors.get(firstRow.nodeIndex);
					int nodeIndex = descriptor.index;
					CohortTableRow row = getAndUpdateCohortRow(
							cohortTables,
							firstRow.stage, nodeIndex, null,
							descriptor.label,
							descriptor.nodeType,
							payoffs,
							summaryTracker);
					for (TimeDataTableRow currentRow : trialRowsForStage) {
						MathUtils.addDoubleArrays(row.values, currentRow.values[0]);
					}
				} else {
					// Otherwise each row counts toward its own node, so a node visited twice in
					// one stage of a trial is counted twice.
					for (TimeDataTableRow currentRow : trialRowsForStage) {
						CohortTableRow row = getAndUpdateCohortRow(
								cohortTables,
								currentRow.stage,
								currentRow.nodeIndex,
								currentRow.parentNodeIndex,
								currentRow.nodeLabel,
								currentRow.nodeType,
								payoffs,
								summaryTracker);

						MathUtils.addDoubleArrays(row.values, currentRow.values[0]);
					}
				}

				// update summary data
				TimeDataTableRow currentRow = trialRowsForStage.get(trialRowsForStage.size() - 1);
				// Only the stage's last row contributes tracker values, so each trial adds one
				// tracker vector per stage.
				Pair<TIntObjectMap<CohortTableRow>, double[]> cohortStage = getStage(cohortTables, currentRow.stage, summaryTracker);
				MathUtils.addDoubleArrays(cohortStage.right(), currentRow.trackers);
			}

			++trialsCount;
		}

		// Without trial-set summing, reach counts become fractions of trials, and payoffs and
		// trackers become per-trial means: a node reached in 3 of 4 trials gets probability 0.75.
		// With summing, the raw count stays as the probability. With no trials the list is empty,
		// so no division runs.
		for (Pair<TIntObjectMap<CohortTableRow>, double[]> pair : cohortTables) {
			if (!squash) {
				MathArrays.scaleInPlace(1.0 / trialsCount, pair.right());
			}

			for (CohortTableRow row : pair.left().valueCollection()) {
				row.probability = (double) row.reachCount;
				if (!squash) {
					row.probability /= trialsCount;
					MathArrays.scaleInPlace(1.0 / trialsCount, row.values);
				}
			}
		}

		return cohortTables;
	}

	/**
	 * Fetches the row for the node in the given stage, creating it on first reach with the
	 * strategy's Markov index and name, and counts one more reach. The parent, label and type from
	 * the first call are kept for later calls.
	 */
	private CohortTableRow getAndUpdateCohortRow(
			List<Pair<TIntObjectMap<CohortTableRow>, double[]>> cohortTables,
			int stage, int nodeIndex, Integer parentNodeIndex,
			String nodeLabel,
			Enumerator nodeType,
			List<Integer> payoffs,
			List<String> summaryTracker) {
		Pair<TIntObjectMap<CohortTableRow>, double[]> cohortStage = getStage(cohortTables, stage, summaryTracker);
		CohortTableRow row;
		if (cohortStage.left().containsKey(nodeIndex)) {
			row = cohortStage.left().get(nodeIndex);
		} else {
			row = new CohortTableRow(
					stage, strategy.orElse(0), strategyInfo.getName(),
					nodeIndex, parentNodeIndex, nodeLabel, nodeType, payoffs.size());
			cohortStage.left().put(nodeIndex, row);
		}
		row.reachCount++;
		return row;
	}

	/**
	 * Returns one rate per filtered payoff, in the same order, since transformRowsToPeriods picks
	 * the rate by payoff position; each rate is looked up with zero for the first two arguments.
	 */
	private static double[] getDiscountingRates(TreePreferencesCache treePreferences, MonteCarloOutput montecarloOutput) {
		List<Integer> payoffs = TimeReportsUtil.getFilteredPayoffs(treePreferences, montecarloOutput);
		DiscountingRatesList discountingRates = montecarloOutput.getMonteLists().getDiscountingRatesList();
		return payoffs.stream().mapToDouble(p -> discountingRates.getRate(0, 0, p)).toArray();
	}

	/**
	 * Splits one trial into unit periods. Every row whose Time is at most period + 1 is emitted
	 * with stage set to period and its event and time payoffs added together. If the last emitted
	 * row does not end exactly on the boundary and the next row lies beyond it, a boundary row at
	 * time period + 1 is interpolated between the two with the payoff's discount rate. Example:
	 * rows at 0.4 and 1.7 give 2 periods and output 0.4 (stage 0), an interpolated 1.0 (stage 0)
	 * and 1.7 (stage 1).
	 */
	private static List<TimeDataTableRow> transformRowsToPeriods(List<TimeDataTableRow> trialRows, int payoffCount, int summaryCount, double[] discountRates) {
		// Requires a non-empty list; a last time of 0 still yields one period.
		int periods = MathUtils.checkedCast(Math.ceil(trialRows.get(trialRows.size() - 1).time));
		if (periods == 0) {
			periods = 1;
		}
		// Zero event and time values at time 0 serve as the left end when a boundary falls before
		// the first row.
		double[] zeroPayoff = { 0.0, 0.0 };
		Iterator<TimeDataTableRow> iter = trialRows.iterator();
		TimeDataTableRow previous = null;
		TimeDataTableRow current = iter.next();
		Stream.Builder<TimeDataTableRow> builder = Stream.builder();
		for (int period = 0; period < periods; ++period) {
			while (current.time <= period + 1) {
				builder.add(
						new TimeDataTableRow(
								current.trial,
								period,
								current.time,
								current.nodeIndex,
								current.parentNodeIndex,
								current.nodeLabel,
								current.nodeType,
								new double[][] { MathArrays.ebeAdd(current.values[0], current.values[1]) },
								current.trackers));
				if (iter.hasNext()) {
					previous = current;
					current = iter.next();
				} else {
					break;
				}
			}
			// The interpolated row takes the node of the row after the boundary and the trackers
			// of the row before it, or zeros when there is no such row.
			if ((previous == null || previous.time != period + 1) && current.time > period + 1) {
				double[] values = new double[payoffCount];
				for (int payoffIndex = 0; payoffIndex < values.length; ++payoffIndex) {
					double[] left = previous == null ? zeroPayoff : new double[] { previous.values[0][payoffIndex], previous.values[1][payoffIndex] };
					double leftTime = previous == null ? 0.0 : previous.time;
					double[] right = new double[] { current.values[0][payoffIndex], current.values[1][payoffIndex] };
					values[payoffIndex] = TimeReportHelper.interpolate(period + 1, discountRates[payoffIndex], leftTime, current.time, left, right);
				}
				double[] summary = previous == null ? new double[summaryCount] : previous.trackers;
				builder.add(new TimeDataTableRow(current.trial, period, period + 1, current.nodeIndex, current.parentNodeIndex, current.nodeLabel, current.nodeType, new double[][] { values }, summary));
			}
		}
		return builder.build().toList();
	}

	/**
	 * Turns cumulative payoffs into per-row increments in place. It walks backwards so that each
	 * row subtracts a predecessor that is still cumulative: 2, 5, 9 becomes 2, 3, 4. Only the
	 * first value array changes, and the first row is left as it is.
	 */
	private static void transformCumValuesToIncrValues(List<TimeDataTableRow> trialRows) {
		for (int i = trialRows.size() - 1; i >= 1; --i) {
			TimeDataTableRow left = trialRows.get(i - 1);
			TimeDataTableRow right = trialRows.get(i);
			MathUtils.subtractDoubleArrays(right.values[0], left.values[0]);
		}
	}

	/**
	 * Gives every node a zero-probability row in each stage where it has none, so that each stage
	 * lists the same nodes. Also passes the root nodes to the report as markovStates. In des mode
	 * only root nodes are added, matching the root-level rows built there.
	 */
	private void addMissingNodesToCohortTable(
			List<Pair<TIntObjectMap<CohortTableRow>, double[]>> cohortTables,
			List<Integer> payoffs) throws SQLException {
		ResultSet nodes = getCurrentDB().execute((
						"SELECT * FROM %s %sORDER BY NodeIndex").formatted(
				"Nodes",
				strategy.isPresent() ? "WHERE Strat = " + strategy.get() + " " : ""));

		Stream.Builder<NodeInfo> stateNodes = Stream.builder();

		while (nodes.next()) {
			int index = nodes.getInt("NodeIndex");
			Integer parent = (Integer) nodes.getObject("ParentIndex");
			if (des && parent != null) {
				continue;
			}
			String label = nodes.getString("Label");
			Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(nodes, "Type");

			// Must run after getCohortTable, since only stages that already exist are padded.
			for (int stage = 0; stage < cohortTables.size(); ++stage) {
				TIntObjectMap<CohortTableRow> cohortStage = cohortTables.get(stage).left();
				if (!cohortStage.containsKey(index)) {
					CohortTableRow row = new CohortTableRow(
							stage, strategy.orElse(0), strategyInfo.getName(), index, parent, label, nodeType,
							payoffs.size());
					row.probability = 0.0;
					cohortStage.put(index, row);
				}
			}

			// Subtyped nodes are described by their parent type plus the subtype; other nodes by
			// their type alone.
			if (parent == null) {
				if (nodeType instanceof NodeSubtype) {
					stateNodes.add(
							new NodeInfo(label, SemanticUtil.getParentType((NodeSubtype) nodeType),
									(NodeSubtype) nodeType));
				} else {
					stateNodes.add(new NodeInfo(label, (NodeType) nodeType, null));
				}
			}
		}

		targetEditorInput.getReportParameters().putDataProviderParameter("markovStates", stateNodes.build().toList());
	}

	/**
	 * Wraps the result set lazily; every iterator advances the same cursor, so the rows can be
	 * walked only once. Each row holds two value arrays, taken from the Event and Time columns of
	 * each payoff, plus the tracker columns named in summaryTracker. SQL errors are rethrown
	 * unchecked.
	 */
	private static Iterable<TimeDataTableRow> resultSetToIterable(ResultSet resultSet, List<Integer> payoffs, List<String> summaryTracker) {
		return () -> new AbstractIterator<TimeDataTableRow>() {
			@Override
			protected TimeDataTableRow computeNext() {
				try {
					if (resultSet.next()) {
						int trial = resultSet.getInt("Trial");
						int stage = resultSet.getInt("Stage");
						double time = resultSet.getDouble("Time");
						int node = resultSet.getInt("Node");
						Integer parentNodeIndex = (Integer)resultSet.getObject("ParentIndex");
						String nodeLabel = resultSet.getString("Label");
						Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet, "Type");
						double[][] values = new double[2][payoffs.size()];
						for (int i = 0; i < payoffs.size(); ++i) {
							values[0][i] = resultSet.getDouble("Attr" + payoffs.get(i) + "_Event");
							values[1][i] = resultSet.getDouble("Attr" + payoffs.get(i) + "_Time");
						}
						double[] summary = new double[summaryTracker.size()];
						for (int i = 0; i < summaryTracker.size(); ++i) {
							summary[i] = resultSet.getDouble(summaryTracker.get(i));
						}
						return new TimeDataTableRow(trial, stage, time, node, parentNodeIndex, nodeLabel, nodeType, values, summary);
					}
					return endOfData();
				} catch (SQLException exception) {
					throw new RuntimeException(exception);
				}
			}
		};
	}

	/**
	 * Grows the list with empty stages so that the list index equals the stage number: asking for
	 * stage 3 on an empty list adds four entries. Stages never reached get an empty map and zero
	 * trackers.
	 */
	private static Pair<TIntObjectMap<CohortTableRow>, double[]> getStage(List<Pair<TIntObjectMap<CohortTableRow>, double[]>> cohortTables, int stage, List<String> summaryTracker) {
		while (cohortTables.size() <= stage) {
			cohortTables.add(new Pair<>(new TIntObjectHashMap<>(), new double[summaryTracker.size()]));
		}
		return cohortTables.get(stage);
	}

	/**
	 * Merges each node's rows across stages by summing their payoffs; the first stage that holds
	 * the node supplies its parent, label and type, and the stage is left null. The returned
	 * tracker array is the last stage's own array, not a sum, or zeros when there are no stages.
	 */
	private Pair<TIntObjectMap<CohortTableRow>, double[]> collectSummary(List<Pair<TIntObjectMap<CohortTableRow>, double[]>> cohortTables, int summaryTrackers) {
		TIntObjectMap<CohortTableRow> summarizedRows = new TIntObjectHashMap<>();
		double[] summary = new double[summaryTrackers];
		for (Pair<TIntObjectMap<CohortTableRow>, double[]> pair : cohortTables) {
			pair.left().forEachEntry((nodeIndex, right) -> {
				CohortTableRow summaryRow;
				if (summarizedRows.containsKey(nodeIndex)) {
					summaryRow = summarizedRows.get(nodeIndex);
				} else {
					summaryRow = new CohortTableRow(
							null,
							strategy.orElse(0),
							strategyInfo.getName(),
							nodeIndex,
							right.parentNodeIndex,
							right.nodeLabel,
							right.nodeType,
							right.values.length);
					summarizedRows.put(nodeIndex, summaryRow);
				}
				MathUtils.addDoubleArrays(summaryRow.values, right.values);
				return true;
			});
			summary = pair.right();
		}
		return new Pair<>(summarizedRows, summary);
	}

	/**
	 * Binds and executes one insert per row in the column order of getColumns. Stage and parent
	 * are bound with setObject, so null becomes SQL NULL for summary rows and roots.
	 */
	private static void fillCohortTableStage(
			PreparedStatement request,
			TIntObjectMap<CohortTableRow> rows,
			double[] stagePayoffs,
			double[] summaryPayoffs,
			double[] summaryTracker) throws SQLException {
		for (CohortTableRow row : rows.valueCollection()) {
			int index = 1;
			request.setObject(index++, row.stage);
			request.setString(index++, row.markovName);
			request.setInt(index++, row.nodeIndex);
			request.setObject(index++, row.parentNodeIndex);
			request.setString(index++, row.nodeLabel);
			request.setString(index++, row.nodeType.getName());
			request.setObject(index++, row.probability);
			for (int payoff = 0; payoff < stagePayoffs.length; ++payoff) {
				request.setDouble(index++, row.values[payoff]);
				request.setDouble(index++, stagePayoffs[payoff]);
				request.setDouble(index++, summaryPayoffs[payoff]);
			}
			for (double value : summaryTracker) {
				request.setDouble(index++, value);
			}
			request.execute();
		}
	}

	/**
	 * Writes the Summary table and StateProbData stage by stage. Rows are visited in their natural
	 * order: each root row starts a SummaryTableRow, and every following non-root row adds its
	 * payoffs to that root's transition totals, so the order must place a root before its
	 * children. The named cost, effectiveness or reward columns repeat the matching payoff and
	 * exist only when that payoff is among the filtered ones.
	 */
	private void fillSummaryTable(
			List<Pair<TIntObjectMap<CohortTableRow>, double[]>> cohortTables,
			List<Integer> payoffs,
			List<String> summaryTracker, TreePreferencesCache cache) throws SQLException {
		PrefConst.CalcType calctype = TreePreferencesUtils.getCalculationMethod(cache);
		List<String> columns = Lists.newArrayList("Stage INT",
				"MarkovIndex INT",
				"MarkovName VARCHAR",
				"NodeID INT",
				"NodeType VARCHAR",
				"StateIndex INT",
				"TunnelIndex INT",
				"State VARCHAR",
				"Probability DOUBLE");
		if (calctype == PrefConst.CalcType.ct_costEff) {
			if (payoffs.contains(cache.costPayoffCE())) {
				columns.add("StateCost DOUBLE");
				columns.add("TransCost DOUBLE");
				columns.add("StageCost DOUBLE");
				columns.add("TotalCost DOUBLE");
			}
			if (payoffs.contains(cache.effectivenessPayoffCE())) {
				columns.add("StateEffectiveness DOUBLE");
				columns.add("TransEffectiveness DOUBLE");
				columns.add("StageEffectiveness DOUBLE");
				columns.add("TotalEffectiveness DOUBLE");
			}
		} else {
			if (payoffs.contains(cache.activePayoff())) {
				columns.add("Reward DOUBLE");
				columns.add("TransRewards DOUBLE");
				columns.add("StageRewards DOUBLE");
				columns.add("TotalRewards DOUBLE");
			}
		}
		for (int payoff : payoffs) {
			columns.add("Attribute" + payoff + " DOUBLE");
			columns.add("TransAttribute" + payoff + " DOUBLE");
			columns.add("StageAttribute" + payoff + " DOUBLE");
			columns.add("TotalAttribute" + payoff + " DOUBLE");
		}
		for (String trackerName : summaryTracker) {
			columns.add(trackerName + " DOUBLE");
		}

		getNewDB().createTable("Summary", columns);
		PreparedStatement request = getNewDB().prepareInsertRequest("Summary", columns.size());
		// Every summary row keeps references to stageRewards and summaryReward. Both are complete,
		// including the current stage, before that stage's rows are inserted, so each row reports
		// the full stage total and running total.
		double[] summaryReward = new double[payoffs.size()];
		for (Pair<TIntObjectMap<CohortTableRow>, double[]> cohortStage : cohortTables) {
			TIntObjectMap<CohortTableRow> rows = cohortStage.left();
			int order = 0;
			List<SummaryTableRow> summaryRows = Lists.newArrayList();
			double[] stageRewards = new double[payoffs.size()];
			double[] transRewards = null;
			SummaryTableRow stageSum = null;
			for (CohortTableRow row : Ordering.natural().sortedCopy(rows.valueCollection())) {
				if (row.parentNodeIndex == null) {
					transRewards = new double[payoffs.size()];
					stageSum = new SummaryTableRow(
							row.stage,
							row.markovIndex,
							row.markovName,
							row.nodeIndex,
							order++,
							row.nodeLabel,
							row.nodeType,
							row.probability,
							row.values,
							transRewards,
							stageRewards,
							summaryReward,
							cohortStage.right());
					// Root rows count toward the stage total but not toward their own transition
					// totals.
					MathUtils.addDoubleArrays(stageRewards, row.values);
					summaryRows.add(stageSum);
				} else {
					MathUtils.addDoubleArrays(transRewards, row.values);
					MathUtils.addDoubleArrays(stageRewards, row.values);
				}
			}
			MathUtils.addDoubleArrays(summaryReward, stageRewards);

			fillSummaryTableStage(request, summaryRows, cache, calctype, payoffs);

			// The statement is prepared again for every stage, and each stage's rows are inserted
			// as one batch, with 0 and the node index in the fourth and fifth columns.
			PreparedStatement probRequest = getNewDB().prepareInsertRequest("StateProbData", 8);
			for (SummaryTableRow row : summaryRows) {
				probRequest.setDouble(1, row.stage);
				probRequest.setInt(2, row.markovIndex);
				probRequest.setString(3, row.markovName);
				probRequest.setInt(4, 0);
				probRequest.setInt(5, row.nodeIndex);
				probRequest.setString(6, row.stateName);
				probRequest.setString(7, row.nodeType.getName());
				probRequest.setDouble(8, row.probability);
				probRequest.addBatch();
			}
			probRequest.executeBatch();
		}
	}

	/**
	 * Binds values in the column order built by fillSummaryTable: fixed columns, the optional
	 * named block or blocks, four values per payoff, then trackers. indexOf returns -1 for a
	 * payoff not in the list, which matches the contains checks that left those columns out. The
	 * tunnel index is always 0.
	 */
	private static void fillSummaryTableStage(
			PreparedStatement request,
			List<SummaryTableRow> rows,
			TreePreferencesCache cache,
			PrefConst.CalcType calctype,
			List<Integer> payoffs) throws SQLException {
		if (calctype == PrefConst.CalcType.ct_costEff) {
			int costIndex = payoffs.indexOf(cache.costPayoffCE());
			int effectivenessIndex = payoffs.indexOf(cache.effectivenessPayoffCE());
			for (SummaryTableRow row : rows) {
				int index = 1;
				request.setInt(index++, row.stage);
				request.setInt(index++, row.markovIndex);
				request.setString(index++, row.markovName);
				request.setInt(index++, row.nodeIndex);
				request.setString(index++, row.nodeType.getName());
				request.setInt(index++, row.stateIndex);
				request.setInt(index++, 0);
				request.setString(index++, row.stateName);
				request.setDouble(index++, row.probability);
				if (costIndex >= 0) {
					request.setDouble(index++, row.stateRewards[costIndex]);
					request.setDouble(index++, row.transRewards[costIndex]);
					request.setDouble(index++, row.stageRewards[costIndex]);
					request.setDouble(index++, row.totalRewards[costIndex]);
				}
				if (effectivenessIndex >= 0) {
					request.setDouble(index++, row.stateRewards[effectivenessIndex]);
					request.setDouble(index++, row.transRewards[effectivenessIndex]);
					request.setDouble(index++, row.stageRewards[effectivenessIndex]);
					request.setDouble(index++, row.totalRewards[effectivenessIndex]);
				}
				for (int payoffIndex = 0; payoffIndex < row.stateRewards.length; ++payoffIndex) {
					request.setDouble(index++, row.stateRewards[payoffIndex]);
					request.setDouble(index++, row.transRewards[payoffIndex]);
					request.setDouble(index++, row.stageRewards[payoffIndex]);
					request.setDouble(index++, row.totalRewards[payoffIndex]);
				}
				for (double measure : row.trackers) {
					request.setDouble(index++, measure);
				}
				request.execute();
			}
		} else {
			int rewardIndex = payoffs.indexOf(cache.activePayoff());
			for (SummaryTableRow row : rows) {
				int index = 1;
				request.setInt(index++, row.stage);
				request.setInt(index++, row.markovIndex);
				request.setString(index++, row.markovName);
				request.setInt(index++, row.nodeIndex);
				request.setString(index++, row.nodeType.getName());
				request.setInt(index++, row.stateIndex);
				request.setInt(index++, 0);
				request.setString(index++, row.stateName);
				request.setDouble(index++, row.probability);
				if (rewardIndex >= 0) {
					request.setDouble(index++, row.stateRewards[rewardIndex]);
					request.setDouble(index++, row.transRewards[rewardIndex]);
					request.setDouble(index++, row.stageRewards[rewardIndex]);
					request.setDouble(index++, row.totalRewards[rewardIndex]);
				}
				for (int payoffIndex = 0; payoffIndex < row.stateRewards.length; ++payoffIndex) {
					request.setDouble(index++, row.stateRewards[payoffIndex]);
					request.setDouble(index++, row.transRewards[payoffIndex]);
					request.setDouble(index++, row.stageRewards[payoffIndex]);
					request.setDouble(index++, row.totalRewards[payoffIndex]);
				}
				for (double measure : row.trackers) {
					request.setDouble(index++, measure);
				}
				request.execute();
			}
		}
	}
}
