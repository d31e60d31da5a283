package com.dradalia.treeagepro.ui.report.chart.line.model;

import org.eclipse.birt.chart.model.type.LineSeries;

/**
 * WTP line series: the model object of this chart type's orthogonal series. It adds no attributes
 * to LineSeries; its own type selects this part's renderer.
 */
public interface WTPLineSeries extends LineSeries {
}
