package com.dradalia.treeagepro.analysis.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.internal.MonteCarloStatsData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.DistStatsFactory;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.PredictionIntervalsProcessor;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.osgi.util.NLS;

/**
 * Stats block for incremental values of one strategy against another. The stats come from the
 * supplied arrays rather than a key lookup. The distribution goes to the given table and summary
 * rows go to the EV stats table.
 */
public final class MonteCarloICERStatsBlock extends MonteCarloStatsBlock {
	private final int comparator; // Strat for histogram to the left of vs
	private final int baseline; // Strat for histogram to right of vs
	private final double[] incrementals;
	private final double[] incrCost;
	private final double[] incrEff;

	/**
	 * @param incrementals
	 *            incremental array
	 * @param incrCost
	 *            incremental cost
	 * @param incrEff
	 *            incremental effectiveness
	 * @param report
	 *            the report object
	 * @param compar
	 *            the "vs" tab number, the part lower the histogram to the left side of Vs
	 * @param base
	 *            the baseline tab number, the part lower the histogram to the right side of Vs
	 * @param numruns
	 *            the number of iterations
	 * @param thresh
	 *            the wtp value
	 * @param dbMan
	 *            the database to write
	 * @param tName
	 *            the Incremental_EV table name
	 */
	public MonteCarloICERStatsBlock(double[] incrementals, double[] incrCost, double[] incrEff, MonteCarloOutput report, int compar, int base, int numruns, double thresh,
			MonteCarloBaseDataManager dbMan, String tName) {
		// The comparator is passed as the block's strategy, which getStrategyName reads back as a
		// 1-based index.
		super(report, PrefConst.MonteOutputTypes.INCR, compar, numruns, null, thresh, false);
		comparator = compar;
		baseline = base;
		tableName = tName;
		dataManager = dbMan;
		this.incrementals = incrementals;
		this.incrCost = incrCost;
		this.incrEff = incrEff;
		// All work happens here, so this call must stay after the field assignments it reads.
		getIncrementalStatsData();
	}

	@Override
	protected void init() {
		// A trialNum of -1 and null stats mean nothing is calculated yet. getIncrementalStatsData
		// sets the real values.
		trialNum = -1;
		stats = null;
	}

	/**
	 * Returns null because this block does not look up by key. getIncrementalStatsData uses the
	 * parent's key instead.
	 */
	@Override
	protected MonteCarloStatsKey getKey() {
		return null;
	}

	@Override
	protected DistStats getStatsData() {
		return null;
	}

	// Add to the incremental table and write the ICER stats
	private void getIncrementalStatsData() {
		key = super.getKey();
		// Writes one row per consolidated entry: its value, probability and count.
		MathUtils.DistData incrementalData = MathUtils.consolidate(incrementals);
		try {
			PreparedStatement ps = dataManager.prepareInsertRequest(tableName, 3);
			double[] values = incrementalData.values();
			double[] probs = incrementalData.probabilities();
			int[] count = incrementalData.counts();
			for (int j = 0; j < values.length; j++) {
				addOneRow(values[j], probs[j], count[j], ps);
			}
		} catch (SQLException ex) {
			throw new IllegalStateException(ex);
		}
		// make sure we know about the icer stats
		double[] icerStats = PredictionIntervalsProcessor.process(incrCost, incrEff, 0.95, wtp);
		// Must be set before calculate, which passes it to getDistStats.
		trialNum = numFinalOutputs();
		// Only stats calculated is the regular mean, min, max, etc
		this.calculate();

		// getItem is used as an ordinal into CEType, so it must be within range.
		PrefConst.CEType ceType = PrefConst.CEType.values()[getItem()];

		String attrTitle = ceType.getTitle();
		String strategiesLabel = NLS.bind("Strategy {0} vs. {1}", Integer.valueOf(comparator), Integer.valueOf(baseline));

		try {
			new MonteCarloStatsData(dataManager, PrefConst.Attributes.EV, this, MonteCarloBaseDataManager.EV_STATS_TABLE) {
				@Override
				public void addRows(boolean doSums, boolean addNeg) throws SQLException {
					addRow("ICER Mean", icerStats[3]);
					addRow("ICER 95% Lower Bound", icerStats[4]);
					addRow("ICER 95% Upper Bound", icerStats[5]);
					DistStats stats = MonteCarloICERStatsBlock.this.getStats();

					addRow(DistStats.StatsBasic.MEAN_STAT.title, stats.getMean());
					addRow(DistStats.StatsBasic.SD_STAT.title, stats.getSd());
					addRow(DistStats.StatsBasic.MIN_STAT.title, stats.getLowVal());
					addRow(DistStats.StatsBasic.P2PT5_STAT.title, stats.getConf025());
					addRow(DistStats.StatsBasic.P10_STAT.title, stats.getConf0x());
					addRow(DistStats.StatsBasic.P50_MED_STAT.title, stats.getMedian());
					addRow(DistStats.StatsBasic.P90_STAT.title, stats.getConf9x());
					addRow(DistStats.StatsBasic.P97PT5_STAT.title, stats.getConf975());
					addRow(DistStats.StatsBasic.MAX_STAT.title, stats.getHighVal());
					if (doSums) {
						addRow(DistStats.StatsBasic.SUM_STAT.title, stats.getSum());
					}
					addRow(DistStats.StatsBasic.SIZE_STAT.title, stats.getSize());
					addRow(DistStats.StatsBasic.VAR_STAT.title, stats.getVariance());
					// Variance of the mean is the variance divided by the sample size. For
					// example, variance 4 over 100 trials gives 0.04 and a standard error of 0.2.
					double varoMean = stats.getVariance() / stats.getSize();
					addRow(DistStats.StatsBasic.VAR_MEAN_STAT.title, varoMean);
					addRow(DistStats.StatsBasic.STD_ERR_MEAN.title, Math.sqrt(varoMean));
					addRow(DistStats.StatsBasic.LOWER_BOUND.title, stats.getMeanLower());
					addRow(DistStats.StatsBasic.UPPER_BOUND.title, stats.getMeanUpper());
					if (addNeg) {
						addRow(DistStats.StatsBasic.NEG_PROP.title, stats.getNegProp());
					}
				}

				private void addRow(String stat, double val) throws SQLException {
					PreparedStatement ps = MonteCarloICERStatsBlock.this.dataManager.prepareInsertRequest(MonteCarloBaseDataManager.EV_STATS_TABLE, 5);
					ps.setString(1, attrTitle);
					ps.setString(2, stat);
					ps.setInt(3, -1);
					ps.setString(4, strategiesLabel);
					ps.setDouble(5, val);
					ps.execute();
				}
			}.addRows(false, ceType == PrefConst.CEType.CETYPE_INMB);
		} catch (SQLException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Computes the stats directly from the incremental values.
	 */
	@Override
	public void calculate() {
		// Uses the raw incremental values rather than the consolidated distribution.
		stats = DistStatsFactory.getDistStats(incrementals, null, trialNum);
	}

	@Override
	public String getStrategyName() {
		// The strategy number is 1-based, so it is shifted to index the option names.
		return output.getMonteLists().getOptionNames().get(getStrategy() - 1);
	}
}
