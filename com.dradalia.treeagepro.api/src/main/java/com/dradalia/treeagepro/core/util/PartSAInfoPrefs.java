/*
 * Builds the rows and labels for a page that shows a Markov state's rewards as a tree. getChildren
 * expands one level at a time: a TreeNode yields four fixed keys, the two reward keys yield one
 * reward set per payoff, a reward set yields five reward entries, and interval or discrete-time
 * entries yield one element per ArrayRow. Reward sets come from getPayoffs, which splits payoffs
 * into active and additional according to the document's calculation method. Reward values are
 * looked up by payoff in the state's StateRewards list, and label methods turn each element back
 * into display text.
 */
package com.dradalia.treeagepro.core.util;

import com.google.common.collect.Streams;
import com.dradalia.model.tree.ArrayRow;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.l10n.Messages;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.EList;

/**
 * Class manages information required to display the content of the
 * PartSAState information view page. Also assists with placing directions to
 * lower level content within the view.
 */
public final class PartSAInfoPrefs {
   /**
    * These keys serve both as tree elements and as lookup keys for labels and children, and they
    * are matched with equals, so each must stay distinct.
    */
   public static final String PROP_STATE_UNDER_CURVE = "PartSAState_StateUnderCurve";
   public static final String PROP_STATE_FUNCTION_TYPE = "PartSAState_StateFunctionType";
   public static final String PROP_ACTIVE_REWARDS = "PartSAState_ActiveRewards";
   public static final String PROP_ADDITIONAL_REWARDS = "PartSAState_AdditionalRewards";
   public static final String PROP_STARTUP_REWARD = "PartSAState_StartupReward";
   public static final String PROP_TIME_REWARD = "PartSAState_TimeReward";
   public static final String PROP_TIME_ARRAY_REWARD = "PartSAState_TimeArrayReward";
   public static final String PROP_EVENT_ARRAY_REWARD = "PartSAState_EventArrayReward";
   public static final String PROP_TIME_ARRAY_REWARD_ROW = "PartSAState_TimeArrayRewardRow";
   public static final String PROP_EVENT_ARRAY_REWARD_ROW = "PartSAState_EventArrayRewardRow";
   public static final String PROP_EXIT_REWARD = "PartSAState_ExitReward";

   /**
    * Only the four top-level keys map to localized messages; any other string, including the
    * reward entry keys, comes back unchanged as its own label.
    */
   public static String getLabelForString(String rewardSetName) {
      switch (rewardSetName) {
      case PROP_STATE_UNDER_CURVE:
         return Messages.PartSAInfo_StateUnderCurve;
      case PROP_STATE_FUNCTION_TYPE:
         return Messages.PartSAInfo_StateFunctionType;
      case PROP_ACTIVE_REWARDS:
         return Messages.VariablesMarkovInfoManager_Rewards;
      case PROP_ADDITIONAL_REWARDS:
         return Messages.VariablesMarkovInfoManager_RewardsMulti;
      default:
         return rewardSetName;
      }
   }

   /**
    * Three kinds of element are told apart in order: a reward set, whose parent is an Integer
    * payoff, gets only the payoff label; an array element gets its row's index; a reward entry
    * gets its reward name, followed by the payoff label when addNameWithIndex is set.
    */
   public static String getLabelForParentIndexChild(TreeDocument doc,
         VariablesMarkovInfoPrefs.ParentIndexChild parentIndexChild, boolean addNameWithIndex,
         boolean oneBased) {
      TreePreferences treePreferences = VariablesMarkovInfoPrefs.getTreePreferences(doc);
      Object parent = parentIndexChild.getParent();
      if (parent instanceof Integer) {
         return getLabelWithPayoffName(parentIndexChild, "", oneBased, treePreferences);
      }
      Object child = parentIndexChild.getChild();
      if (child instanceof ArrayRow) {
         return ((ArrayRow)child).getIndex();
      }
      // Past the Integer test the parent is taken to be one of the reward keys; an unknown key
      // gives an empty name.
      String rewardName = getRewardName((String)parentIndexChild.getParent());
      return addNameWithIndex ? getLabelWithPayoffName(parentIndexChild, rewardName, oneBased, treePreferences) : rewardName;
   }

   private static String getLabelWithPayoffName(VariablesMarkovInfoPrefs.ParentIndexChild parentIndexChild, String rewardName,
         boolean oneBased, TreePreferences treePreferences) {
      Integer payoff = parentIndexChild.getIndex();
      // A payoff with no configured name falls back to its number in brackets, so payoff 3 is
      // passed as "(3)".
      String payoffName = treePreferences.getPayoffName(payoff.intValue(), "(" + payoff + ")");
      return VariablesMarkovInfoManager.getRewardLabel(rewardName, payoffName, treePreferences, payoff, oneBased);
   }

   /**
    * These names are plain English text, not localized messages; keys not listed here give an
    * empty string.
    */
   private static String getRewardName(String str) {
      switch (str) {
      case PROP_STARTUP_REWARD:
         return "Startup";
      case PROP_TIME_REWARD:
         return "Continuous";
      case PROP_TIME_ARRAY_REWARD:
         return "Intervals";
      case PROP_EVENT_ARRAY_REWARD:
         return "Discrete Times";
      case PROP_EXIT_REWARD:
         return "Exit";
      default:
         return "";
      }
   }

   /**
    * A null return marks the element as a leaf. The two reward-key branches are skipped when
    * treeNode is null.
    */
   public static Object[] getChildren(Object parentElement, TreeNode treeNode) {
      if (parentElement instanceof TreeNode) {
         return new Object[] { PROP_STATE_UNDER_CURVE, PROP_STATE_FUNCTION_TYPE,
               PROP_ACTIVE_REWARDS, PROP_ADDITIONAL_REWARDS };
      }
      if (treeNode != null && parentElement.equals(PROP_ACTIVE_REWARDS)) {
         return getRewardSets(treeNode, true).toArray();
      }
      if (treeNode != null && parentElement.equals(PROP_ADDITIONAL_REWARDS)) {
         return getRewardSets(treeNode, false).toArray();
      }
      if (parentElement instanceof VariablesMarkovInfoPrefs.ParentIndexChild) {
         VariablesMarkovInfoPrefs.ParentIndexChild parentIndexChild = (VariablesMarkovInfoPrefs.ParentIndexChild)parentElement;
         // Children come only from MarkovStateData; any other Markov data falls through to the
         // null return.
         Object markovData = treeNode.getMarkovData();
         if (markovData instanceof MarkovStateData) {
            EList rewards = ((MarkovStateData)markovData).getRewards();
            int index = parentIndexChild.getIndex();
            if (parentIndexChild.getParent() instanceof Integer) {
               // Expanding a reward set passes forBranchLabel as false, so its interval and
               // discrete-time entries carry an empty string instead of row lists; their rows are
               // fetched again when those entries are expanded.
               return getStateRewards(rewards, index, false).toArray();
            }
            if (parentIndexChild.getParent().equals(PROP_TIME_ARRAY_REWARD)) {
               return getRewardArray(rewards, index, PROP_TIME_ARRAY_REWARD_ROW, StateRewards::getTimeArray).toArray();
            }
            if (parentIndexChild.getParent().equals(PROP_EVENT_ARRAY_REWARD)) {
               return getRewardArray(rewards, index, PROP_EVENT_ARRAY_REWARD_ROW, StateRewards::getEventArray).toArray();
            }
         }
      }
      return null;
   }

   /**
    * Returns five entries per payoff, in payoff order, each carrying the actual row lists, or an
    * empty list for a node without MarkovStateData; Stream.toList gives an unmodifiable list.
    */
   public static List<VariablesMarkovInfoPrefs.ParentIndexChild> createRewardsList(TreeNode treeNode, boolean active) {
      Object markovData = treeNode.getMarkovData();
      if (markovData instanceof MarkovStateData) {
         EList rewards = ((MarkovStateData)markovData).getRewards();
         return getPayoffs(treeNode, active).flatMap((index) -> {
            return getStateRewards(rewards, index, true);
         }).toList();
      }
      return List.of();
   }

   /**
    * Each payoff number is used as both the parent and the index of its set, which is what lets
    * getLabelForParentIndexChild and getChildren recognize a set by its Integer parent.
    */
   public static Stream<VariablesMarkovInfoPrefs.ParentIndexChild> getRewardSets(TreeNode treeNode, boolean active) {
      return getPayoffs(treeNode, active).map((p) -> {
         return new VariablesMarkovInfoPrefs.ParentIndexChild(p, p, "");
      });
   }

   /**
    * Multi-attribute and multi-cost cost-effectiveness runs number the enabled payoffs from 1;
    * other methods take the lists from TreePreferencesUtils.
    */
   private static Stream<Integer> getPayoffs(TreeNode treeNode, boolean active) {
      TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(treeNode.getDocument());
      PrefConst.CalcType calcMethod = treePreferences.getCalculationMethod();
      if (calcMethod == PrefConst.CalcType.ct_multiAttr) {
         // In multi-attribute mode, weighted payoffs are active and the rest are additional.
         return IntStream.rangeClosed(1, treePreferences.numberOfEnabledPayoffs()).filter((index) -> {
            return active == treePreferences.isPayoffWeighted(index);
         }).boxed();
      }
      if (calcMethod == PrefConst.CalcType.ct_costEff && treePreferences.isCEMultiCostCalcMethod()) {
         // The effectiveness payoff also counts as active; with 3 enabled payoffs, payoff 2
         // weighted and effectiveness payoff 1, the active sets are 1 and 2 and payoff 3 is
         // additional.
         return IntStream.rangeClosed(1, treePreferences.numberOfEnabledPayoffs()).filter((index) -> {
            return active == (treePreferences.isPayoffWeighted(index) || index == treePreferences.effectivenessPayoffCE());
         }).boxed();
      }
      return active ? TreePreferencesUtils.getActivePayoffs(treePreferences.getPrefsCache()).stream() : TreePreferencesUtils.getAllExtraPayoffs(treePreferences.getPrefsCache()).stream();
   }

   /**
    * The five entries are always returned in the same order, whether or not the state has rewards
    * for this payoff. With no matching StateRewards, startup, continuous and exit show "0" and the
    * two array entries get an empty list.
    */
   public static Stream<VariablesMarkovInfoPrefs.ParentIndexChild> getStateRewards(List<StateRewards> markovRewardsVars, int index, boolean forBranchLabel) {
      Optional<StateRewards> optional = getStateRewardsByPayoff(markovRewardsVars, index);
      // With forBranchLabel false the array entries get an empty string as child instead of a
      // list.
      Object timeArray = forBranchLabel ? optional.<List<ArrayRow>>map(StateRewards::getTimeArray).orElse(List.of()) : "";
      Object eventArray = forBranchLabel ? optional.<List<ArrayRow>>map(StateRewards::getEventArray).orElse(List.of()) : "";
      return Stream.of(
            new VariablesMarkovInfoPrefs.ParentIndexChild(PROP_STARTUP_REWARD, index, optional.<Object>map(StateRewards::getStartup).orElse("0")),
            new VariablesMarkovInfoPrefs.ParentIndexChild(PROP_TIME_REWARD, index, optional.<Object>map(StateRewards::getRate).orElse("0")),
            new VariablesMarkovInfoPrefs.ParentIndexChild(PROP_TIME_ARRAY_REWARD, index, timeArray),
            new VariablesMarkovInfoPrefs.ParentIndexChild(PROP_EVENT_ARRAY_REWARD, index, eventArray),
            new VariablesMarkovInfoPrefs.ParentIndexChild(PROP_EXIT_REWARD, index, optional.<Object>map(StateRewards::getExit).orElse("0")));
   }

   /**
    * When no StateRewards matches the payoff, the stream is empty and the row has no children.
    */
   private static Stream<VariablesMarkovInfoPrefs.ParentIndexChild> getRewardArray(List<StateRewards> markovRewardsVars, int index, String parent,
         Function<StateRewards, List<ArrayRow>> rewardsFunction) {
      return Streams.stream(getStateRewardsByPayoff(markovRewardsVars, index))
            .flatMap((sr) -> {
               return rewardsFunction.apply(sr).stream().map((tr) -> {
                  return new VariablesMarkovInfoPrefs.ParentIndexChild(parent, index, tr);
               });
            });
   }

   /**
    * A null list is treated as empty. If several entries share a set number, the first in list
    * order is used.
    */
   private static Optional<StateRewards> getStateRewardsByPayoff(List<StateRewards> markovRewardsVars, int index) {
      return Streams.stream(Optional.ofNullable(markovRewardsVars))
            .flatMap(Collection::stream)
            .filter((sr) -> sr.getSet() == index).findFirst();
   }
}
