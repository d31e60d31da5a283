/*
 * Shows PartSA hazard curves stored in the "Hazard" table. extractData reads the rows into a
 * multimap keyed by state and captures the database path. It also records per-series model and
 * state metadata, taken from combine parameters when present and otherwise defaulting to the
 * current model. createData turns each series into a JSON point array and sets matching series
 * names. getCombinableID and createCombinableInfo use the fields filled by extractData, so they
 * need extraction to have run first. A table-conversion action pivots the stored rows into one row
 * per time value.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.BaseReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.actions.ConvertSeriesToTableAction;
import com.dradalia.treeagepro.ui.report.actions.ScaleXAxisAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.NameIndex;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;

public final class PartSAHazardJSReport extends PartSAGraphReport {

	/**
	 * The "\\n" puts a literal backslash followed by n into the text, not a line break; model and
	 * state are JSON-escaped before substitution.
	 */
	public static final String METADATA_TEMPLATE = "Model: %s" + "\\n" + "State: %s";
	/**
	 * These lists pair by position: entry i of each describes series i.
	 */
	private List<String> metadataSeriesNames;
	private List<String> metadataSourceModels;
	private String databasePath;

	public PartSAHazardJSReport() {
		super(false);
	}

	@Override
	protected String createData(final Multimap<NameIndex, DoublePoint> model) {
		// A null model is what extractData returns after an SQL error, and it renders as an empty
		// string.
		if (model == null) {
			return "";
		}
		// Both the names and the JSON arrays walk model.keySet(), so name i lines up with point
		// array i.
		final var index = processDuplicates(model.keySet().stream().map(NameIndex::name).toList());
		getChartConfig().setSeriesNames(index);
		return model.keySet().stream()//
			.map(n -> JSChartConfig.pointsToJSON(model.get(n)))//
			.collect(Collectors.joining(", ", "[", "]"));
	}

	/**
	 * If any name repeats, every name is numbered, not only the duplicates. For example, ["A",
	 * "B", "A"] becomes ["1. A", "2. B", "3. A"]. A list with no repeats is returned unchanged.
	 */
	private static List<String> processDuplicates(final List<String> seriesNames) {
		if (seriesNames.size() != Set.copyOf(seriesNames).size()) {
			return IntStream.range(0, seriesNames.size()).mapToObj(i -> (i + 1) + ". " + seriesNames.get(i)).toList();
		}
		return seriesNames;
	}

	@Override
	protected List<IAction> getReportActions(
		final ReportHelper helper,
		final boolean forEditing
	) {
		// The same three actions are offered whether or not forEditing is set.
		return List.of(
			getCombineAction(),
			getConvertToTableAction(helper),
			new ScaleXAxisAction(helper, getChartConfig()));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Multimap<NameIndex, DoublePoint> extractData(final ReportHelper helper) {
		final ReportParameters reportParameters = getReportParameters(helper);
		try {
			final DatabaseManager databaseManager = helper.getDatabaseManager();
			databasePath = databaseManager.getDatabasePath();
			final Multimap<NameIndex, DoublePoint> result = extractFromDB(databaseManager, "Hazard");
			final Object metadataModelNames = reportParameters.getDataProviderParameters().get("metadataSourceModel");
			final Object metadataSerieNames = reportParameters.getDataProviderParameters().get("metadataSeriesNames");
			// Both parameters must be lists, as createCombinableInfo supplies for combined
			// reports. The unchecked casts assume they hold strings.
			if ((metadataModelNames instanceof final List<?> lM) && metadataSerieNames instanceof final List<?> lN) {
				metadataSourceModels = (List<String>) lM;
				metadataSeriesNames = (List<String>) lN;
				// Only this branch pushes per-series metadata into the chart config.
				getChartConfig().setSeriesMetadata(getSeriesMetadata());
			} else {
				// Without combine parameters, every series is tagged with this report's model. For
				// example, three states under model "M" give ["M", "M", "M"].
				final String modelName = ((BaseReportInput) helper.getDataContextInput()).getModelName();
				metadataSeriesNames = result.keySet().stream().map(NameIndex::name).toList();
				metadataSourceModels = List.copyOf(Collections.nCopies(metadataSeriesNames.size(), modelName));
			}
			return result;
		} catch (final SQLException e) {
			// SQL failures are logged and the method falls through to return null.
			LoggingUtil.getLog().error("", e);
		}
		return null;
	}

	/**
	 * Produces one entry per source model, reading the series name at the same index. The
	 * series-name list must be at least as long, or get(i) throws.
	 */
	private List<String> getSeriesMetadata() {
		return IntStream.range(0, metadataSourceModels.size())//
			.mapToObj(i -> METADATA_TEMPLATE.formatted(StringUtil.escapeJSONString(metadataSourceModels.get(i)), StringUtil.escapeJSONString(metadataSeriesNames.get(i))))//
			.toList();
	}

	/**
	 * Each row becomes a (NameIndex(State, StateIndex), (X, Y)) pair. The immutable list multimap
	 * keeps duplicate points and their row order, grouped by key in order of first appearance.
	 */
	public static Multimap<NameIndex, DoublePoint> extractFromDB(
		final DatabaseManager databaseManager,
		final String tableName
	) throws SQLException {
		final ResultSet resultSet = databaseManager.execute(getQuery(tableName));

		return JDBCUtil.resultSetToStream(() -> resultSet, o -> {
			final ResultSet rs = o;
			final double x = rs.getDouble("X");
			final double y = rs.getDouble("Y");
			final String state = rs.getString("State");
			final int stateIndex = rs.getInt("StateIndex");
			return new Pair<>(new NameIndex(state, stateIndex), new DoublePoint(x, y));
		}).collect(ImmutableListMultimap.toImmutableListMultimap(Pair::left, Pair::right));

	}

	@Override
	protected String getReportID() {
		return "partsa-survival";
	}

	@Override
	public String getChartTitle(final ReportHelper helper) {
		return "PartSA Hazard Curves";
	}

	@Override
	protected void createPlotFormatArea(final ChartControlsPanel.TPSection rightSide) {
		new StrategyFormatContributor<>(
			rightSide,
			this::getChartConfig,
			this::getJSRenderer,
			false,
			true).fill(this::getChartConfig);
		super.createPlotFormatArea(rightSide);
	}

	@Override
	public String getCombinableID() {
		// The ID is the series-name list's string form, such as "[Healthy, Dead]". It throws
		// NullPointerException if extractData has not yet set the list.
		return metadataSeriesNames.toString();
	}

	@Override
	public CombinableInfo createCombinableInfo() {
		// The "metadataSourceModel" and "metadataSeriesNames" keys are the ones extractData looks
		// for, so a report built from this info takes its combined-metadata branch.
		return new CombinableInfo(databasePath, ImmutableMap.of(
			"metadataSourceModel",
			metadataSourceModels,
			"metadataSeriesNames",
			metadataSeriesNames,
			"D3_OverridenStrategies",
			getChartConfig().getSeriesPairs(),
			"metadataTableName",
			PartSAHazardJSReportAction.HAZARD_TABLE));
	}

	@Override
	public IAction createCombineAction(
		final IWorkbenchPage page,
		final IReportContextEditorInput<?> context,
		final List<CombinableInfo> combinable
	) {
		return new PartSACombinedAction(page, context, combinable, false);
	}

	public IAction getConvertToTableAction(ReportHelper helper) {
		return new ConvertSeriesToTableAction(helper) {
			@Override
			public List<String> getSeriesNames() {
				return getChartConfig().getSeriesNames().get();
			}

			private String getQuery() {
				// Ordering by X, then StateIndex, keeps all values for one time contiguous and in
				// state order, which the pivot in getData relies on.
				return "SELECT * FROM " + PartSAHazardJSReportAction.HAZARD_TABLE + " ORDER BY X, StateIndex";
			}

			@Override
			public List<List<Double>> getData(List<Integer> indexes) throws SQLException {
				final ResultSet resultSet = helper.getDatabaseManager().execute(getQuery());
				Double lastX = null;
				List<Double> row = null;
				List<List<Double>> result = new ArrayList<List<Double>>();

				while (resultSet.next()) {
					final double x = resultSet.getDouble("X");

					// A new row starts on the first record and whenever X changes, compared as
					// exact doubles.
					if (lastX == null || x != lastX) {
						row = new ArrayList<Double>();
						result.add(row);
						row.add(x);
						lastX = x;
					}

					// JDBC matches column labels case-insensitively, so "STATEINDEX" reads the
					// StateIndex column.
					if (indexes.contains(resultSet.getInt("STATEINDEX"))) {
						row.add(resultSet.getDouble("Y"));
					}
				}

				resultSet.close();
				return result;
			}
		};
	}
}
