package com.dradalia.treeagepro.ui.report.chart.region.model.validation;

/**
 * A validator interface for {@link com.dradalia.treeagepro.ui.report.chart.region.model.RegionDataSet}.
 */
public interface RegionDataSetValidator
{
	/**
	 * Returns whether the region data set passes validation.
	 */
	boolean validate();
}
