package com.dradalia.treeagepro.analysis.reports.montecarlo.internal;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.util.math.DistStats;
import com.dradalia.treeagepro.util.math.DistStats.StatsBasic;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes one stats block's statistics as rows into the attribute's stats table, and writes each
 * value into that block's own column of the vari col table.
 */
public class MonteCarloStatsData {

   // output data manager super class
   private final MonteCarloBaseDataManager manager;
   // the lists object
   private final MonteCarloLists monteLists;

   // type of attribute
   private final Attributes attribute;
   // name of table the output is going to be placed into
   private final String tableName;
   // name of table used for update statements
   private final String updateTableName;
   // the object that has all the stats data
   private MonteCarloStatsBlock monteStatsBlock;
   // the prepared statement to use when updating the vari-col table
   private PreparedStatement updateStatement;

   /**
    * Creates the basic information this data block will need to function including the block of statistics and table data.
    *
    * @param manager           The superclass data manager, handles most of the database work
    * @param attribute         The type of attribute
    * @param monteStatsBlock   This is where the data should be pulled from that is going to be output for the report
    * @param updateTableName   The name of the table to use for updates
    */
   public MonteCarloStatsData(MonteCarloBaseDataManager manager, Attributes attribute,
                              MonteCarloStatsBlock monteStatsBlock, String updateTableName) throws SQLException {
      this.manager = manager;
      this.monteLists = manager.getMonteLists();
      this.attribute = attribute;
      this.tableName = attribute.getType().name() + "Stats";
      // With no update table given, the vari col table is the stats table name plus "VariCol".
      this.updateTableName = updateTableName == null ? tableName  + "VariCol" : updateTableName;
      this.monteStatsBlock = monteStatsBlock;
      // clear existing NMB rows for this strategy so that there are not multiple sets for it
      if (attribute == Attributes.NMB) {
         final PreparedStatement st = manager.prepare("DELETE FROM " + tableName + " WHERE Strategy = ? AND AttributeName = ?");
         st.setString(1, monteStatsBlock.getStrategyName());
         st.setString(2,  attribute.getSqlName());
         st.execute();
      }
   }

   /**
    * Should only be called from createEmptyDatabaseStatsRows as stats requires data.
    *
    * @param manager     Manager for output
    * @param attribute   The type of attribute
    */
   private MonteCarloStatsData(MonteCarloDataManager manager, Attributes attribute) {
      this.manager = manager;
      this.monteLists = manager.getMonteLists();
      this.attribute = attribute;
      // This instance writes straight into the vari col table and has no stats block, so only
      // addEmptyRows may be called on it.
      this.tableName = attribute.getType().name() + "StatsVariCol";
      // original table is already switched over to a vari col format when this constructor is used
      this.updateTableName = null;
   }

   /**
    * Adds a row holding only the statistic name for each statistic.
    */
    private void addEmptyRows() throws SQLException {
      // Every row written here holds only a statistic title; the later UPDATEs find their row by
      // that title.
      addEmptyRow(StatsBasic.MEAN_STAT);
      addEmptyRow(StatsBasic.SD_STAT);
      addEmptyRow(StatsBasic.MIN_STAT);
      addEmptyRow(StatsBasic.P2PT5_STAT);
      addEmptyRow(StatsBasic.P10_STAT);
      addEmptyRow(StatsBasic.P50_MED_STAT);
      addEmptyRow(StatsBasic.P90_STAT);
      addEmptyRow(StatsBasic.P97PT5_STAT);
      addEmptyRow(StatsBasic.MAX_STAT);
      addEmptyRow(StatsBasic.SUM_STAT);
      addEmptyRow(StatsBasic.SIZE_STAT);
      addEmptyRow(StatsBasic.VAR_STAT);
      addEmptyRow(StatsBasic.VAR_MEAN_STAT);
      addEmptyRow(StatsBasic.LOWER_BOUND);
      addEmptyRow(StatsBasic.UPPER_BOUND);
      addEmptyRow(StatsBasic.STD_ERR_MEAN);
      addEmptyRow(StatsBasic.NEG_PROP);
   }

   /**
    * Using the Stats Blocks stats stored inside it, calls all the addRow function to popultate the report table.
    *
    * @param includeSum       Whether the sum statistic is added
    * @param includeNegProp   Whether the negative proportion statistic is added
    */
   public void addRows(boolean includeSum, boolean includeNegProp) throws SQLException {

      final DistStats stats = monteStatsBlock.getStats();
      addRow(StatsBasic.MEAN_STAT, stats.getMean());
      addRow(StatsBasic.SD_STAT, stats.getSd());
      addRow(StatsBasic.MIN_STAT, stats.getLowVal());
      addRow(StatsBasic.P2PT5_STAT, stats.getConf025());
      addRow(StatsBasic.P10_STAT, stats.getConf0x());
      addRow(StatsBasic.P50_MED_STAT, stats.getMedian());
      addRow(StatsBasic.P90_STAT, stats.getConf9x());
      addRow(StatsBasic.P97PT5_STAT, stats.getConf975());
      addRow(StatsBasic.MAX_STAT, stats.getHighVal());
      if (includeSum) {
         addRow(StatsBasic.SUM_STAT, stats.getSum());
      }
      addRow(StatsBasic.SIZE_STAT, stats.getSize());
      addRow(StatsBasic.VAR_STAT, stats.getVariance());
      // The variance of the mean is the variance divided by the sample count, or 0 when there are
      // no samples. For example, a variance of 400 over 100 samples gives 4, and a standard error
      // of 2.
      final double sizeForMeanVar = stats.getSize() == 0 ? 0 : stats.getVariance() / stats.getSize();
      addRow(StatsBasic.VAR_MEAN_STAT, sizeForMeanVar);
      addRow(StatsBasic.STD_ERR_MEAN, Math.sqrt(sizeForMeanVar));
      addRow(StatsBasic.LOWER_BOUND, stats.getMeanLower());
      addRow(StatsBasic.UPPER_BOUND, stats.getMeanUpper());
      if (includeNegProp) {
         addRow(StatsBasic.NEG_PROP, stats.getNegProp());
      }

   }

   /**
    * Adds a row the in the default (non-vari col) table with nothing but the statistic name.
    *
    * @param statsBasic The enum that has the name of the statistic
    */
   private void addEmptyRow(StatsBasic statsBasic) throws SQLException {
      final String sql = "INSERT INTO " + tableName + " " +
         "(statistic) " +
         "VALUES ('" + statsBasic.title + "')";

      manager.execute(sql);
   }

   /**
    * Adds a row to the default (non vari col) table with a double value.
    *
    * @param statsBasic    The enum that has the name of the statistic
    * @param number        The double value the stats calculated
    */
   protected void addRow(StatsBasic statsBasic, double number) throws SQLException {
      // the column holding the value depends on the attribute and, for distributions, on per-strategy output
      final boolean distsPerStrat = attribute == Attributes.DIST && manager.getMonteCarloOutput().isDistPerStrategy();
      // The value's parameter position follows the fields set below. DIST per strategy sets
      // parameters 1 to 5, so the value is 6. DIST otherwise sets 1 to 3, so the value is 4. All
      // other attributes set 1 to 4, so the value is 5.
      int numberIndex;
      if (attribute == Attributes.DIST) {
         numberIndex = distsPerStrat ? 6 : 4;
      } else {
         numberIndex = 5;
      }
      PreparedStatement insertStatement = manager.prepareInsertRequest(tableName, numberIndex);

      // Infinities and NaN are clamped so that the stored value is always finite; NaN is stored
      // the same way as negative infinity.
      double use = number;
      if (Double.NEGATIVE_INFINITY == number || Double.isNaN(number)) {
         use = -Double.MAX_VALUE;
      } else if (Double.POSITIVE_INFINITY == number) {
         use = Double.MAX_VALUE;
      }

      if (attribute == Attributes.EV || attribute == Attributes.AVERAGE_CE || attribute == Attributes.COST || attribute == Attributes.EFF ||
            attribute == Attributes.NHB || attribute == Attributes.NMB) {
         insertStatement.setString(1, attribute.getTitle());
         insertStatement.setString(2, statsBasic.title);
         // Strategy numbers are stored one-based.
         insertStatement.setInt(3, monteStatsBlock.getStrategy() + 1);
         insertStatement.setString(4, monteStatsBlock.getStrategyName());
         // The vari col update runs before the insert and receives the same clamped value.
         addRowVariCol(statsBasic, use);
      } else if (attribute == Attributes.ATTRIBUTE) {
         insertStatement.setString(1, statsBasic.title);
         insertStatement.setInt(2, monteStatsBlock.getStrategy() + 1);
         insertStatement.setString(3, monteStatsBlock.getStrategyName());
         insertStatement.setInt(4, monteStatsBlock.getItem() + 1);
         addRowVariCol(statsBasic, use);
      } else if (attribute == Attributes.DIST) {
         insertStatement.setString(1, statsBasic.title);
         if (distsPerStrat) {
            insertStatement.setInt(2, monteStatsBlock.getStrategy() + 1);
            insertStatement.setString(3, monteStatsBlock.getStrategyName());
            // The dist index is stored as taken from getSampleTheseDistIndexes, without adding 1;
            // only the sub item is made one-based.
            insertStatement.setInt(4, monteLists.getSampleTheseDistIndexes()[monteStatsBlock.getItem()]);
            insertStatement.setInt(5, monteStatsBlock.getSubItem() + 1);
         } else {
            insertStatement.setInt(2, monteLists.getSampleTheseDistIndexes()[monteStatsBlock.getItem()]);
            insertStatement.setInt(3, monteStatsBlock.getSubItem() + 1);
         }
         addRowVariCol(statsBasic, use);
      } else if (attribute == Attributes.TRACKER) {
         insertStatement.setString(1, statsBasic.title);
         insertStatement.setString(2, manager.getTrackerNamesDisplay().get(monteStatsBlock.getItem()));
         insertStatement.setInt(3, monteStatsBlock.getStrategy() + 1);
         insertStatement.setString(4, monteStatsBlock.getStrategyName());
         addRowVariCol(statsBasic, use);
      }
      // For an attribute not matched above, only the value parameter is set and no vari col update
      // is made.
      insertStatement.setDouble(numberIndex, use);
      insertStatement.execute();
   }

   /**
    * Adds a row to the vari col table, using preparing the update statement and setting stats name and double value
    *
    * @param statsBasic    The enum representing the title/name of the stat this will represent
    * @param number        The double vlue the calculated number gets set to
    */
   protected void addRowVariCol(StatsBasic statsBasic, Double number) throws SQLException {
      final PreparedStatement updateStatement = getUpdateStatement();
      // Only addRow calls this, passing a primitive value, so the Double is never null here.
      updateStatement.setDouble(1, number);
      updateStatement.setString(2, statsBasic.title);
      updateStatement.execute();

   }

   /**
    * Creates the prepared statement for updating the vari col table if needed.
    *
    * @return  The prepared update statement
    */
   private PreparedStatement getUpdateStatement() throws SQLException {
      PreparedStatement result;

      // The statement is prepared once per instance and its column name comes from this instance's
      // single stats block.
      if (updateStatement != null) {
         result = updateStatement;
      } else {
         final String varColName = getVariColName();
         // The column name is back-quoted because it can contain tracker display names.
         final String sql = String.format("UPDATE %s SET `%s`=? WHERE statistic=?", updateTableName, varColName);
         result = manager.prepare(sql);
         updateStatement = result;
      }
      return result;
   }

   /**
    * Creates the name for the variable column that is used with the vari col tables.
    *
    * @return  The name of the vari col
    */
   private String getVariColName() {
      final StringBuilder result = new StringBuilder();

      if (attribute == Attributes.EV || attribute == Attributes.AVERAGE_CE || attribute == Attributes.COST || attribute == Attributes.EFF ||
            attribute == Attributes.NHB || attribute == Attributes.NMB) {

         result.append(attribute.getSqlName());
         // The strategy suffix is added only when there is more than one strategy. For example,
         // the second strategy gives the SQL name followed by "_STRATEGY_2".
         if (manager.getStrategyCt() > 1) {
            result.append("_STRATEGY_");
            result.append(monteStatsBlock.getStrategy() + 1);
         }

      } else if (attribute == Attributes.ATTRIBUTE) {
         result.append(attribute.getTitle()).append("_");
         result.append(monteStatsBlock.getItem() + 1);

         if (manager.getStrategyCt() > 1) {
            result.append("_STRATEGY_");
            result.append(monteStatsBlock.getStrategy() + 1);
         }

      } else if (attribute == Attributes.DIST) {
         result.append(attribute.getTitle()).append("_");
         result.append(MonteCarloBaseDataManager.getDistColumnName("", monteLists.getSampleTheseDistIndexes()[monteStatsBlock.getItem()]));
         // For dists, the strategy suffix depends on the per-strategy output setting, not on the
         // strategy count.
         if (manager.getMonteCarloOutput().isDistPerStrategy()) {
            result.append("_STRATEGY_");
            result.append(monteStatsBlock.getStrategy() + 1);
         }

         // The variate suffix is added only when the dist has more than one variate, and it uses
         // the one-based sub item.
         if (monteLists.getDistsMultiVariate()[monteStatsBlock.getItem()] > 1) {
            result.append("_VAR_");
            result.append(monteStatsBlock.getSubItem() + 1);
         }

      } else if (attribute == Attributes.TRACKER) {
         result.append(manager.getTrackerNamesDisplay().get(monteStatsBlock.getItem()));

         if (manager.getStrategyCt() > 1) {
            result.append("_STRATEGY_");
            result.append(monteStatsBlock.getStrategy() + 1);
         }
      }

      return result.toString();
   }

   /**
    * Inserts a row holding only the statistic name for each statistic into the vari col stats table.
    *
    * @param manager          The manager for output
    * @param attribute        The type of attribute
    */
   public static void createEmptyDatabaseStatsRows(MonteCarloDataManager manager, Attributes attribute) throws SQLException {
      // This seeds the vari col table with one row per statistic title, for later updates to fill
      // in.
      new MonteCarloStatsData(manager, attribute).addEmptyRows();
   }

}
