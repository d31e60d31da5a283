package com.dradalia.treeagepro.analysis.reports.montecarlo.internal;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStatsBlock.MonteCarloStatsKey;
import com.dradalia.treeagepro.preferences.PrefConst.Attributes;
import com.dradalia.treeagepro.preferences.PrefConst.MonteOutputTypes;

import gnu.trove.map.TDoubleObjectMap;
import gnu.trove.map.hash.TDoubleObjectHashMap;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * MonteCarloStatsCache - Contains and manages a cache of StatsBlocks to prevent unnecessary
 * calculation of previously calculated stats.
 */
public final class MonteCarloStatsCache {

   /**
    * The outer key is the confidence level and the inner map keys blocks by output type, strategy,
    * item and sub item, so the same key at two confidence levels gives two separately calculated
    * blocks.
    */
   private final TDoubleObjectMap<Map<MonteCarloStatsKey, MonteCarloStatsBlock>> map;
   private final MonteCarloBaseDataManager dataManager;

   public MonteCarloStatsCache(MonteCarloBaseDataManager dataManager) {
      this.dataManager = dataManager;
      map = new TDoubleObjectHashMap<Map<MonteCarloStatsKey, MonteCarloStatsBlock>>();
      // The level-0 map is created up front because the shorter overload always looks up
      // confidence level 0.
      map.put(0D, new HashMap<MonteCarloStatsKey, MonteCarloStatsBlock>());
   }

   /**
    * EV stats for an attribute at confidence level 0, saving rows in the dataManager table.
    *
    * @param type             The type of attribute
    * @param stratNum         The strategy this is for
    * @param includeSum       Whether the sum statistic is saved
    * @param includeNegProp   Whether the negative proportion statistic is saved
    *
    * @return The StatsBlock that has all the needed stats data
    */
   public MonteCarloStatsBlock getStatsFromMap(Attributes type, int stratNum, boolean includeSum,
                                               boolean includeNegProp) throws SQLException {
      // Uses confidence level 0, the level whose map the constructor already creates.
      return getStatsFromMap(type, stratNum, 0D, includeSum, includeNegProp);
   }

   /**
    * EV stats for an attribute, saving rows in the dataManager table.
    *
    * @param type             The type of attribute
    * @param stratNum         The strategy this is for
    * @param confLevel        The confidence level
    * @param includeSum       Whether the sum statistic is saved
    * @param includeNegProp   Whether the negative proportion statistic is saved
    *
    * @return The StatsBlock that has all the needed stats data
    */
   public MonteCarloStatsBlock getStatsFromMap(Attributes type, int stratNum, double confLevel, boolean includeSum,
                                               boolean includeNegProp) throws SQLException {
      // EV stats use the attribute's ordinal as the item and no sub item, and they always save
      // rows.
      return getStatsFromMap(type, MonteOutputTypes.EV, stratNum, type.ordinal(), null, confLevel,
         includeSum, includeNegProp, true);
   }

   /**
    * Returns the cached stats block, calculating it (and optionally saving its rows) when not yet cached.
    *
    * @param type             The type of attribute
    * @param outputTypes      The type of output type (EV, tracker, probability, dist values)
    * @param stratNum         The strategy this is for, for most output types strategy 0 is the EV.
    * @param item             The item within the output type
    * @param subItem          The sub item, may be null
    * @param confLevel        The confidence level
    * @param includeSum       Whether the sum statistic is saved
    * @param includeNegProp   Whether the negative proportion statistic is saved
    * @param saveRows         Whether rows are saved in the dataManager table
    * @return The StatsBlock that has all the needed stats data
    */
   public MonteCarloStatsBlock getStatsFromMap(Attributes type, MonteOutputTypes outputTypes,
                                               int stratNum, int item, Integer subItem, double confLevel,
                                               boolean includeSum, boolean includeNegProp, boolean saveRows)
         throws SQLException {
      MonteCarloStatsKey key;
      MonteCarloStatsBlock block;
      Map<MonteCarloStatsKey, MonteCarloStatsBlock> statMap = getStatsMap(confLevel);

      key = new MonteCarloStatsKey(outputTypes, stratNum, item, subItem);
      block = statMap.get(key);

      // Rows are saved only when the block is first calculated. A later call for a cached key adds
      // no rows, whatever saveRows, includeSum or includeNegProp it passes.
      if (block == null) {
         block = new MonteCarloStatsBlock(dataManager.getMonteCarloOutput(), outputTypes, stratNum, item, subItem,
            confLevel, dataManager.isInvertEff());
         block.calculate();
         // The block is cached before its rows are saved, so if addRows throws, the block stays
         // cached and a repeat call will not save its rows.
         statMap.put(key, block);
         if (saveRows) {
            new MonteCarloStatsData(dataManager, type, block, null).addRows(includeSum, includeNegProp);
         }
      }

      return block;

   }

   /**
    * Lookups use the exact double value, so a confidence level that differs only by rounding gets
    * its own map and its own calculated blocks.
    */
   private Map<MonteCarloStatsKey, MonteCarloStatsBlock> getStatsMap(double confLevel) {
      Map<MonteCarloStatsKey, MonteCarloStatsBlock> statMap;

      statMap = map.get(confLevel);
      if (statMap == null) {
         statMap = new HashMap<MonteCarloStatsKey, MonteCarloStatsBlock>();
         map.put(confLevel, statMap);
      }
      return statMap;
   }

}
