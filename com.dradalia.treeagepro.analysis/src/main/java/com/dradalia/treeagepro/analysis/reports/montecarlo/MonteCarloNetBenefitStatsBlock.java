/*
 * Computes statistics for one array of incremental net benefits as soon as the object is
 * constructed. The constructor stores the inputs and groups the values into distinct value,
 * probability and count rows. It inserts each row into the given table and builds the statistics
 * from the grouped values weighted by their probabilities. It then runs the NMB stats writer over
 * this block with no target table and an empty variable-column hook. Any SQLException is rethrown
 * as an IllegalStateException.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.internal.MonteCarloStatsData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.DistStatsFactory;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * StatsBlock for incremental net benefits by tree
 *
 */
public class MonteCarloNetBenefitStatsBlock extends MonteCarloStatsBlock {

	private final double[] netBenefits;

	/**
	 * Constructor as an incremental comparison
	 * @param vals The netBenefits to calculate on
	 * @param out The MonteCarloOutput object
	 * @param st The strategy number
	 */
	public MonteCarloNetBenefitStatsBlock(double[] vals, MonteCarloOutput out,
			int st, int comp, double discount, MonteCarloBaseDataManager dbManager, String tableName) {

		// Passes st as the strategy, comp as the item and the output's optimal-path direction.
		super(out, PrefConst.MonteOutputTypes.INCR, st, comp, null, discount, out.optPathHigh);
		this.netBenefits = vals;
		this.tableName = tableName;
		// Fields are set before the data pass, which uses the table name and data manager.
		this.dataManager = dbManager;
		getNetBenefitStatsData();
		try {
			new MonteCarloStatsData(dataManager, PrefConst.Attributes.NMB, this, null) {
				@Override
				protected void addRowVariCol(DistStats.StatsBasic column, Double value) throws SQLException {
				}
			}.addRows(false, false);
		} catch (SQLException e) {
            throw new IllegalStateException(e);
		}
	}

	@Override
	protected void init() {
		// Trial count -1 and empty stats stand until the constructor's data pass replaces them.
		trialNum = -1;
		stats = null;
	}

	@Override
	protected MonteCarloStatsKey getKey() {
		// Returns null; the key is set from the superclass implementation inside the data pass.
		return null;
	}

	@Override
	protected DistStats getStatsData() {
		return null;
	}

	/**
	 * Gets the net benefits data and calculates the statistics
	 *
	 */
	private void getNetBenefitStatsData()  {
		key = super.getKey();
		int numOutputs = numFinalOutputs();

		// After grouping, vals, probs and cnts line up index by index, one entry per distinct net
		// benefit.
		MathUtils.DistData data = MathUtils.consolidate(netBenefits);

		double[] vals = data.values();
		double[] probs = data.probabilities();
		int[] cnts = data.counts();

		try {
			PreparedStatement insIncQuery = dataManager.prepareInsertRequest(tableName, 3);

			for (int i = 0; i < vals.length; i++) {
				addOneRow(vals[i], probs[i], cnts[i], insIncQuery);
			}
		} catch (SQLException e) {
            throw new IllegalStateException(e);
		}
		trialNum = numOutputs;
		// Weights each distinct value by its probability, so the stats match the rows just
		// inserted.
		stats = DistStatsFactory.getDistStats(vals, probs, trialNum);
	}

}
