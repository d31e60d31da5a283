/*
 * Holds the settings for the 1-way sensitivity chart, adding threshold support to the standard XY
 * chart settings. Thresholds are an optional list, shown or hidden by a flag and printed with
 * their own numeric format. getRenderThreshScript turns them into a JavaScript call on the chart
 * object. save and load persist the flag and the format but not the threshold values, and
 * getStateVariables adds the threshold format to the parent's state.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import java.util.function.Consumer;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.partsa.IThresholdSupport;
import com.dradalia.treeagepro.util.Pair;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class SensitivityOneWayConfig extends StandardXYChartConfig
		implements IThresholdSupport
{
	/**
	 * The %s slot takes the thresholds, each formatted and joined with ", ".
	 */
	private static final String RENDER_THRESH_TEMPLATE = "chartObject.renderThresholds([%s]);";
	
	/**
	 * Empty means no thresholds are set, and setThresholds(null) also brings it back to empty.
	 */
	private Optional<List<Double>> thresholds = Optional.empty();
	
	private boolean showThreshold = true;
	
	private NumericFormatInfo thresholdNumericFormat = NumericFormatInfo.DEFAULT;

	public SensitivityOneWayConfig(SensitivityOneWayConfig otherConfig)
	{
		super(otherConfig);
		setShowThreshold(otherConfig.isShowThreshold());
		// Thresholds are copied only when present, and the list reference is shared with the
		// source config rather than duplicated.
		otherConfig.thresholds.ifPresent(this::setThresholds);
		thresholdNumericFormat = otherConfig.getThresholdNumericFormat();
	}

	public SensitivityOneWayConfig(String title, boolean isCalcOptCurve)
	{
		super(title, isCalcOptCurve);
		// These are the default axis titles, and a dashboard may replace them when it builds a
		// chart.
		setAxesTitles(new Pair<>("Variable", "EV"));
	}

	@Override
	protected String getChartClassName()
	{
		return "SensitivityOneWayCEICEChart";
	}

	@Override
	public void setThresholds(List<Double> thresholds)
	{
		this.thresholds = Optional.ofNullable(thresholds);
	}

	@Override
	public Optional<List<Double>> getThresholds()
	{
		return thresholds;
	}

	@Override
	public NumericFormatInfo getThresholdNumericFormat()
	{
		return thresholdNumericFormat;
	}

	@Override
	public void setThresholdNumericFormat(NumericFormatInfo thresholdNumericFormat)
	{
		this.thresholdNumericFormat = thresholdNumericFormat;
	}

	@Override
	public String getRenderThreshScript()
	{
		// With the flag off, or with no thresholds, the list is empty and the joined content is an
		// empty string, so the render call is still produced, just with no values.
		List<Double> thresholds = isShowThreshold() ? this.thresholds.orElse(List.of()) : List.of(); 
		String content = String.join(", ", Collections2.transform(thresholds, JSChartConfig::format));
		return format(RENDER_THRESH_TEMPLATE, content);
	}

	@Override
	public boolean isShowThreshold()
	{
		return showThreshold;
	}

	@Override
	public void setShowThreshold(boolean showThreshold)
	{
		this.showThreshold = showThreshold;
	}

	@Override
	protected List<Pair<String, String>> getStateVariables()
	{
		// The parent's state variables come first and the threshold format is appended at the end,
		// and the result is an unmodifiable list.
		return Stream.concat(super.getStateVariables().stream(), Stream.of(new Pair<>("thresholdFormat", getThresholdNumericFormat().toString())))
				.toList(); 
	}

	@Override
	public Map<String, Serializable> save()
	{
		Map<String, Serializable> map = super.save();
		
		// Only the flag and the format are saved, so the threshold values must be set again after
		// a load.
		map.put("showThreshold", isShowThreshold());
		saveNumericFormat(map, "thresholdFormat", getThresholdNumericFormat());
		
		return map;
	}

	@Override
	public void load(Map<String, Serializable> chartPrefs)
	{
		super.load(chartPrefs);
		
		loadParam(chartPrefs, "showThreshold", Boolean.class, (Consumer<Boolean>) this::setShowThreshold);
		setThresholdNumericFormat(loadNumericFormat(chartPrefs, "thresholdFormat"));
	}
	
}
