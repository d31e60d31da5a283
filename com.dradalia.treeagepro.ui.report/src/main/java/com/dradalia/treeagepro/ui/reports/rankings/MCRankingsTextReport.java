/*
 * Builds the rankings table for a Monte Carlo run from every row of the DecisionInfo table.
 * fillDataArea reads each row into a strategy, including payoffs for the extra payoff ids from
 * preferences and the tracker columns allowed in rankings. It publishes the collected
 * RankingsStrategies in the report parameters, then lets the base rankings report draw the table
 * from them. This is why publishing must come before the super call.
 */
package com.dradalia.treeagepro.ui.reports.rankings;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.rankings.RankingsStrategies;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public final class MCRankingsTextReport extends RankingsTextReport {

	@Override
	public void fillDataArea( Composite parent, ReportHelper reportHelper ) {

		final TreePreferencesCache treePreferences = reportHelper.getTreePreferences();
		// The same trackerNames list names both the result columns read per row and the table's
		// tracker columns, so tracker values and names line up by index.
		final List<Integer> extraPayoffIds = TreePreferencesUtils.getExtraPayoffs( treePreferences );
		final List<String> trackerNames = getTrackerNames( reportHelper, treePreferences );

		List<RankingsStrategies.RankingsStrategy> rankings = JDBCUtil.resultSetToList(
				() -> {
					try {
						return getResultSet( reportHelper );
					} catch ( Throwable t ) {
						// getResultSet throws the checked SQLException, which the supplier cannot
						// declare. sneakyThrow rethrows the original throwable unchanged, and the
						// throw keyword tells the compiler this branch never returns.
						throw sneakyThrow( t );
					}
				},
				rs -> getStrategyFromResultSet( rs, extraPayoffIds, trackerNames ) );

		RankingsStrategies rankingsStrategies = new RankingsStrategies( rankings, trackerNames );

		// Put RankingsStrategies in the report parameters so the base report can read it
		ReportParameters reportParameters = reportHelper.getDataContextInput().getReportParameters();
		// Must run before super.fillDataArea, which builds the table from the RankingsStrategies
		// found in the report parameters.
		reportParameters.putDataProviderParameter( "RankingsStrategies", rankingsStrategies );

		super.fillDataArea( parent, reportHelper );
	}

	public static List<String> getTrackerNames( ReportHelper reportHelper, TreePreferencesCache treePreferences ) {
		// Returns an empty list when there is no Monte Carlo output or it has no lists. Otherwise
		// it keeps the display names that preferences allow in rankings, in their original order.
		MonteCarloOutput output = MonteCarloOutput.getFromReportParameters( reportHelper.getDataContextInput().getReportParameters() );
		return ( output == null || output.getMonteLists() == null )
				? List.of()
				: output.getMonteLists().getTrackerNamesDisplay().stream()
						.filter( name -> TreePreferencesUtils.showTrackerInRankings( treePreferences, name ) )
						.toList();
	}

	private static RankingsStrategies.RankingsStrategy getStrategyFromResultSet(
			ResultSet rs,
			List<Integer> payoutIds,
			List<String> trackerNames )
			throws SQLException {

		// extract results common to all decision types
		final int rank = rs.getInt( "Rank" );
		final String strategyName = rs.getString( "StrategyName" );
		final double ev = rs.getDouble( "EV" );
		final double incrEV = rs.getDouble( "IncrEV" );

		// get all the payoffs
		double[] payoffs = new double[ payoutIds.size() ];
		for ( int curPayoff = 0; curPayoff < payoutIds.size(); ++curPayoff ) {
			// Payoff columns are named "payoff" plus the id. For example, ids [2, 5] read columns
			// payoff2 and payoff5 into slots 0 and 1.
			payoffs[ curPayoff ] = rs.getDouble( "payoff" + payoutIds.get( curPayoff ) );
		}

		// get tracker values, looked up by their column names
		double[] trackerValues = new double[ trackerNames.size() ];
		for ( int i = 0; i < trackerNames.size(); ++i ) {
			// Each tracker is read from the column whose name equals its display name.
			trackerValues[ i ] = rs.getDouble( trackerNames.get( i ) );
		}

		return new RankingsStrategies.RankingsStrategy(
				rank,
				strategyName,
				ev,
				incrEV,
				payoffs,
				trackerValues );
	}

	private static ResultSet getResultSet( ReportHelper reportHelper ) throws SQLException {

		final String MC_RANKINGS = "SELECT * FROM DecisionInfo";

		// for monte carlo, we don't pass in options.
		return reportHelper.getDatabaseManager().execute( MC_RANKINGS );
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		// Generic erasure makes this cast unchecked at runtime, so the original throwable
		// propagates even when it is a checked exception.
		throw ( T ) thrown;
	}
}
