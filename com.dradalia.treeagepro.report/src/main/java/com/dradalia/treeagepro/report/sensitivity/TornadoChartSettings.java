/*
 * Holds the immutable display settings of a tornado chart in four parts: bars, axis, legend and
 * title. All four parts must be non-null. The set methods behave as copy-on-write, each returning
 * a new record with one part replaced. Every part is a Serializable record.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public record TornadoChartSettings(
        TornadoChartSettings.TornadoBarsSettings barsSettings,
        TornadoChartSettings.TornadoAxisSettings axisSettings,
        TornadoChartSettings.TornadoLegendSettings legendSettings,
        TornadoChartSettings.TornadoTitleSettings titleSettings
) implements Serializable {

    /**
     * Stored exactly as given; the compact canonical constructor applies no rules to these bar
     * options.
     */
    public record TornadoBarsSettings(
            double scale,
            boolean icer,
            boolean colorByParameterRange,
            boolean colorByValueRange,
            boolean showBaseline,
            boolean baselineCustomLabel,
            String baselineLabel,
            NumericFormatInfo baselineNumericFormat,
            boolean showWTP,
            boolean wtpCustomValue,
            double wtp,
            String wtpLabel,
            boolean showZero,
            NumericFormatInfo wtpNumericFormat,
            List<Color> barColors,
            Color valueBelowColor,
            Color valueAboveColor,
            boolean showThresholdVarValue,
            boolean showThresholds,
            boolean extendsBarsUsingThresholdInfo
    ) implements Serializable { }


    public record TornadoAxisSettings(
            boolean showGridLines,
            String axisLabel,
            boolean customAxisRange,
            double axisLow,
            double axisHigh,
            double intervalSize,
            NumericFormatInfo axisNumericFormat,
            String valuesFont,
            String titleFont
    ) implements Serializable { }


    public record TornadoLegendSettings(
            boolean showLegend,
            boolean showVariableNames,
            boolean showVariableDescription,
            boolean showVariableRange,
            boolean variableRangeOrder,
            boolean includeBaseCase,
            boolean colorLowHighValues,
            NumericFormatInfo variableNumericFormat,
            String font
    ) implements Serializable
    {
        /**
         * The canonical constructor is written out in full only so that showLegend can be adjusted
         * before it is stored.
         */
        public TornadoLegendSettings(
                boolean showLegend,
                boolean showVariableNames,
                boolean showVariableDescription,
                boolean showVariableRange,
                boolean variableRangeOrder,
                boolean includeBaseCase,
                boolean colorLowHighValues,
                NumericFormatInfo variableNumericFormat,
                String font)
        {
            // The legend is stored as shown only if it has something to list. For example,
            // showLegend true with names, description and range all false stores false, so
            // showLegend() can differ from the argument that was passed.
            this.showLegend = (showVariableNames || showVariableDescription || showVariableRange) && showLegend;
            this.showVariableNames = showVariableNames;
            this.showVariableDescription = showVariableDescription;
            this.showVariableRange = showVariableRange;
            this.variableRangeOrder = variableRangeOrder;
            this.includeBaseCase = includeBaseCase;
            this.colorLowHighValues = colorLowHighValues;
            this.variableNumericFormat = variableNumericFormat;
            this.font = font;
        }
    }


    public record TornadoTitleSettings(
            boolean showTitle,
            String title,
            String font
    ) implements Serializable { }


    /**
     * Rejects a null part with a NullPointerException, so code reading the settings can use all
     * four parts without checks.
     */
    public TornadoChartSettings {
        Objects.requireNonNull(barsSettings);
        Objects.requireNonNull(axisSettings);
        Objects.requireNonNull(legendSettings);
        Objects.requireNonNull(titleSettings);
    }
    /**
     * Despite the "set" name, the current record is unchanged; callers must keep the returned
     * instance.
     */
    public TornadoChartSettings setBarsSettings(TornadoBarsSettings barsSettings) {
        return new TornadoChartSettings(barsSettings, axisSettings, legendSettings, titleSettings);
    }
    public TornadoChartSettings setAxisSettings(TornadoAxisSettings axisSettings) {
        return new TornadoChartSettings(barsSettings, axisSettings, legendSettings, titleSettings);
    }
    public TornadoChartSettings setLegendSettings(TornadoLegendSettings legendSettings) {
        return new TornadoChartSettings(barsSettings, axisSettings, legendSettings, titleSettings);
    }
    public TornadoChartSettings setTitleSettings(TornadoTitleSettings titleSettings) {
        return new TornadoChartSettings(barsSettings, axisSettings, legendSettings, titleSettings);
    }
}
