package com.dradalia.treeagepro.ui.report.chart.region.model;

import org.eclipse.birt.chart.model.data.DataSet;

/**
 * Data set of the region series.
 */
public interface RegionDataSet extends DataSet {
}
