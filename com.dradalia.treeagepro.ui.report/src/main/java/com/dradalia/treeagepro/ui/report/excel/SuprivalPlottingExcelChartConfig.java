/*
 * Configures a line chart whose title and series come from the "title_param" and "series_data"
 * parameters. Each series takes three adjacent columns starting at B, and every series range runs
 * down to the row reached by the longest series.
 */
package com.dradalia.treeagepro.ui.report.excel;

import com.dradalia.treeagepro.graph.XYChartSeries;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SuprivalPlottingExcelChartConfig extends AbstractExcelChartConfig {

	@Override
	public int getChartType() {
		// Excel line chart
		return 4;
	}

	@Override
	public String getChartTitle() {
		return (String) getParameters().get("title_param");
	}
	
	@Override
	public String getSeriesRange() {
		final List<XYChartSeries> series = (List<XYChartSeries>) getParameters().get("series_data");

		// The longest point list sets the shared end row; getAsInt throws if the series list is
		// empty.
		final int seriesMaxCount = series.stream()
				.mapToInt(s -> s.points().size())
				.max()
				.getAsInt();

		// Example: with a longest series of 5 points, series 0 gives C3:C3,C4:C8,B4:B8 and series
		// 1 gives F3:F3,F4:F8,E4:E8, and the entries are joined by "|".
		return IntStream.range(0, series.size())
				.mapToObj(i -> String.format("%1$c3:%1$c3,%1$c4:%1$c%2$d,%3$c4:%3$c%2$d",
						(char) ((int) 'B' + 3 * i + 1),
						seriesMaxCount + 3,
						(char) ((int) 'B' + 3 * i)
				))
				.collect(Collectors.joining("|"));
	}

	@Override
	public String getXAxisLabel() {
		return "Time";
	}

	@Override
	public String getYAxisLabel() {
		return "Value";
	}
}
