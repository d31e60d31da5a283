/*
 * Feeds a region series from query rows. populate turns each row into a RegionEntry of three
 * Doubles, and getMinimum and getMaximum scan the valid entries' second value, the y. The y range
 * scales the orthogonal axis. The stored values are read back whether they are held as an array or
 * as a list.
 */
package com.dradalia.treeagepro.ui.report.chart.region.datafeed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.chart.datafeed.DataSetAdapter;
import org.eclipse.birt.chart.datafeed.IResultSetDataSet;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.model.data.DataSet;

import com.dradalia.treeagepro.ui.report.chart.region.model.impl.RegionDataSetImpl;

/**
 * Turns the rows of a region series (x, y and the series' value at that grid point) into RegionEntry
 * values; the orthogonal (y) axis is scaled by the points' y.
 */
public class RegionDataSetProcessor extends DataSetAdapter {

    @Override
    public DataSet populate(Object oResultSetDef, DataSet ds) throws ChartException {
        // Any other result set definition leaves the data set unchanged.
        if (!(oResultSetDef instanceof IResultSetDataSet rsds)) {
            return ds;
        }
        final List<RegionEntry> entries = new ArrayList<>((int) rsds.getSize());
        while (rsds.hasNext()) {
            final Object[] row = rsds.next();
            // Each row must have at least three columns. A non-numeric cell becomes null, which
            // makes that entry invalid and leaves it out of the axis range.
            entries.add(new RegionEntry(new Object[] { toDouble(row[0]), toDouble(row[1]), toDouble(row[2]) }));
        }
        // With no data set given, a new region data set is made; otherwise the given one's values
        // are replaced.
        if (ds == null) {
            return RegionDataSetImpl.create(entries.toArray(new RegionEntry[0]));
        }
        ds.setValues(entries.toArray(new RegionEntry[0]));
        return ds;
    }

    @Override
    public Object getMinimum(DataSet ds) throws ChartException {
        return extreme(ds, true);
    }

    @Override
    public Object getMaximum(DataSet ds) throws ChartException {
        return extreme(ds, false);
    }

    private static Double extreme(DataSet ds, boolean min) {
        Double result = null;
        for (Object o : values(ds)) {
            if (o instanceof RegionEntry entry && entry.isValid()) {
                final double y = ((Number) entry.value[1]).doubleValue();
                // Example: valid y values 2, -1 and 5 give a minimum of -1 and a maximum of 5.
                // With no valid entry, the result stays null.
                if (result == null || (min ? y < result : y > result)) {
                    result = y;
                }
            }
        }
        return result;
    }

    private static Object[] values(DataSet ds) {
        final Object values = ds.getValues();
        if (values instanceof Object[] array) {
            return array;
        }
        if (values instanceof List<?> list) {
            return list.toArray();
        }
        return new Object[0];
    }

    private static Double toDouble(Object o) {
        return o instanceof Number n ? n.doubleValue() : null;
    }
}
