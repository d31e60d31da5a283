/*
 * Holds the prediction-interval options for a chart: the bounds string, the mean and interval
 * display flags, and a confidence level defaulting to 0.95. The bounds are stored raw and rescaled
 * to the current confidence by PredictionIntervalsUtil on every read. toStateVariables exposes all
 * four values as name/value strings.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.dradalia.treeagepro.ui.reports.montecarlo.PredictionIntervalsUtil;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.Optional;

public class PredictionIntervalSettings {

    public final static String SHOW_INTERVALS = "showPredictionBounds";
    public final static String SHOW_MEAN = "showMean";
    public final static String CONFIDENCE = "confidenceInterval";

    private String predictionIntervals = "";
    private boolean showMean = true;
    private boolean showPredictionIntervals = true;
    private double confidence = .95;

    /**
     * hasData sets both display flags, so without data neither the mean nor the intervals show at
     * first.
     */
    public PredictionIntervalSettings(boolean hasData) {
        this.showMean = hasData;
        this.showPredictionIntervals = hasData;
    }

    public void setPredictionIntervals(String predictionIntervals) {
        this.predictionIntervals = predictionIntervals;
    }

    /**
     * A null bounds string is read as empty before scaling, so setConfidence changes later reads
     * without storing new bounds.
     */
    public String getPredictionIntervals() {
        return PredictionIntervalsUtil.scaleIntervals(Optional.ofNullable(predictionIntervals).orElse(""), confidence);
    }

    public void setShowPredictionIntervals(boolean showPredictionIntervals) {
        this.showPredictionIntervals = showPredictionIntervals;
    }

    public boolean isShowPredictionIntervals() {
        return showPredictionIntervals;
    }

    public void setShowMean(boolean inBelowBars) {
        this.showMean = inBelowBars;
    }

    public boolean isShowMean() {
        return showMean;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public double getConfidence() {
        return confidence;
    }

    /**
     * Booleans become "true" or "false", and confidence uses Double.toString, so 0.95 becomes
     * "0.95".
     */
    public List<Pair<String, String>> toStateVariables() {

        return List.of(new Pair<>("predictionBounds", getPredictionIntervals()),
                new Pair<>("showPredictionIntervals", Boolean.toString(showPredictionIntervals)),
                new Pair<>("showMean", Boolean.toString(showMean)),
                new Pair<>("predictionConfidence", Double.toString(confidence)));
    }
}
