/*
 * Turns two-way sensitivity rows from the SensitivitySimpleTwoWay table into the data and settings
 * of a JavaScript XY chart, where each grid point of the two varied inputs carries one value per
 * strategy. extractData runs the query, groups values by point in a multimap, stores the distinct
 * variable values and strategy names in the chart config, and returns the multimap with the two
 * bounding corners. createData then writes the corners as the main data and the per-point values
 * as secondary data. Subclasses change the query, the row mapping and the design-parameter key,
 * and saveToImageAsync and convertToImageBase64 turn the rendered chart back into PNG bytes.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.chart.JSColor;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSViewer;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;

import javax.imageio.ImageIO;

import netscape.javascript.JSObject;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

public class Sensitivity2WayJSChartReport
		extends JSChartReportViewer<Pair<ListMultimap<DoublePoint, Pair<Integer, Double>>, List<DoublePoint>>> {

  @Override
  protected String createData(final Pair<ListMultimap<DoublePoint, Pair<Integer, Double>>, List<DoublePoint>> data) {
    // Side effect: the per-point strategy values go into the chart config as secondary data, and
    // only the two bounding corners are returned as main data, in the shape [[xMin, yMin], [xMax,
    // yMax]] with each number written by JSChartConfig.format.
    getChartConfig().setSecondaryData(createSecondaryData(data.left()));
    return data.right().stream().map(e -> "[" + JSChartConfig.format(e.x()) + ", " + JSChartConfig.format(e.y()) + "]")
        .collect(Collectors.joining(", ", "[", "]"));
  }

  /**
   * Builds one {var: [x, y], vals: [...]} entry per grid point. Values are ordered by strategy
   * index so position i lines up with series name i, which extractData also sorts by index; e.g.
   * pairs (2, 7.5) and (0, 3.1) at point (1, 4) give vals [3.1, 7.5]. Two values for the same
   * strategy at one point are both kept, since the multimap holds duplicates.
   */
  protected String createSecondaryData(final ListMultimap<DoublePoint, Pair<Integer, Double>> data) {
    return data.keySet().stream()
        .map(p -> "{var: [" + JSChartConfig.format(p.x()) + ", " + JSChartConfig.format(p.y()) + "], vals: "
            + /* sort strategies in order to provide association with series names */ data.get(p).stream()
                .sorted(Comparator.comparingInt(Pair::left))
            /* extract values */
            .map(Pair::right)
            .map(JSChartConfig::format).collect(Collectors.joining(", ", "[", "]"))
            + "}")
        .collect(Collectors.joining(", ", "[", "]"));
  }

	/**
	 * Whether platform supports 3D rendering, i.e. whether 3D Visualization
	 * report could be allowed to run on this platform.
	 */
	public boolean is3DGraphsAllowed() {
		return Platform.isSupported(ConditionalFeature.SCENE3D);
	}

	@Override
	protected List<IAction> getReportActions(final ReportHelper context, final boolean isPreview) {
		// Actions come in this order: text report, then the 3D report only where JavaFX supports
		// 3D scenes, then metadata.
		final List<IAction> actions = new ArrayList<>();
		actions.add(getReportAction(Messages.SensitivityBaseReport_TextReport, "sensitivity-text-2way", context));
		if (is3DGraphsAllowed()) {
			actions.add(getReportAction("3D Visualization", "sens2way3DChart", context));
		}
		actions.add(SensitivityMetadataReport.getAction(context));
		return actions;
	}

	/**
	 * Maps the row the cursor is on to an item. The query must return STRATEGYINDEX, STRATEGY,
	 * VARIABLE1, VARIABLE2 and VAL; subclasses override this to read other columns.
	 */
	protected Sensitivity2WayItem createSensitivityItem(final ResultSet resultSet) throws SQLException {
		final int strategy = resultSet.getInt("STRATEGYINDEX");
		final String strategyName = resultSet.getString("STRATEGY");
		final double var1 = resultSet.getDouble("VARIABLE1");
		final double var2 = resultSet.getDouble("VARIABLE2");
		final double val = resultSet.getDouble("VAL");
		return new Sensitivity2WayItem(strategy, strategyName, var1, var2, val);
	}

	@Override
	protected Pair<ListMultimap<DoublePoint, Pair<Integer, Double>>, List<DoublePoint>> extractData(
			final ReportHelper context) {
		final ReportParameters params = getReportParameters(context);
		// Boolean.TRUE.equals treats a missing or null optType as false, so optimal path high is
		// off unless the flag is set.
		final boolean optPathHigh = Boolean.TRUE.equals((params.getDataProviderParameters()).get("optType"));

		// Grid point to (strategy index, value) pairs. The ImmutableSet builders keep first-seen
		// order and drop repeats, so var1Vals comes out ascending because the query orders by
		// variable1.
		final ListMultimap<DoublePoint, Pair<Integer, Double>> strategyVal = ArrayListMultimap.create();
		final ImmutableSet.Builder<Double> var1ValsSetBuilder = ImmutableSet.builder();
		final ImmutableSet.Builder<Double> var2ValsSetBuilder = ImmutableSet.builder();
		final ImmutableSet.Builder<Pair<Integer, String>> strategySetBuilder = ImmutableSet.builder();
		try {
			// The result set is streamed once, and each row feeds all four collections.
			final ResultSet dataset = context.getDatabaseManager().execute(getQuery());
			JDBCUtil.resultSetToStream(() -> dataset, this::createSensitivityItem).forEach(c -> {
        strategyVal.put(new DoublePoint(c.variable1, c.variable2), new Pair<>(c.strategyIndex, c.value));
        var1ValsSetBuilder.add(c.variable1);
        var2ValsSetBuilder.add(c.variable2);
        strategySetBuilder.add(new Pair<>(c.strategyIndex, c.strategyName));
      });
		} catch (final SQLException ex) {
			LoggingUtil.getLog().error("", ex);
			// On a database error the report gets null instead of data.
			return null;
		}

		// fulfill chart config with proper information
		final ImmutableList<Double> var1Vals = var1ValsSetBuilder.build().asList();
		final ImmutableList<Double> var2Vals = var2ValsSetBuilder.build().asList();
		// Distinct strategies sorted by index, matching the vals order written by
		// createSecondaryData.
		final List<String> seriesNames = strategySetBuilder.build().stream().sorted(Comparator.comparing(Pair::left))
				.map(Pair::right).toList();

		getChartConfig().setOptimalPathHigh(optPathHigh);
		getChartConfig().setSeriesNames(seriesNames);
		// In both lists index 0 holds variable 1 and index 1 holds variable 2.
		getChartConfig().setVariableValues(List.of(var1Vals, var2Vals));
		getChartConfig().setVariableParameters(
				List.of(getVariableParams(params, 0 /* Variable 1 */), getVariableParams(params, 1 /* Variable 2 */)));

		// The corners come from min and max over the distinct values, because var2Vals is only in
		// first-seen order. With no rows, Collections.min throws NoSuchElementException.
		return new Pair<>(strategyVal,
				List.of(new DoublePoint(Collections.<Double>min(var1Vals), Collections.<Double>min(var2Vals)),
						new DoublePoint(Collections.<Double>max(var1Vals), Collections.<Double>max(var2Vals))));
	}

	private static Map<String, Object> getVariableMap(final ReportParameters currentParameters, final int index) {
		// Unchecked cast: the design parameters hold each variable as a map under "variable_0",
		// "variable_1" and so on.
		return (Map<String, Object>) (currentParameters.getReportDesignParameters()).get("variable_" + index);
	}

	@Override
	protected void setUpGraphViewer(final JSViewer graphViewer) {
		// The viewer uses convertToImageBase64 to turn a JS grid of color strings into base64 PNG
		// text.
		graphViewer.setConvertToImageFunction(Sensitivity2WayJSChartReport::convertToImageBase64);
	}

	/**
	 * @return Number[3] containing { intervalCount, min, max }
	 */
	protected Number[] getVariableParams(final ReportParameters currentParameters, final int index) {
		// A missing key yields a null entry in the returned array; e.g. with no rangeHi the result
		// is { intervals, rangeLo, null }.
		final Map<String, Object> variable = getVariableMap(currentParameters, index);
		final Number intervalCount = (Number) variable.get("intervals");
		final Number min = (Number) variable.get("rangeLo");
		final Number max = (Number) variable.get("rangeHi");
		return new Number[] { intervalCount, min, max };
	}


	@Override
	protected void createPlotFormatArea(final ChartControlsPanel.TPSection area) {
		// The strategy format controls are added first, and the base class then adds its own
		// plot-format controls to the same section.
		new StrategyFormatContributor<Sensitivity2WayConfig>(area, this::getChartConfig, this::getJSRenderer, true)
				.fill(this::getChartConfig);
		super.createPlotFormatArea(area);
	}

	@Override
	protected void setUpChartConfig(final ReportHelper context, final boolean isPreview) {
		super.setUpChartConfig(context, isPreview);
		getChartConfig().setRenderToCanvas(true); // specific to XY (surface map)
		if (isPreview) {
			// required by common Axes Configuration of XY chart
			final Map<String, Object> reportParameters = getChartParameters(getReportParameters(context));
			// In preview the axis titles come from the design map picked by getChartParameters,
			// which subclasses point at their own report key.
			getChartConfig().setAxesTitles(new Pair<>((String) reportParameters.get("X-Axis Title"),
					(String) reportParameters.get("Y-Axis Title")));
		}
	}

	/**
	 * Unchecked cast. Subclasses override this to read their own design key.
	 */
	protected Map<String, Object> getChartParameters(final ReportParameters currentParameters) {
		return (Map<String, Object>) currentParameters.getReportDesignParameters().get("sens2wayXYisoChart");
	}

	@Override
	protected String getOriginalReportID(final ReportHelper context) {
		return "sens2wayXYisoChart";
	}

	@Override
	protected List<String> getDependencies() {
		return List.of("standard-xy");
	}

	/**
	 * getOriginalReportID names the XY iso chart design, while this id is the shorter one of this
	 * report.
	 */
	@Override
	protected String getReportID() {
		return "sens2way"; // extended "sens2wayXYisoChart"
	}

	protected String getQuery() {
		// Ordered by variable1 then variable2; extractData relies on this for the order of
		// var1Vals.
		return "select * from SensitivitySimpleTwoWay order by variable1, variable2";
	}

	@Override
	protected JSChartConfig createChartConfig(final String htmlTemplate, final ReportHelper context) {
		// Both overloads build a Sensitivity2WayConfig, which the cast in getChartConfig relies
		// on; the copy overload needs a parent of that type.
		return new Sensitivity2WayConfig(htmlTemplate);
	}

	@Override
	protected JSChartConfig createChartConfig(final JSChartConfig parent) {
		return new Sensitivity2WayConfig((Sensitivity2WayConfig) parent);
	}

	@Override
	protected Sensitivity2WayConfig getChartConfig() {
		return (Sensitivity2WayConfig) super.getChartConfig();
	}

  @Override
  public void saveToImageAsync(final ReportHelper context, final int width, final int height,
      final Pair<Double, Double> options, final BiConsumer<byte[], SaveFormat> callback) {
    // The scale is divided by the current zoom so the saved image does not carry the on-screen
    // zoom; e.g. scale 2.0 at zoom 1.25 becomes 1.6.
    final Pair<Double, Double> opts = new Pair<>(options.left(), options.right() / getZoomScale());
    // Keeps the config returned by prepareImageSaving so the save handler can put it back once the
    // image arrives.
    final JSChartConfig config = prepareImageSaving(width, height, opts.right(), Optional.empty());
    // The JS saver object is created before any saveImageSequential call, since those calls use
    // it.
    getJSRenderer().executeSync("vwImageSaver = new WVImageSaver(chartObject)");
    final Function<Integer, Object> func = (final Integer index) -> getJSRenderer()
        .executeSync(JSChartConfig.format(
            "vwImageSaver.saveImageSequential({format: \"image/png\", upperLayerOnly: true, scale: %f}, %d);",
            opts.right(), index));

    // Registered before the loop below starts saving. The payload is a data URL: the text after
    // the comma, e.g. "AAAA" in "data:image/png;base64,AAAA", is MIME-decoded. The handler then
    // restores the config, re-renders, and unregisters itself so later image events do not reach
    // this callback.
    graphViewer.setOnSaveImage(val -> {
      final byte[] buff = Base64.getMimeDecoder().decode(val.split(",")[1]);
      // restore configuration
      setChartConfig(config);
      render();
      graphViewer.setOnSaveImage(null);
      callback.accept(buff, SaveFormat.PNG);
    });
    // Calls saveImageSequential with indexes 1 to 6 in turn. The loop stops once index reaches 7.
    int index = 1;
    do {
      func.apply(index++);
    } while (index > 0 && index < 7);
  }

	/**
	 * Builds a cols-by-rows image from a JS array of rows of color strings, taking the width from
	 * the first row. Rows are flipped, so row 0 lands on the bottom pixel row; e.g. with 3 rows,
	 * row 0 goes to y 2. Null or undefined rows and cells are skipped and stay fully transparent,
	 * while drawn pixels are opaque because the Color carries no alpha. Returns base64 PNG text,
	 * or an empty string if writing fails.
	 */
	private static String convertToImageBase64(final JSObject content) {
		// extract rows & columns
		final int rows = (int) content.getMember("length");
		final int cols = (int) ((JSObject) content.getSlot(0)).getMember("length");

		final BufferedImage image = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_ARGB);
		for (int row = 0; row < rows; row++) {
			final Object slot = content.getSlot(row);
			// JSObject.getSlot returns the string "undefined" for unset JS entries, so both checks
			// are needed.
			if (slot == null || slot.equals("undefined")) {
				continue;
			}
			final JSObject rowContent = (JSObject) slot;
			for (int col = 0; col < cols; col++) {
				final String color = (String) rowContent.getSlot(col);
				if (color == null || color.equals("undefined")) {
					continue;
				}
				final JSColor jsColor = JSColor.fromRGBColorString(color);
				image.setRGB(col, rows - row - 1,
						new Color(jsColor.getRed(), jsColor.getGreen(), jsColor.getBlue()).getRGB());
			}
		}
		String base64 = ""; // default value (empty)
		try {
			final ByteArrayOutputStream buff = new ByteArrayOutputStream();
			ImageIO.write(image, "png", buff);
			base64 = Base64.getEncoder().encodeToString(buff.toByteArray());
		} catch (final IOException ex) {
			LoggingUtil.getLog().error("", ex);
		}
		return base64;
	}

	/**
	 * Also used by the subclasses. It opens another report by id in the active workbench page and
	 * passes on the current data context input.
	 */
	static IAction getReportAction(final String name, final String reportId, final ReportHelper currentContext) {
		// create action to open report by reportId
		return new SensitivityReportAction(name, reportId,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				currentContext.getDataContextInput());
	}
}
