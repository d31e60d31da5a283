/*
 * Builds the statistics for one comparator-versus-baseline strategy pair from an array of
 * per-trial incremental values, as soon as the object is constructed. The constructor stores the
 * inputs and then runs a single pass: it groups the values into distinct value, probability and
 * count rows, inserts each row into the given table, computes the distribution statistics and
 * writes each summary statistic into the EV stats table, labelled with the attribute title and
 * "Strategy comparator vs. baseline". Any SQLException during either write is rethrown as an
 * IllegalStateException.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.internal.MonteCarloStatsData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.DistStatsFactory;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.osgi.util.NLS;

/**
 * StatsBlock for all strategy comparisons
 *
 */
public class MonteCarloIncrementalStatsBlock extends MonteCarloStatsBlock {

	private final double[] incrementals;
	private final int comparator;
	private final int baseline;

	public MonteCarloIncrementalStatsBlock(double[] incs, MonteCarloOutput out,
			int comparator, int baseline, int output, double discount, MonteCarloBaseDataManager dbManager, String tableName) {

		// item is output parameter; stratList2 is null; optPathHigh is false
		super(out, PrefConst.MonteOutputTypes.INCR, comparator, output, null, discount, false);
		// Every field must be assigned before the next call, because the data pass reads the
		// incremental values, the table name and the data manager.
		this.incrementals = incs;
		this.comparator = comparator;
		this.baseline = baseline;
		this.tableName = tableName;
		this.dataManager = dbManager;
		getIncrementalStatsData();
	}

	@Override
	protected void init() {
		// Leaves the trial count at -1 and the stats empty; the real values are only set once the
		// constructor's data pass runs.
		trialNum = -1;
		stats = null;
	}

	@Override
	protected MonteCarloStatsKey getKey() {
		// Returns null here; the block's key is taken from the superclass implementation at the
		// start of the data pass instead.
		return null;
	}

	@Override
	protected DistStats getStatsData() {
		return null;
	}

	private void getIncrementalStatsData()  {
		key = super.getKey();
		// Groups repeated values, so the parallel values, probabilities and counts arrays hold one
		// entry per distinct value.
		MathUtils.DistData data = MathUtils.consolidate(incrementals);
		try {
			PreparedStatement insIncQuery = dataManager.prepareInsertRequest(tableName, 3);
			double[] values = data.values();
			double[] probs = data.probabilities();
			int[] cnts = data.counts();

			for (int i = 0; i < values.length; i++) {
				addOneRow(values[i], probs[i], cnts[i], insIncQuery);
			}
		} catch (SQLException e) {
            throw new IllegalStateException(e);
		}
		// The trial count is set before calculate, which passes it to the stats factory.
		trialNum = numFinalOutputs();
		calculate();
		//add to ev table: same format as in non-incremental
		PrefConst.CEType type = PrefConst.CEType.values()[getItem()];
		// ICER and INMB rows carry only the type title; any other type is prefixed with the
		// output's title and a space.
		String attr = (type == PrefConst.CEType.CETYPE_ICER || type == PrefConst.CEType.CETYPE_INMB ? "" : mcOut.getTitle() + " ")
				+ type.getTitle();
		// For comparator 3 and baseline 1 this yields "Strategy 3 vs. 1".
		String strat = NLS.bind("Strategy {0} vs. {1}", comparator, baseline);
		try {
			new MonteCarloStatsData(dataManager, PrefConst.Attributes.EV, this, MonteCarloBaseDataManager.EV_STATS_TABLE) {
				@Override
				protected void addRow(DistStats.StatsBasic column, double value) throws SQLException {
					PreparedStatement query = MonteCarloIncrementalStatsBlock.this.dataManager
							.prepareInsertRequest(MonteCarloBaseDataManager.EV_STATS_TABLE, 5);
					query.setString(1, attr);
					query.setString(2, column.title);
					// The fixed -1 fills the third column of every row written for an incremental
					// comparison.
					query.setInt(3, -1);
					query.setString(4, strat);
					query.setDouble(5, value);
					query.execute();
				}
			}.addRows(false, type == PrefConst.CEType.CETYPE_INMB);
		} catch (SQLException e) {
            throw new IllegalStateException(e);
		}

	}

	@Override
	public void calculate() {
		// Uses the raw, unconsolidated values with no probability array, unlike the rows written
		// to the table.
		stats = DistStatsFactory.getDistStats(incrementals, null, trialNum);
	}

	@Override
	public String getStrategyName() {
		// Strategy numbers are 1-based, so strategy 1 reads option name 0.
		return output.getMonteLists().getOptionNames().get(getStrategy() - 1);
	}

}
