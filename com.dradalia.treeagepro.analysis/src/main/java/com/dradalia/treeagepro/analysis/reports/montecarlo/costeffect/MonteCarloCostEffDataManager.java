/*
 * Writes the cost-effectiveness results of a Monte Carlo run into database tables and serves
 * statistics from them. createTables runs a fixed sequence: common tables, then cost/effect tables
 * and their rows, optimal and tracker EVs, the decision-info table, the ellipse tables, the
 * decision rows, and finally the per-pair correlation parameters. Each later step reads what an
 * earlier one wrote, so the order matters. The stats getters all go through the inherited stats
 * cache, keyed by attribute. updateParameters reads CEDecisionInfo to size the cost/effectiveness
 * graph axes, so it needs that table filled first.
 */
package com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStats;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.internal.MonteCarloStatsData;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.GraphAxis;
import com.dradalia.treeagepro.graph.GraphTools;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public final class MonteCarloCostEffDataManager extends MonteCarloDataManager {

    /**
     * Holds column layouts. The String constants are parenthesised SQL column lists; the List
     * constants hold "name TYPE" entries.
     */
    public static final class CEOutputTableColumns extends OutputTableColumns {

        public static final String ELLIPSE_ICE_COLUMNS = " (comparator SMALLINT, baseline SMALLINT, percentile DOUBLE, radians DOUBLE, costValue DOUBLE, effectValue DOUBLE)";

        public static final String ELLIPSE_ICE_PARAMS_COLUMNS = " (comparator SMALLINT, baseline SMALLINT, cMean DOUBLE, eMean DOUBLE, cSE DOUBLE, eSE DOUBLE, ceCorrel DOUBLE)";

        /**
         * The single closing parenthesis is swapped for a primary-key clause in
         * createFixedCESimulationTable, so the string must keep exactly one ")".
         */
        private static final String ITERATION_INT_STRATEGY_SMALLINT_COST_DOUBLE_EFF_DOUBLE = " (iteration INT, strategy SMALLINT, cost DOUBLE, eff DOUBLE)";

        /**
         * These are the eleven fixed leading columns, and fillCEDecisionTable binds them in
         * exactly this order. Payoff and tracker columns come after them, so reordering here means
         * reordering the binding code too.
         */
        public static final List<String> CE_DECISION_INFO_COLS = List
            .of( new String[] { "strategyName VARCHAR", "cost DOUBLE", "eff DOUBLE", "incrCost DOUBLE", "incrEff DOUBLE", "incrCE DOUBLE", "marginalSpecial VARCHAR", "avgCE DOUBLE", "origOrder INT", "rank INT", "subset VARCHAR" } );

        public static final List<String> ICE_REPORT_TABLE = List
            .of( "weight DOUBLE", "comparatorName VARCHAR", "baselineName VARCHAR", "component VARCHAR", "quadrant VARCHAR", "incrEff VARCHAR",
                "incrCost VARCHAR", "incrCE VARCHAR", "frequency INT", "proportion DOUBLE" );

        /**
         * The table with this layout is created empty in createCostEffTables.
         */
        public static final List<String> PREDICTION_INTERVALS_COLUMNS = List.of(
            "iteration INT",
            "baseline INT",
            "comparator INT",
            "INMB DOUBLE",
            "INMB_lower DOUBLE",
            "INMB_upper DOUBLE",
            "ICER DOUBLE",
            "ICER_lower DOUBLE",
            "ICER_upper DOUBLE" );

    }

    public static final String CE_SIMULATION_RESULTS_FIXED_COL_TABLE = "CESimulationResultsFixedCol";

    public static final String NET_MONETARY_BENEFIT_TABLE = "NetMonetaryBenefit";

    public static final String NET_HEALTH_BENEFIT_TABLE = "NetHealthBenefit";

    public static final String INCR_NET_MONETARY_BENEFIT_TABLE = "IncrNetMonetaryBenefit";

    public static final String INCR_NET_HEALTH_BENEFIT_TABLE = "IncrNetHealthBenefit";

    public static final String SIMULATION_NMB_VARI_COL_TABLE = "SimulationNMBVariCol";

    public static final String ELLIPSE_ICE_PARAMS_ACTUAL_TABLE = "EllipseICEScatterParamsActualTable";

    public static final String ELLIPSE_ICE_ACTUAL_TABLE = "EllipseICEActualTable";

    public static final String ELLIPSE_ICE_REPORT_TABLE = "EllipseICEReportTable";

    public static final String ELLIPSE_ICE_ESTIMATED_TABLE = "EllipseICEEstimatedTable";

    public static final String CE_DECISION_INFO_TABLE = "CEDecisionInfo";

    public static final String CE_PREDICTION_INTERVALS_TABLE = "CEPredictionIntervals";

    public MonteCarloCostEffDataManager(final MonteCarloOutput output, final String dataPath,
        final String dataName) throws Exception {
        super( output, dataPath, dataName );
    }

    @Override
    public void createTables(ReportParameters reportParameters, IProgressMonitor monitor) throws Exception {
        // The parameters are stored first because fillCostEffTables reads willingnessToPay from
        // them.
        setReportParameters( reportParameters );
        // Cancellation is checked between stages, so a cancel takes effect before the next stage
        // starts.
        checkCancelled( monitor );
        createCommonTables();
        checkCancelled( monitor );
        fillCommonTables( reportParameters, monitor );
        checkCancelled( monitor );
        createCostEffTables();
        checkCancelled( monitor );
        fillCostEffTables();
        // These EVs are computed only after the fixed and variable-column result tables are
        // filled.
        MonteCarloStats.getOptimalAverageEV( this, monteCarloOutput.isOptPathHigh() );
        MonteCarloStats.getTrackerEVs( this );
        checkCancelled( monitor );
        MonteCarloCostEffDataManager.super.createDecisionInfoTable( MonteCarloCostEffDataManager.CE_DECISION_INFO_TABLE, CEOutputTableColumns.CE_DECISION_INFO_COLS);
        checkCancelled( monitor );
        // The ellipse tables must exist before MonteCostEffectCorrelationUtils inserts into
        // EllipseICEScatterParamsActualTable below.
        MonteCarloCostEffDataManager.createICEEllipseTables( this );
        checkCancelled( monitor );
        MonteCarloCostEffDataManager.this.fillCEDecisionTable();
        // The correlation step averages over rows with getAsDouble, which throws
        // NoSuchElementException on an empty stream, so it runs only when there is at least one
        // row.
        if( monteCarloOutput.getRowCt() > 0 ) {
            new MonteCostEffectCorrelationUtils( this );
        }
        setStatsCache( null );

    }

    /**
     * Returns null when neither text option is set. When both are set, the NMB block replaces the
     * effect block. The cost stats are fetched but their return value is not kept.
     */
    @Override
    public MonteCarloStatsBlock getKidStats( final int strategy, final boolean netView, final boolean stratView, final MonteParams.MyMonteTextOptions txtOpts )
        throws SQLException {
        MonteCarloStatsBlock answer = null;
        if( txtOpts.showStrategyVals() ) {
            this.getCostStats( strategy, netView, stratView );
            answer = this.getEffectStats( strategy, netView, stratView );
        }
        if( txtOpts.showNMB() ) {
            answer = this.getStatsNMB( strategy, txtOpts.wtp, netView, stratView );
        }
        return answer;
    }

    /**
     * Unlike the other getters, the NMB lookup also takes the willingness-to-pay value, because
     * NMB depends on it.
     */
    public MonteCarloStatsBlock getStatsNMB( final int netIdx, final double wtp, final boolean netView, final boolean stratView )
        throws SQLException {
        return this.getStatsCache().getStatsFromMap( PrefConst.Attributes.NMB, netIdx, wtp, netView, stratView );
    }

    public MonteCarloStatsBlock getEffectStats( final int netIdx, final boolean netView, final boolean stratView )
        throws SQLException {
        return this.getStatsCache().getStatsFromMap( PrefConst.Attributes.EFF, netIdx, netView, stratView );
    }

    public MonteCarloStatsBlock getCostStats( final int netIdx, final boolean netView, final boolean stratView )
        throws SQLException {
        return this.getStatsCache().getStatsFromMap( PrefConst.Attributes.COST, netIdx, netView, stratView );
    }

    @Override
    public MonteCarloStatsBlock getEVStats( final int netIdx, final boolean netView, final boolean stratView )
        throws SQLException {
        return this.getStatsCache().getStatsFromMap( PrefConst.Attributes.EV, netIdx, netView, stratView );
    }

    /**
     * Inserts one CEDecisionInfo row per entry from CEDecisionInfoImpl. The placeholder count is
     * the 11 fixed columns plus the enabled payoffs plus the trackers shown in rankings. For
     * example, 2 payoffs and 1 ranked tracker give 14 placeholders.
     */
    private void fillCEDecisionTable() throws SQLException {
        final TreePreferencesCache treePrefs = this.monteCarloOutput.getTreePrefs();
        final List<CEStrategy> infos = new CEDecisionInfoImpl( this.monteCarloOutput, treePrefs ).createTableData();
        final Iterable<Integer> payoffs = TreePreferencesUtils.getEnabledPayoffs( treePrefs );
        // Counts only the trackers that pass showTrackerInRankings, matching how many tracker
        // values each row is expected to bind.
        final int nonOpCountAlt = (int)this.monteCarloOutput.getMonteLists().getTrackerNamesDisplay().stream()
            .filter(trackerName -> TreePreferencesUtils.showTrackerInRankings( treePrefs, trackerName ))
            .count();
        final PreparedStatement ps = this.prepareInsertRequest( CE_DECISION_INFO_TABLE, CEOutputTableColumns.CE_DECISION_INFO_COLS.size()
            + Iterables.size( payoffs ) + nonOpCountAlt );
        int idx = 0;
        final ArrayList<String> names = this.monteCarloOutput.getMonteLists().getOptionNames();
        for( final CEStrategy info : infos ) {
            // idx is reset for each row. Every bind pre-increments it, so parameters are numbered
            // from 1.
            idx = 0;
            // Summary entries named "dominated" or "undominated" keep that name. Every other entry
            // takes its display name from the option list, indexed by its original order.
            if( "dominated".equals( info.getName() ) || "undominated".equals( info.getName() ) ) {
                ++idx;
                ps.setString( idx, info.getName() );
            } else {
                ++idx;
                ps.setString( idx, names.get( info.getOrigOrder() ) );
            }
            ++idx;
            ps.setDouble( idx, info.getCost() );
            ++idx;
            ps.setDouble( idx, info.getEff() );
            ++idx;
            ps.setDouble( idx, info.getIncrCost() );
            ++idx;
            ps.setDouble( idx, info.getIncrEff() );
            ++idx;
            ps.setDouble( idx, info.getIncrCE() );
            ++idx;
            ps.setString( idx, info.getMarginalSpecial() );
            ++idx;
            ps.setDouble( idx, info.getAvgCE() );
            ++idx;
            ps.setInt( idx, info.getOrigOrder() );
            ++idx;
            ps.setInt( idx, info.getRank() );
            ++idx;
            ps.setString( idx, info.getSubset() );
            // Payoff values are bound only when extra payoffs are calculated, even though the
            // placeholder count always includes the enabled payoffs.
            if( TreePreferencesUtils.calculateExtraPayoffs( treePrefs ) ) {
                for( final int payoffNumber : payoffs ) {
                    ++idx;
                    ps.setDouble( idx, info.payoff( payoffNumber ) );
                }
            }
            if( info.getTrackers() != null ) {
                for( int k = 0; k < info.getTrackers().length; ++k ) {
                    ++idx;
                    ps.setDouble( idx, info.getTrackers()[k] );
                }
            }
            ps.execute();
        }
    }

    /**
     * This method is static so it can build the tables on any DatabaseManager. The estimated and
     * actual ellipse tables share one layout. The params table holds per-pair means, standard
     * errors and correlation.
     */
    public static void createICEEllipseTables(final DatabaseManager databaseManager) throws SQLException {
        databaseManager
            .createTable( MonteCarloCostEffDataManager.ELLIPSE_ICE_ESTIMATED_TABLE, CEOutputTableColumns.ELLIPSE_ICE_COLUMNS );
        databaseManager
            .createTable( MonteCarloCostEffDataManager.ELLIPSE_ICE_PARAMS_ACTUAL_TABLE, CEOutputTableColumns.ELLIPSE_ICE_PARAMS_COLUMNS );
        databaseManager
            .createTable( MonteCarloCostEffDataManager.ELLIPSE_ICE_ACTUAL_TABLE, CEOutputTableColumns.ELLIPSE_ICE_COLUMNS );
    }

    /**
     * Creates the fixed and variable-column CE tables plus the prediction-interval table.
     * replace(")", ...) rewrites the only closing parenthesis, turning "... val DOUBLE)" into "...
     * val DOUBLE, PRIMARY KEY(iteration, strategy, weight))".
     */
    private void createCostEffTables() throws SQLException {
        createFixedCESimulationTable( this );
        this.createTable( NET_MONETARY_BENEFIT_TABLE, " (iteration INT, strategy SMALLINT, weight DOUBLE, val DOUBLE)"
            .replace( ")", ", PRIMARY KEY(iteration, strategy, weight))" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        this.createTable( NET_HEALTH_BENEFIT_TABLE, " (iteration INT, strategy SMALLINT, weight DOUBLE, val DOUBLE)"
            .replace( ")", ", PRIMARY KEY(iteration, strategy, weight))" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        this.createTable( INCR_NET_MONETARY_BENEFIT_TABLE,
            " (iteration INT, comparator SMALLINT, baseline SMALLINT, weight DOUBLE, val DOUBLE)".replace( ")",
                ", PRIMARY KEY(iteration, comparator, baseline, weight))" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        this.createTable( INCR_NET_HEALTH_BENEFIT_TABLE,
            " (iteration INT, comparator SMALLINT, baseline SMALLINT, weight DOUBLE, val DOUBLE)".replace( ")",
                ", PRIMARY KEY(iteration, comparator, baseline, weight))" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        // Adds one NMB column per strategy, numbered from 1. For example, 3 strategies give
        // strategy_1_NMB through strategy_3_NMB, keyed by iteration and weight.
        StringBuilder colSb = new StringBuilder();
        colSb.append( "CREATE TABLE " ).append( SIMULATION_NMB_VARI_COL_TABLE ).append( " (" ); //$NON-NLS-1$ //$NON-NLS-2$
        colSb.append( "iteration INT, weight DOUBLE, optimalStrategy INT" );
        for( int c = 0; c < this.getStrategyCt(); ++c ) {
            colSb.append( ", strategy_" ).append( c + 1 ).append( "_NMB DOUBLE" );
        }
        colSb.append( ", PRIMARY KEY( iteration, weight ))" );
        execute( colSb.toString() );
        new MonteCarloBaseDataManager.VariColumnTableGenerator( this, false ).execute();
        colSb.setLength( 0 );
        // Adds cost, effect and NMB columns for each strategy. The _STRATEGY_n suffix is added
        // only when there are several strategies. For example, with 2 strategies the columns run
        // <cost>_STRATEGY_1, <eff>_STRATEGY_1, <nmb>_STRATEGY_1, then the same for _STRATEGY_2.
        // With one strategy the bare SQL names are used.
        colSb.append( "CREATE TABLE " ).append( EV_STATS_VARI_COL_TABLE ).append( " (" ); //$NON-NLS-1$ //$NON-NLS-2$
        colSb.append( "statistic VARCHAR primary key" );
        for( int i = 0; i < this.getStrategyCt(); ++i ) {
            for( final PrefConst.Attributes type : Arrays.asList( PrefConst.Attributes.COST, PrefConst.Attributes.EFF, PrefConst.Attributes.NMB ) ) {
                colSb.append( ", " );
                colSb.append( type.getSqlName() );
                if( this.getStrategyCt() > 1 ) {
                    colSb.append( "_STRATEGY_" );
                    colSb.append( i + 1 );
                }
                colSb.append( " DOUBLE" );
            }
        }
        colSb.append( ")" );
        execute( colSb.toString() );
        MonteCarloStatsData.createEmptyDatabaseStatsRows( this, PrefConst.Attributes.EV );
        this.createTable( CE_PREDICTION_INTERVALS_TABLE, CEOutputTableColumns.PREDICTION_INTERVALS_COLUMNS );
    }

    public static void createFixedCESimulationTable(final DatabaseManager databaseManager) throws SQLException {
        databaseManager.createTable( CE_SIMULATION_RESULTS_FIXED_COL_TABLE,
            CEOutputTableColumns.ITERATION_INT_STRATEGY_SMALLINT_COST_DOUBLE_EFF_DOUBLE
            .replace( ")", ", PRIMARY KEY( iteration, strategy ))" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Fills the fixed, variable-column and (conditionally) NMB tables from the raw output.
     * Attribute index 0 is cost and 1 is effect. Iteration and strategy numbers are stored
     * 1-based.
     */
    private void fillCostEffTables() throws SQLException {
        PreparedStatement ps = this.prepareInsertRequest( CE_SIMULATION_RESULTS_FIXED_COL_TABLE, 4 );
        // Writes one row per (simulation row, strategy) pair, so rowCt rows with 3 strategies give
        // 3·rowCt inserts.
        for( int row = 0; row < rowCt; ++row ) {
            for( int strategy = 0; strategy < monteCarloOutput.getStrategyCt(); ++strategy ) {
                ps.setInt( 1, monteCarloOutput.getData().getRowIteration( row ) + 1 );
                ps.setInt( 2, strategy + 1 );
                ps.setDouble( 3, monteCarloOutput.getData().getRawValue( 0, strategy, row ) );
                ps.setDouble( 4, monteCarloOutput.getData().getRawValue( 1, strategy, row ) );
                ps.execute();
            }
        }
        // Each row has one iteration column, then strategy-major groups of attribute values, for 1
        // + strategyCt·attributeCt parameters in all.
        ps = this.prepareInsertRequest( "SimulationResultsVariCol", 1 + this.getStrategyCt() * this.getAttributeCt() );
        if( monteCarloOutput.getBasicParams().saveDynamicTrials() ) {
            // Dynamic trials run to the longest per-strategy count. Shorter strategies are padded
            // with NULL. For example, counts {3, 5} give 5 rows, and strategy 1 is NULL in rows 4
            // and 5. These rows are numbered j+1, not by row iteration.
            final int maxDynRows = Ints.max( dynamicRowCt );
            for( int j = 0; j < maxDynRows; ++j ) {
                ps.setInt( 1, j + 1 );
                int col = 2;
                for( int strategy2 = 0; strategy2 < this.getStrategyCt(); ++strategy2 ) {
                    for( int v = 0; v < this.getAttributeCt(); ++v ) {
                        if( j >= dynamicRowCt[strategy2] ) {
                            ps.setObject( col++, null );
                        } else {
                            ps.setDouble( col++, monteCarloOutput.getData().getDynamicValue( v, strategy2, j ) );
                        }
                    }
                }
                ps.execute();
            }
        } else {
            // Without dynamic trials, each simulation row becomes one record, numbered by its
            // stored iteration.
            for( int row2 = 0; row2 < rowCt; ++row2 ) {
                ps.setInt( 1, monteCarloOutput.getData().getRowIteration( row2 ) + 1 );
                int col2 = 2;
                for( int strategy3 = 0; strategy3 < this.getStrategyCt(); ++strategy3 ) {
                    for( int v2 = 0; v2 < this.getAttributeCt(); ++v2 ) {
                        ps.setDouble( col2++, monteCarloOutput.getData().getRawValue( v2, strategy3, row2 ) );
                    }
                }
                ps.execute();
            }
        }
        // NMB rows are written only for second-order or VOI runs. A missing willingnessToPay
        // parameter falls back to 0.0 through firstNonNull.
        if( monteCarloOutput.getBasicParams().isDo2ndOrder() || monteCarloOutput.getBasicParams().isDoVOI() ) {
            final double wtp = MoreObjects.firstNonNull( (Double)this.getReportParameters().getDataProviderParameters()
                .get( "willingnessToPay" ), 0.0 );
            ps = this.prepareInsertRequest( SIMULATION_NMB_VARI_COL_TABLE, 3 + this.getStrategyCt() );
            for( int row3 = 0; row3 < rowCt; ++row3 ) {
                ps.setInt( 1, monteCarloOutput.getData().getRowIteration( row3 ) + 1 );
                ps.setDouble( 2, wtp );
                final double[] nmbs = new double[this.getStrategyCt()];
                for( int strategy4 = 0; strategy4 < this.getStrategyCt(); ++strategy4 ) {
                    nmbs[strategy4] = MathUtils.nmb( monteCarloOutput.getData().getRawValue( 0, strategy4, row3 ),
                        monteCarloOutput.getData().getRawValue( 1, strategy4, row3 ), wtp, invertEff );
                }
                // Stores the optimal strategy as the 1-based index of the largest NMB, or 0 when
                // there are no strategies. For example, NMBs {5, 9, 7} give 2.
                ps.setDouble( 3, (double)((nmbs.length == 0) ? 0 : (MathUtils.indexOfMax( nmbs ) + 1)) );
                for( int strategy5 = 0; strategy5 < this.getStrategyCt(); ++strategy5 ) {
                    // Per-strategy NMBs start at parameter 4, after iteration, weight and optimal
                    // strategy.
                    ps.setDouble( 3 + strategy5 + 1, nmbs[strategy5] );
                }
                ps.execute();
            }
        }
    }

    /**
     * Number formats come from the tree document when one is present; otherwise they are read from
     * the "forPayoff1" (cost) and "forPayoff2" (effect) preferences. Effectiveness goes on the x
     * axis and cost on the y axis. SQL errors are logged and swallowed, leaving the axes unset.
     */
    @Override
    public void updateParameters(final ReportParameters reportParameters) {
        try {
            NumericFormatPrefs costNF, effNF;
            if( getOutput().getTreeDocumentProxy() != null) {
                costNF = getOutput().getTreeDocumentProxy().getNF( PrefConst.CEType.CETYPE_COST );
                effNF = getOutput().getTreeDocumentProxy().getNF( PrefConst.CEType.CETYPE_EFF );
            } else {
                costNF = new NumericFormatPrefs( getOutput().getTreePrefs() );
                costNF.read( "forPayoff1" );
    
                effNF = new NumericFormatPrefs( getOutput().getTreePrefs() );
                effNF.read( "forPayoff2" );
            }
    
            GraphTools graphTools = new GraphTools();
            graphTools.abscissa = new GraphAxis.Abscissa( graphTools, effNF.getNumericFormatting() ) {
                @Override
                protected String getBasicTitle() {
                    return "Effectiveness";
                }
            };
            graphTools.ordinate = new GraphAxis.Ordinate( graphTools, costNF.getNumericFormatting() ) {
                @Override
                protected String getBasicTitle() {
                    return "Cost";
                }
            };
    
            // Sorting ascending and reading the first and last rows gives the minimum and maximum.
            // This relies on a result set that supports first() and last().
            ResultSet maxMin = execute( "select cost from CEDecisionInfo order by cost asc;" );
            maxMin.first();
            double minCost = maxMin.getDouble( 1 );
            maxMin.last();
            double maxCost = maxMin.getDouble( 1 );
            maxMin = execute( "select eff from CEDecisionInfo order by eff asc;" );
            maxMin.first();
            double minEff = maxMin.getDouble( 1 );
            maxMin.last();
            double maxEff = maxMin.getDouble( 1 );
            // Both axes are laid out from the data range with 4 as the requested tick/division
            // argument.
            graphTools.calculateAxes( minEff, maxEff, 4, effNF, minCost, maxCost, 4, costNF );
        } catch( SQLException e ) {
            LoggingUtil.getLog().error( "", e );
        }
    }

}
