package com.dradalia.treeagepro.ui.report.chart.region.datafeed;

import org.eclipse.birt.chart.datafeed.IDataPointEntry;
import org.eclipse.birt.chart.model.attribute.FormatSpecifier;
import org.eclipse.birt.chart.util.ChartUtil;

import com.ibm.icu.util.ULocale;

/**
 * One point of a region series: the grid point's x at [0], its y at [1] and the series' value there at
 * [2].
 */
public final class RegionEntry implements IDataPointEntry {

    public Object[] value;

    public RegionEntry(Object[] value) {
        this.value = value;
    }

    @Override
    public String getFormattedString(FormatSpecifier formatter, ULocale locale) {
        return getFormattedString(null, formatter, locale);
    }

    /** The series' value at the point. */
    @Override
    public String getFormattedString(String type, FormatSpecifier formatter, ULocale locale) {
        return isValid() ? ChartUtil.stringValue(value[2]) : ""; //$NON-NLS-1$
    }

    @Override
    public boolean isValid() {
        return value != null && value.length == 3 && value[0] != null && value[1] != null && value[2] != null;
    }

    @Override
    public String toString() {
        return getFormattedString(null, null);
    }
}
