/*
 * Base label provider for the full Markov database report, turning stage, state and transition
 * items into column text. getColumnText dispatches by item type, and each text method maps a
 * column index to a case. Numbers are formatted through getValue, which prints a value as is or
 * scales it by the cohort size and rounds. For stage rows, the helper's cost-effectiveness flag
 * chooses between cost and effectiveness and plain reward values, while the reward mode and the
 * per-state setting decide which column each figure lands in.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovFullReportSettings.Rewards;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.osgi.util.NLS;

public class MarkovFullDBReportLabelProvider extends MarkovBaseReportLabelProvider
{
    /**
     * Shared with the subclass, which reads the same settings to place its columns.
     */
    protected MarkovFullReportSettings settings;
    protected ReportHelper helper;

    public static IBaseLabelProvider createLabelProvider(ReportHelper helper,
                                                         MarkovFullReportSettings settings,
                                                         MathUtils.DecimalDigitFormat digitTrim)
    {
        return new MarkovFullDBReportLabelProvider(helper, settings, digitTrim);
    }

    public MarkovFullDBReportLabelProvider(ReportHelper helper,
                                           MarkovFullReportSettings settings,
                                           MathUtils.DecimalDigitFormat digitTrim)
    {
        super(digitTrim);
	    this.helper = helper;
        this.settings = settings;
    }

    @Override
    public String getColumnText(final Object element, final int columnIndex)
    {
        if (element instanceof MarkovFullDBReportItem)
            return getItemText((MarkovFullDBReportItem)element, columnIndex);
        else if (element instanceof MarkovFullDBReportItemChild)
            return getItemChildText((MarkovFullDBReportItemChild)element, columnIndex);
        else if (element instanceof MarkovFullDBReportItemChildDetail)
            return getItemChildDetailText((MarkovFullDBReportItemChildDetail)element, columnIndex);
        else
            return "";
    }

    /**
     * Transition rows show only a label and probability; every column past 1 is blank.
     */
    protected String getItemChildDetailText(MarkovFullDBReportItemChildDetail element, int columnIndex) {
        switch (columnIndex)
        {
            case 0: return element.getValueLabel();
            case 1: return getValue(element.getProbability(), !settings.isProbabilities());
            default: return "";
        }
    }

    /**
     * Returns an empty string for null. With inverse false it prints v through the digit
     * formatter; otherwise it rounds v times the cohort size, so 0.125 with a cohort of 1000
     * prints 125. Settings turn probability scaling off when the cohort size is below 1, and
     * reward scaling off when it is 1 or less.
     */
    protected String getValue(Double v, boolean inverse) {
        if (v != null) {
            if (!inverse) return digitTrim.format(v);
            return digitTrim.format(Math.round(v * settings.getCohortSize()));
        }
        else
            return "";
    }

    protected String getItemChildText(MarkovFullDBReportItemChild element, int columnIndex) {
    	// Column indexes above 1 shift up by two, so column 2 reaches case 4 and cases 2 and 3 are
    	// unreachable. State rows show their reward in column 2 only with per-state output.
    	switch (columnIndex > 1 ? columnIndex+2 : columnIndex) {
            case 0:
                return  element.getState();
            case 1:
                return getValue(element.getProbability(), !settings.isProbabilities());
            case 4:
                if (settings.isPerState())
                    return getValue(element.getReward(), settings.isRewardsMultiply());
                else break;
        }
        return "";
    }

    protected String getItemText(MarkovFullDBReportItem element, int columnIndex) {
        // In cost-effectiveness mode, cumulative-only puts totals in columns 2 and 3. Without
        // per-state output, stage cost and effectiveness fill 2 and 3 and totals for BOTH fill 4
        // and 5. With per-state output, stage values move to 4 and 5 and totals to 6 and 7.
        switch (columnIndex > 1 ? columnIndex+2 : columnIndex)
        {
            case 0:
                return NLS.bind(Messages.MarkovReport_stageName, element.getStage());
            case 1:
                return getValue(element.getProbability(), !settings.isProbabilities());
            case 4:
                if (Rewards.CUMULATIVE_ONLY == settings.getRewards()) {
                    if (helper.isCE())
                        return getValue(element.getTotalCost(), settings.isRewardsMultiply());
                    else
                        return getValue(element.getTotalReward(), settings.isRewardsMultiply());
                }
                else if (!settings.isPerState()) {
                	if (helper.isCE())
               	    return getValue(element.getCost(), settings.isRewardsMultiply());
                	else
                        return getValue(element.getReward(), settings.isRewardsMultiply());
                }
                break;
            // Outside cost-effectiveness mode, cumulative-only shows the total in column 2 and
            // leaves column 3 blank. With per-state output, the stage reward goes to column 3 and
            // the total to column 4. Otherwise column 2 shows the stage reward and, for BOTH,
            // column 3 shows the total.
            case 5:
                if (Rewards.CUMULATIVE_ONLY == settings.getRewards()) {
                	if (helper.isCE())
                		return getValue(element.getTotalEffectiveness(), settings.isRewardsMultiply());
                }
                else if (settings.isPerState()) {
                	if (helper.isCE())
                		break;
                	else return getValue(element.getReward(), settings.isRewardsMultiply());
                }
                else {
                	if (helper.isCE())
                		return getValue(element.getEffectiveness(), settings.isRewardsMultiply());
                	else if (Rewards.BOTH == settings.getRewards())
                		return getValue(element.getTotalReward(), settings.isRewardsMultiply());
                }
                break;
            case 6:
                if (Rewards.CUMULATIVE_ONLY != settings.getRewards())  {
                	if (settings.isPerState()) {
                		if (helper.isCE())
                			return getValue(element.getCost(), settings.isRewardsMultiply());
                		else
                			return getValue(element.getTotalReward(), settings.isRewardsMultiply());
                	}
                	else if (Rewards.BOTH == settings.getRewards() && helper.isCE())
                		return getValue(element.getTotalCost(), settings.isRewardsMultiply());
                }
                break;
            case 7:
                if (Rewards.CUMULATIVE_ONLY != settings.getRewards()) {
                	if (settings.isPerState()) {
                		if (helper.isCE())
                			return getValue(element.getEffectiveness(), settings.isRewardsMultiply());
                	}
                	else if (Rewards.BOTH == settings.getRewards() && helper.isCE())
                		return getValue(element.getTotalEffectiveness(), settings.isRewardsMultiply());
                }
                break;
            case 8:
                if (Rewards.BOTH == settings.getRewards() && settings.isPerState() && helper.isCE())
                    return getValue(element.getTotalCost(), settings.isRewardsMultiply());
                break;
            case 9:
                if (Rewards.BOTH == settings.getRewards() && settings.isPerState() && helper.isCE())
                    return getValue(element.getTotalEffectiveness(), settings.isRewardsMultiply());
                break;
        }
        return "";
    }
}
