package com.dradalia.treeagepro.ui.report.chart.scatter.model;

import org.eclipse.birt.chart.model.type.ScatterSeries;

/**
 * custom scatter series: the model object of this chart type's orthogonal series. It adds no attributes
 * to ScatterSeries; its own type selects this part's renderer.
 */
public interface CustomScatterSeries extends ScatterSeries {
}
