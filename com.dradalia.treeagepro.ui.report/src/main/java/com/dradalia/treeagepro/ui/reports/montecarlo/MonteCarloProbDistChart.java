/*
 * Builds per-iteration values from Monte Carlo simulation results for one comparator strategy and
 * turns them into distribution statistics. The comparator is measured either against a baseline
 * strategy or, when no baseline is given, as net benefit. The constructor reads the parameters,
 * sizes allValues to one row per iteration and calls fillTable. fillTable creates working tables,
 * then reads results from the action's current report helper data, or from a fixed-column results
 * table when that data is null or throws. It fills allValues and inserts an IncrEV row for each
 * completed iteration. calcProbDistStats later takes the last slot of each row, sorts those values
 * and wraps them in a stats block.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloIncrementalStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloNetBenefitStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.DistStatsFactory;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MonteCarloProbDistChart
{
  static final String SQL_INSERT_INTO = "INSERT INTO ";
  static final String SQL_ORDER_BY_ITERATION_STRATEGY =
      " order by ITERATION, STRATEGY";
  static final String SQL_SELECT_FROM = "Select * from ";
  static final String SQL_CREATE_TABLE = "CREATE TABLE ";
  public static final String PARAM_STRATEGY_NAME = "_strategyName";
  public static final String PARAM_TABLE_NAME = "_tableName";
  public static final String PARAM_TITLE = "_title";
  public static final String PARAM_SUGGESTED_BARS = "_suggestedBars";
  public static final String PARAM_CE_TYPE = "_ceType";
  public static final String PARAM_COMPARATOR = "_comparator";
  public static final String PARAM_BASELINE = "_baseline";


  public static final String INCR_EV_TABLE = "IncrEV";
  /**
   * Column order matches the INSERT built in fillTable: iteration, comparator, baseline,
   * willingnessToPay in the weight slot, then values[0], values[1] and the last slot of values.
   */
  public static final String INCR_EV_COLUMNS =
      " (iteration INT, comparator SMALLINT, baseline SMALLINT, weight DOUBLE, comparatorValue DOUBLE, baselineValue DOUBLE, incrValue DOUBLE)";

  /**
   * Source of the new data manager the tables are written to, and of the current report data or
   * database that fillTable reads.
   */
  private final MonteCarloDataAction action;
  private final MonteCarloOutput output;
  private final String tableName;
  private final Integer comparator;
  private final Integer baseline;
  /**
   * Defaults to 0.0 when params has no willingnessToPay entry. It is passed to every net-benefit
   * calculation and written to the weight column.
   */
  private Double      willingnessToPay;
  private final String ceTypeName;
  /**
   * Selects which result columns are read and how the derived value is computed in each
   * getDoubleValue overload.
   */
  PrefConst.CEType    ceType;
  /**
   * One row per iteration, indexed by iteration minus one. The width is 5 for ICER or incremental
   * net benefit and 3 otherwise, and calcProbDistStats reads the last slot.
   */
  private double[][]  allValues;
  private final Integer rowCt;
  private MonteCarloStatsBlock stats;

  /**
   * True when params carries no baseline. Then only comparator values are read, and no IncrEV rows
   * are inserted because the loop continues before the insert.
   */
  private final boolean netBenefits;

  public MonteCarloProbDistChart(final MonteCarloDataAction action,
      final Map<String, Object> params) throws SQLException
  {
    this.action = action;
    willingnessToPay = 0.0;
    Double w = (Double) params.get("willingnessToPay");
    if (w != null)
    {
      willingnessToPay = w.doubleValue();
    }

    comparator = (Integer) params.get(PARAM_COMPARATOR);
    baseline = (Integer) params.get(PARAM_BASELINE);
    netBenefits = baseline == null;

    ceTypeName = (String) params.get(PARAM_CE_TYPE);
    // Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
    // when the parameter is absent.
    ceType = PrefConst.CEType.valueOf(ceTypeName);
    boolean isIcer = ceType.equals(PrefConst.CEType.CETYPE_ICER);

    tableName = (String) params.get(PARAM_TABLE_NAME);

    output = this.action.getNewDB().getMonteCarloOutput();
    rowCt = output.getRowCt();

    try
    {
      // ICER and incremental net-benefit rows hold comparator cost/eff, baseline cost/eff and the
      // derived value
      this.allValues =
          isIcer || (!netBenefits && ceType.equals(PrefConst.CEType.CETYPE_NETBENEFIT))
                 ? new double[rowCt.intValue()][5]
                 : new double[rowCt.intValue()][3];

      fillTable();
    }
    catch (BirtException be)
    {
      // A BirtException during filling is only logged, and the chart keeps whatever rows were
      // filled before it.
      LoggingUtil.getLog().error("", be);
    }
  }

  void fillTable() throws SQLException, BirtException
  {
    MonteCarloBaseDataManager newDB = this.action.getNewDB();
    IResultIterator rs = null;
    try
    {
      // When this returns an iterator, rows are read by column name and the fixed-column query is
      // skipped.
      rs = action.getCurrentReportHelperData();
    }
    catch (Exception e)
    { /* fall back to querying the database below */
    }

    newDB.createTable(INCR_EV_TABLE, INCR_EV_COLUMNS);
    newDB.createTable("ProbDistTempl", " (value DOUBLE, prob DOUBLE)");
    newDB.createTable(tableName, " (value DOUBLE, prob DOUBLE)");

    // the following makes 1 or more entries for each stat calculated
    // for each strategy in the data output
    // it stores the attribute name(s), the statistic name(s), the
    // strategy uid and value.
    newDB.createTable(MonteCarloDataManager.EV_STATS_TABLE,
        " (attributeName VARCHAR, statistic VARCHAR, strategy VARCHAR, value DOUBLE)");

    // The replace appends PRIMARY KEY(index) inside the column list, so each statistic ordinal can
    // be stored only once.
    newDB.createTable("StatisticsIndexes",
        " (statistic VARCHAR, index SMALLINT)"
            .replace(")", ", PRIMARY KEY(index))"));
    PreparedStatement statsIdxRows =
        newDB.prepareInsertRequest("StatisticsIndexes", 2);

    // Writes one row per basic statistic, pairing its title with its ordinal as the index.
    for (DistStats.StatsBasic statistic : DistStats.StatsBasic.values())
    {
      statsIdxRows.setString(1, statistic.title);
      statsIdxRows.setInt(2, statistic.ordinal());
      statsIdxRows.execute();
    }

    MonteCarloOutput mcOutput = newDB.getMonteCarloOutput();
    final int strategyUidCount = mcOutput.getStrategyCt();
    int rowCt = mcOutput.getRowCt();
    final boolean isCE = mcOutput.isCE();
    StringBuilder sb = new StringBuilder();
    double[] values;
    int iteration, s;
    ResultSet aSimulationResultsFixedCol = null;

    // The fallback query orders rows by iteration, then strategy, so each iteration's strategies
    // arrive together, ending with the highest strategy number. CE models read the CE results
    // table instead of the simple one.
    if (rs == null)
    {
      sb.setLength(0);
      if (!isCE)
        sb.append(SQL_SELECT_FROM + "SimpleSimulationResultsFixedCol"
            + SQL_ORDER_BY_ITERATION_STRATEGY);
      else
        sb.append(SQL_SELECT_FROM + "CESimulationResultsFixedCol"
            + SQL_ORDER_BY_ITERATION_STRATEGY);

      aSimulationResultsFixedCol =
          ((DatabaseManager) this.action.getCurrentDB())
              .execute(sb.toString());
    }

    int row = 0;
    String insertPrefix = SQL_INSERT_INTO + INCR_EV_TABLE + " VALUES (";
    try
    {
    while (true)
    {
      if (rs == null)
      {
        if (!aSimulationResultsFixedCol.next())
          break;
        iteration = aSimulationResultsFixedCol.getInt(1);
        // Iteration numbers start at 1, so row iteration-1 of allValues collects that iteration's
        // values across its strategy rows.
        values = allValues[iteration - 1];
        s = aSimulationResultsFixedCol.getInt(2);
        // Comparator values go to index 0 and baseline values to index 1, which for two-column CE
        // types means slots 0-1 and 2-3. Rows of any other strategy are ignored.
        if (!netBenefits)
        {
          if (s == comparator)
            getDoubleValue(values, 0, aSimulationResultsFixedCol);
          else if (s == baseline)
            getDoubleValue(values, 1, aSimulationResultsFixedCol);
        }
        else if (s == comparator)
        {
          getDoubleValue(values, 0, aSimulationResultsFixedCol);
          // For two-column CE types, slot 0 holds cost and slot 1 effectiveness, both read just
          // above, and the comparator's net benefit goes into slot 2, the last slot of a width-3
          // row.
          values[2] =
              MathUtils.netBenefit(values[0], values[1], true, willingnessToPay,
                  output.isInvertEff());
        }
      }
      else
      {
        // Unlike the database path, this path computes no net benefit.
        if (!rs.next())
          break;
        iteration = rs.getInteger("ITERATION");
        values = allValues[iteration - 1];
        s = rs.getInteger("STRATEGY");
        // Unlike the database branch, comparator rows are read here in both modes, and baseline
        // rows only when a baseline exists.
        if (s == comparator)
          getDoubleValue(values, 0, rs);
        else if (!netBenefits && s == baseline)
          getDoubleValue(values, 1, rs);
      }

      // incremental rows are written once the last strategy of an
      // iteration has been read
      if (netBenefits  ||  s != strategyUidCount)
        continue;

      // Fills the derived last slot from the comparator and baseline values. For example, ICER
      // with comparator cost 10, eff 2 and baseline cost 6, eff 1 gives (10-6)/(2-1) = 4.
      getDoubleValue(values);

      // insert the row into the DB
      sb.setLength(0);
      sb.append(insertPrefix);

      sb.append(iteration);
      sb.append(",");
      sb.append(comparator);
      sb.append(",");
      sb.append(baseline);
      sb.append(",");
      sb.append(willingnessToPay);
      sb.append(",");
      // this relies on the fact that all value[] members that are possibly
      // used are populated
      sb.append(values[0]);
      sb.append(",");
      sb.append(values[1]);
      sb.append(",");
      sb.append(values[values.length - 1]);
      sb.append(")");

      newDB.execute(sb.toString());
    }
    }
    finally
    {
      // Closes the fallback result set even when a read or an insert throws.
      if (aSimulationResultsFixedCol != null)
        aSimulationResultsFixedCol.close();
    }
    if (rowCt == 0)
      rowCt = row;

    return;
  }

  /**
   * Single-value types store comparator minus baseline in slot 2, e.g. 7.5 - 5.0 = 2.5. Net
   * benefit and ICER use the cost/eff pairs in slots 0-3 and store the result in slot 4. ICER
   * flips the effectiveness difference when the output inverts effectiveness. Equal effectiveness
   * gives an infinite or NaN ICER, which calcProbDistStats clamps.
   */
  private double getDoubleValue(final double[] values)
  {
    switch (ceType)
    {
    case NOT_CETYPE:
    case CETYPE_EFF:
    case CETYPE_COST:
      return values[2] = values[0] - values[1];

    case CETYPE_NETBENEFIT:
      return values[4] =
          MathUtils.netBenefit(values[0] - values[2], values[1] - values[3],
              false, willingnessToPay, output.isInvertEff());

    case CETYPE_ICER:
      if (output.isInvertEff())
        return values[4] = (values[0] - values[2]) / (values[3] - values[1]);
      return values[4] = (values[0] - values[2]) / (values[1] - values[3]);

    default:
      throw new RuntimeException(); // programming error
    }
  }

  /**
   * Reads a strategy row from report data by column name. Single-value types store one number at
   * index, while other types store COST at 2*index and EFF at 2*index+1, so index 1 fills slots 2
   * and 3.
   */
  private double getDoubleValue(final double[] values, final int index,
      IResultIterator rs) throws BirtException
  {
    switch (ceType)
    {
    case NOT_CETYPE:
      return values[index] = rs.getDouble("EV");
    case CETYPE_COST:
      return values[index] = rs.getDouble("COST");

    case CETYPE_EFF:
      return values[index] = rs.getDouble("EFF");

    default:
      values[2 * index] = rs.getDouble("COST");
      values[2 * index + 1] = rs.getDouble("EFF");
      return values[2 * index];
    }
  }

  /**
   * Database counterpart that reads by position after ITERATION and STRATEGY in columns 1 and 2.
   * Column 3 serves both EV and cost, column 4 serves effectiveness, and two-column types take
   * both.
   */
  private double getDoubleValue(final double[] values, final int index,
      ResultSet rs) throws SQLException
  {
    switch (ceType)
    {
    case NOT_CETYPE:
    case CETYPE_COST:
      return values[index] = rs.getDouble(3);

    case CETYPE_EFF:
      return values[index] = rs.getDouble(4);

    default:
      values[2 * index] = rs.getDouble(3);
      values[2 * index + 1] = rs.getDouble(4);
      return values[2 * index];
    }
  }

  /**
   * Copies the last slot of each row into ev, allocating ev when null; a passed array must hold at
   * least rowCt entries. It then sorts ascending and builds a net-benefit or incremental stats
   * block, which is also kept in stats.
   */
  public MonteCarloStatsBlock calcProbDistStats(double[] ev)
  {
    if (ev == null)
      ev = new double[rowCt.intValue()];
    int row, col;

    // the last column of each row holds the computed value
    col = allValues[0].length - 1;

    for (row = 0; row < rowCt.intValue(); row++)
      ev[row] = allValues[row][col];

    if (ceType.equals(PrefConst.CEType.CETYPE_ICER))
    {
      // NaN becomes 0, and infinities are clamped to plus or minus Integer.MAX_VALUE, so sorting
      // and the statistics work on finite numbers.
      for (row = 0; row < rowCt.intValue(); row++)
        if (Double.isNaN(ev[row]))
          ev[row] = 0.;
        else if (ev[row] == Double.NEGATIVE_INFINITY)
          ev[row] = -Integer.MAX_VALUE;
        else if (ev[row] == Double.POSITIVE_INFINITY)
          ev[row] = Integer.MAX_VALUE;
    }

    Arrays.sort(ev);

    MonteCarloStatsBlock stats;
    if (netBenefits)
    {
      // Here the comparator uid is shifted to a zero-based index, while the incremental block
      // below receives it unchanged.
      stats =
          new MonteCarloNetBenefitStatsBlock(ev, output,
              PrefConst.MonteOutputTypes.INCR, comparator.intValue() - 1,
              ceType.ordinal(), willingnessToPay, this.action.getNewDB(),
              tableName);
    }
    else
      stats =
          new MonteCarloIncrementalStatsBlock(ev, output,
              PrefConst.MonteOutputTypes.INCR, comparator,
              ceType.ordinal(), comparator, baseline, willingnessToPay,
              this.action.getNewDB(), tableName);

    DistStatsFactory.getDistStatsMapSimple(stats.getStats(), false);

    this.stats = stats;
    return stats;
  }
}
