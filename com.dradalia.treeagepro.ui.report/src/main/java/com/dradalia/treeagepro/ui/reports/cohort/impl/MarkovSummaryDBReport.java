/*
 * Builds a read-only SWT table of a Markov cohort run with one row per stage, from a BIRT result
 * iterator in which each record carries one stage and one state. fillDataArea sets up the number
 * formatters first, then creates header columns in the same order that getData fills each String[]
 * row: stage, one probability per state, stage and cumulative reward, one reward per state, then a
 * stage/cumulative pair per extra payoff. getData merges the per-state records into the shared
 * data list, and the nested LabelProvider indexes into those arrays by column.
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

public class MarkovSummaryDBReport extends TextReportViewer {

	private TableViewer viewer;
	// displays stage, prob states, payoff(stage), payoff(cum), state rewards
	// and possible 'other'
	// attributes carefully ordered when storing
	private ArrayList<String[]> data = new ArrayList<String[]>();
	/**
	 * Both counts size every row, so both must be set before getData runs: stateNum comes from the
	 * packaged cohort output, payoffNum from the report parameters.
	 */
	private int stateNum;
	private int payoffNum = 0;
	private MathUtils.DecimalDigitFormat probTrimmer;
	private MathUtils.DecimalDigitFormat digTrimmer;

	@Override
	public void fillDataArea(final Composite parent,
			final ReportHelper helper) {
		// getData formats every value with these trimmers, so they are configured before anything
		// is read.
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

		List<String> colNames = new ArrayList<String>();
		colNames.add("Stage");
		for (int i = 0; i < stateNum; i++) {
			colNames.add("% - " + output.getStates().get(i).getName());
		}
		colNames.add("Reward");
		colNames.add("Cumulative Reward");
		for (int i = 0; i < stateNum; i++) {
			colNames.add("Rwd - " + output.getStates().get(i).getName());
		}
		for (int i = 0; i < colNames.size(); i++) {
			new TableColumn(viewer.getTable(), SWT.LEFT).setText(colNames
					.get(i));
		}

		// payoffNum is read here, after the fixed columns exist and before getData, which sizes
		// rows with it; its column pairs land after the per-state reward columns, matching the row
		// layout.
		payoffNum = (Integer) helper.getDataContextInput().getReportParameters()
				.getDataProviderParameters()
				.get("extraPayoffs");

		boolean useCustomPayoffNames = Boolean.parseBoolean(helper
				.getTreePreferences().get("useCustomPayoffNames"));
		for (int i = 0; i < payoffNum; i++) {
			String name = String.valueOf(i + 1);
			// The custom name replaces the 1-based number only when the preference is true and the
			// name is non-empty; otherwise the second payoff is headed "Stage Rwd 2" and
			// "Cumulative Rwd 2".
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
		try {
			// The first record is read before any next() call, so the iterator is expected to
			// already sit on a record.
			do {
				// even if there is the possibility of missing non-currentState
				// cells, we will only stash those that are present :. the states
				// must be ordered carefully for display.
				// However, we will stash all the payoffs
				int stage = it.getInteger("STAGE");

				// A new row is appended at index data.size(), so data.get(stage) finds the right
				// row only when stages arrive in ascending order from 0 with no gaps; stage-level
				// rewards and payoffs come from the first record seen for each stage.
				if (data.size() <= stage) {// create the row
					// With 2 states and 1 extra payoff: 3 + 4 + 2 = 9 cells, probabilities at 1
					// and 2, reward at 3, cumulative at 4, state rewards at 5 and 6, payoff pair
					// at 7 and 8.
					row = new String[3 + stateNum * 2 + payoffNum * 2];
					row[0] = String.valueOf(stage);
					row[1 + stateNum] = digTrimmer.format(it
							.getDouble("STAGEREWARDS"));
					row[2 + stateNum] = digTrimmer.format(it
							.getDouble("TOTALREWARDS"));
					for (int i = 0; i < payoffNum; i++) {
						row[3 + stateNum * 2 + i * 2] = digTrimmer.format(it
								.getDouble("STAGEATTRIBUTE" + (i + 1)));
						row[3 + stateNum * 2 + i * 2 + 1] = digTrimmer.format(it
								.getDouble("TOTALATTRIBUTE" + (i + 1)));
					}
					data.add(row);
				} else {// row is on the save list -- fix it
					row = data.get(stage);
				}

				// and place this value
				int stateIdx = it.getInteger("STATEINDEX");
				// Probabilities sit after the stage column and state rewards after the two reward
				// columns; a state with no record in a stage keeps null cells.
				row[1 + stateIdx] = probTrimmer.format(it
						.getDouble("PROBABILITY"));
				row[3 + stateNum + stateIdx] = digTrimmer.format(it
						.getDouble("REWARD"));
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
		// Rewards and payoffs share this one trimmer, set from the common formatting helper below;
		// probabilities get their own pattern.
		digTrimmer = getDigitTrimmer(0);

		probTrimmer = MathUtils.createDigitTrimmer(false);

		String mainPayoff = prefs.get("mainPayoff");
		prefs.getNumericFormattingHelper();
		NumericFormatting.getFormatterString(prefs, "forPayoff"
				+ mainPayoff, true);

		prefs.getNumericFormattingHelper();

		String probFormat = NumericFormatting.getProbFormatterString(prefs);

		probTrimmer.setFormatPattern(probFormat, prefs.getNumericFormattingHelper());
		digTrimmer.setFormat(prefs.getNumericFormattingHelper());
	}

	protected class LabelProvider extends BaseLabelProvider implements
			ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Each row has exactly as many cells as the table has columns, so columnIndex stays in
			// range; a null cell yields null text.
			String[] data = (String[]) element;
			return data[columnIndex];
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

	}

}
