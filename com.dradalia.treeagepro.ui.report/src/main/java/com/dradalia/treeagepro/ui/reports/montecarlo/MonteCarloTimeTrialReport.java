/*
 * Shows a Monte Carlo run's time-based results one trial at a time in a NatTable, with controls to
 * step through the trials or jump to one. fillDataArea reads the strategy, the DES flag and the
 * trial count from the report parameters. It then loads the sorted trial numbers present in the
 * data and builds the pager and the table. Each navigation step changes index and calls requery,
 * which reruns the per-trial query into the shared items list and refreshes the table. Rows are
 * grouped by stage, with the first row of each group as the parent of the rest, and reward values
 * are turned from running totals into per-row increments.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.Equivalence;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MonteCarloTimeTrialReport extends MonteCarloReportViewer {

	/**
	 * Report design parameter key for the strategy index; when it is absent, the query covers all
	 * strategies.
	 */
	static final String PARAM_STRATEGY_INDEX = "strategyIndex";

	/**
	 * Rows shown by the table; the same list object is passed to createTable, so it is cleared and
	 * refilled in place on each requery.
	 */
	private final List<TimeTrialReportItem> items = new ArrayList<>();

	/**
	 * Trial numbers found in the data, in ascending order, which goToTrial's binary search
	 * requires.
	 */
	private int[] trials;
	/**
	 * A position in trials, not a trial number; it stays 0 when trials is empty.
	 */
	private int index;
	private Optional<Integer> strategy;
	/**
	 * Total trial count from the run parameters, used for the label and the input range; trials
	 * may hold fewer values.
	 */
	private int numTrials;
	private boolean isDES;

	private NatTable natTable;

	private List<Integer> payoffs;
	private List<TimeReportsUtil.DistInfo> dists;
	private List<String> trackers;

	@Override
	public void fillDataArea(Composite parent, ReportHelper stateData) {
		parent.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());

		ReportParameters reportParams = stateData.getDataContextInput().getReportParameters();
		strategy = getStrategy(reportParams);
		isDES = isDES(reportParams, strategy);
		numTrials = (int) reportParams.getDataProviderParameters().get("numTrials");
		trials = getTrials(stateData);

		// Pagination controls
		Composite paginator = new Composite(parent, SWT.NONE);
		paginator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Eight columns put the eight controls below on one row: trial label, four arrow buttons,
		// caption, text field and Go.
		paginator.setLayout(GridLayoutFactory.swtDefaults().numColumns(8).create());

		Label trialLabel = new Label(paginator, SWT.NONE);
		trialLabel.setText(getTrialLabelText());

		Button btnFirst = new Button(paginator, SWT.FLAT);
		btnFirst.setLayoutData(GridDataFactory.swtDefaults().indent(20, 0).create());

		Button btnPrevious = new Button(paginator, SWT.FLAT);
		Button btnNext = new Button(paginator, SWT.FLAT);

		Button btnLast = new Button(paginator, SWT.FLAT);

		btnFirst.setToolTipText("First trial");
		btnPrevious.setToolTipText("Previous trial");
		btnNext.setToolTipText("Next trial");
		btnLast.setToolTipText("Last trial");

		btnPrevious.setImage(Activator.getDefault().getImage("icons/etool16/nav_prev.png"));
		btnNext.setImage(Activator.getDefault().getImage("icons/etool16/nav_next.png"));
		btnFirst.setImage(Activator.getDefault().getImage("icons/etool16/nav_first.png"));
		btnLast.setImage(Activator.getDefault().getImage("icons/etool16/nav_last.png"));

		Label lbl = new Label(paginator, SWT.NONE);
		lbl.setText("Go to trial:");
		lbl.setLayoutData(GridDataFactory.swtDefaults().indent(20, 0).create());

		Text text = new Text(paginator, SWT.BORDER);
		text.setTextLimit(12);

		Button btnGoButton = new Button(paginator, SWT.FLAT);
		btnGoButton.setText("Go");
		btnGoButton.setLayoutData(GridDataFactory.swtDefaults().hint(40, SWT.DEFAULT).create());

		// One listener serves all five buttons, telling them apart by event source, and then
		// updates the label for the trial now shown.
		SelectionListener listener = SelectionListener.widgetSelectedAdapter(event -> {

			if (event.getSource() == btnNext) {
				next(stateData);
			} else if (event.getSource() == btnPrevious) {
				prev(stateData);
			} else if (event.getSource() == btnFirst) {
				first(stateData);
			} else if (event.getSource() == btnLast) {
				last(stateData);
			} else if (event.getSource() == btnGoButton) {
				goToTrial(text.getDisplay(), stateData, text.getText());
			}

			trialLabel.setText(getTrialLabelText());
			trialLabel.requestLayout();
		});

		// Pressing Return in the field acts like Go, except that an empty field is ignored instead
		// of reported.
		text.addTraverseListener(event -> {
			if (event.detail == SWT.TRAVERSE_RETURN && !text.getText().isEmpty()) {
				goToTrial(text.getDisplay(), stateData, text.getText());
				trialLabel.setText(getTrialLabelText());
			}
		});

		btnNext.addSelectionListener(listener);
		btnPrevious.addSelectionListener(listener);
		btnFirst.addSelectionListener(listener);
		btnLast.addSelectionListener(listener);
		btnGoButton.addSelectionListener(listener);

		// Built last because createNatTable fills payoffs, dists and trackers, which fillItemsList
		// needs; until the table exists, requery does nothing.
		natTable = createNatTable(parent, stateData, true);
	}

	static Optional<Integer> getStrategy(ReportParameters data) {
		return Optional.ofNullable((Integer) data.getReportDesignParameters().get(PARAM_STRATEGY_INDEX));
	}

	/**
	 * With no strategy chosen, this checks whichever node the strategies map yields first; a
	 * strategy counts as DES when its node has a subtype.
	 */
	static boolean isDES(ReportParameters data, Optional<Integer> strategy) {
		NodeInfo strategyInfo;
		@SuppressWarnings("unchecked")
		Map<Integer, NodeInfo> strategiesMap = (Map<Integer, NodeInfo>) data.getDataProviderParameters().get("strategiesMap");
		if (strategy.isPresent()) {
			strategyInfo = strategiesMap.get(strategy.get());
		} else {
			strategyInfo = strategiesMap.values().iterator().next();
		}
		return strategyInfo.getNodeSubtype() != null;
	}

	private String getTrialLabelText() {
		// For example "Trial: 7 of 100"; with no trials it shows 0.
		return "Trial: " + (trials.length == 0 ? 0 : trials[index]) + " of " + numTrials;
	}

	private NatTable createNatTable(Composite parent, ReportHelper stateData, boolean withMultiRowSelectionLayer) {
		MonteCarloOutput output = MonteCarloOutput.getFromReportParameters(stateData.getDataContextInput().getReportParameters());
		TreePreferencesCache treePreferences = stateData.getTreePreferences();
		payoffs = TimeReportsUtil.getFilteredPayoffs(treePreferences, output);
		dists = TimeReportsUtil.getFilteredDistributions(treePreferences, output);
		trackers = TimeReportsUtil.getFilteredTrackers(treePreferences, output, false);

		// One list of column names per distribution, in the same order as dists, so the accessor
		// lines up with each item's distribution arrays.
		ImmutableList<List<String>> distColumns = FluentIterable.from(dists).transform(TimeReportsUtil.DistInfo::getNames).toList();
		TimeTrialReportColumnAccessor columnAccessor = new TimeTrialReportColumnAccessor(stateData, payoffs, trackers, distColumns);
		fillItemsList(stateData);
		return MarkovCohortReportCommon.createTable(parent, items, columnAccessor, new GridData(SWT.FILL, SWT.FILL, true, true),
				withMultiRowSelectionLayer, true, freezeColumn(), MarkovCohortReportCommon.ReportType.EXTENDED_REPORT);
	}

	private int freezeColumn() {
		// DES tables freeze two leading columns and others freeze one.
		return isDES ? 2 : 1;
	}

	/**
	 * Each navigation method requeries only when index actually changes, so repeated clicks at
	 * either end run no query.
	 */
	private void next(ReportHelper stateData) {
		if (index < trials.length - 1) {
			index++;
			requery(stateData);
		}
	}

	private void prev(ReportHelper stateData) {
		if (index > 0) {
			index--;
			requery(stateData);
		}
	}

	private void first(ReportHelper stateData) {
		if (index != 0) {
			index = 0;
			requery(stateData);
		}
	}

	private void last(ReportHelper stateData) {
		// The guard covers an empty trials array, where length - 1 would be -1.
		if (trials.length > 0 && index != trials.length - 1) {
			index = trials.length - 1;
			requery(stateData);
		}
	}

	private void goToTrial(Display display, ReportHelper stateData, String trialText) {
		if (trialText.isEmpty()) {
			MessageDialog.openError(display.getActiveShell(), "Error", "Enter a trial number");
			return;
		}
		try {
			int trial = Integer.parseInt(trialText);
			// The range check uses numTrials, so a number inside the range may still be absent
			// from trials.
			if (trial < 1 || trial > numTrials) {
				MessageDialog.openError(display.getActiveShell(), "Error", "Enter a valid trial number between 1 and " + numTrials);
				return;
			}

			// This works because trials is sorted; with trials {1, 4, 9}, entering 4 gives index
			// 1, and entering 5 gives a negative result and the error below.
			int idx = Arrays.binarySearch(trials, trial);
			if (idx < 0) {
				MessageDialog.openError(
					display.getActiveShell(),
					"Error",
					"Trial " + trial + " doesn't exist or is filtered out"
				);
				return;
			}
			if (idx != index) {
				index = idx;

				requery(stateData);
			}
		} catch (NumberFormatException e) {
			MessageDialog.openError(display.getActiveShell(), "Error", "Enter a valid trial number");
		}
	}

	@Override
	public void requery(ReportHelper stateData) {
		if (natTable != null) {
			fillItemsList(stateData);
			natTable.refresh();
		}
	}

	private void fillItemsList(ReportHelper stateData) {
		try {
			// The query and grouping run before items is cleared, so an SQLException leaves the
			// previous rows in place before it is rethrown unchecked.
			Iterable<List<TimeTrialReportItem>> groups = getItemsFromResultSet(getResultSet(stateData), payoffs, dists, trackers);
			for (List<TimeTrialReportItem> group : groups) {
				// The first row of each stage group is the parent, and the remaining rows become
				// its depth-1 children.
				List<TimeTrialReportItem> children = group.subList(1, group.size());
				group.get(0).children = children;
				for (TimeTrialReportItem child : children) {
					child.depth = 1;
				}
			}
			items.clear();
			groups.forEach(items::addAll);
			transformCumRewardsToIncrRewards();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private static Iterable<List<TimeTrialReportItem>> getItemsFromResultSet(ResultSet rs, List<Integer> payoffs,
			List<TimeReportsUtil.DistInfo> dists, List<String> trackers) throws SQLException {
		List<TimeTrialReportItem> memo = Lists.newArrayList();
		while (rs.next()) {
			TimeTrialReportItem child = createItem(rs, payoffs, dists, trackers);
			memo.add(child);
		}
		return IterableUtil.group(memo,
				Equivalence.equals().onResultOf((TimeTrialReportItem item) -> Optional.ofNullable(item.stage)));
	}

	private static TimeTrialReportItem createItem(ResultSet rs, List<Integer> payoffs, List<TimeReportsUtil.DistInfo> dists,
			List<String> trackers) throws SQLException {
		int stage = rs.getInt("Stage");
		double time = rs.getDouble("Time");
		int nodeIndex = rs.getInt("NodeIndex");
		// Read as an object so that a SQL NULL stays null instead of becoming 0.
		Integer parentIndex = (Integer) rs.getObject("ParentIndex");
		String label = rs.getString("Label");
		Enumerator type = MarkovCohortReportCommon.getNodeTypeFromResultSet(rs, "Type");

		double[] rewards = new double[payoffs.size()];
		for (int i = 0; i < payoffs.size(); i++) {
			int idx = payoffs.get(i);
			// Each payoff adds its event and time parts; payoff 3, for example, reads Attr3_Event
			// plus Attr3_Time.
			rewards[i] = rs.getDouble("Attr" + idx + "_Event") + rs.getDouble("Attr" + idx + "_Time");
		}

		Stream.Builder<double[]> builder = Stream.builder();
		for (TimeReportsUtil.DistInfo dist : dists) {
			List<String> columns = dist.getColumns();
			double[] array = new double[columns.size()];
			for (int j = 0; j < columns.size(); j++) {
				array[j] = rs.getDouble(columns.get(j));
			}
			builder.add(array);
		}

		double[] trackerValues = new double[trackers.size()];
		for (int i = 0; i < trackers.size(); i++) {
			trackerValues[i] = rs.getDouble(trackers.get(i));
		}
		return new TimeTrialReportItem(MarkovCohortReportItemType.REGULAR, nodeIndex, parentIndex, stage, time, label, type,
				rewards, builder.build().toList(), trackerValues);
	}

	private void transformCumRewardsToIncrRewards() {
		// Runs from the end so that item i-1 still holds its running total when it is subtracted
		// from item i; totals 5, 8, 12 become 5, 3, 4. The pass spans every row, across group
		// boundaries.
		for (int i = items.size() - 1; i >= 1; i--) {
			TimeTrialReportItem prev = items.get(i - 1);
			MathUtils.subtractDoubleArrays(items.get(i).rewards, prev.rewards);
		}
	}

	/**
	 * @return the trial numbers present in the time data, in ascending order
	 */
	private int[] getTrials(ReportHelper stateData) {

		Stream<Integer> resultSetToStream = JDBCUtil.resultSetToStream(() -> {
			// GROUP BY yields each trial once and ORDER BY sorts them, which goToTrial's binary
			// search relies on.
			String trialsQuery = String.format("SELECT Trial FROM %s GROUP BY Trial ORDER BY Trial", "TimeDataVariCol");
			return getDatabaseManager(stateData).execute(trialsQuery);
		}, rs -> rs.getInt("Trial"));

		return resultSetToStream.mapToInt(Integer::intValue).toArray();
	}

	@Override
	protected ResultSet getResultSet(ReportHelper stateData) throws SQLException {
		int trial = trials.length == 0 ? 0 : trials[index];

		// The strategy filter carries its own trailing space; trial 7 with strategy 2 gives "WHERE
		// Trial = 7 AND Strategy = 2 ORDER BY RowIndex", and with no strategy the filter is left
		// out.
		String query = "SELECT * FROM %s JOIN %s ON NodeIndex = Node WHERE Trial = %d %sORDER BY RowIndex";
		String format = String.format(query,
				"TimeDataVariCol", "Nodes", trial,
				strategy.map(s -> "AND Strategy = " + s + " ").orElse(""));
		return getDatabaseManager(stateData).execute(format);
	}
}
