/*
 * Builds a read-only SWT table of a Markov cohort cost-effectiveness run with one row per stage,
 * from a BIRT result iterator in which each record carries one stage and one state. fillDataArea
 * configures the cost, effectiveness, probability and extra-payoff formatters first, then creates
 * header columns in the order getData fills each String[] row: stage, one probability per state,
 * stage and cumulative cost, stage and cumulative effectiveness, then a stage/cumulative pair per
 * extra payoff. getData merges the per-state records into the shared data list, and the nested
 * LabelProvider indexes into those arrays by column.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class MarkovSummaryDBReportCE extends TextReportViewer {

	private TableViewer viewer;
	// displays stage, prob states, [c, cum c], [e, cum e], possible 'other'
	// attributes
	// carefully ordered when storing
	private ArrayList<String[]> data = new ArrayList<String[]>();
	/**
	 * Both counts size every row and must be set before getData runs: stateNum from the packaged
	 * cohort output, payoffNum from the report parameters.
	 */
	private int stateNum;
	private int payoffNum = 0;
	private MathUtils.DecimalDigitFormat costTrimmer;
	private MathUtils.DecimalDigitFormat effTrimmer;
	private MathUtils.DecimalDigitFormat probTrimmer;
	private MathUtils.DecimalDigitFormat otherTrimmer;

	@Override
	public void fillDataArea(final Composite parent,
			final ReportHelper helper) {
		// getData formats values with these trimmers, so they are configured before any record is
		// read.
		configureDataTrimmers(helper);
		MarkovCohortOutput output = (MarkovCohortOutput) helper
				.getDataContextInput().getReportParameters()
				.getDataProviderParameters()
				.get(MarkovCohortOutput.PACKAGED_REPORT_KEY);

		stateNum = output.getStates().size();

		parent.setLayout(new FillLayout());
		viewer = new TableViewer(parent, SWT.BORDER);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());

		List<String> colNames = new ArrayList<String>(3 + stateNum * 2);
		colNames.add("Stage");
		for (int i = 0; i < stateNum; i++) {
			colNames.add("% - " + output.getStates().get(i).getName());
		}
		// These four fixed columns line up with row indices 1 + stateNum through 4 + stateNum.
		colNames.add("Cost");
		colNames.add("Cumulative Cost");
		colNames.add("Eff");
		colNames.add("Cumulative Eff");

		for (int i = 0; i < colNames.size(); i++) {
			new TableColumn(viewer.getTable(), SWT.LEFT).setText(colNames
					.get(i));
		}

		// Read before getData, which sizes rows with it; each extra payoff appends two columns
		// after the fixed four.
		payoffNum = (Integer) helper.getDataContextInput().getReportParameters()
				.getDataProviderParameters()
				.get("extraPayoffs");

		boolean useCustomPayoffNames = Boolean.parseBoolean(helper
				.getTreePreferences().get("useCustomPayoffNames"));
		for (int i = 0; i < payoffNum; i++) {
			String name = String.valueOf(i + 1);
			// A custom name is used only when the preference is true and the name is non-empty;
			// otherwise the 1-based number, so the first payoff is headed "Stage Rwd 1".
			if (useCustomPayoffNames) {
				String customName = helper
						.getTreePreferences()
						.get("customPayoffName" + (i + 1));
				if (customName != null && !customName.isEmpty()) {
					name = customName;
				}
			}
			new TableColumn(viewer.getTable(), SWT.LEFT)
					.setText("Stage Rwd " + name);
			new TableColumn(viewer.getTable(), SWT.LEFT)
					.setText("Cumulative Rwd " + name);
		}

		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);

		viewer.setInput(getData(helper));

		autosizeColumns(viewer.getTable());

	}

	private Object getData(final ReportHelper helper) {

		IResultIterator it = getResultIterator(helper);

		String[] row;
		int stage, stateIdx;
		try {
			// The first record is read before any next() call, so the iterator is expected to
			// already sit on a record.
			do {
				// even if there is the possibility of missing non-currentState
				// cells, we will only stash those that are present :. the states
				// must be ordered carefully for display.
				stage = it.getInteger("STAGE");

				// A new row is appended at index data.size(), so data.get(stage) finds the right
				// row only when stages arrive in ascending order from 0 with no gaps; cost,
				// effectiveness and payoffs come from the first record seen for each stage.
				if (data.size() <= stage) {// create the row
					// With 3 states and 2 extra payoffs: 1 + 4 + 3 + 4 = 12 cells, probabilities
					// at 1–3, cost 4, cumulative cost 5, eff 6, cumulative eff 7, payoff 1 at 8
					// and 9, payoff 2 at 10 and 11.
					row = new String[1 + 4 + stateNum + payoffNum * 2];
					row[0] = String.valueOf(stage);
					row[1 + stateNum] = costTrimmer.format(it
							.getDouble("COST"));
					row[2 + stateNum] = costTrimmer.format(it
							.getDouble("TOTALCOST"));
					row[3 + stateNum] = effTrimmer.format(it
							.getDouble("EFFECTIVENESS"));
					row[4 + stateNum] = effTrimmer.format(it
							.getDouble("TOTALEFFECTIVENESS"));
					for (int i = 0; i < payoffNum; i++) {
						row[5 + stateNum + i * 2] = otherTrimmer.format(it
								.getDouble("STAGEATTRIBUTE" + (i + 1)));
						row[5 + stateNum + i * 2 + 1] = otherTrimmer.format(it
								.getDouble("TOTALATTRIBUTE" + (i + 1)));
					}
					data.add(row);
				} else {// row is on the save list -- fix it
					row = data.get(stage);
				}

				// and place this value
				stateIdx = it.getInteger("STATEINDEX");
				row[1 + stateIdx] = probTrimmer.format(it
						.getDouble("PROBABILITY"));

			} while (it.next());
		} catch (BirtException e) {
			// On a BIRT error, the rows gathered so far are still returned and shown.
			LoggingUtil.getLog().error("", e);
		}
		return data;
	}

	@Override
	protected void configureDataTrimmers(ReportHelper helper) {
		TreePreferencesCache prefs = helper.getTreePreferences();
		// Cost and effectiveness each get a pattern built from their own payoff preference key.
		costTrimmer = MathUtils.createDigitTrimmer(false);

		String payoff;
		prefs.getNumericFormattingHelper();
		payoff = NumericFormatting.getFormatterString(prefs,
				"ceCostPayoff", true);
		costTrimmer.setFormatPattern(payoff, prefs.getNumericFormattingHelper());

		effTrimmer = MathUtils.createDigitTrimmer(false);
		prefs.getNumericFormattingHelper();
		payoff = NumericFormatting.getFormatterString(prefs,
				"ceEffPayoff", true);
		effTrimmer.setFormatPattern(payoff, prefs.getNumericFormattingHelper());

		String probFormat;
		prefs.getNumericFormattingHelper();
		int costSig = NumericFormatting.getSigDigsForPayoff(prefs,
				"ceCostPayoff");
		prefs.getNumericFormattingHelper();
		int effSig = NumericFormatting.getSigDigsForPayoff(prefs,
				"ceEffPayoff");
		// extra payoffs use whichever of cost/eff has more significant digits
		otherTrimmer = costSig > effSig ? costTrimmer : effTrimmer;

		probTrimmer = MathUtils.createDigitTrimmer(false);
		prefs.getNumericFormattingHelper();
		probFormat = NumericFormatting.getProbFormatterString(prefs);
		// Probabilities use their own pattern, independent of the cost and effectiveness settings.
		probTrimmer.setFormatPattern(probFormat, prefs.getNumericFormattingHelper());
	}

	protected class LabelProvider extends BaseLabelProvider implements
			ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Rows have exactly as many cells as the table has columns, so columnIndex stays in
			// range; null cells yield null text.
			String[] data = (String[]) element;
			return data[columnIndex];
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

}
