/*
 * Shows the Crossovers table as a flat NatTable with one row per crossover between a gaining and a
 * losing state, sorted by start and end time. fillDataArea reads the rows into items and builds
 * columns for the times, states and area. It then adds a Gain, Loss and Diff column for each
 * reward: cost and effectiveness in CE mode, EV otherwise, and one set for each extra payoff in
 * the tree preferences. The item reader and the column builder walk the same extra payoff list, so
 * the array slots in each item line up with the columns. With no rows, a plain label is shown
 * instead of the table.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class PartSACrossoverReport extends DBTextReportViewer
{
	public static final String TABLE = "Crossovers";
	
    /**
     * One immutable row of the crossover table; the gain arrays are Double so an SQL NULL stays
     * null and shows as a blank cell, while the loss and diff arrays are primitive.
     */
    public static final class PartSACrossoverReportItem implements ReportItem
    {
        public final double startTime;
        public final double endTime;
        public final int gainStateIndex;
        public final int lossStateIndex;
        public final String gainState;
        public final String lossState;
        public final double area;
        public final Double[] gainRewards;
        public final double[] lossRewards;
        public final double[] diffRewards;
        public final Double[] gainExtraRewards;
        public final double[] lossExtraRewards;
        public final double[] diffExtraRewards;

        PartSACrossoverReportItem(double startTime, double endTime, int gainStateIndex,
                int lossStateIndex, String gainState, String lossState, double area, Double[] gainRewards,
                double[] lossRewards, double[] diffRewards, Double[] gainExtraRewards, double[] lossExtraRewards, double[] diffExtraRewards)
        {
			super();
			this.startTime = startTime;
			this.endTime = endTime;
			this.gainStateIndex = gainStateIndex;
			this.lossStateIndex = lossStateIndex;
			this.gainState = gainState;
			this.lossState = lossState;
			this.area = area;
			this.gainRewards = gainRewards;
			this.lossRewards = lossRewards;
			this.diffRewards = diffRewards;
			this.gainExtraRewards = gainExtraRewards;
			this.lossExtraRewards = lossExtraRewards;
			this.diffExtraRewards = diffExtraRewards;
		}
    }

    @Override
    public void fillDataArea(Composite parent, final ReportHelper helper)
    {
		final TreePreferencesCache treePreferences = helper.getTreePreferences();
        List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(treePreferences);
	    List<PartSACrossoverReportItem> items = fillItemsList(helper, extraPayoffs);

	    // With no rows, a grid layout holds only a message label and no table is built.
	    if (items.isEmpty())
	    {
		    parent.setLayout(new GridLayout());
	        new Label(parent, SWT.NONE).setText("No crossovers found");
	        return;
	    }
	    
	    parent.setLayout(new FillLayout());

        List<ReportColumn<PartSACrossoverReportItem>> columnList =
                getColumns(helper, treePreferences, extraPayoffs);
        NatTableUtil.NatTableColumnAccessor<PartSACrossoverReportItem, ?> columnAccessor =
				new NatTableUtil.NatTableColumnAccessor<>(columnList);

        final DataLayer dataLayer =
                NatTableUtil.createDataLayer(items, columnAccessor, columnList);

        NatTableUtil.NatTableColumnHeaderDataProvider<PartSACrossoverReportItem, ReportColumn<PartSACrossoverReportItem>> columnHeaderDataProvider =
                new NatTableUtil.NatTableColumnHeaderDataProvider<>(columnList);

		NatTableUtil.createSimpleFlatTable(
			parent, columnHeaderDataProvider, dataLayer, columnAccessor, Optional.of(4)
		);
    }

	@Override
	protected ResultSet getResultSet(ReportHelper helper) throws SQLException
	{
		// Sorting by StartTime and then EndTime sets the row order of the table.
		return getDatabaseManager(helper).execute("SELECT * FROM " + TABLE + " ORDER BY StartTime, EndTime");
	}

	/**
	 * Column numbers are shared by pairs and by sets of three through post-increment: Start and
	 * End Time get 0, Gain and Loss State get 1, Area gets 2, and each reward set takes the next
	 * number, for example cost 3 and effectiveness 4 in CE mode.
	 */
	private static List<ReportColumn<PartSACrossoverReportItem>> getColumns(ReportHelper helper,
			final TreePreferencesCache treePreferences, List<Integer> extraPayoffs)
	{
		final NumericFormatting numericFormatting = treePreferences.getNumericFormattingHelper();
		NumericFormatPrefs numFmt = new NumericFormatPrefs(treePreferences);
		
        Stream.Builder<ReportColumn<PartSACrossoverReportItem>> builder = Stream.builder();
        int curCol = 0;
		
        builder.add(new ReportColumn<>("Start\nTime", curCol, cr -> numericFormatting.decorateTime(numFmt, cr.startTime)));
        builder.add(new ReportColumn<>("End\nTime", curCol++, cr -> numericFormatting.decorateTime(numFmt, cr.endTime)));
        builder.add(new ReportColumn<>("Gain\nState", curCol, cr -> cr.gainState));
        builder.add(new ReportColumn<>("Loss\nState", curCol++, cr -> cr.lossState));
        builder.add(new ReportColumn<>("Area", curCol++, cr -> numericFormatting.decorateProb(numFmt, cr.area)));
		
        if (helper.isCE())
        {
	        NumericFormatInfo nfCost = treePreferences.getCostNF();
	        NumericFormatInfo nfEff = treePreferences.getEffectivenessNF();
	        String costName = treePreferences.getCostName(false);
	        String effectName = treePreferences.getEffName(false);
	        
	        // Reward indices 0 and 1 match the cost and effectiveness slots that fillItemsList
	        // fills.
	        curCol = addRewardsColumns(builder, curCol, numericFormatting, nfCost, costName, 0, false);
	        curCol = addRewardsColumns(builder, curCol, numericFormatting, nfEff, effectName, 1, false);
        }
        else
        {
			// Without CE there is one main reward, read from the EV columns, at index 0.
			curCol = addRewardsColumns(builder, curCol, numericFormatting, treePreferences.getValueNF(), treePreferences.getMainPayoffName("EV", false), 0, false);
        }

		for (int position : IterableUtil.fromUntil(0, extraPayoffs.size()))
		{
			// The position picks the slot in the item's extra arrays, while extraPayoffIndex picks
			// the payoff's name and format; for example, extraPayoffs [3, 5] shows payoff 5 from
			// slot 1.
			int extraPayoffIndex = extraPayoffs.get(position);
			String name = treePreferences.getExtraPayoffName(extraPayoffIndex, false);
			curCol = addRewardsColumns(builder, curCol, numericFormatting, treePreferences.getPayoffNF(extraPayoffIndex), name, position, true);
		}
		return builder.build().toList();
	}

	/**
	 * Adds Gain, Loss and Diff columns for one reward, all under the same column number, and
	 * returns that number plus one.
	 */
	private static int addRewardsColumns(Stream.Builder<ReportColumn<PartSACrossoverReportItem>> builder,
			int curCol, NumericFormatting numericFormatting, NumericFormatInfo nf, String prefix,
			int index, boolean extraRewards)
	{
		final int rewardIndex = index;
		builder.add(new ReportColumn<>(
			"Gain\n".concat(prefix), 
			curCol, 
			cr -> getRewardColumnLabel(extraRewards ? cr.gainExtraRewards : cr.gainRewards, numericFormatting, nf, rewardIndex)
		));
		builder.add(new ReportColumn<>(
			"Loss\n".concat(prefix), 
			curCol, 
			cr -> numericFormatting.format((extraRewards ? cr.lossExtraRewards : cr.lossRewards)[rewardIndex], nf)
		));
		builder.add(new ReportColumn<>(
			"Diff\n".concat(prefix), 
			curCol++,
			cr -> numericFormatting.format((extraRewards ? cr.diffExtraRewards : cr.diffRewards)[rewardIndex], nf)
		));
		return curCol;
	}

	private static String getRewardColumnLabel(Double[] extraRewards, NumericFormatting numericFormatting, NumericFormatInfo nf, int index)
	{
		// A null gain becomes an empty cell instead of a formatted number.
		return (extraRewards[index] == null) ? "" : numericFormatting.format(extraRewards[index].doubleValue(), nf);
	}

	/**
	 * Maps each result row to one item; the SQLException from getResultSet leaves the supplier
	 * lambda through rethrow, so it is not wrapped.
	 */
	private List<PartSACrossoverReportItem> fillItemsList(final ReportHelper helper, List<Integer> extraPayoffs)
	{
		return JDBCUtil.resultSetToList(() -> {
			try
			{
				return getResultSet(helper);
			}
			catch (SQLException e)
			{
				throw rethrow(e);
			}
		}, res -> {
            double startTime = res.getDouble("StartTime");
            double endTime = res.getDouble("EndTime");
            int gainStateIndex = res.getInt("GainStateIndex");
            int lossStateIndex = res.getInt("LossStateIndex");
            String gainState = res.getString("GainState");
            String lossState = res.getString("LossState");
            double area = res.getDouble("Area");
            // CE rows hold two rewards, cost in slot 0 and effectiveness in slot 1; other rows
            // hold EV in slot 0.
            Double[] gainRewards = new Double[helper.isCE() ? 2 : 1];
            double[] lossRewards = new double[gainRewards.length];
            double[] diffRewards = new double[gainRewards.length];
            if (helper.isCE())
            {
	            // getObject keeps an SQL NULL as null, whereas getDouble on the loss and diff
	            // columns returns 0 for NULL.
	            gainRewards[0] = (Double)res.getObject("GainCost");
	            lossRewards[0] = res.getDouble("LossCost");
				diffRewards[0] = res.getDouble("DiffCost");
	            gainRewards[1] = (Double)res.getObject("GainEffectiveness");
	            lossRewards[1] = res.getDouble("LossEffectiveness");
				diffRewards[1] = res.getDouble("DiffEffectiveness");
            }
            else
            {
	            gainRewards[0] = (Double)res.getObject("GainEV");
	            lossRewards[0] = res.getDouble("LossEV");
				diffRewards[0] = res.getDouble("DiffEV");
            }
        	// The extra arrays follow the order of extraPayoffs and have its length, so with no
        	// extra payoffs they are empty and no extra columns appear.
        	Double[] gainExtraRewards = new Double[extraPayoffs.size()];
        	double[] lossExtraRewards = new double[extraPayoffs.size()];
        	double[] diffExtraRewards = new double[extraPayoffs.size()];
	        for (int i = 0; i < extraPayoffs.size(); i++)
	        {
	        	Integer integer = extraPayoffs.get(i);
				// Column names end in the payoff number; for example, payoff 3 reads GainAttr3,
				// LossAttr3 and DiffAttr3.
				gainExtraRewards[i] = (Double)res.getObject("GainAttr" + integer);
				lossExtraRewards[i] = res.getDouble("LossAttr" + integer);
				diffExtraRewards[i] = res.getDouble("DiffAttr" + integer);
	        }
            return new PartSACrossoverReportItem(startTime, endTime, gainStateIndex,
            		lossStateIndex, gainState, lossState, area, gainRewards, lossRewards, diffRewards,
					gainExtraRewards, lossExtraRewards, diffExtraRewards);
        });
	}

	// Rethrows a checked exception unchanged, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original exception is thrown as it is; the
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
