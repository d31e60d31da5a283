/*
 * Shows the results of a three-way sensitivity analysis as a tree table. fillDataArea runs the
 * three-way query and reads two things from the same result set: the extra payoff numbers, and the
 * report items paired with the variable names. It stores the names in variablesNames, builds the
 * column list from them and from the preferences, and gives items and columns to the NatTable tree
 * helpers. makeContributions and getColumns both read variablesNames, so they rely on fillDataArea
 * having set it first.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import static com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil.getExtraPayoffs;
import static com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil.getThreeWayQuery;
import static com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil.getThreeWayReportItems;
import static com.dradalia.treeagepro.ui.reports.l10n.Messages.SensitivityReport_CostEffectiveness;
import static com.dradalia.treeagepro.ui.reports.l10n.Messages.SensitivityReport_Strategy;
import static com.dradalia.treeagepro.ui.reports.l10n.Messages.SensitivityReport_dominance;
import static com.dradalia.treeagepro.ui.util.NatTableUtil.createSimpleTreeTable;
import static com.dradalia.treeagepro.ui.util.NatTableUtil.createTreeLayer;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil.SensitivityTextReportChildItem;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil.SensitivityTextReportItem;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityVariableOrderAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil.NatTableColumnAccessor;
import com.dradalia.treeagepro.ui.util.NatTableUtil.NatTableColumnHeaderDataProvider;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class SensitivityThreeWayTextReport extends DBTextReportViewer {

	/**
	 * Header names of the three sensitivity variables, taken from the right side of the pair that
	 * fillDataArea gets back; getColumns reads indexes 0 to 2, so the array must hold at least
	 * three names.
	 */
	private String[] variablesNames;

	/**
	 * Adds three menu actions: variable ordering (built from the stored variable names), strategy
	 * ordering and metadata.
	 */
	@Override
	public void makeContributions(IToolBarManager toolBar, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean isModal) {
		//variables order action
		menuManager.add(new SensitivityVariableOrderAction(helper.getDataContextInput().getReportId(), helper.getDataContextInput(), Stream.of(variablesNames).toList()));
		SensitivityOneWayTextReport.createStrategiesOrderAction(helper, menuManager);

		SensitivityMetadataReport.addAction(menuManager, helper);
	}

	@Override
	public void fillDataArea(Composite parent, ReportHelper helper) {
		TreePreferencesCache treePreferences = helper.getTreePreferences();
		SensitivityOutput output = TornadoReport.getSensitivityOutput(helper);
		// With no sensitivity output the count stays 0, which keeps every incremental, ICER and
		// dominance column out, because those need more than one strategy.
		int strategies = output == null ? 0 : output.getStrategyCt();

		List<Integer> extraPayoffs;
		Pair<List<SensitivityTextReportItem>, String[]> data;
		// Both reads use the one result set, extra payoffs first and then the items, and each must
		// finish before try-with-resources closes it; an SQLException is rethrown unchecked.
		try (ResultSet rs = getResultSet(helper)) {
			extraPayoffs = getExtraPayoffs(rs);
			parent.setLayout(new FillLayout());

			data = getThreeWayReportItems(helper, treePreferences, rs);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
		List<SensitivityTextReportItem> items = data.left();
		// Must be assigned before getColumns, which builds the first three headers from it.
		variablesNames = data.right();

		List<ReportColumn<SensitivityTextReportItem>> columns = getColumns(helper, treePreferences, strategies, extraPayoffs);
		NatTableColumnAccessor columnAccessor = new NatTableColumnAccessor(columns);
		// The same columns list feeds the accessor, the tree layer and the header provider, so
		// header and cell positions stay aligned.
		TreeLayer layer = createTreeLayer(items, columnAccessor, columns, true);
		createSimpleTreeTable(parent, new NatTableColumnHeaderDataProvider(columns), layer, columnAccessor, true);
	}

	@Override
	protected ResultSet getResultSet(ReportHelper helper) {
		try {
			return getDatabaseManager(helper).execute(getThreeWayQuery(helper));
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Columns are added in display order: three variable columns, the strategy, the payoff columns
	 * for the analysis type, then one per extra payoff. A variable column is blank above its level
	 * in the tree: a depth-1 row shows values[0] and values[1] and leaves the third blank, and
	 * only rows deeper than 1 show all three.
	 */
	private List<ReportColumn<SensitivityTextReportItem>> getColumns(ReportHelper helper, TreePreferencesCache treePreferences, int strategies, List<Integer> extraPayoffs) {
		Stream.Builder<ReportColumn<SensitivityTextReportItem>> builder = Stream.builder();
		builder.add(new ReportColumn<>(variablesNames[0], 0, item -> treePreferences.formatRegional(item.values[0])));
		builder.add(new ReportColumn<>(variablesNames[1], 0, item -> item.depth == 0 ? "" : treePreferences.formatRegional(item.values[1])));
		builder.add(new ReportColumn<>(variablesNames[2], 0, item -> item.depth <= 1 ? "" : treePreferences.formatRegional(item.values[2])));
		builder.add(new ReportColumn<>(SensitivityReport_Strategy, 0, SensitivityTextReportItem::formatStrategy));

		// In cost-effectiveness mode a single strategy gives 4 value columns (cost, effectiveness,
		// NMB, CE); two or more strategies add incremental cost, incremental effectiveness, ICER
		// and dominance, for 8.
		if (helper.isCE()) {
			String costCEAttributeName = treePreferences.getCostName(false);
			String eeCEAttributeName = treePreferences.getEffName(false);
			builder.add(new ReportColumn<>(costCEAttributeName, 1, item -> item.formatCost(treePreferences)));
			if (strategies > 1)
				builder.add(new ReportColumn<>("Incr. " + costCEAttributeName, 1, item -> item.formatIncrCost(treePreferences)));
			builder.add(new ReportColumn<>(eeCEAttributeName, 1, item -> item.formatEff(treePreferences)));
			if (strategies > 1) {
				builder.add(new ReportColumn<>("Incr. " + eeCEAttributeName, 1, item -> item.formatIncrEff(treePreferences)));
				builder.add(new ReportColumn<>("ICER", 1, item -> item.formatICER(treePreferences)));
			}
			builder.add(new ReportColumn<>("NMB", 1, item -> item.formatNMB(treePreferences)));
			builder.add(new ReportColumn<>(SensitivityReport_CostEffectiveness, 1, item -> item.formatCE(treePreferences)));
			if (strategies > 1)
				builder.add(new ReportColumn<>(SensitivityReport_dominance, 1, SensitivityTextReportItem::formatDominance));
		} else {
			// Only child items carry payoff values, so any other row shows an empty cell in these
			// columns.
			String mainPayoffName = treePreferences.getMainPayoffName("Value", false);
			NumericFormatting nf = treePreferences.getNumericFormattingHelper();
			builder.add(new ReportColumn<>(mainPayoffName, 1, item -> item instanceof SensitivityTextReportChildItem i ?
					nf.formatMainPayoff(treePreferences, i.cost, true) : ""));
			if (strategies > 1)
				builder.add(new ReportColumn<>("Incr. " + mainPayoffName, 1, item -> item instanceof SensitivityTextReportChildItem i ?
						nf.formatMainPayoff(treePreferences, i.incrCost, true) : ""));
		}
		// One column per extra payoff number, each read by that number from the child item's
		// extraPayoffs and formatted with that payoff's own number format.
		extraPayoffs.forEach(epnum ->
				builder.add(new ReportColumn<>(treePreferences.getExtraPayoffName(epnum, false), 1, item -> item instanceof SensitivityTextReportChildItem i ?
						treePreferences.getNumericFormattingHelper().format(i.extraPayoffs.get(epnum), treePreferences.getPayoffNF(epnum)) : ""))
		);
		return builder.build().toList();
	}
}
