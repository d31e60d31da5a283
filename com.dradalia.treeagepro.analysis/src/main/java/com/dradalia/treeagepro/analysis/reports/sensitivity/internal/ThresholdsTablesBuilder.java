/*
 * Stores threshold points from sensitivity optimal ranges in the SensitivityThresholds table.
 * createThresholds uses the ranges passed in, or computes them from the output for the EV or CE
 * attribute types. It passes each range that has thresholds to insertOneThresholdRow. That method
 * reads the current willingness to pay and uses a count query to skip ranges already stored for
 * the same attribute title, variable title and WTP. Otherwise it inserts one row per threshold.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.internal;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOptimalRange;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.Threshold;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.preferences.PrefConst;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Thresholds data table builder
 *
 */
public class ThresholdsTablesBuilder extends SensitivityTablesBuilder
{
    /**
     * Keyed by attribute type; it may be null at construction, in which case createThresholds
     * computes it and later calls reuse the result.
     */
    private Map<PrefConst.CEType, List<SensitivityOptimalRange>> ranges;

    public ThresholdsTablesBuilder(SensitivityDataManager manager, Map<PrefConst.CEType, List<SensitivityOptimalRange>> ranges)
    {
        super(manager);
        this.ranges = ranges;
    }

    public void createThresholds() throws SQLException
    {
        if (manager.getStrategyCt() < 2)	//don't need this section if there is only one strategy
            return;

        PrefConst.CEType[] types = manager.isCE() ? SensitivityAnalysis.TYPES_CE : SensitivityAnalysis.TYPES_EV;
        if (ranges == null)
            ranges = out.findOptimalRanges(types, null);
        for (Map.Entry<PrefConst.CEType, List<SensitivityOptimalRange>> entry : ranges.entrySet())
        {
            for (SensitivityOptimalRange range : entry.getValue())
            {
                if (range.getThreshPoints() != null && range.getThreshPoints().thresholds.size() > 0)
                {
                    insertOneThresholdRow(range, entry.getKey());
                }
                else if (entry.getValue().size() == 1)
                {
                    // Reached for a range without thresholds only when that range is the sole one
                    // for its type; in a list of several, such ranges are passed over without
                    // output.
                    System.out.println("Missing evs for threshold");
                }
            }
        }
    }

    public boolean hasThresholdRow(SensitivityOptimalRange range, PrefConst.CEType ceType, double wtp) throws SQLException
    {
        ArrayList<Threshold> threshes = range.getThreshPoints().thresholds;
        if (threshes == null || threshes.size() == 0)
            return false;

        // The values are written into the SQL text instead of being bound, so both titles pass
        // through escapeSql, and wtp is appended in Java's default double formatting.
        try (ResultSet res = execute(" (SELECT COUNT(*) " +
                "FROM SensitivityThresholds " +
                "WHERE ATTRIBUTENAME = '" + escapeSql(ceType.getTitle()) + "' " +
                "AND VARIABLENAME = '" + escapeSql(range.getBarTitle()) + "' " +
                "AND WTP = " + wtp + ")"))
        {
            // first() moves to the single count row; an empty result or a count of zero means no
            // matching row exists.
            if (res.first() && res.getInt(1) > 0)
                return true;
            else
                return false;
        }
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value)
    {
        // A null input stays null, and string concatenation then puts the text null into the
        // query; for example, a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    public void insertOneThresholdRow(SensitivityOptimalRange range, PrefConst.CEType ceType) throws SQLException
    {
        ArrayList<Threshold> threshes = range.getThreshPoints().thresholds;
        if (threshes == null || threshes.size() <= 0)
            return;

        PreparedStatement q1 = manager.prepareInsertRequest("SensitivityThresholds", 7);

        // The same WTP is used for the duplicate check and stored in column 7, so rows from runs
        // with different WTP values exist side by side.
        double wtp = out.getWillingnessToPay();
        if (hasThresholdRow(range, ceType, wtp))
            return;

        for (Threshold thresh : threshes)
        {
            q1.setString(1, ceType.getTitle());
            q1.setString(2, range.getBarTitle());
            q1.setDouble(3, thresh.x);
            // The threshold's i and j fields are indexes into the option names, naming the two
            // options the threshold at x relates; y is stored alongside.
            String opt1 = optionNames.get(thresh.i);
            q1.setString(4, opt1);
            String opt2 = optionNames.get(thresh.j);
            q1.setString(5, opt2);
            q1.setDouble(6, thresh.y);
            q1.setDouble(7, wtp);
            // Each threshold row is executed at once, not batched, so rows inserted before a
            // failing one remain.
            q1.execute();
        }
    }
}
