/*
 * Builds the rows and the default presentation for a tornado sensitivity report. Static helpers
 * read values that the report helper's data context holds in its report-design and data-provider
 * parameter maps: willingness to pay, baseline EV, strategy, comparator and baseline indices, and
 * the packaged sensitivity output. For the chosen attribute the threshold finder fills one optimal
 * range per sensitivity variable. The ranges are sorted and turned into TornadoVariableRange rows,
 * each carrying its share of the total squared spread and the running cumulative share. Other
 * helpers turn those rows into table columns, legend labels and titles, and assemble a default
 * TornadoChartSettings. The class holds no instance state; its shared state is the static colour
 * lists and the default font, which are set while the class initializes.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOptimalRange;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdList;
import com.dradalia.treeagepro.analysis.reports.sensitivity.tornado.SensitivityTornadoDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.tornado.ThresholdFinderTornado;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.StringUtil;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.stream.Stream;

public final class TornadoReport {
    /**
     * Same key as the literal that getICERThresholdVars reads from the data-provider parameters.
     */
    public static final String ICER_THRESHOLD_VARIABLES = "ICER_THRESHOLD_VARS";
    /**
     * The above and below colours are also the second and first entries of BAR_COLORS.
     */
    private static final Color VALUE_ABOVE_COLOR = new Color(255, 99, 71);
    private static final Color VALUE_BELOW_COLOR = new Color(30, 144, 255);
    /**
     * Assigned in the static block to a fixed palette of 20 colours; getDefaultBarColors uses it
     * before generating any extra colours.
     */
    public static final List<Color> BAR_COLORS;
    /**
     * Fixed gray palettes for two, three and four bars; getGrayBarColors picks one of these by
     * exact bar count.
     */
    public static final List<Color> GRAY_SHADES2 = List.of(Color.BLACK, new Color(160, 160, 160));
    public static final List<Color> GRAY_SHADES3 = List.of(Color.BLACK, new Color(140, 140, 140), new Color(200, 200, 200));
    public static final List<Color> GRAY_SHADES4 = List.of(Color.BLACK, new Color(120, 120, 120), new Color(160, 160, 160), new Color(200, 200, 200));
    /**
     * Eight shades, black first, that getGrayBarColors cycles through for any other bar count.
     */
    public static final List<Color> GRAY_SHADES = List.of(Color.BLACK, new Color(100, 100, 100), new Color(120, 120, 120), new Color(140, 140, 140), new Color(160, 160, 160), new Color(188, 188, 188), new Color(200, 200, 200), new Color(220, 220, 220));
    /**
     * The columns method writes the same label text as a literal, so the two must be kept in step.
     */
    public static final String RISK_COLUMN = "Risk %";
    public static final String THRESHOLD_VARIABLE_VALUE_COLUMN = "Threshold Variable Value";
    /**
     * Chosen once in the static block from the os.name system property.
     */
    private static final String DEFAULT_FONT;

    /**
     * Writes varName under both variableId and variableName in both parameter maps of params, then
     * copies the matching variable entry into params as variable_0. The helper's data-provider
     * parameters must hold variablesNum as an Integer; a missing key fails on unboxing.
     */
    public static void putVariableParameters(ReportHelper hlp, ReportParameters params, String varName) {
        params.putDataProviderParameter("variableId", varName);
        params.putReportDesignParameter("variableId", varName);
        params.putDataProviderParameter("variableName", varName);
        params.putReportDesignParameter("variableName", varName);
        Map<String, Object> dataProviderParams = hlp.getDataContextInput().getReportParameters().getDataProviderParameters();
        int variablesNum = (Integer)dataProviderParams.get("variablesNum");

        // Scans variable_0 up to variable_(variablesNum-1), skipping null entries and comparing
        // the entry's "variable" string without regard to case. Only the first match is copied; if
        // none matches, variable_0 is left unset in params.
        for(int i = 0; i < variablesNum; ++i) {
            Map<String, Object> value = (Map<String, Object>)dataProviderParams.get("variable_" + i);
            if (value != null && ((String)value.get("variable")).equalsIgnoreCase(varName)) {
                params.putDataProviderParameter("variable_0", value);
                params.putReportDesignParameter("variable_0", value);
                break;
            }
        }

        // wtpString is added only when the helper's design parameters carry a willingnessToPay
        // value.
        Double wtp = (Double)hlp.getDataContextInput().getReportParameters().getReportDesignParameters().get("willingnessToPay");
        if (wtp != null) {
            String wtpString = hlp.formatWTP(wtp);
            params.putReportDesignParameter("wtpString", wtpString);
        }

    }

    /**
     * A negative index reads the plain "baselineEV" key; otherwise the key is 1-based, so strategy
     * 0 reads "baselineEV1". Returns null when the key is absent.
     */
    public static Double getBaselineEV(int strategyIdx, ReportHelper helper) {
        Map<String, Object> presumable = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
        return (Double)presumable.get("baselineEV" + (strategyIdx < 0 ? "" : strategyIdx + 1));
    }

    /**
     * A missing willingnessToPay counts as 0.0, so callers can compare against zero to decide
     * whether WTP applies.
     */
    public static double getWTP(ReportHelper helper) {
        return MoreObjects.firstNonNull((Double)helper.getDataContextInput().getReportParameters().getReportDesignParameters().get("willingnessToPay"), 0.0);
    }

    /**
     * Returns null when the packaged sensitivity output was not put into the data-provider
     * parameters.
     */
    public static SensitivityOutput getSensitivityOutput(ReportHelper helper) {
        return (SensitivityOutput)helper.getDataContextInput().getReportParameters().getDataProviderParameters().get(SensitivityOutput.PACKAGED_REPORT_KEY);
    }

    /**
     * Creates one optimal range per sensitivity variable, lets the threshold finder fill them for
     * the attribute, sorts them and converts them into rows. EV and NMB use the same call, with a
     * WTP of 0.0 for EV and the report's WTP for NMB. COST and EFF pass a cost-effectiveness type,
     * and ATTRIBUTE passes the payoff index from the report. Any attribute with no case here
     * throws UnsupportedOperationException.
     */
    public static List<TornadoVariableRange> fillRangeList(PrefConst.Attributes attr, int payoffIndex, ReportHelper helper) {
        SensitivityOutput sensData = getSensitivityOutput(helper);
        List<SensitivityOptimalRange> rangeList = SensitivityOptimalRange.createOptimalRanges(sensData.getSensVariableUtil());
        switch (attr) {
            case EV:
                ThresholdFinderTornado.setOptimalRanges(rangeList, sensData, payoffIndex, true, 0.0);
                break;
            case COST:
                ThresholdFinderTornado.setOptimalRanges(rangeList, sensData, payoffIndex, PrefConst.CEType.CETYPE_COST);
                break;
            case EFF:
                ThresholdFinderTornado.setOptimalRanges(rangeList, sensData, payoffIndex, PrefConst.CEType.CETYPE_EFF);
                break;
            case NMB:
                ThresholdFinderTornado.setOptimalRanges(rangeList, sensData, payoffIndex, true, getWTP(helper));
                break;
            case INMB:
            case ICE:
                // For INMB and ICE the incremental ranges compare the comparator with the baseline
                // strategy, using the unsuffixed baseline EV and the report's WTP.
                Map<String, Object> presumable = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
                // The stored indices are 1-based: a comparatorIndex of 3 becomes 2. A missing key
                // fails on unboxing.
                int comparatorIdx = (Integer)presumable.get("comparatorIndex") - 1;
                int baselineIdx = (Integer)presumable.get("baselineIndex") - 1;
                ThresholdFinderTornado.setIncrementalRanges(rangeList, sensData, attr, comparatorIdx, baselineIdx, getBaselineEV(-1, helper), getWTP(helper));
                break;
            case ATTRIBUTE:
                ThresholdFinderTornado.setOptimalRanges(rangeList, sensData, payoffIndex, SensitivityTextReportUtil.getPayoff(helper).intValue());
                break;
            case INCRCOST:
            case INCREFF:
            case INCR:
                // The plain incremental attributes use the same comparator and baseline lookup,
                // but pass 0.0 for WTP.
                Map<String, Object> presumable2 = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
                int comparatorIdx2 = (Integer)presumable2.get("comparatorIndex") - 1;
                int baselineIdx2 = (Integer)presumable2.get("baselineIndex") - 1;
                ThresholdFinderTornado.setIncrementalRanges(rangeList, sensData, attr, comparatorIdx2, baselineIdx2, getBaselineEV(-1, helper), 0.0);
                break;
            default:
                throw new UnsupportedOperationException("Unknown attribute type: " + attr);
        }

        // Sorts in the reverse of SensitivityOptimalRange's comparator order; the cumulative risk
        // in convertRangeList is summed in this order.
        rangeList.sort(SensitivityOptimalRange.comparator().reversed());
        return convertRangeList(helper, rangeList, attr.isIncremental());
    }

    /**
     * Makes two passes. The first sums the squared spread of every range without a singularity;
     * the second gives each row that sum's share as a fraction, not multiplied by 100. For squared
     * spreads 9, 4 and 3 the total is 16, the shares are 0.5625, 0.25 and 0.1875, and the
     * cumulative values are 0.5625, 0.8125 and 1.0.
     */
    private static List<TornadoVariableRange> convertRangeList(ReportHelper helper, List<SensitivityOptimalRange> rangeList, boolean isIncremental) {
        double totalVar = 0.0;

        for(SensitivityOptimalRange rng : rangeList) {
            if (!rng.hasSingularity()) {
                totalVar += rng.getSpreadSqr();
            }
        }

        double cumulative = 0.0;
        Stream.Builder<TornadoVariableRange> tornadoRows = Stream.builder();

        for(SensitivityOptimalRange rng : rangeList) {
            double riskPercent = 0.0;
            // Singular ranges, and every range when the total is zero, get a share of 0.0 but
            // still add that share to the running total.
            if (!rng.hasSingularity() && totalVar != 0.0) {
                riskPercent = rng.getSpreadSqr() / totalVar;
            }

            cumulative += riskPercent;
            // A threshold value stored on the range takes precedence; otherwise the value is
            // looked up in the ICER threshold map by variable name.
            Optional<Double> thresholdVarValue = rng.getThresholdVarValue() == null ? getICERThresholdVars(helper, rng) : Optional.of(rng.getThresholdVarValue());
            tornadoRows.add(new TornadoVariableRange(isIncremental, rng.getLowVal(), rng.getHighVal(), rng.getEV(), rng.getParamLow(), rng.getParamHigh(), rng.getNonExtendedLowVal(), rng.getNonExtendedHighVal(), rng.getVariableLow(), rng.getVariableHigh(), rng.getVariableBase(), rng.getSpread(), rng.getSpreadSqr(), riskPercent, cumulative, rng.getBarTitle(), rng.getVariableDescription(), getThresholds(rng), thresholdVarValue, rng.hasSingularity()));
        }

        // Stream.toList returns an unmodifiable list in the sorted order.
        return tornadoRows.build().toList();
    }

    /**
     * Returns -1 when no strategyIndex was set; a value under that key must be an Integer.
     */
    public static int getStrategy(ReportHelper helper) {
        return (Integer)helper.getDataContextInput().getReportParameters().getReportDesignParameters().getOrDefault("strategyIndex", -1);
    }

    /**
     * Returns empty when the range has no threshold list or the list is empty; otherwise it
     * returns an array sized to the thresholds and filled in order by getThresholdEVs.
     */
    public static Optional<Double[]> getThresholds(SensitivityOptimalRange rng) {
        ThresholdList ths = rng.getThreshPoints();
        if (ths != null && !ths.thresholds.isEmpty()) {
            Double[] thresholds = new Double[ths.thresholds.size()];
            SensitivityTornadoDataManager.getThresholdEVs(ths.thresholds, thresholds);
            return Optional.of(thresholds);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Looks up the name of the first sensitivity variable of the range's dimension. Returns empty
     * if the map is absent or has no entry for that name.
     */
    public static Optional<Double> getICERThresholdVars(ReportHelper helper, SensitivityOptimalRange rng) {
        Map<String, Double> result = (Map<String, Double>)helper.getDataContextInput().getReportParameters().getDataProviderParameters().get("ICER_THRESHOLD_VARS");
        return result == null ? Optional.empty() : Optional.ofNullable(result.get(rng.getDim().getSensVar(0).getVarName()));
    }

    /**
     * Treats an empty description as absent. The result is "name (low to high)" without a
     * description, or "description (name: low to high)" with one, where the numbers are formatted
     * by formatVar.
     */
    public static String getVariableTitle(SensVar var, NumericFormatting nf) {
        String description = Strings.emptyToNull(var.getDescription());
        String range = getVariableRange(Optional.empty(), var.getLow(), var.getHigh(), nf);
        return description == null ? String.format("%s (%s)", var.getVarName(), range) : String.format("%s (%s: %s)", description, var.getVarName(), range);
    }

    /**
     * Builds the same title format as the SensVar overload, but reads the name, description and
     * bounds from a report row.
     */
    public static String getVariableTitle(TornadoVariableRange rng, NumericFormatting nf) {
        String range = getVariableRange(Optional.empty(), rng.variableLow, rng.variableHigh, nf);
        return rng.variableDescription.isEmpty() ? String.format("%s (%s)", rng.variableName, range) : String.format("%s (%s: %s)", rng.variableDescription.get(), rng.variableName, range);
    }

    /**
     * When a base value is given it comes first as "base: "; both bounds always go through the
     * formatter's formatVar.
     */
    private static String getVariableRange(Optional<Double> baseValue, double low, double high, NumericFormatting nf) {
        Function<Double, String> formatF = nf::formatVar;
        return baseValue.map((value) -> {
            return formatF.apply(value) + ": ";
        }).orElse("") + formatF.apply(low) + " to " + formatF.apply(high);
    }

    /**
     * Takes the first min(barCount, 20) palette colours. A barCount of zero or less yields an
     * empty list. With 23 bars the list holds the 20 palette colours followed by 3 generated ones.
     */
    public static List<Color> getDefaultBarColors(int barCount) {
        Stream.Builder<Color> colorBuilder = Stream.builder();

        int i;
        for(i = 0; i < Math.min(barCount, BAR_COLORS.size()); ++i) {
            colorBuilder.add(BAR_COLORS.get(i));
        }

        if (barCount > BAR_COLORS.size()) {
            // Fixed seed so the extra colours are the same on every call
            Random rand = new Random(4L);

            // Generation starts at the palette size, so only the bars past the palette get random
            // colours.
            for(i = BAR_COLORS.size(); i < barCount; ++i) {
                Color newColor = new Color(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
                colorBuilder.add(newColor);
            }
        }

        return colorBuilder.build().toList();
    }

    public static Color getDefaultValueBelowColor() {
        return VALUE_BELOW_COLOR;
    }

    public static Color getDefaultValueAboveColor() {
        return VALUE_ABOVE_COLOR;
    }

    /**
     * Font specs are pipe-separated strings of font name, size, colour and a final flag; the axis
     * font uses size 14 with flag 0.
     */
    public static String getDefaultAxisFont() {
        return DEFAULT_FONT + "|14|#000000|0";
    }

    /**
     * Same size and colour as the axis font, but the final field is 1.
     */
    public static String getDefaultAxisTitleFont() {
        return DEFAULT_FONT + "|14|#000000|1";
    }

    /**
     * A bar's legend text as the legend settings ask for it: the variable's description and/or name, with its range
     * "(name: base: low to high)" when the range is shown (high first for a decreasing range in range order).
     */
    public static String getLegendLabel(TornadoVariableRange range, TornadoChartSettings.TornadoLegendSettings legend,
            NumericFormatting formatting) {
        // Without a shown range, the description is preferred, with the name in parentheses if
        // names are shown.
        String name = range.variableName;
        if (!legend.showVariableRange()) {
            if (legend.showVariableDescription()) {
                // With descriptions on but none present, the name is returned even when names are
                // hidden.
                return range.variableDescription.map(d -> legend.showVariableNames() ? d + " (" + name + ")" : d).orElse(name);
            }
            // With both descriptions and names hidden, the label is an empty string.
            return legend.showVariableNames() ? name : "";
        }
        StringBuilder label = new StringBuilder();
        if (legend.showVariableDescription()) {
            // When a description exists, the opening reads "description (" plus "name: " only if
            // names are shown; without one it falls back to "name (".
            label.append(range.variableDescription.map(d -> d + " (" + (legend.showVariableNames() ? name + ": " : "")).orElse(name + " ("));
        } else {
            // With descriptions off and names hidden, the label opens with a bare parenthesis
            // before the numbers.
            label.append(legend.showVariableNames() ? name + " (" : "(");
        }
        NumericFormatInfo format = legend.variableNumericFormat();
        // The base value is written only when the legend asks for the base case and the row has
        // one.
        if (legend.includeBaseCase() && range.variableBase.isPresent()) {
            label.append(formatting.format(range.variableBase.get(), format)).append(": ");
        }
        // For a decreasing variable with range ordering on, the high bound comes first: with low
        // 2, base 5 and high 8 this gives "c (5: 8 to 2)" before number formatting.
        boolean reversed = legend.variableRangeOrder() && !range.isIncrease();
        return label.append(formatting.format(reversed ? range.variableHigh : range.variableLow, format)).append(" to ")
            .append(formatting.format(reversed ? range.variableLow : range.variableHigh, format)).append(")").toString();
    }

    /**
     * Uses the same spec as the axis font.
     */
    public static String getDefaultLegendFont() {
        return DEFAULT_FONT + "|14|#000000|0";
    }

    /**
     * The title font is the largest default, at size 16 with flag 1.
     */
    public static String getDefaultTitleFont() {
        return DEFAULT_FONT + "|16|#000000|1";
    }

    /**
     * Counts of one to four get the fixed palettes. Any other count cycles the eight GRAY_SHADES,
     * so 10 bars give all eight followed by black and (100,100,100). A count of 0 yields an empty
     * list, and a negative count makes Guava's limit throw IllegalArgumentException.
     */
    public static List<Color> getGrayBarColors(int barCount) {
        List result;
        switch (barCount) {
            case 1:
                result = List.of(Color.BLACK);
                break;
            case 2:
                result = GRAY_SHADES2;
                break;
            case 3:
                result = GRAY_SHADES3;
                break;
            case 4:
                result = GRAY_SHADES4;
                break;
            default:
                result = FluentIterable.from(GRAY_SHADES).cycle().limit(barCount).toList();
        }

        return result;
    }

    /**
     * Each call of the returned function fetches the numeric formatting helper from the tree
     * preferences again, then formats with the given info.
     */
    public static DoubleFunction<String> getDecimalFormat(NumericFormatInfo info, ReportHelper helper) {
        return (dbl) -> helper.getTreePreferences().getNumericFormattingHelper().format(dbl, info);
    }

    /**
     * A null baseline gives an empty string rather than an "EV:" label.
     */
    public static String getBaselineDefaultText(Double baseline, NumericFormatInfo info, ReportHelper helper) {
        return baseline == null ? "" : "EV: " + helper.getTreePreferences().getNumericFormattingHelper().format(baseline, info);
    }

    /**
     * Formats the value with the given info and prefixes it with "WTP: ".
     */
    public static String getWTPText(double wtp, NumericFormatInfo info, ReportHelper helper) {
        return "WTP: " + helper.getTreePreferences().getNumericFormattingHelper().format(wtp, info);
    }

    /**
     * True when at least one row is marked singular; columns uses this to decide whether the risk
     * columns appear.
     */
    private static boolean hasSingularities(List<TornadoVariableRange> ranges) {
        return Iterables.any(ranges, (r) -> {
            return r.hasSingularity;
        });
    }

    /**
     * True when at least one row carries a threshold variable value; columns uses this to decide
     * whether that column appears.
     */
    public static boolean hasThresholdVarValues(List<TornadoVariableRange> ranges) {
        return Iterables.any(ranges, (r) -> {
            return r.thresholdVarValue.isPresent();
        });
    }

    /**
     * Always adds ten columns in a fixed order, then the risk and threshold columns when they
     * apply. The label order here is the order textReportColumns returns. When asciiSpread is set,
     * the squared-spread column is labelled "Spread2" instead of using the superscript character.
     */
    public static List<ReportColumn<TornadoVariableRange>> columns(List<TornadoVariableRange> ranges, boolean asciiSpread, ReportHelper helper) {
        NumericFormatting nf = helper.getTreePreferences().getNumericFormattingHelper();
        NumericFormatInfo probabilityNf = helper.getTreePreferences().getProbabilityNF();
        Stream.Builder<ReportColumn<TornadoVariableRange>> columnBuilder = Stream.builder();
        columnBuilder.add(new ReportColumn<>("Variable Name", 0, (rng) -> {
            return rng.variableName;
        }));
        columnBuilder.add(new ReportColumn<>("Variable Description", 0, (rng) -> {
            return rng.variableDescription.orElse("");
        }));
        columnBuilder.add(new ReportColumn<>("Variable Low", 0, (rng) -> {
            return nf.formatVar(rng.variableLow);
        }));
        columnBuilder.add(new ReportColumn<>("Variable Base", 0, (rng) -> {
            return rng.variableBase.map(nf::formatVar).orElse("");
        }));
        columnBuilder.add(new ReportColumn<>("Variable High", 0, (rng) -> {
            return nf.formatVar(rng.variableHigh);
        }));
        // The Impact column shows the row's isIncrease result as "Increase" or "Decrease".
        columnBuilder.add(new ReportColumn<>("Impact", 0, (rng) -> {
            return rng.isIncrease() ? "Increase" : "Decrease";
        }));
        columnBuilder.add(new ReportColumn<>("Low", 0, (rng) -> {
            return nf.formatVar(rng.low);
        }));
        columnBuilder.add(new ReportColumn<>("High", 0, (rng) -> {
            return nf.formatVar(rng.high);
        }));
        columnBuilder.add(new ReportColumn<>("Spread", 0, (rng) -> {
            // A singular row shows the infinity string rather than a number for its spread.
            return rng.hasSingularity ? StringUtil.INFINITY : nf.formatVar(rng.spread);
        }));
        columnBuilder.add(new ReportColumn<>(asciiSpread ? "Spread2" : "Spread\u00b2", 0, (rng) -> {
            return rng.hasSingularity ? StringUtil.INFINITY : nf.formatVar(rng.spreadSqr);
        }));
        // Both risk columns are left out entirely when any row has a singularity; they are
        // formatted with the probability number format.
        if (!hasSingularities(ranges)) {
            columnBuilder.add(new ReportColumn<>("Risk %", 0, (rng) -> {
                return rng.hasSingularity ? StringUtil.INFINITY : nf.format(rng.riskPercent, probabilityNf);
            }));
            columnBuilder.add(new ReportColumn<>("Cum Risk %", 0, (rng) -> {
                return rng.hasSingularity ? StringUtil.INFINITY : nf.format(rng.cumRiskPercent, probabilityNf);
            }));
        }

        // The column is added when at least one row has a value; rows without one show an empty
        // cell.
        if (hasThresholdVarValues(ranges)) {
            columnBuilder.add(new ReportColumn<>("Threshold Variable Value", 0, (rng) -> {
                return rng.thresholdVarValue.isPresent() ? nf.formatVar(rng.thresholdVarValue.get()) : "";
            }));
        }

        return (List)columnBuilder.build().toList();
    }

    /**
     * Returns the column labels in the same order as the columns list.
     */
    public static String[] textReportColumns(List<ReportColumn<TornadoVariableRange>> columns) {
        return columns.stream().map(ReportColumn::label).toArray((size) -> {
            return new String[size];
        });
    }

    /**
     * Builds default chart settings, taking the scale from application preferences:
     * DashboardChartsScale with default 0.9 for dashboards, otherwise ChartsScale with default
     * 1.0. The title is shown only when a template is given; the template receives the formatted
     * WTP text.
     */
    public static TornadoChartSettings getDefaultTornadoChartSettings(boolean dashboard, PrefConst.Attributes attr, boolean showBaselineDefault, boolean hasDollarValues, Double baseline, ReportHelper helper, String fieldsPrefix, String mainAxisTitle, Function<String, String> mainTitleTemplate, int barCount, boolean displayThresholdPoints, boolean displayVariableValues, boolean displayThresholdVariableValues) {
        double scalePref = dashboard ? ApplicationPrefs.getDouble("DashboardChartsScale", 0.9) : ApplicationPrefs.getDouble("ChartsScale", 1.0);
        boolean isIce = attr == PrefConst.Attributes.ICE;
        boolean isTitleShown = mainTitleTemplate != null;
        boolean invertedBarOrder = true;
        boolean invertedAxisAscending = true;
        double min = 0.0;
        double max = 0.0;
        double divisions = 0.0;
        boolean autoMin = true;
        boolean autoMax = false;
        boolean autoDivisions = true;
        boolean autoDecimal = false;
        double wtp = getWTP(helper);
        // For ICE, WTP and bar values are shown only when the WTP is non-zero. With a WTP of 50000
        // both are on; with 0 both are off. Any other attribute always shows values.
        boolean displayWTP = isIce && wtp != 0.0;
        boolean reverseWTP = false;
        // Arrows are shown only for non-ICE charts that have dollar values.
        boolean displayArrows = !isIce && hasDollarValues;
        boolean invertedAxisNumbers = false;
        boolean displayValues = !isIce || displayWTP;
        boolean showDisclaimer = false;
        boolean showOutOfRangeIcon = true;
        boolean isIncremental = attr.isIncremental();
        boolean showBaseline = showBaselineDefault;
        boolean showOptimal = showBaselineDefault;
        boolean applyToAll = true;
        List<Color> barColorsDefault = getDefaultBarColors(barCount);
        Color defaultValueBelowColor = getDefaultValueBelowColor();
        Color defaultValueAboveColor = getDefaultValueAboveColor();
        TreePreferencesCache cache = helper.getDataContextInput().getTreePreferences();
        // The fields prefix selects which numeric-format preference the axis numbers use; the
        // baseline text and bar values reuse that same format.
        String prefix = TreePreferencesUtils.getNumericFormattingPrefPrefix(cache, fieldsPrefix);
        // The legend is given NumericFormatInfo.DEFAULT rather than the axis format.
        NumericFormatInfo barValuesFormatDefault = NumericFormatInfo.DEFAULT;
        NumericFormatInfo axisNumbersFormatDefault = TreePreferencesUtils.getNumericFormat(cache, prefix);
        NumericFormatInfo barValuesFormatDefault2 = axisNumbersFormatDefault;
        NumericFormatInfo wtpFormatDefault = TreePreferencesUtils.getWTPFormat(cache);
        String baselineDefaultTextDefault = getBaselineDefaultText(baseline, barValuesFormatDefault2, helper);
        String wtpDefaultText = getWTPText(getWTP(helper), wtpFormatDefault, helper);
        // Without a template the title text is empty, which matches isTitleShown being false.
        String mainTitleDefaultText = mainTitleTemplate == null ? "" : mainTitleTemplate.apply(wtpDefaultText);
        TornadoChartSettings.TornadoBarsSettings tornadoBarsSettings = new TornadoChartSettings.TornadoBarsSettings(scalePref, isIce, invertedBarOrder, invertedAxisNumbers, invertedAxisAscending, showDisclaimer, baselineDefaultTextDefault, barValuesFormatDefault2, displayWTP, reverseWTP, wtp, wtpDefaultText, displayArrows, wtpFormatDefault, barColorsDefault, defaultValueBelowColor, defaultValueAboveColor, displayValues, showBaseline, showOptimal);
        TornadoChartSettings.TornadoAxisSettings mainAxisPlotSettings = new TornadoChartSettings.TornadoAxisSettings(applyToAll, mainAxisTitle, autoMax, min, max, divisions, axisNumbersFormatDefault, getDefaultAxisFont(), getDefaultAxisTitleFont());
        TornadoChartSettings.TornadoLegendSettings legendSettings = new TornadoChartSettings.TornadoLegendSettings(showOutOfRangeIcon, displayThresholdPoints, displayVariableValues, displayThresholdVariableValues, autoDivisions, autoDecimal, isIncremental, barValuesFormatDefault, getDefaultLegendFont());
        TornadoChartSettings.TornadoTitleSettings mainTitleSettings = new TornadoChartSettings.TornadoTitleSettings(isTitleShown, mainTitleDefaultText, getDefaultTitleFont());
        return new TornadoChartSettings(tornadoBarsSettings, mainAxisPlotSettings, legendSettings, mainTitleSettings);
    }

    static {
        // The below and above colours are already set here, because their field initializers run
        // before this block in source order.
        BAR_COLORS = List.of(VALUE_BELOW_COLOR, VALUE_ABOVE_COLOR, new Color(218, 165, 32), new Color(160, 82, 45), new Color(72, 209, 204), new Color(154, 205, 50), new Color(199, 21, 133), new Color(255, 160, 122), new Color(169, 169, 169), new Color(70, 130, 180), new Color(255, 215, 0), new Color(178, 34, 34), new Color(34, 139, 34), new Color(205, 133, 63), new Color(25, 25, 112), new Color(173, 255, 47), new Color(100, 149, 237), new Color(50, 205, 50), new Color(218, 112, 214), new Color(139, 0, 0));
        // Uses "Segoe UI" when the os.name system property starts with "Windows" and "Arial" on
        // every other system.
        DEFAULT_FONT = System.getProperty("os.name").startsWith("Windows") ? "Segoe UI" : "Arial";
    }
}
