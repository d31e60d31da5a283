/*
 * Configures the PartSA survival or hazard XY chart and its threshold lines. The survival flag
 * picks the Y-axis title and the rescale name. The thresholds, their numeric format and a show
 * flag feed the script that draws crossovers. The show flag and format are saved and loaded along
 * with the superclass state, and the format is also passed on as a chart state variable.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import java.util.function.Consumer;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.util.Pair;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class PartSASurvivalConfig extends StandardXYChartConfig implements IThresholdSupport {

    private static final String RENDER_THRESH_TEMPLATE = "chartObject.renderCrossovers([%s]);";
    private Optional<List<Double>> thresholds;
    private NumericFormatInfo thresholdNumericFormat;
    private boolean showThreshold;
    /**
     * Fixed at construction: true gives a survival chart and false gives a hazard chart.
     */
    private final boolean survival;

    public PartSASurvivalConfig(final PartSASurvivalConfig copy) {
        super(copy);
        this.thresholdNumericFormat = NumericFormatInfo.DEFAULT;
        this.showThreshold = true;
        // thresholds must already be a non-null Optional here, because the copy overwrites it only
        // when the source has thresholds.
        this.thresholds = Optional.empty();
        setShowThreshold(copy.isShowThreshold());
        copy.thresholds.ifPresent(this::setThresholds);
        this.thresholdNumericFormat = copy.getThresholdNumericFormat();
        this.survival = copy.survival;
    }

    public PartSASurvivalConfig(final String title, final boolean survival) {
        super(title);
        this.thresholdNumericFormat = NumericFormatInfo.DEFAULT;
        this.showThreshold = true;
        this.thresholds = Optional.empty();
        setAxesTitles(new Pair<>("time", survival ? "Survival proportion" : "Hazard"));
        setShowMarkers(false);
        this.survival = survival;
    }

    //
    // IThresholdSupport
    //

    @Override
    public void setThresholds(final List<Double> thresholds) {
        // A null list is stored as an empty Optional, which getRenderThreshScript treats as no
        // thresholds.
        this.thresholds = Optional.ofNullable(thresholds);
    }

    @Override
    public Optional<List<Double>> getThresholds() {
        return thresholds;
    }

    @Override
    public NumericFormatInfo getThresholdNumericFormat() {
        return thresholdNumericFormat;
    }

    @Override
    public void setThresholdNumericFormat(final NumericFormatInfo thresholdNumericFormat) {
        this.thresholdNumericFormat = thresholdNumericFormat;
    }

    @Override
    public Pair<String, String> getRescaleXAxisParams() {
        final String rescaleName = survival ? "Survival" : "Hazard";
        return new Pair<>(rescaleName, "X");
    }

    @Override
    protected String getChartClassName() {
        return "PartSASurvivalChart";
    }

    @Override
    public String getRenderThreshScript() {
        // Hidden or absent thresholds give an empty list, so the script becomes
        // renderCrossovers([]). Example: shown thresholds [0.5, 0.25] put both values inside the
        // brackets, each formatted by JSChartConfig.format and joined with ", ".
        final List<Double> showThresh = isShowThreshold() ? thresholds.orElse(List.of()) : List.of();
        return format(RENDER_THRESH_TEMPLATE, String.join(", ",
                Collections2.transform(showThresh, s -> JSChartConfig.format(s))));
    }

    @Override
    public boolean isShowThreshold() {
        return showThreshold;
    }

    @Override
    public void setShowThreshold(final boolean showThreshold) {
        this.showThreshold = showThreshold;
    }

    @Override
    protected List<Pair<String, String>> getStateVariables() {
        // Appends the threshold format to the superclass variables and leaves those variables as
        // they are.
        return Stream
                .concat(super.getStateVariables().stream(),
                        Stream.of(new Pair<>("thresholdFormat", getThresholdNumericFormat().toString())))
                .toList();
    }

    //
    // Save and load
    //

    @Override
    public Map<String, Serializable> save() {
        final Map<String, Serializable> state = super.save();

        // Only the show flag and the format are stored; threshold values are set through
        // setThresholds.
        state.put("showThreshold", isShowThreshold());
        saveNumericFormat(state, "thresholdFormat", getThresholdNumericFormat());

        return state;
    }

    @Override
    public void load(final Map<String, Serializable> state) {
        super.load(state);

        loadParam(state, "showThreshold", Boolean.class, (Consumer<Boolean>) this::setShowThreshold);
        // The format is restored through its setter after the superclass state has been loaded.
        setThresholdNumericFormat(loadNumericFormat(state, "thresholdFormat"));
    }
}
