/*
 * Shared base for Markov cohort report viewers that read result-set rows into items. Subclasses
 * build one item per row through createItem. getItemsFromResultSet collects those items into stage
 * groups, and getExtraPayoffs reads a numbered run of payoff columns for the current row.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.base.Equivalence;
import com.google.common.collect.Streams;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

abstract class MarkovCohortReport<
		T extends MarkovCohortReportCommon.MarkovCohortBasicReportItem<T>>
		extends DBTextReportViewer {
	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper) {

	}

	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager menuManager, Composite parent,
			ReportHelper reportHelper, boolean hasItems) {
		super.makeContributions(toolBarManager, menuManager, parent,
				reportHelper, hasItems);
		final ReportParameters treeParams = reportHelper.getDataContextInput()
				.getReportParameters();
		// After the superclass adds its contributions, records as a design parameter whether
		// cohort values are shown as sums, as computed from the same parameters.
		treeParams.putReportDesignParameter("useSumForCohort",
				MarkovCohortOutput.useSumForCohort(treeParams));
	}

	abstract T createItem(ResultSet resultSet, int i)
			throws SQLException;

	List<Pair<Integer, List<T>>> getItemsFromResultSet(
			ResultSet resultSet, int firstRewardColumn) {
		// rows are grouped into consecutive runs sharing the same stage
		return Streams
				.stream(IterableUtil.group(
						IterableUtil.asIterable(JDBCUtil
								.<T>resultSetToStream(() -> resultSet, result -> {
									final var item = createItem(resultSet,
											firstRewardColumn);
									// Each item built from a row starts at depth 1.
									item.depth = 1;
									return item;
								})),
						Equivalence.equals()
								.onResultOf((T item) -> item.stage)))
				.<Pair<Integer, List<T>>>map(
						group -> new Pair<>(group.get(0).stage, group))
				.toList();
	}

	/**
	 * Reads the columns columnPrefix1 through columnPrefixN of the current row; for example,
	 * prefix "X" and count 2 read "X1" and "X2". A count of 0 yields an empty array.
	 */
	static double[] getExtraPayoffs(ResultSet resultSet,
			String columnPrefix, int count) throws SQLException {
		final var extraPayoffs = new double[count];
		for (int i = 0; i < count; ++i) {
			Double extra = (Double) resultSet
					.getObject(columnPrefix + (i + 1));
			// One null column makes the whole result null rather than a partly filled array.
			if (extra == null) return null;
			extraPayoffs[i] = extra;
		}
		return extraPayoffs;
	}
}
