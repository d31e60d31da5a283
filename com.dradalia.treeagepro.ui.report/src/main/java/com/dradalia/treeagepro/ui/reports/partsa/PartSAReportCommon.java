/*
 * Reads PartSA reward values out of SQL result rows and turns them into report columns. The fill
 * methods store values in fixed array layouts: in CE mode index 0 is cost and 1 is effectiveness,
 * otherwise index 0 is EV, and extra rewards follow the order of payoffNums. addRewardColumns
 * reads those same indexes back through lambdas, so the two sides must stay in step. Undiscounted
 * arrays are null when no payoff is undiscounted, and addColumn only reads them for payoffs in
 * undiscPayoffs.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

final class PartSAReportCommon {

    /**
     * Each getter returns an array in the layout built by the matching fill method below.
     */
    interface PartSAReportItem extends ReportItem {

        Double[] getRewards();

        Double[] getRewardsUndisc();

        Double[] getCumRewards();

        Double[] getExtraRewards();

        Double[] getExtraRewardsUndisc();

        Double[] getCumExtraRewards();
    }

    static Double[] fillRewards(ReportHelper reportHelper, ResultSet rs, boolean isCumulative) throws SQLException {
        // CE mode needs two slots (0 = cost, 1 = effectiveness); otherwise one slot holds EV.
        // isCumulative switches to the "Cum" column names, for example "CumCost" instead of
        // "Cost". getObject returns null for SQL NULL, which later renders as a blank cell.
        Double[] rows = new Double[reportHelper.isCE() ? 2 : 1];
        if (reportHelper.isCE()) {
            rows[0] = (Double) rs.getObject(isCumulative ? "CumCost" : "Cost");
            rows[1] = (Double) rs.getObject(isCumulative ? "CumEffectiveness" : "Effectiveness");
        } else {
            rows[0] = (Double) rs.getObject(isCumulative ? "CumEV" : "EV");
        }
        return rows;
    }

    static Double[] fillRewardsUndisc(ReportHelper reportHelper, ResultSet rs, ImmutableSet<Integer> undiscPayoffs) throws SQLException {
        // The array is null when undiscPayoffs is empty. That is harmless because addColumn calls
        // the undiscounted getter only for payoffs contained in that set, which an empty set never
        // satisfies.
        Double[] rows = undiscPayoffs.isEmpty() ? null : new Double[reportHelper.isCE() ? 2 : 1];
        if (reportHelper.isCE()) {
            if (rows != null) {
                rows[0] = (Double) rs.getObject("CostUndisc");
                rows[1] = (Double) rs.getObject("EffectivenessUndisc");
            }
        } else {
            if (rows != null) {
                rows[0] = (Double) rs.getObject("EVUndisc");
            }
        }
        return rows;
    }

    static Double[] fillExtraRewards(ResultSet rs, ImmutableList<Integer> payoffNums, boolean isCumulative)
            throws SQLException {
        Double[] rows = new Double[payoffNums.size()];
        for (int i = 0; i < payoffNums.size(); i++) {
            // For payoff number 3 this reads "CumAttr3" when cumulative and "Attr3" otherwise.
            rows[i] = (Double) rs.getObject((isCumulative ? "Cum" : "") + "Attr" + payoffNums.get(i));
        }
        return rows;
    }

    static Double[] fillExtraRewardsUndisc(ResultSet rs, ImmutableList<Integer> payoffNums,
            ImmutableSet<Integer> undiscPayoffs) throws SQLException {
        // The same null rule as fillRewardsUndisc applies here. Payoff 3 reads column
        // "Attr3Undisc".
        Double[] rows = undiscPayoffs.isEmpty() ? null : new Double[payoffNums.size()];
        for (int i = 0; i < payoffNums.size(); i++) {
            if (rows != null) {
                rows[i] = (Double) rs.getObject("Attr" + payoffNums.get(i) + "Undisc");
            }
        }
        return rows;
    }

    static <T extends PartSAReportItem> void addRewardColumns(
            ImmutableList.Builder<ReportColumn<T>> colsBuilder, ReportHelper reportHelper, TreePreferencesCache prefs,
            ImmutableList<Integer> payoffNums, ImmutableSet<Integer> undiscPayoffs, boolean isCumulative) {
        // The column number goes up once per reward, not once per report column. All columns for
        // one reward (undiscounted, discounted and cumulative) therefore share the same col value.
        int col = 0;
        if (reportHelper.isCE()) {
            MathUtils.DecimalDigitFormat costFormat = TreePreferencesUtils.getFormatByAttribute(prefs,
                    PrefConst.Attributes.COST);
            MathUtils.DecimalDigitFormat effFormat = TreePreferencesUtils.getFormatByAttribute(prefs,
                    PrefConst.Attributes.EFF);
            String costPayoffName = prefs.getPayoffName(prefs.costPayoffCE(), "Cost");
            String effPayoffName = prefs.getPayoffName(prefs.effectivenessPayoffCE(), "Eff");

            // For example, in CE mode with the cost payoff undiscounted and isCumulative true, col
            // 0 gets cost, "cost\nDisc" and "Cum\ncost", while col 1 gets effectiveness and its
            // cumulative column.
            addColumn(colsBuilder, costPayoffName, undiscPayoffs, costFormat, prefs.costPayoffCE(),
                    item -> item.getRewards()[0], item -> item.getRewardsUndisc()[0], item -> item.getCumRewards()[0],
                    col++, isCumulative);
            addColumn(colsBuilder, effPayoffName, undiscPayoffs, effFormat, prefs.effectivenessPayoffCE(),
                    item -> item.getRewards()[1], item -> item.getRewardsUndisc()[1], item -> item.getCumRewards()[1],
                    col++, isCumulative);
        } else {
            MathUtils.DecimalDigitFormat evFormat = TreePreferencesUtils.getFormatByAttribute(prefs,
                    PrefConst.Attributes.EV);

            addColumn(colsBuilder, prefs.getPayoffName(prefs.activePayoff(), "EV"), undiscPayoffs, evFormat,
                    prefs.activePayoff(), item -> item.getRewards()[0], item -> item.getRewardsUndisc()[0],
                    item -> item.getCumRewards()[0], col++, isCumulative);
        }
        // Each extra payoff reads index i of the extra-reward arrays, matching the order in which
        // fillExtraRewards filled them from payoffNums. The loop variable is captured by the
        // lambdas.
        for (int i : IterableUtil.fromUntil(0, payoffNums.size())) {
            Integer payoffNum = payoffNums.get(i);
            // The format comes from a per-payoff preference key, for example "forPayoff3" for
            // payoff 3.
            MathUtils.DecimalDigitFormat attrFormat = TreePreferencesUtils.getFormat(prefs, "forPayoff" + payoffNum);
            String name = prefs.getPayoffName(payoffNum, "Payoff " + payoffNum);

            addColumn(colsBuilder, name, undiscPayoffs, attrFormat, payoffNum, item -> item.getExtraRewards()[i],
                    item -> item.getExtraRewardsUndisc()[i], item -> item.getCumExtraRewards()[i], col++, isCumulative);
        }
    }

    private static <T extends PartSAReportItem> void addColumn(ImmutableList.Builder<ReportColumn<T>> colsBuilder,
            String name, ImmutableSet<Integer> undiscPayoffs, MathUtils.DecimalDigitFormat format, int payoff,
            Function<T, Double> getRewards, Function<T, Double> getUndiscRewards, Function<T, Double> getCumRewards,
            int col, boolean isCumulative) {
        // An undiscounted payoff gets two columns: the plain name shows the undiscounted value and
        // name plus "\nDisc" shows the discounted one. Any other payoff gets a single column with
        // the regular value.
        if (undiscPayoffs.contains(payoff)) {
            colsBuilder.add(
                    new ReportColumn<>(name, col, item -> formatDouble(format, getUndiscRewards.apply(item))));
            colsBuilder.add(
                    new ReportColumn<>(name + "\nDisc", col, item -> formatDouble(format, getRewards.apply(item))));
        } else {
            colsBuilder.add(new ReportColumn<>(name, col, item -> formatDouble(format, getRewards.apply(item))));
        }
        // When requested, the cumulative column is added after the reward columns and shares the
        // same col.
        if (isCumulative) {
            colsBuilder.add(new ReportColumn<>("Cum\n" + name, col,
                    item -> formatDouble(format, getCumRewards.apply(item))));
        }
    }

    private static String formatDouble(MathUtils.DecimalDigitFormat format, Double value) {
        // Missing values render as empty cells instead of throwing on format.
        return value == null ? "" : format.format(value);
    }
}
