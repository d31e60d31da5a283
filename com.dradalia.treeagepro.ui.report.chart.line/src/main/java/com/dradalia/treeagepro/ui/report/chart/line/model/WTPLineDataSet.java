package com.dradalia.treeagepro.ui.report.chart.line.model;

import org.eclipse.birt.chart.model.data.DataSet;

/**
 * Data set of the WTP line series.
 */
public interface WTPLineDataSet extends DataSet {
}
