/*
 * Runs the PartSA crossover calculation and writes one row per crossover into a "Crossovers" table
 * of a new database. The database path is passed to the report as the "databasePath" data provider
 * parameter. The table's columns depend on whether the calculation is cost-effectiveness and on
 * the extra payoff indices from the tree preferences. getColumns builds the schema, and doAnalysis
 * binds values in that same order. If the calculation fails, its errors are reported and no
 * database is created.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Each run creates a new database, so earlier crossover results are never appended to.
 */
public final class PartSACrossoverReportAction extends PartSAReportAction {
	private static final String NAME = "Crossovers";

	public PartSACrossoverReportAction(IWorkbenchPage part) {
		super(part, NAME);
	}

	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {
		return new AnalysisReportEditorInput(getTreeNode(), "partsa-crossover", 0L);
	}

	@Override
	protected String getEnabledTooltip() {
		return "Create Crossover Report";
	}

	@Override
	protected boolean doAnalysis(
		final PartSAAnalysisNode partSATreeNode,
		final IReportContextEditorInput<?> dataContext,
		final AnalysisBase.CalcRequirements calcRequirements
	) throws Exception {
		// The returned list is used only after the error check below, since a failed calculation
		// must not reach the database.
		final List<PartSAAnalysisNode.PartSACrossoverInfo> crossover = partSATreeNode.calcCrossovers(calcRequirements);
		if (calcRequirements.isError()) {
			checkCalculationErrors(calcRequirements.getErrorData());
			return false;
		}

		// The indices are read once and passed to both getColumns and the binding loop, so the
		// extra columns and their values stay in step.
		final List<Integer> indices = TreePreferencesUtils.getExtraPayoffs(dataContext.getTreePreferences());

		final DatabaseManager databaseManager = new DatabaseManager("PARTSA.", "");
		// The path is stored before the table is filled; the report reads the table from this path
		// later.
		dataContext.getReportParameters().putDataProviderParameter("databasePath", databaseManager.getDatabasePath());
		final List<String> columns = getColumns(calcRequirements, indices);
		databaseManager.createTable("Crossovers", columns);
		// The column count sets the number of placeholders in the insert. try-with-resources
		// closes the statement even if a row fails.
		try (final PreparedStatement pstmt = databaseManager.prepareInsertRequest("Crossovers", columns.size())) {
			for (final PartSAAnalysisNode.PartSACrossoverInfo info : crossover) {
				// JDBC parameters are 1-based. The index must advance in exactly the order
				// getColumns lists the columns, or values land in the wrong columns.
				int index = 1;
				pstmt.setDouble(index++, info.startTime);
				pstmt.setDouble(index++, info.endTime);
				// setObject lets a missing gain state index be stored as SQL NULL; the loss index
				// uses setInt and must be present.
				pstmt.setObject(index++, info.gainStateIndex);
				pstmt.setInt(index++, info.lossStateIndex);
				pstmt.setString(index++, info.gainState);
				pstmt.setString(index++, info.lossState);
				pstmt.setDouble(index++, info.area);

				if (calcRequirements.isCE()) {
					// A crossover with no gain rewards stores NULL in the gain columns. Loss and
					// diff rewards are unboxed through setDouble, so they must be non-null.
					pstmt.setObject(index++, info.gainRewards == null ? null : info.gainRewards.getCost());
					pstmt.setDouble(index++, info.lossRewards.getCost());
					pstmt.setDouble(index++, info.diffRewards.getCost());

					pstmt.setObject(index++, info.gainRewards == null ? null : info.gainRewards.getEff());
					pstmt.setDouble(index++, info.lossRewards.getEff());
					pstmt.setDouble(index++, info.diffRewards.getEff());
				} else {
					pstmt.setObject(index++, info.gainRewards == null ? null : info.gainRewards.getEV());
					pstmt.setDouble(index++, info.lossRewards.getEV());
					pstmt.setDouble(index++, info.diffRewards.getEV());
				}

				// Each extra payoff index adds gain, loss and diff values, matching GainAttrN,
				// LossAttrN and DiffAttrN in getColumns.
				for (int i = 0; i < indices.size(); i++) {
					pstmt.setObject(index++, info.gainRewards == null ? null : info.gainRewards.getExtra(indices.get(i)));
					pstmt.setDouble(index++, info.lossRewards.getExtra(indices.get(i)));
					pstmt.setDouble(index++, info.diffRewards.getExtra(indices.get(i)));
				}
				// One insert runs per crossover. An empty list leaves an empty table and still
				// returns true.
				pstmt.execute();
			}
		}
		return true;
	}

	/**
	 * For a cost-effectiveness run with extra payoffs [2, 5], this gives 7 fixed + 6
	 * cost/effectiveness + 6 attribute columns = 19. A non-CE run with no extras gives 7 + 3 = 10.
	 */
	private static List<String> getColumns(final AnalysisBase.CalcRequirements calcRequirements, final List<Integer> extraPayoffs) {
		final Stream.Builder<String> builder = Stream.builder();
		builder.add("StartTime DOUBLE");
		builder.add("EndTime DOUBLE");
		builder.add("GainStateIndex INTEGER");
		builder.add("LossStateIndex INTEGER");
		builder.add("GainState VARCHAR");
		builder.add("LossState VARCHAR");
		builder.add("Area DOUBLE");

		if (calcRequirements.isCE()) {
			builder.add("GainCost DOUBLE");
			builder.add("LossCost DOUBLE");
			builder.add("DiffCost DOUBLE");

			builder.add("GainEffectiveness DOUBLE");
			builder.add("LossEffectiveness DOUBLE");
			builder.add("DiffEffectiveness DOUBLE");
		} else {
			builder.add("GainEV DOUBLE");
			builder.add("LossEV DOUBLE");
			builder.add("DiffEV DOUBLE");
		}
		for (final int i : extraPayoffs) {
			builder.add("GainAttr" + i + " DOUBLE");
			builder.add("LossAttr" + i + " DOUBLE");
			builder.add("DiffAttr" + i + " DOUBLE");
		}
		// Stream.builder keeps insertion order, which the binding loop in doAnalysis relies on.
		return builder.build().toList();
	}
}
