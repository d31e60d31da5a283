package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.BitVect32;

import java.util.Map;

/**
 * Reads the full-report options from the helper's parameter map once. All final values stay fixed
 * afterward.
 */
public class MarkovFullReportSettings
{
    public enum EventSubtrees  { DONT_COLLAPSE, COLLAPSE_SIMILAR, COLLAPSE_CLONES, HIDE }
    public enum Rewards  { STAGE_ONLY, CUMULATIVE_ONLY, BOTH }
    
    private final boolean hideSubtrees;
    private final boolean perState;
    private final Rewards rewards;
    private final boolean extended;
    private final boolean onlyCumulative;
    private final boolean probabilities;
    private final boolean rewardsMultiply;
    private final int cohortSize;
    int err;
    int stageJump;
    int intvls;
    int stateColStart;
    int stateColEnd;	
    private final int stageEnd;
    private final int stageStart;
    short useShortHandStateNames;
    boolean	useCompactFormat;
    BitVect32 flags;
    int dpReward, dpProb, dpCohort;
    
    public MarkovFullReportSettings(final ReportHelper helper) {
    	Map parameters = helper.getParameters();
        // Only HIDE hides subtrees. A missing or unknown name makes valueOf throw, and
        // construction fails.
        hideSubtrees = EventSubtrees.HIDE == EventSubtrees.valueOf((String)parameters.get(Messages.MarkovFullReport_eventSubtrees));
        String str = StringUtil.nz((String)parameters.get(Messages.MarkovFullReport_cohortSize));
        // An empty or missing size means 0. Any non-numeric text throws NumberFormatException.
        cohortSize = str.isEmpty()? 0 : Integer.parseInt(str);
        // Multiplying rewards needs a cohort above 1, so a size of 0 or 1 always turns it off.
        rewardsMultiply = cohortSize>1
                          ? Boolean.toString(true).equals(parameters.get(Messages.MarkovFullReport_rewardsMultiply))
                          : false;
        // Below 1, probabilities are forced on, so getValue never scales probabilities by a cohort
        // of 0.
        probabilities = cohortSize<1
                        ?true:Boolean.toString(true).equals(parameters.get(Messages.MarkovFullReport_probabilities));
        str = StringUtil.nz((String)parameters.get(Messages.MarkovFullReport_stageFrom));
        String stageToText = StringUtil.nz((String)parameters.get(Messages.MarkovFullReport_stageTo));
        // -1 marks an open stage bound when the field is empty.
        stageStart = str.isEmpty() ? -1 : Integer.parseInt(str);
        stageEnd = stageToText.isEmpty() ? -1 : Integer.parseInt(stageToText);
        perState = Boolean.toString(true).equals(parameters.get(Messages.MarkovFullReport_perState));
        extended = helper.isCE() || helper.isBenCost();
        // Fails in the same way as the subtree option when the name is missing or unknown.
        rewards = Rewards.valueOf((String)parameters.get(Messages.MarkovFullReport_rewards));
        onlyCumulative = Rewards.CUMULATIVE_ONLY == rewards;
    }
    
    /**
     * Gets the hideSubtrees property (boolean) value.
     * @return The hideSubtrees property value.
     */
    public boolean isHideSubtrees() {
        return hideSubtrees;
    }


    /**
     * Gets the perState property (boolean) value.
     * @return The perState property value.
     */
    public boolean isPerState() {
        return perState;
    }


    /**
     * Gets the rewards property (Rewards) value.
     * @return The rewards property value.
     */
    public Rewards getRewards() {
        return rewards;
    }

    /**
     * Gets the extended property (boolean) value, set for
     * cost-effectiveness and benefit-cost reports.
     */   
    public boolean isExtended() {
        return extended;
    }

    public boolean isOnlyCumulative() {
        return onlyCumulative;
    }

    /**
     * Gets the cohortSize property (int) value.
     * @return The cohortSize property value.
     */
    public int getCohortSize() {
        return cohortSize;
    }


    /**
     * Gets the probabilities property (boolean) value.
     * @return The probabilities property value.
     */
    public boolean isProbabilities() {
        return probabilities;
    }


    /**
     * Gets the rewardsMultiply property (boolean) value.
     * @return The rewardsMultiply property value.
     */
    public boolean isRewardsMultiply() {
        return rewardsMultiply;
    }


    /**
     * Gets the stageStart property (int) value.
     * @return The stageStart property value.
     */
    public int getStageStart() {
        return stageStart;
    }


    /**
     * Gets the stageEnd property (int) value.
     * @return The stageEnd property value.
     */
    public int getStageEnd() {
        return stageEnd;
    }
}
