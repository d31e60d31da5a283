package com.dradalia.treeagepro.ui.report.chart.scatter.model;

import org.eclipse.birt.chart.model.data.DataSet;

/**
 * Data set of the custom scatter series.
 */
public interface CustomScatterDataSet extends DataSet {
}
