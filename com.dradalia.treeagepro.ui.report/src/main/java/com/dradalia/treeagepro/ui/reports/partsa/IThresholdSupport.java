/*
 * Declares how a report exposes optional threshold values, their number format, a show flag and a
 * render script string, each as a getter and setter pair.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;

import java.util.List;
import java.util.Optional;

public interface IThresholdSupport
{
	void setThresholds(List<Double> thresholds);
	
	Optional<List<Double>> getThresholds();
	
	NumericFormatInfo getThresholdNumericFormat();
	
	void setThresholdNumericFormat(NumericFormatInfo nf);
	
	String getRenderThreshScript();
	
	boolean isShowThreshold();

	void setShowThreshold(boolean showThreshold);
}
