package com.dradalia.treeagepro.ui.report.chart.region.model.validation;

/**
 * A validator interface for {@link com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries}.
 */
public interface RegionSeriesValidator
{
	/**
	 * Returns whether the region series passes validation.
	 */
	boolean validate();
}
