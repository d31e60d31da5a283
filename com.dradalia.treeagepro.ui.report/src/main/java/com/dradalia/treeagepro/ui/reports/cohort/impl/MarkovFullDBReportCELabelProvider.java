/*
 * Label provider for the cost-effectiveness full Markov report that fills cells for stage rows and
 * state rows from each row's cost and effectiveness figures. Both methods shift any column index
 * above 1 up by two before the switch, so visible columns 2 to 7 reach cases 4 to 9 and cases 2
 * and 3 are never hit. Dispatch by row type, transition rows and the getValue formatting and
 * cohort scaling come from the superclass.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovFullReportSettings.Rewards;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.osgi.util.NLS;

class MarkovFullDBReportCELabelProvider extends MarkovFullDBReportLabelProvider {
    public MarkovFullDBReportCELabelProvider(ReportHelper helper,
                                             MarkovFullReportSettings settings,
                                             MathUtils.DecimalDigitFormat digitTrim) {
        super(helper, settings, digitTrim);
    }

    @Override
    protected String getItemChildText(MarkovFullDBReportItemChild element, int columnIndex) {
        // State rows fill columns 2 and 3 with their own cost and effectiveness only when
        // per-state output is on; otherwise those cells are blank, as is every column above 3.
        switch (columnIndex > 1
                ? columnIndex+2
                : columnIndex) {
            case 0:
                return element.getState();
            case 1:
                return getValue(element.getProbability(), !settings.isProbabilities());
            case 4:
                if (settings.isPerState())
                    return getValue(element.getCost(), settings.isRewardsMultiply());
                else break;

            case 5:
                if (settings.isPerState())
                    return getValue(element.getEffectiveness(), settings.isRewardsMultiply());
                else break;
        }
        return "";
    }

    @Override
    protected String getItemText(MarkovFullDBReportItem element, int columnIndex) {
        // Stage rows place figures by reward mode. Cumulative-only puts total cost and
        // effectiveness in columns 2 and 3. Without per-state output, stage values fill 2 and 3
        // and, for BOTH, totals fill 4 and 5. With per-state output, columns 2 and 3 are left to
        // the state rows, stage values move to 4 and 5, and totals for BOTH move to 6 and 7.
        // Column 1 has no case and stays blank.
        switch (columnIndex > 1
                ? columnIndex+2
                : columnIndex) {
        case 0:
            return NLS.bind(Messages.MarkovReport_stageName, element.getStage());
        case 4:
            if (Rewards.CUMULATIVE_ONLY == settings.getRewards())
                return getValue(element.getTotalCost(), settings.isRewardsMultiply());
            if (!settings.isPerState())
                return getValue(element.getCost(), settings.isRewardsMultiply());
            break;
        case 5:
            if (Rewards.CUMULATIVE_ONLY == settings.getRewards())
                return getValue(element.getTotalEffectiveness(), settings.isRewardsMultiply());
            if (!settings.isPerState())
                return getValue(element.getEffectiveness(), settings.isRewardsMultiply());
            break;
        case 6:
            if (Rewards.CUMULATIVE_ONLY != settings.getRewards()) {
                if (settings.isPerState())
                    return getValue(element.getCost(), settings.isRewardsMultiply());
                else if (Rewards.BOTH == settings.getRewards())
                    return getValue(element.getTotalCost(), settings.isRewardsMultiply());
            }
            break;
        case 7:
            if (Rewards.CUMULATIVE_ONLY != settings.getRewards()) {
                if (settings.isPerState())
                    return getValue(element.getEffectiveness(), settings.isRewardsMultiply());
                else if (Rewards.BOTH == settings.getRewards())
                    return getValue(element.getTotalEffectiveness(), settings.isRewardsMultiply());
            }
            break;
        case 8:
            if (Rewards.BOTH == settings.getRewards() && settings.isPerState())
                return getValue(element.getTotalCost(), settings.isRewardsMultiply());
            break;
        case 9:
            if (Rewards.BOTH == settings.getRewards() && settings.isPerState())
                return getValue(element.getTotalEffectiveness(), settings.isRewardsMultiply());
            break;
    }
    return "";
}
}
