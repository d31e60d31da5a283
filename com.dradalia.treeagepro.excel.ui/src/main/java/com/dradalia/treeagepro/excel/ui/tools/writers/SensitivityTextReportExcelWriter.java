/*
 * Adds a calculated NMB column to the sensitivity text report, computed for each row with
 * MathUtils.simpleNMB from that row's COST and EFF values and the willingness-to-pay preference.
 * Every other calculated column is left to the superclass.
 */
package com.dradalia.treeagepro.excel.ui.tools.writers;

import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class SensitivityTextReportExcelWriter extends ReportExcelWriter
{
    /**
     * Null when the willingnessToPay preference is unset or empty; otherwise parsed through the
     * tree preferences and passed unchanged to simpleNMB.
     */
    private final Double wtp;
    public SensitivityTextReportExcelWriter(ReportHelper reportHelper, String resultPath) throws IOException,
            InvalidFormatException
    {
        super(reportHelper, resultPath);

        String wtpStr = TreePreferencesUtils.getPref(reportHelper.getTreePreferences(), "willingnessToPay");
        if (wtpStr == null || wtpStr.isEmpty())
            wtp = null;
        else
            wtp = reportHelper.getTreePreferences().parseDouble(wtpStr);
    }

    protected List<String> getCalculatedNames()
    {
        // Returns a new list on each call, holding only NMB.
        List<String> names = new ArrayList<String>();
        names.add("NMB");
        return names;
    }

    protected Object getCalculatedValue(String columnName,
                                         IResultIterator iterator) throws BirtException
    {
        if (columnName.equals("NMB"))
            return MathUtils.simpleNMB(iterator.getDouble("COST"),
                    iterator.getDouble("EFF"), wtp);
        else
            return super.getCalculatedValue(columnName, iterator);
    }
}
