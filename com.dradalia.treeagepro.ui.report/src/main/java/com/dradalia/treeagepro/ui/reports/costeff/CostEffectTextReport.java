/*
 * Shows cost-effectiveness results as an SWT tree table with four category groups. fillDataArea
 * first configures the number formats and reads the preferences for inverted incremental
 * effectiveness and willingness to pay. It then builds nine fixed columns plus one per extra
 * enabled payoff. processData parses the result iterator into mainTable through fillCostEffData,
 * and fillTable renders the groups. mainTable is shared state that fillTable sorts in place, first
 * by cost and then by effectiveness, so the order of the groups matters.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import io.atlassian.fugue.Iterables;
import io.atlassian.fugue.Pair;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class CostEffectTextReport extends TextReportViewer {
	

/**
 * Holds one row per strategy. order carries the origOrder key that later subset rows use to find
 * their item, and payoffs is null when extra payoffs are turned off.
 */
public static class CostEffReportItem{
	/**
	 * Strategy name as it appears in the report
	 */
	public String name;
	/**
	 * Strategy dominance status in the table, e.g. "all",
	 * "abs. dominated", "ext. dominated", "min eff" or "max cost"
	 */
	public String subset;
	public double cost;
	public double eff;
	public double incrCost;
	public double incrEff;
	public double costEff;
	public double incrCE;
	public int order;
	
	public List<Double> payoffs;
	
}

	/**
	 * Replaced by processData on each fill and reordered in place by fillTable.
	 */
	protected List<CostEffReportItem> mainTable;

	/**
	 * Trimmers for cost (1), effectiveness (2) and cost-effectiveness (3) values
	 */
	private MathUtils.DecimalDigitFormat[] dataTrimmers;

	private Tree tree;

	protected TreePreferencesCache prefs;

	/**
	 * Read from the preferences on each fill, with its previous value passed as the fallback.
	 */
	private CEDecisionPrefs.InvertEffectiveness isInvertEff;

	/**
	 * Null when the willingness-to-pay preference is missing or empty, which selects the other
	 * branch of calcNMB.
	 */
	private Double wtp;

	/**
	 * The index order matches the four groups that fillTable builds in turn.
	 */
	private static final String[] categories = {
	        Messages.CostEffectTextReport_ExcludingDominated,
	        Messages.CostEffectTextReport_All,
	        Messages.CostEffectTextReport_AllReferencingCommonBaseline,
	        Messages.CostEffectTextReport_AllByEffectiveness };

	/**
	 * True only for eff_inv_incr. In that case the recomputed incremental effectiveness in the
	 * first and third groups is negated, which also flips the sign of their incremental
	 * cost-effectiveness.
	 */
	protected boolean isInvertEff()
	{
		return isInvertEff.equals(CEDecisionPrefs.InvertEffectiveness.eff_inv_incr);
	}

	@SuppressWarnings("boxing")
	@Override
	public void fillDataArea(Composite sc, final ReportHelper report) {

		// Runs first so that dataTrimmers exists before fillTable formats any value.
		configureDataTrimmers(report);

		prefs = report.getTreePreferences();
		isInvertEff = TreePreferencesUtils.getPrefEnum(prefs,
		        "invertIncrementalEff", CEDecisionPrefs.InvertEffectiveness.values(), isInvertEff);

		String willpay = TreePreferencesUtils.getPref(report.getTreePreferences(),
				"willingnessToPay");
		// A null or empty preference leaves wtp null; otherwise it is parsed through the
		// preferences cache.
		if (willpay != null && !willpay.isEmpty())
			wtp = prefs.parseDouble(willpay);
		else wtp = null;

		sc.setLayout(new GridLayout(1,false));
		tree = new Tree(sc, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree.setHeaderVisible(true);
		tree.setLinesVisible(false);

		// Columns are 0 category, 1 strategy, 2 cost, 3 incremental cost, 4 effectiveness, 5
		// incremental effectiveness, 6 incremental CE, 7 NMB and 8 CE. Payoff columns start at
		// index 9, which is the offset setPayoffs uses.
		TreeColumn tc = new TreeColumn(tree, SWT.LEFT);
		tc.setText(Messages.CostEffectTextReport_Category);
		tc = new TreeColumn(tree, SWT.LEFT);
		tc.setText(Messages.CostEffectTextReport_Strategy);
		tc = new TreeColumn(tree, SWT.RIGHT);
		tc.setText(Messages.CostEffectTextReport_Cost);
		tc = new TreeColumn(tree, SWT.RIGHT);
		tc.setText(Messages.CostEffectTextReport_IncrCost);
		tc = new TreeColumn(tree, SWT.RIGHT);
		tc.setText(Messages.CostEffectTextReport_Eff);
		tc = new TreeColumn(tree, SWT.RIGHT);
		tc.setText(Messages.CostEffectTextReport_IncrEff);
		tc = new TreeColumn(tree, SWT.RIGHT);
		tc.setText(Messages.CostEffectTextReport_IncrCE);

		tc = new TreeColumn(tree, SWT.RIGHT);
		tc.setText(Messages.MonteCENMBWTPChartConfig_nmb);

		tc = new TreeColumn(tree, SWT.RIGHT);
		tc.setText(Messages.CostEffectTextReport_CE);
		// Uses the same payoff order as getPayoffsValues, so column 9+k holds the k-th extra
		// payoff value.
		for (int i : getEnabledPayoffs(prefs)) {

			tc = new TreeColumn(tree, SWT.RIGHT);
			String defaultName = "Payoff " + i;
					tc.setText(
							prefs.getPayoffName(i, defaultName));
		}

		// data resolution happens here
		IResultIterator iterator = getResultIterator(report);
		processData(iterator);

		fillTable();
		autosizeColumns(tree);
	}

	/**
	 * Parse summary results. Rows of the "all" subset become items; other
	 * rows set the subset of the item with the same original order.
	 */
	public static List<CostEffReportItem> fillCostEffData(IResultIterator r, TreePreferencesCache prefs) {

		List<CostEffReportItem> lstItems = new ArrayList<CostEffReportItem>();
		try {
			while (r.next()) {

				String category = r.getString("subset");

				// Only rows of the "all" subset create items. Every other row is matched only
				// against items already added, so it has effect only if its "all" row came
				// earlier; otherwise it is ignored.
				if (category.equals("all")) {

					CostEffReportItem rcItem = new CostEffReportItem();

					rcItem.name = r.getString("name");
					
					rcItem.cost = r.getDouble("cost");
					rcItem.eff = r.getDouble("eff");
					rcItem.incrCost = r.getDouble("incrCost");
					rcItem.incrEff = r.getDouble("incrEff");
					rcItem.costEff = r.getDouble("EV");
					rcItem.incrCE = r.getDouble("incrCE");
					rcItem.order = r.getInteger("origOrder");
					

					rcItem.subset = "all";
					rcItem.payoffs = getPayoffsValues(r,prefs,"payoff");
					lstItems.add(rcItem);

				} else {
					// This is a linear search in which the first item with the same origOrder
					// takes the new subset.
					for (CostEffReportItem aitem : lstItems) {
						if (aitem.order == r.getInteger("origOrder"))
						{
							aitem.subset = r.getString("subset");
							break;
						}
					}
				}
			}

		} catch (BirtException e) {
			// If reading fails, the error is logged and the items parsed so far are returned.
			LoggingUtil.getLog().error("", e);
		}
		return lstItems;
	}

	/**
	 * Returns the enabled payoffs other than the CE effectiveness and cost
	 * payoffs. These are placed in the trailing columns.
	 */
	private static Iterable<Integer> getEnabledPayoffs(TreePreferencesCache prefs)
	{
		// Excludes the effectiveness and cost payoffs used for CE, since those already have their
		// own columns.
		return TreePreferencesUtils.getEnabledPayoffsExcept(prefs, 
				new int[] {prefs.effectivenessPayoffCE(), prefs.costPayoffCE()});
		
	}

	/**
	 * Returns null if extra payoffs not enabled (as a preference)
	 * 
	 * @param r
	 * @param prefs
	 * @param payoffcolname prefix of the payoff column names
	 * @return the values of the enabled extra payoffs
	 */
	protected static List<Double> getPayoffsValues(IResultIterator r,
			TreePreferencesCache prefs, String payoffcolname) {
		try {
		// Column names are the prefix plus the payoff index, for example "payoff" with 3 gives
		// "payoff3". Null is returned when the preference is off or when reading a column fails.
		boolean calcOtherPayoffs = TreePreferencesUtils.getBoolean(prefs, "calculateExtraPayoffs");

		
		if (calcOtherPayoffs)
		{
			List<Double> acc = new ArrayList<Double>();
			Iterable<Integer> it = getEnabledPayoffs(prefs);
			for (int i : it) {
				String colname = payoffcolname + i;
				double val = r.getDouble(colname);
				acc.add(val);
			}
			return acc;
		}

		} catch (BirtException e) {
			return null;
		}
		return null;
	}

	/**
	 * Parse results into data model
	 */
	protected void processData(IResultIterator iter) {

		mainTable = fillCostEffData(iter, prefs);
	}

	private double calcNMB(double cost, double eff) {
		// With willingness to pay, the net monetary benefit is wtp * eff - cost. For example, wtp
		// 50000, eff 2 and cost 30000 give 70000.
		return wtp != null? wtp * eff - cost: -1 * cost * eff - cost;
	}

	@SuppressWarnings("boxing")
	private void fillTable() {
		
		//sort by ascending cost value each time
		Collections.sort(mainTable, new Comparator<CostEffReportItem>() {

			@Override
			public int compare(CostEffReportItem o1, CostEffReportItem o2) {
				return Double.compare(o1.cost, o2.cost);
			}
		});
		
		// Only trimmer slots 1 to 3 are used, and configureDataTrimmers sets their patterns.
		MathUtils.DecimalDigitFormat costTrimmer = (dataTrimmers[1]);
		MathUtils.DecimalDigitFormat effTrimmer = (dataTrimmers[2]);

		MathUtils.DecimalDigitFormat ceTrimmer = (dataTrimmers[3]);

		/* Display all categories... */

		{

			TreeItem tiCat = new TreeItem(tree, SWT.NONE);
			tiCat.setText(0, categories[0]);

			// The previous values start at zero, but the first shown row leaves its incremental
			// cells blank because nextIndex is still 0.
			double prevCost = 0;
			double prevEff = 0;
			int nextIndex = 0;
			for (int i = 0; i < mainTable.size(); i++) {

				CostEffReportItem curItem = mainTable.get(i);
				
				// Skipped rows never change prevCost or prevEff, so each increment is measured
				// against the previous shown row. For example, with costs 100 (eff 1), 150
				// (dominated) and 300 (eff 3), the second shown row gets incremental cost 200,
				// incremental effectiveness 2 and incremental CE 100.
				if ( curItem.subset.equals("abs. dominated") ||
						curItem.subset.equals("ext. dominated") ||
						curItem.subset.equals("min eff") || 
						curItem.subset.equals("max cost")) {
					// skip dominated and constrained strategies
					continue;
				}

				TreeItem row = new TreeItem(tiCat, SWT.NONE);

				row.setText(0, curItem.subset);
				row.setText(1, curItem.name);
				row.setText(2,costTrimmer.format(curItem.cost));
				row.setText(4,effTrimmer.format(curItem.eff));

				row.setText(7, costTrimmer.format(calcNMB(curItem.cost,curItem.eff)));
				
				row.setText(8,ceTrimmer.format(curItem.costEff));

				setPayoffs(row, curItem, effTrimmer);

				double incrCost = curItem.cost - prevCost;
				double incrEff = curItem.eff - prevEff;

				if (isInvertEff())
					incrEff = -incrEff;

				row.setText(3,nextIndex == 0 ?
						"" : costTrimmer.format(incrCost));
				row.setText(5,nextIndex == 0 ?
						"" : effTrimmer.format(incrEff));
				row.setText(6,getIncrCostEff(ceTrimmer, nextIndex, incrCost, incrEff));

				prevCost = curItem.cost;
				prevEff = curItem.eff;

				nextIndex++;
			}
			tiCat.setExpanded(true);
		}

		{
			new TreeItem(tree, SWT.NONE); // blank
			TreeItem tiCat = new TreeItem(tree, SWT.NONE);
			tiCat.setText(0, categories[1]);
			{
				// This group lists every item and shows the incremental values stored in the data
				// rather than recomputing them. Only the first row's incremental cells are blank.
				for (int i = 0; i < mainTable.size(); i++) {
					CostEffReportItem curItem = mainTable.get(i);

					TreeItem row = new TreeItem(tiCat, SWT.NONE);
					row.setText(0, curItem.subset);
					row.setText(1, curItem.name);

					row.setText(2,costTrimmer.format(curItem.cost));

					row.setText(3,i == 0 ?
							"" : costTrimmer.format(curItem.incrCost));
					row.setText(4,effTrimmer.format(curItem.eff));
					row.setText(5,i == 0 ?
							"" : effTrimmer.format(curItem.incrEff));

					row.setText(6,i == 0 ?
							"" : ceTrimmer.format(curItem.incrCE));

					row.setText(7, costTrimmer.format(calcNMB(curItem.cost,curItem.eff)));					
					row.setText(8,ceTrimmer.format(curItem.costEff));

					setPayoffs(row, curItem, effTrimmer);

				}

			}
			tiCat.setExpanded(true);
		}

		{
			new TreeItem(tree, SWT.NONE); // blank
			TreeItem tiCat = new TreeItem(tree, SWT.NONE);
			tiCat.setText(0, categories[2]);
			{

				int nextIndex = 0;
				
				// The baseline is the lowest-cost item. An empty table gives a baseline of 0, and
				// the loop then adds no rows.
				double costBaseline = mainTable.isEmpty() ? 0 : mainTable.get(0).cost;
				double effBaseline = mainTable.isEmpty() ? 0 : mainTable.get(0).eff;

				for (int i = 0; i < mainTable.size(); i++) {

					CostEffReportItem curItem = mainTable.get(i);
					TreeItem row = new TreeItem(tiCat, SWT.NONE);
					row.setText(0, curItem.subset);
					row.setText(1, curItem.name);
					row.setText(2,costTrimmer.format(curItem.cost));
					row.setText(4,effTrimmer.format(curItem.eff));
					row.setText(7, costTrimmer.format(calcNMB(curItem.cost,curItem.eff)));					
					row.setText(8,ceTrimmer.format(curItem.costEff));

					setPayoffs(row, curItem, effTrimmer);

					// Each item is compared with the baseline. For example, a baseline of cost 100
					// and eff 1 against an item of cost 400 and eff 4 gives incremental CE 300 / 3
					// = 100.
					double incrCost = curItem.cost - costBaseline;
					double incrEff = curItem.eff - effBaseline;
					if (isInvertEff())
						incrEff = -incrEff;

					row.setText(3,i == 0 ?
							"" : costTrimmer.format(incrCost));
					row.setText(5,i == 0 ?
							"" : effTrimmer.format(incrEff));
					// nextIndex equals i in this loop, so only the baseline row gets a blank
					// incremental CE.
					row.setText(6,getIncrCostEff(ceTrimmer, nextIndex, incrCost, incrEff));

					nextIndex++;
				}
			}
			tiCat.setExpanded(true);
		}

		{
			new TreeItem(tree, SWT.NONE); // blank
			TreeItem tiCat = new TreeItem(tree, SWT.NONE);
			tiCat.setText(0, categories[3]);
			{
				// This re-sorts the shared list by ascending effectiveness, and the list stays in
				// that order after fillTable returns.
				Collections.sort(mainTable, new Comparator<CostEffReportItem>() {

					@Override
					public int compare(CostEffReportItem o1,
							CostEffReportItem o2) {
						return Double.compare(o1.eff, o2.eff);
					}
				});

				for (CostEffReportItem curItem : mainTable) {
					TreeItem row = new TreeItem(tiCat, SWT.NONE);
					row.setText(0, curItem.subset);
					row.setText(1, curItem.name);
					row.setText(2,costTrimmer.format(curItem.cost));
					row.setText(4,effTrimmer.format(curItem.eff));
					row.setText(7, costTrimmer.format(calcNMB(curItem.cost,curItem.eff)));					
					row.setText(8,ceTrimmer.format(curItem.costEff));

					setPayoffs(row, curItem, effTrimmer);
				}

			}
			tiCat.setExpanded(true);
		}
		
	}

	private String getIncrCostEff(MathUtils.DecimalDigitFormat trimmer, int nextIndex,
			double incrCost, double incrEff) {
		// The first row gets an empty string. If the absolute incremental effectiveness is at most
		// 1e-9, the result is "(undefined)" instead of a near-zero division; otherwise it is
		// incrCost / incrEff, for example 50 / 0.5 = 100.
		if (nextIndex == 0)
			return "";
		else return Math.abs(incrEff) > 1e-9 ? trimmer.format(incrCost / incrEff)
				: "(undefined)";
	}

	@SuppressWarnings("boxing")
	private void setPayoffs(TreeItem row, CostEffReportItem ci,
			MathUtils.DecimalDigitFormat trimmer) {
		// Nothing is written when extra payoffs are off. Each value k goes to column 9 + k and is
		// formatted with the effectiveness trimmer.
		if (ci.payoffs != null) {
			
			Iterable<Pair<Double,Integer>> it = Iterables.zipWithIndex(ci.payoffs);
			for (Pair<Double, Integer> pair : it) {
				int i = 9 + pair.right();
				row.setText(i, trimmer.format(pair.left()));
			}
		}
	}

	@Override
	protected void configureDataTrimmers(ReportHelper report) {
		// Starts from the shared trimmers, then sets the patterns of slots 1, 2 and 3 from the
		// ceCostPayoff, ceEffPayoff and forCostEffectiveness preferences.
		dataTrimmers = getAllDigitTrimmers();

		TreePreferencesCache tpc = report.getTreePreferences();

		String costPayoffTemplate = NumericFormatting.getFormatterString(tpc,
		        "ceCostPayoff", true);
		dataTrimmers[1].setFormatPattern(costPayoffTemplate,
		        tpc.getNumericFormattingHelper());

		String effPayoffTemplate = NumericFormatting.getFormatterString(tpc,
		        "ceEffPayoff", true);
		dataTrimmers[2].setFormatPattern(effPayoffTemplate,
		        tpc.getNumericFormattingHelper());

		String ceTemplate = NumericFormatting.getFormatterString(tpc,
		        "forCostEffectiveness", true);
				dataTrimmers[3].setFormatPattern(ceTemplate, tpc.getNumericFormattingHelper());

	}

	
}
