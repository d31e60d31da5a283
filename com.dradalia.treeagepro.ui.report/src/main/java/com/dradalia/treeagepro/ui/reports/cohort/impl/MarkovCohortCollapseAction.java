/*
 * Lets the user merge the Markov states of a cohort report into fewer combined states, then writes
 * a new report database holding the merged rows and opens it. run builds a tree of Markov nodes
 * and their state items, gives states with the same name the same default collapsed state, and
 * shows a checkbox grid where each item is placed in one collapsed state column and states can be
 * renamed, added or removed. After OK, a background job groups the state items by collapsed state
 * and by the set of Markov nodes that use it, and reads the query rows stage by stage. It sums the
 * attribute columns per collapsed item, recomputes the stage and running total columns, inserts
 * the rows into a temporary copy of the table, and opens a report editor flagged as collapsed on
 * the UI thread.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortDataManager;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.AddChangeItemDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortAttrColumnGroup;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.CheckBoxPainterEx;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.GradientBackgroundPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.config.DefaultTreeLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellEditorMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * T is the cohort report item type; items supply markovIndex, nodeID, markovName, markovWeight,
 * stateIndex, tunnelIndex and nodeType, which are read directly by getCollapseItems.
 */
public final class MarkovCohortCollapseAction<T extends MarkovCohortReportCommon.MarkovCohortBasicReportItem<T>> extends ReportAction {
	/**
	 * Report parameter key set to true on the editor input of the collapsed report and read back
	 * by isCollapsed.
	 */
	private static final String MARKOV_COLLAPSED = "MarkovCollapsed";
	/**
	 * Column names read from the query result and used to find insert parameter positions;
	 * getColumnToIndexMap upper-cases result names, so these keys must stay upper-case.
	 */
	private static final String STAGE = "STAGE";
	private static final String MARKOVINDEX = "MARKOVINDEX";
	private static final String MARKOVNAME = "MARKOVNAME";
	private static final String MARKOVWEIGHT = "MARKOVWEIGHT";
	private static final String NODEID = "NODEID";
	private static final String STATEINDEX = "STATEINDEX";
	private static final String TUNNELINDEX = "TUNNELINDEX";
	private static final String STATE = "STATE";
	private static final String NODETYPE = "NODETYPE";

	private final ReportHelper helper;
	/**
	 * Called once per run to get the report items the collapse tree is built from.
	 */
	private final Supplier<List<T>> items;
	/**
	 * Gives the state name of an item; equal names are what getDefaultStates merges by default.
	 */
	private final Function<T, String> getStateName;
	private final String table;
	/**
	 * Source query whose rows are collapsed; it must return every column named above and every
	 * attribute column of attrColumnGroups, because fillRow looks each of them up by name.
	 */
	private final String query;
	/**
	 * When false, MARKOVWEIGHT is neither read (weight is taken as 1) nor written.
	 */
	private final boolean hasMarkovWeight;
	/**
	 * Each group names the numeric columns to sum, plus optional per-stage and running-total
	 * columns that are recomputed after merging.
	 */
	private final List<MarkovCohortAttrColumnGroup> attrColumnGroups;

	public MarkovCohortCollapseAction(String title, IWorkbenchPage page, ReportHelper helper, Supplier<List<T>> items,
									  Function<T, String> getStateName, String table, String query, boolean hasMarkovWeight,
									  List<MarkovCohortAttrColumnGroup> attrColumnGroups) {
		super(title, helper.getConfig().getId(), page, helper.getDataContextInput());
		this.helper = helper;
		this.items = items;
		this.getStateName = getStateName;
		this.table = table;
		this.query = query;
		this.hasMarkovWeight = hasMarkovWeight;
		this.attrColumnGroups = attrColumnGroups;
	}

	@Override
	public void run() {
		List<MarkovCohortCollapseItem> collapseItems = getCollapseItems();
		// getDefaultStates also sets collapsedStateIndex on each state item, so it must run before
		// the dialog shows those values.
		List<MarkovCohortCollapseState> initialStates = getDefaultStates(collapseItems);

		MarkovCohortCollapseDialog dialog = new MarkovCohortCollapseDialog(Display.getCurrent().getActiveShell(),
				collapseItems, initialStates);
		// On cancel nothing is written and no job is scheduled.
		if(dialog.open() != Window.OK) return;

		Job job = Job.create("Markov Collapse Job", (ICoreRunnable) monitor -> {
			// The dialog edited its states list in place; the job works from a snapshot list of
			// those same state objects.
			List<MarkovCohortCollapseState> chosenStates = List.copyOf(dialog.states);
			// Uses the collapsedStateIndex values the dialog left on collapseItems.
			Map<MarkovStateTunnelIndex, MarkovCohortCollapseItem> markovItems = collapseStates(collapseItems, chosenStates);

			try {
				AnalysisReportEditorInput editorInput = fillCollapsedTable(markovItems);
				// The job runs off the UI thread, so opening the editor is posted to the workbench
				// display.
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
					try {
						ReportEditorFactory.openReportEditor(workbenchPage, editorInput);
					} catch (PartInitException e) {
						// Runnable cannot throw checked exceptions, so the editor failure is
						// rethrown unchecked.
						throw new RuntimeException(e);
					}
				});
			} catch(RuntimeException ex) {
				// Unchecked exceptions pass through unchanged and checked ones are wrapped, so any
				// failure ends the job with that exception.
				throw ex;
			} catch(Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		// Marks the job as started by the user so the workbench reports its progress.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Items lacking markovIndex or nodeID are dropped; the rest are grouped by Markov index, then
	 * node ID, keeping first-seen order, and a repeated node ID keeps its first item. The result
	 * is flat, each Markov parent followed by its children: items (m0,n5),(m0,n7),(m1,n5) give
	 * [M0, n5, n7, M1, n5].
	 */
	private List<MarkovCohortCollapseItem> getCollapseItems() {
		Map<Integer, Map<Integer, T>> map = items.get().stream()
				.filter(item -> item.markovIndex != null && item.nodeID != null)
				.collect(Collectors.groupingBy(item -> item.markovIndex, LinkedHashMap::new,
						Collectors.toMap(item -> item.nodeID, item -> item, (x, y) -> x, LinkedHashMap::new)));

		Stream.Builder<MarkovCohortCollapseItem> stream = Stream.builder();
		map.forEach((markovIndex, submap) -> {
			// Every group holds at least one item, so the parent's name and weight are taken from
			// its first child.
			T someItem = submap.values().iterator().next();

			// Parents carry null nodeID, stateIndex and tunnelIndex; a null nodeID is how
			// collapseStates, the label accumulator and the column accessor tell parents from
			// state rows.
			MarkovCohortCollapseItem markovItem = new MarkovCohortCollapseItem(markovIndex, someItem.markovName,
					someItem.markovWeight, null, null, null, NodeType.MARKOV_NODE, someItem.markovName);
			Stream.Builder<MarkovCohortCollapseItem> substream = Stream.builder();

			submap.forEach((nodeID, item) -> {
				MarkovCohortCollapseItem childItem = new MarkovCohortCollapseItem(markovItem.markovIndex, markovItem.markovName,
						markovItem.markovWeight, nodeID, item.stateIndex, item.tunnelIndex, item.nodeType,
						getStateName.apply(item));
				// Children sit at depth 1 below their Markov parent in the dialog tree.
				childItem.depth = 1;
				substream.add(childItem);
			});
			// children is set before the parent is added, so collapseStates can reach every state
			// item through its parent.
			markovItem.children = substream.build().toList();

			stream.add(markovItem);
			markovItem.children.forEach(stream::add);
		});
		return stream.build().toList();
	}

	/**
	 * Numbers distinct state names in first-seen order across all Markov nodes and puts every
	 * non-Markov item in the state of its name. Example: M0 has Healthy and Sick, M1 has Healthy
	 * and Dead, so Healthy is 0, Sick 1, Dead 2, and both Healthy items get collapsedStateIndex 0.
	 * Markov parents are skipped.
	 */
	private static List<MarkovCohortCollapseState> getDefaultStates(List<MarkovCohortCollapseItem> items) {
		Map<String, MarkovCohortCollapseState> initialStatesMap = new LinkedHashMap<>();
		int stateIndex = 0;
		for(MarkovCohortCollapseItem item: items) {
			if (item.nodeType != NodeType.MARKOV_NODE) {
				if (initialStatesMap.containsKey(item.state)) {
					item.collapsedStateIndex = initialStatesMap.get(item.state).index;
				} else {
					MarkovCohortCollapseState state = new MarkovCohortCollapseState(stateIndex++, item.state);
					initialStatesMap.put(item.state, state);
					item.collapsedStateIndex = state.index;
				}
			}
		}
		return new ArrayList<>(initialStatesMap.values());
	}

	private static Map<MarkovStateTunnelIndex, MarkovCohortCollapseItem> collapseStates(
			List<MarkovCohortCollapseItem> items, List<MarkovCohortCollapseState> states) {
		// Keeps the first item per Markov index; parents come before their children in
		// getCollapseItems order, so each value is the parent.
		Map<Integer, MarkovCohortCollapseItem> markovItems = items.stream()
				.collect(Collectors.toMap(item -> item.markovIndex, Function.identity(), (x,y) -> x));

		// Only parents have a null nodeID, so this gathers each parent's children, grouped by
		// chosen collapsed state in ascending index order.
		Map<Integer, List<MarkovCohortCollapseItem>> stateItems = items.stream().filter(item -> item.nodeID == null)
				.flatMap(item -> item.children.stream())
				.collect(Collectors.groupingBy(item -> item.collapsedStateIndex, TreeMap::new, Collectors.toList()));

		// Larger sets of Markov indexes first, then lexicographic order
		Ordering<Set<Integer>> ordering = Ordering.natural()
				.onResultOf((Set<Integer> set) -> set.size()).reverse()
				.compound(Ordering.<Integer>natural().lexicographical());

		// Keys each collapsed state by the sorted set of Markov indexes whose children use it;
		// states with equal sets share one entry. Example: state 0 used by M0 and M1, state 1 by
		// M0, state 2 by M1 give {0,1}→{0}, {0}→{1}, {1}→{2}, iterated in that order.
		Map<SortedSet<Integer>, Map<Integer, List<MarkovCohortCollapseItem>>> map = stateItems.entrySet().stream()
				.collect(Collectors.groupingBy(
						entry -> entry.getValue().stream().map(item -> item.markovIndex)
								.collect(Collectors.toCollection(TreeSet::new)),
						() -> new TreeMap<>(ordering),
						Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

		// markovItemStateIndex advances once per Markov set and becomes the new Markov index, so
		// above {0,1} gets 0, {0} gets 1 and {1} gets 2; collapsedIndex counts every collapsed
		// item and becomes its nodeID.
		int markovItemStateIndex = 0;
		int collapsedIndex = 0;
		Map<MarkovStateTunnelIndex, MarkovCohortCollapseItem> result = new HashMap<>();
		for(var entry1: map.entrySet()) {
			for(var entry2: entry1.getValue().entrySet()) {
				int collapsedStateIndex = entry2.getKey();
				MarkovCohortCollapseItem collapsed = collapseItems(entry2.getValue(), entry1.getKey(), markovItems,
						markovItemStateIndex, collapsedStateIndex, states.get(collapsedStateIndex).name, collapsedIndex++);
				for(MarkovCohortCollapseItem item: entry2.getValue()) {
					// Each original (Markov, state, tunnel) triple points to its collapsed item;
					// fillCollapsedTable routes query rows through this key.
					result.put(new MarkovStateTunnelIndex(item.markovIndex, item.stateIndex, item.tunnelIndex), collapsed);
				}
			}
			markovItemStateIndex++;
		}
		return result;
	}

	/**
	 * Builds the merged item for one collapsed state: the name joins member Markov names with " &
	 * " in ascending index order, and the weight is their sum, so weights 0.4 and 0.6 give 1.0.
	 * The node type is kept only when all merged items share one, otherwise null. The state index
	 * is the collapsed state index and the tunnel index is 0.
	 */
	private static MarkovCohortCollapseItem collapseItems(List<MarkovCohortCollapseItem> items, Set<Integer> markovIndexes, Map<Integer, MarkovCohortCollapseItem> markovItems,
														  int markovItemStateIndex, int collapsedStateIndex, String state, int collapsedIndex) {
		String markovName = markovIndexes.stream().map(i -> markovItems.get(i).markovName).collect(Collectors.joining(" & "));
		double markovWeight = markovIndexes.stream().mapToDouble(i -> markovItems.get(i).markovWeight).sum();
		Set<Enumerator> nodeTypes = items.stream().map(item -> item.nodeType).collect(Collectors.toSet());
		Enumerator nodeType = nodeTypes.size() == 1 ? Iterables.getOnlyElement(nodeTypes) : null;
		return new MarkovCohortCollapseItem(markovItemStateIndex, markovName, markovWeight, collapsedIndex,
				collapsedStateIndex, 0, nodeType, state);
	}

	private AnalysisReportEditorInput fillCollapsedTable(Map<MarkovStateTunnelIndex, MarkovCohortCollapseItem> collapsedItems) throws Exception {
		DatabaseManager inputDatabaseManager = helper.getDatabaseManager();

		// Output goes to a new temporary database, whose path is later handed to the report
		// editor.
		DatabaseManager outputDatabaseManager = new DatabaseManager(MarkovCohortDataManager.getTempFileName(helper.isCE()), "");
		DatabaseManager.copyTable(inputDatabaseManager, inputDatabaseManager.getTable(table), outputDatabaseManager, table, false);

		ResultSet resultSet = inputDatabaseManager.execute(query);

		// ImmutableMap keeps insertion order, so the key set lists columns in query order and each
		// value is its 1-based position; fillRow uses that position as the insert parameter index.
		ImmutableMap<String, Integer> columnIndexMap = getColumnToIndexMap(resultSet);
		PreparedStatement preparedStatement = outputDatabaseManager.prepareInsertRequest(table, columnIndexMap.keySet());

		// Lives across all stages so each total column keeps a running sum per new Markov index.
		Map<Integer, Map<String, Double>> markovAttrTotals = new HashMap<>(); /* Markov index -> total column -> value */
		for(List<MarkovCohortCollapseRow> stageRows: getRows(resultSet)) {
			// Each stage group comes from at least one row, so its first row gives the stage.
			int stage = stageRows.get(0).stage;
			// Rows go to their collapsed item by original triple; the TreeMap orders items by new
			// Markov index, then collapsed state index, which is unique within one Markov set.
			Map<MarkovCohortCollapseItem, List<MarkovCohortCollapseRow>> collapsedRowsMap = stageRows.stream()
					.collect(Collectors.groupingBy(row -> collapsedItems.get(new MarkovStateTunnelIndex(row.markovIndex, row.stateIndex, row.tunnelIndex)), () -> new TreeMap<>(
									Comparator.<MarkovCohortCollapseItem>comparingInt(item -> item.markovIndex)
											.thenComparingInt(item -> item.stateIndex)),
							Collectors.toList()));
			// One merged row per collapsed item for this stage.
			List<MarkovCohortCollapseRow> collapsedRows = collapsedRowsMap.entrySet().stream()
					.map(entry -> collapseRows(stage, entry.getKey(), entry.getValue())).collect(Collectors.toList());

			// For each new Markov index and each group with a stage column, the stage column is
			// re-summed over all of that Markov's merged rows, added to the running total, and
			// both values are written to every row. Example: stage 1 values 2 and 3 give 5 and
			// total 5; stage 2 values 1 and 1 give 2 and total 7.
			collapsedRows.stream().collect(Collectors.groupingBy(row -> row.markovIndex)).forEach((markovIndex, rows) -> {
				Map<String, Double> attrTotals = new HashMap<>(); /*attr column -> value*/
				for(MarkovCohortAttrColumnGroup group: attrColumnGroups) {
					if(group.stageColumn != null) {
						collapseAttrColumn(rows, attrTotals, group.stageColumn);
						Double stageSum = attrTotals.get(group.stageColumn);

						Map<String, Double> totals = markovAttrTotals.computeIfAbsent(markovIndex, i -> new HashMap<>());
						// When no row has a stage value, the totals are left unchanged and the
						// rows keep the values from collapseRows.
						if(stageSum != null) {
							totals.merge(group.totalColumn, stageSum, (x, y) -> x + y);
							Double totalSum = totals.get(group.totalColumn);

							for(MarkovCohortCollapseRow row: rows) {
								row.attrs.put(group.stageColumn, stageSum);
								row.attrs.put(group.totalColumn, totalSum);
							}
						}
					}
				}
			});

			// Rows are inserted only after their stage and total columns have been updated.
			for(MarkovCohortCollapseRow row: collapsedRows) {
				fillRow(row, preparedStatement, columnIndexMap);
			}
		}

		AnalysisReportEditorInput editorInput = getEditorInput();
		// The output database path and the collapsed flag travel with the editor input as data
		// provider parameters.
		editorInput.getReportParameters().putDataProviderParameter("databasePath", outputDatabaseManager.getDatabasePath());
		editorInput.getReportParameters().putDataProviderParameter(MARKOV_COLLAPSED, true);
		return editorInput;
	}

	/**
	 * Maps upper-cased result column names to their 1-based JDBC positions; two columns with the
	 * same upper-cased name make the Guava builder throw on build.
	 */
	private static ImmutableMap<String, Integer> getColumnToIndexMap(ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		int totalCount = metaData.getColumnCount();
		ImmutableMap.Builder<String, Integer> builder = ImmutableMap.builderWithExpectedSize(totalCount);
		for(int i = 1; i <= totalCount; i++) {
			builder.put(metaData.getColumnName(i).toUpperCase(), i);
		}
		return builder.build();
	}

	/**
	 * Turns each result row into a row object and groups the rows by equal stage with
	 * IterableUtil.group. Each attribute column must hold a Double or SQL NULL; any other type
	 * aborts with a RuntimeException.
	 */
	private Iterable<List<MarkovCohortCollapseRow>> getRows(ResultSet resultSet) {
		return IterableUtil.group(IterableUtil.asIterable(JDBCUtil.resultSetToStream(() -> resultSet, rs -> {
			int stageID = rs.getInt(STAGE);
			int markovIndex = rs.getInt(MARKOVINDEX);
			String markovName = rs.getString(MARKOVNAME);
			// Without a weight column every row weighs 1.
			double markovWeight = hasMarkovWeight ? rs.getDouble(MARKOVWEIGHT) : 1;
			int nodeID = rs.getInt(NODEID);
			int stateIndex = rs.getInt(STATEINDEX);
			int tunnelIndex = rs.getInt(TUNNELINDEX);
			String state = rs.getString(STATE);
			Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(rs);

			Map<String, Double> attrs = new HashMap<>();
			for(MarkovCohortAttrColumnGroup group: attrColumnGroups) {
				for(String column: group.allColumns()) {
					// getObject gives null for SQL NULL, which is stored as null so the sums skip
					// it.
					Object value = rs.getObject(column);
					if(value == null || value instanceof Double) {
						attrs.put(column, (Double)value);
					} else {
						throw new RuntimeException("Expected DOUBLE type for column " + column);
					}
				}
			}
			return new MarkovCohortCollapseRow(stageID, markovIndex, markovName, markovWeight, nodeID, stateIndex, tunnelIndex,
					state, nodeType, attrs);
		})), Equivalence.equals().onResultOf(row -> row.stage));
	}

	/**
	 * Merges the rows of one collapsed item in one stage: each listed and other column is summed
	 * over the rows. A group's stage column becomes the sum of its summed columns, and without a
	 * stage column the total column is copied from the rows, so the last row's value is kept.
	 * Identity fields come from the collapsed item, with tunnel index 0.
	 */
	private MarkovCohortCollapseRow collapseRows(int stage, MarkovCohortCollapseItem collapsedItem, List<MarkovCohortCollapseRow> rows) {
		Map<String, Double> attrs = new HashMap<>();
		for(MarkovCohortAttrColumnGroup attrColumnGroup: attrColumnGroups) {
			for(String c: attrColumnGroup.columns) {
				collapseAttrColumn(rows, attrs, c);
			}
			for(String c: attrColumnGroup.otherColumns) {
				collapseAttrColumn(rows, attrs, c);
			}

			if(attrColumnGroup.stageColumn != null) {
				Double[] values = attrColumnGroup.columns.stream().map(attrs::get).toArray(Double[]::new);
				attrs.put(attrColumnGroup.stageColumn, MathUtils.sumNullable(values));
			} else if(attrColumnGroup.totalColumn != null) {
				for (MarkovCohortCollapseRow row : rows) {
					attrs.put(attrColumnGroup.totalColumn, row.attrs.get(attrColumnGroup.totalColumn));
				}
			}
		}
		return new MarkovCohortCollapseRow(stage, collapsedItem.markovIndex, collapsedItem.markovName, collapsedItem.markovWeight,
				collapsedItem.nodeID, collapsedItem.stateIndex, 0, collapsedItem.state, collapsedItem.nodeType, attrs);
	}

	/**
	 * Adds every non-null value of the column into collapsedAttrs, on top of any value already
	 * there; if all values are null the key stays absent and later reads give null.
	 */
	private static void collapseAttrColumn(List<MarkovCohortCollapseRow> rows, Map<String, Double> collapsedAttrs,
										   String column) {
		for(MarkovCohortCollapseRow row: rows) {
			Double value = row.attrs.get(column);
			if(value != null) {
				collapsedAttrs.merge(column, value, (x, y) -> x + y);
			}
		}
	}

	/**
	 * Binds one row to the insert by column position and executes it. Every constant column must
	 * be in the query, since a missing key fails on lookup. A missing attribute binds SQL NULL,
	 * and a null node type binds a null name.
	 */
	private void fillRow(MarkovCohortCollapseRow row, PreparedStatement preparedStatement,
						 ImmutableMap<String, Integer> columnIndexMap) throws SQLException {
		preparedStatement.setInt(columnIndexMap.get(STAGE), row.stage);

		preparedStatement.setInt(columnIndexMap.get(MARKOVINDEX), row.markovIndex);
		preparedStatement.setString(columnIndexMap.get(MARKOVNAME), row.markovName);
		if(hasMarkovWeight) {
			preparedStatement.setDouble(columnIndexMap.get(MARKOVWEIGHT), row.markovWeight);
		}

		preparedStatement.setInt(columnIndexMap.get(NODEID), row.nodeID);
		preparedStatement.setInt(columnIndexMap.get(STATEINDEX), row.stateIndex);
		preparedStatement.setInt(columnIndexMap.get(TUNNELINDEX), row.tunnelIndex);
		preparedStatement.setString(columnIndexMap.get(STATE), row.state);
		preparedStatement.setString(columnIndexMap.get(NODETYPE), row.nodeType == null ? null : row.nodeType.getName());

		for(MarkovCohortAttrColumnGroup attrColumnGroup: attrColumnGroups) {
			for(String column: attrColumnGroup.allColumns()) {
				preparedStatement.setObject(columnIndexMap.get(column), row.attrs.get(column));
			}
		}
		preparedStatement.execute();
	}

	/**
	 * True for reports opened from the collapsed database built by run.
	 */
	public static boolean isCollapsed(ReportHelper helper) {
		return helper.getDataContextInput().getReportParameters().getBooleanParam(MARKOV_COLLAPSED);
	}

	/**
	 * One report table row, read from the query or built by collapseRows; attrs is updated in
	 * place when stage and total columns are recomputed.
	 */
	private static final class MarkovCohortCollapseRow {
		private final int stage;
		private final int markovIndex;
		private final String markovName;
		private final double markovWeight;

		private final int nodeID;
		private final int stateIndex;
		private final int tunnelIndex;
		private final String state;
		private final Enumerator nodeType;

		private final Map<String, Double> attrs;

		private MarkovCohortCollapseRow(int stage, int markovIndex, String markovName, double markovWeight, int nodeID,
										int stateIndex, int tunnelIndex, String state, Enumerator nodeType,
										Map<String, Double> attrs) {
			this.stage = stage;
			this.markovIndex = markovIndex;
			this.markovName = markovName;
			this.markovWeight = markovWeight;
			this.nodeID = nodeID;
			this.stateIndex = stateIndex;
			this.tunnelIndex = tunnelIndex;
			this.state = state;
			this.nodeType = nodeType;
			this.attrs = attrs;
		}
	}

	/**
	 * A collapsed state; index is its dialog column minus one and is the value items store in
	 * collapsedStateIndex. Both fields are mutable so the dialog can rename and renumber states.
	 */
	private static final class MarkovCohortCollapseState {
		private int index;
		private String name;

		private MarkovCohortCollapseState(int index, String name) {
			this.index = index;
			this.name = name;
		}
	}

	/**
	 * A row of the dialog tree, or a merged output item. Parents have null nodeID;
	 * collapsedStateIndex is the state chosen in the dialog. For merged items, markovIndex and
	 * nodeID hold the new indexes assigned by collapseStates.
	 */
	private static final class MarkovCohortCollapseItem extends ReportTreeItem<MarkovCohortCollapseItem> {
		private final int markovIndex;
		private final String markovName;
		private final double markovWeight;
		private final Integer nodeID;
		private final Integer stateIndex;
		private final Integer tunnelIndex;
		private final Enumerator nodeType;
		private final String state;

		private int collapsedStateIndex;

		private MarkovCohortCollapseItem(int markovIndex, String markovName, double markovWeight, Integer nodeID,
										 Integer stateIndex, Integer tunnelIndex, Enumerator nodeType, String state) {
			this.markovIndex = markovIndex;
			this.markovName = markovName;
			this.markovWeight = markovWeight;
			this.nodeID = nodeID;
			this.stateIndex = stateIndex;
			this.tunnelIndex = tunnelIndex;
			this.nodeType = nodeType;
			this.state = state;
		}
	}

	/**
	 * Edits collapseItems and states in place; states is shared with the header provider and the
	 * column accessor, so renames and moves show once the table is refreshed.
	 */
	static final class MarkovCohortCollapseDialog extends Dialog {
		private static final String STATE_NAME = "STATE_NAME";
		private static final String CHECKBOX_STATE = "checkboxState";
		private final List<MarkovCohortCollapseItem> collapseItems;
		private final List<MarkovCohortCollapseState> states;
		private MarkovCohortCollapseNatTable natTable;

		private MarkovCohortCollapseDialog(Shell shell, List<MarkovCohortCollapseItem> collapseItems, List<MarkovCohortCollapseState> states) {
			super(shell);
			this.collapseItems = collapseItems;
			this.states = states;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("Collapse States");
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		public void create() {
			super.create();
			// Posted with asyncExec so the OK button gets focus after create has returned.
			getShell().getDisplay().asyncExec(() -> getButton(Window.OK).setFocus());
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 10).create());
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Label label = new Label(composite, SWT.NONE);
			label.setText("Select Markov states to collapse:");
			GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.END).applyTo(label);

			Button button = new Button(composite, SWT.PUSH);
			button.setImage(Activator.getDefault().getImage("icons/full/elcl16/edit.png"));
			button.setText("Edit states");
			button.addSelectionListener((SimpleSelectionListener) () -> onEditStatesButtonClicked(parent));
			GridDataFactory.swtDefaults().align(SWT.END, SWT.FILL).grab(true, false).applyTo(button);

			Composite tableComposite = new Composite(composite, SWT.BORDER);
			tableComposite.setLayout(GridLayoutFactory.fillDefaults().create());
			GridDataFactory.fillDefaults().grab(true, true).span(2,1).applyTo(tableComposite);

			final MarkovCohortCollapseColumnAccessor columnAccessor = new MarkovCohortCollapseColumnAccessor(states);

			ListDataProvider<MarkovCohortCollapseItem> dataProvider = new ListDataProvider<>(collapseItems, columnAccessor);
			DataLayer dataLayer = new DataLayer(dataProvider);
			// Only state rows get checkboxes, and only in state columns; parent rows and the name
			// column stay plain.
			dataLayer.setConfigLabelAccumulator((configLabels, columnPosition, rowPosition) -> {
				MarkovCohortCollapseItem rowObject = dataProvider.getRowObject(rowPosition);
				if(columnPosition > 0 && rowObject.nodeID != null) {
					configLabels.addLabel(CHECKBOX_STATE);
				}
			});

			TreeLayer treeLayer = new TreeLayer(dataLayer, new TreeRowModel<MarkovCohortCollapseItem>(new NatTableUtil.NatTableTreeData(collapseItems)),
					NatTableUtil.createIndentedTreeImagePainter(true), false);

			IDataProvider columnHeaderDataProvider = new MarkovCohortCollapseColumnHeaderDataProvider(states);
			DataLayer columnHeaderDataLayer = new DataLayer(columnHeaderDataProvider);

			ViewportLayer viewportLayer = new ViewportLayer(treeLayer);
			ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, viewportLayer);

			// One column and two rows: the header in row 0, the body in row 1.
			CompositeLayer compositeLayer = new CompositeLayer(1, 2);
			compositeLayer.setChildLayer(GridRegion.COLUMN_HEADER, columnHeaderLayer, 0, 0);
			compositeLayer.setChildLayer(GridRegion.BODY, viewportLayer, 0, 1);

			natTable = new MarkovCohortCollapseNatTable(tableComposite, compositeLayer, false);

			natTable.setBackground(GUIHelper.COLOR_WHITE);
			natTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			natTable.setConfigRegistry(new ConfigRegistry());
			natTable.addConfiguration(getThemeConfiguration());
			natTable.addConfiguration(new DefaultTreeLayerConfiguration(treeLayer));

			// Header cells labelled STATE_NAME open an editor on single click, and the new name is
			// written back through the header data provider's setDataValue.
			columnHeaderDataLayer.addConfiguration(new DefaultEditConfiguration() {
				@Override
				public void configureRegistry(IConfigRegistry configRegistry) {
					super.configureRegistry(configRegistry);
					configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
							DisplayMode.EDIT, STATE_NAME);
				}
			});
			columnHeaderDataLayer.addConfiguration(new AbstractUiBindingConfiguration() {
				@Override
				public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
					uiBindingRegistry.registerSingleClickBinding(new CellEditorMouseEventMatcher(GridRegion.COLUMN_HEADER), new MouseEditAction());
				}
			});
			// Column 0 holds the fixed "State" caption and is never editable.
			columnHeaderDataLayer.setConfigLabelAccumulator((configLabels, columnPosition, rowPosition) -> {
				if(columnPosition > 0) {
					configLabels.addLabel(STATE_NAME);
				}
			});
			// Labelled body cells use a checkbox editor and painter, and a left click on a
			// checkbox starts the edit.
			treeLayer.addConfiguration(new DefaultEditConfiguration() {
				@Override
				public void configureRegistry(IConfigRegistry configRegistry) {
					super.configureRegistry(configRegistry);
					configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
							DisplayMode.EDIT, CHECKBOX_STATE);
					configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new CheckBoxCellEditor(),
							DisplayMode.EDIT, CHECKBOX_STATE);
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainterEx(false),
							DisplayMode.NORMAL, CHECKBOX_STATE);
				}
			});
			treeLayer.addConfiguration(new AbstractUiBindingConfiguration() {
				@Override
				public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
					uiBindingRegistry.registerSingleClickBinding(
							new CellPainterMouseEventMatcher(GridRegion.BODY, MouseEventMatcher.LEFT_BUTTON,
									CheckBoxPainter.class), new MouseEditAction());
				}
			});

			NatTableUtil.autosizeColumns(natTable);
			natTable.configure();
			return composite;
		}

		/**
		 * Edits a list of state copies. A new state gets an index above every index in both the
		 * edited list and the current states, so it never reuses an index; it is named "State
		 * N+1", or "State" if the list is empty. On OK the states are replaced and renumbered by
		 * position, and each item moves to the new index of its old state, or to 0 if that state
		 * was removed.
		 */
		private void onEditStatesButtonClicked(Composite parent) {
			AddChangeItemDialog<MarkovCohortCollapseState> dialog = new AddChangeItemDialog<>(parent.getShell(),
					"state", "Edit States", states,
					item -> new MarkovCohortCollapseState(item.index, item.name),
					items -> {
						int stateIndex = 0;
						String name;
						OptionalInt maxIndex = items.stream().mapToInt(item -> item.index).max();
						if (maxIndex.isPresent()) {
							stateIndex = maxIndex.getAsInt() + 1;
							name = "State " + (items.size() + 1);
						} else {
							name = "State";
						}
						stateIndex = Math.max(stateIndex, states.stream().mapToInt(item -> item.index).max().getAsInt() + 1);
						return new MarkovCohortCollapseState(stateIndex, name);
					}, state -> state.name, (state, name) -> state.name = name);
			if (dialog.open() == Window.OK) {
				List<MarkovCohortCollapseState> newStates = dialog.getNewItems();
				// Keyed by the old indexes before renumbering; the values are the same objects
				// renumbered below, so a later lookup yields the new position. Example: A0, B1, C2
				// with B deleted become A0, C1, so C items go 2→1 and B items go to 0.
				Map<Integer, MarkovCohortCollapseState> stateIndexMap = newStates.stream()
						.collect(Collectors.toMap(state -> state.index, Function.identity()));

				states.clear();
				states.addAll(newStates);
				IterableUtil.forEachWithIndex(states, (state, i) -> state.index = i);

				for(MarkovCohortCollapseItem item: collapseItems) {
					if (item.nodeType != NodeType.MARKOV_NODE) {
						MarkovCohortCollapseState state = stateIndexMap.get(item.collapsedStateIndex);
						item.collapsedStateIndex = (state == null ? 0 : state.index);
					}
				}
				this.natTable.refresh();
			}
		}

		@Override
		protected void okPressed() {
			// Duplicate names keep the dialog open with an error, so every collapsed state is
			// named uniquely.
			if(states.size() != states.stream().<String>map(state -> state.name).distinct().count()) {
				MessageDialog.openError(getShell(), "Error", "Duplicate states found");
			} else {
				super.okPressed();
			}
		}

		/**
		 * Uses the modern theme with a light gray gradient header painter and no tree structure
		 * painter.
		 */
		private static ModernNatTableThemeConfiguration getThemeConfiguration() {
			class CollapseThemeConfiguration extends ModernNatTableThemeConfiguration {
				@Override
				public void createPainterInstances() {
					super.createPainterInstances();
					cHeaderCellPainter = new GradientBackgroundPainter(NatTableUtil.getHeaderPainter(), true);
					treeStructurePainter = null;
				}
			}

			CollapseThemeConfiguration theme = new CollapseThemeConfiguration();
			theme.cHeaderGradientBgColor = GUIHelper.getColor(232, 232, 232);
			theme.cHeaderGradientFgColor = GUIHelper.COLOR_WHITE;
			return theme;
		}
	}

	/**
	 * computeSize ignores the hints and returns the preferred table size plus 20 pixels of height,
	 * so the dialog sizes itself to the whole table.
	 */
	private static final class MarkovCohortCollapseNatTable extends NatTable {
		private MarkovCohortCollapseNatTable(Composite parent, CompositeLayer layer, boolean copyLayer) {
			super(parent, SWT.NO_BACKGROUND | SWT.NO_REDRAW_RESIZE | SWT.DOUBLE_BUFFERED | SWT.V_SCROLL | SWT.H_SCROLL,
					layer, copyLayer);
		}

		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			return new Point(getPreferredWidth(), getPreferredHeight() + 20);
		}
	}

	/**
	 * Single header row: column 0 shows "State", and column i shows the name of state i-1, which
	 * setDataValue overwrites.
	 */
	private static final class MarkovCohortCollapseColumnHeaderDataProvider implements IDataProvider {
		private final List<MarkovCohortCollapseState> states;

		private MarkovCohortCollapseColumnHeaderDataProvider(List<MarkovCohortCollapseState> states) {
			this.states = states;
		}

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			return columnIndex == 0 ? "State" : states.get(columnIndex - 1).name;
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object dataValue) {
			if(columnIndex > 0) {
				states.get(columnIndex - 1).name = (String)dataValue;
			}
		}

		@Override
		public int getColumnCount() {
			return 1 + states.size();
		}

		@Override
		public int getRowCount() {
			return 1;
		}
	}

	/**
	 * Column 0 shows the item name. Each state column shows, for state rows, whether the item is
	 * in that state, and an empty string for parents. Checking a box moves the item to that
	 * column's state and unchecking is ignored, so the row works like a radio group.
	 */
	private static final class MarkovCohortCollapseColumnAccessor implements IColumnAccessor<MarkovCohortCollapseItem> {
		private final List<MarkovCohortCollapseState> states;

		private MarkovCohortCollapseColumnAccessor(List<MarkovCohortCollapseState> states) {
			this.states = states;
		}

		@Override
		public Object getDataValue(MarkovCohortCollapseItem rowObject, int columnIndex) {
			if(columnIndex == 0) return rowObject.state;
			if(rowObject.nodeID != null) {
				return rowObject.collapsedStateIndex == columnIndex - 1;
			} else {
				return "";
			}
		}

		@Override
		public void setDataValue(MarkovCohortCollapseItem rowObject, int columnIndex, Object newValue) {
			if(columnIndex == 0) throw new UnsupportedOperationException();
			if((boolean)newValue) {
				rowObject.collapsedStateIndex = columnIndex - 1;
			}
		}

		@Override
		public int getColumnCount() {
			return 1 + states.size();
		}
	}
}
