/*
 * A data set whose EMF class is the region package's data set class. create builds one through the
 * shared factory and fills it, and copies keep this class.
 */
package com.dradalia.treeagepro.ui.report.chart.region.model.impl;

import org.eclipse.birt.chart.model.data.impl.DataSetImpl;
import org.eclipse.emf.ecore.EClass;

import com.dradalia.treeagepro.ui.report.chart.region.model.RegionDataSet;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelPackage;

/**
 * Data set of the region series.
 */
public class RegionDataSetImpl extends DataSetImpl implements RegionDataSet {

    protected RegionDataSetImpl() {
        super();
    }

    /**
     * A region data set holding the given values: an array or list of RegionEntry.
     */
    public static RegionDataSet create(Object values) {
        // The values are stored as given; RegionDataSetProcessor later reads them back as an array
        // or a list of RegionEntry.
        final RegionDataSet ds = ChartModelFactory.eINSTANCE.createRegionDataSet();
        ds.setValues(values);
        return ds;
    }

    @Override
    protected EClass eStaticClass() {
        return ChartModelPackage.eINSTANCE.getRegionDataSet();
    }

    @Override
    public RegionDataSet copyInstance() {
        // set copies this data set's content onto the new instance.
        final RegionDataSetImpl dest = new RegionDataSetImpl();
        dest.set(this);
        return dest;
    }
}
