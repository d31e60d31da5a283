package com.dradalia.treeagepro.ui.report.chart.region.model;

import org.eclipse.birt.chart.model.type.LineSeries;

/**
 * region series: the model object of this chart type's orthogonal series. It adds no attributes
 * to LineSeries; its own type selects this part's renderer.
 */
public interface RegionSeries extends LineSeries {
}
