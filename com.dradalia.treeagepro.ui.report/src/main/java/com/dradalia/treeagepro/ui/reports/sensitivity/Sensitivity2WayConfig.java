/*
 * Chart configuration for two-way sensitivity charts. It adds secondary JSON data, per-variable
 * parameters and value lists, and an optimal-path flag to the standard XY config. These extras are
 * appended to the parent's state variables as formatted strings.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Sensitivity2WayConfig extends StandardXYChartConfig {

	private String chartJSONData2;
	private List<Number[]> variableParameters;
	private List<List<Double>> variableValues;
	private boolean isOptimalPathHigh;

	/**
	 * The copy shares the list and array references of the original rather than duplicating them.
	 */
	public Sensitivity2WayConfig( Sensitivity2WayConfig copy ) {
		super( copy );

		setSecondaryData(copy.getSecondaryData());
		setVariableParameters(copy.getVariableParameters());
		setVariableValues(copy.getVariableValues());
		setOptimalPathHigh(copy.isOptimalPathHigh());
	}

	/**
	 * This constructor leaves the extra lists null, so both setters must be called before
	 * getStateVariables runs.
	 */
	public Sensitivity2WayConfig( String showReferenceLines ) {
		super( showReferenceLines );
	}

	@Override
	protected SeriesPresentation createSeriesPresentation( SeriesPresentation.PaletteColor paletteColor, SeriesPresentation.Symbol symbol ) {
		// The passed symbol is ignored and every series uses SQUARE. The fourth argument is 1 only
		// for a WHITE palette color and 0 otherwise.
		return new SeriesPresentation( 4,
				paletteColor, // line color
				SeriesPresentation.Symbol.SQUARE,
				paletteColor == SeriesPresentation.PaletteColor.WHITE ? 1 : 0,
				paletteColor, // point outline
				0 // alt line style
		);
	}

	@Override
	protected String getChartClassName() {
		return "Sensitivity2WayChart";
	}

	public String getSecondaryData() {
		return this.chartJSONData2;
	}

	public void setSecondaryData( String data ) {
		this.chartJSONData2 = data;
	}

	public List<Number[]> getVariableParameters() {
		return variableParameters;
	}

	public void setVariableParameters( List<Number[]> variableParameters ) {
		this.variableParameters = variableParameters;
	}

	public List<List<Double>> getVariableValues() {
		return variableValues;
	}

	public void setVariableValues( List<List<Double>> variableValues ) {
		this.variableValues = variableValues;
	}

	public boolean isOptimalPathHigh() {
		return isOptimalPathHigh;
	}

	public void setOptimalPathHigh( boolean optimalPathHigh ) {
		this.isOptimalPathHigh = optimalPathHigh;
	}

	@Override
	protected List<Pair<String, String>> getStateVariables() {
		// The collector is reused for every nested list, and each use builds its own string.
		final Collector<CharSequence, ?, String> joiner = Collectors.joining(", ", "[", "]");
		// Nested values are rendered as bracketed, comma-separated lists, each element passed
		// through format. For example, two lists give [[a, b], [c]].
		return Stream.concat(
				super.getStateVariables().stream(),
				Stream.of(
						new Pair<>("isOptimalPathHigh", format(isOptimalPathHigh())),
						new Pair<>("secondaryData", getSecondaryData()),
						new Pair<>("variableValues", getVariableValues().stream()
								.map(list -> list.stream().map(JSChartConfig::format).collect(joiner))
								.collect(joiner)),
						new Pair<>("variableParameters", getVariableParameters().stream()
								.map(arr -> Stream.of(arr).map(JSChartConfig::format).collect(joiner))
								.collect(joiner))
		)).toList();
	}
}
