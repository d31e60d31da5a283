/*
 * Chooses and installs number formatters for chart axis labels in BIRT reports, based on the chart
 * name, the axis and the tree's calculation method. setAxisLabelFormatters takes a chart's first
 * axis and that axis's first associated axis, and passes each to setAxisLabelFormatter with the
 * chart name plus " X" or " Y" as a key. That method prefers a payoff formatter, then an explicit
 * fraction-digit count, then a subclass found by looking the key up in the static axis sets.
 * Subclasses call setFields to record decimal places and units, override format, and override
 * copyInstance so that BIRT's copies keep their type.
 */
package com.dradalia.treeagepro.report.util;

import com.google.common.collect.ImmutableSet;
import com.ibm.icu.util.ULocale;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Set;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.NumberFormatSpecifier;
import org.eclipse.birt.chart.model.attribute.impl.NumberFormatSpecifierImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;

/**
 * This formatter is to be used for assigning to a particular report item. Calling copyInstance(), returns the proper
 * instance when BIRT traverses a report. The format method is to provide label for the selected value.
 * We use NumericFormatting as an extender that specifies how we format the value.
 *
 */

class BIRTNumberFormatSpecifier extends NumberFormatSpecifierImpl {

    /**
     * Keys are the chart name plus the axis letter. This set is checked only under the simple
     * calculation method and before the cost-effectiveness sets, so tornadoChart Y maps here in
     * simple mode and to CE_AXES otherwise.
     */
    private static final Set<String> SIMPLE_PAYOFF_AXES = ImmutableSet.of("sens1way Y", "tornadoChart Y", "compdist X",
            "probdist X", "probdist-histogram X", "markov-graph-state-reward Y", "markov-graph-stage-reward Y",
            "markov-graph-total-reward Y", "markov-graph-state-reward-wcc Y", "markov-graph-stage-reward-wcc Y",
            "markov-graph-total-reward-wcc Y");

    /**
     * The cost, effectiveness and CE sets are consulted only when the calculation method is
     * cost-effectiveness.
     */
    private static final Set<String> COST_AXES = ImmutableSet.of("montecarlo-ICE-scatter-chart Y", "cost-effect Y",
            "cost-effect-inv X", "cost-effect-wtp Y", "sensitivity-1way-CE-anim Y",
            "sensitivity-1way-CE-anim-inv X", "montecarlo-cost-effect-chart Y",
            "montecarlo-cost-effect-chart-inv X", "montecarlo-cost-effect-wtpchart Y",
            "montecarlo-CE-scatter-chart Y", "sensitivity-1way-CE-AC-chart Y", "sensitivity-1way-CE-IC-chart Y",
            "markov-graph-stage-cost Y", "markov-graph-total-cost Y", "markov-graph-stage-cost-wcc Y",
            "markov-graph-total-cost-wcc Y", "montecarlo-CEAC-chart X");

    private static final Set<String> EFF_AXES = ImmutableSet.of("montecarlo-ICE-scatter-chart X", "cost-effect X",
            "cost-effect-inv Y", "cost-effect-wtp X", "sensitivity-1way-CE-anim X", "sensitivity-1way-CE-anim-inv Y",
            "montecarlo-cost-effect-chart X", "montecarlo-cost-effect-chart-inv Y",
            "montecarlo-cost-effect-wtpchart X", "montecarlo-CE-scatter-chart X", "sensitivity-1way-CE-AE-chart Y",
            "sensitivity-1way-CE-IE-chart Y", "markov-graph-stage-effectiveness Y",
            "markov-graph-total-effectiveness Y", "markov-graph-stage-effectiveness-wcc Y",
            "markov-graph-total-effectiveness-wcc Y");

    private static final Set<String> CE_AXES = ImmutableSet.of("montecarlo-nmb-vs-wtp Y", "montecarlo-inmb-vs-wtp Y",
            "sensitivity-1way-NMB-chart Y", "sensitivity-1way-CE-CE-chart Y", "sensitivity-1way-CE-ICE-chart Y",
            "tornadoChart Y", "tornadoNMBChart Y");

    /**
     * Probability axes get a probability formatter under any calculation method, unless an earlier
     * set already matched the key.
     */
    private static final Set<String> PROBABILITY_AXES = ImmutableSet.of("compdist Y", "probdist Y",
            "probdist-histogram Y", "montecarlo-probdist Y");


    private static final int FRACTION_DIGITS = 7;

    /**
     * Package-visible so subclasses can read preferences when formatting, and passed unchanged
     * into every copy.
     */
    final TreePreferencesCache prefs;

    final NumericFormatting nf;

    public BIRTNumberFormatSpecifier(final NumericFormatting nf, final TreePreferencesCache prefs) {
        this.prefs = prefs;
        this.nf = nf;
    }

    @Override
    public String format(final double val, final ULocale locale) {
        // The locale BIRT supplies is ignored; NumericFormatting decides the rendering.
        return nf.formatDouble(val, true, FRACTION_DIGITS, false);
    }

    @Override
    public BIRTNumberFormatSpecifier copyInstance() {
        // BIRT copies specifiers while it processes a report; returning this type keeps the custom
        // format in place of the stock BIRT one.
        return new BIRTNumberFormatSpecifier(nf, prefs);
    }

    public static void setAxisLabelFormatters(final String name, final ExtendedItemHandle handle,
            final TreePreferencesCache prefs, final ReportParameters rp) {
        try {
            NumericFormatting nf = prefs.getNumericFormattingHelper();
            final Object fdX = rp.getReportDesignParameters().get("fractionDigitsX");
            final Object fdY = rp.getReportDesignParameters().get("fractionDigitsY");
            final String payoff = (String) rp.getReportDesignParameters().get("payoffPrefix");
            //
            // Set the axis label formats for charts
            //
            final ChartWithAxes chart =
                    (ChartWithAxes) handle.getReportItem().getProperty("chart.instance");
            // The first axis is treated as X, and its first associated axis as Y.
            final List<Axis> x = chart.getAxes();
            final Axis xa = x.get(0);

            setAxisLabelFormatter(name + " X", prefs, nf, fdX, xa, payoff);
            final Axis ya = xa.getAssociatedAxes().get(0);
            // The payoff prefix is passed only for X, so the Y axis never gets a PayoffFormatter.
            setAxisLabelFormatter(name + " Y", prefs, nf, fdY, ya, null);

        } catch (final Exception e) {
            // Failures such as a chart without axes are logged and swallowed; an axis set before
            // the failure keeps its new format.
            LoggingUtil.getLog().error("", e);
        }
    }

    private static void setAxisLabelFormatter(final String name, final TreePreferencesCache prefs,
            final NumericFormatting nf, final Object rawFd, final Axis a, final String payoffRef) {
        // Order matters: a payoff prefix wins, then an explicit fraction-digit count on an
        // existing NumberFormatSpecifier, which must be an Integer or the cast throws to the
        // caller's catch, then a formatter chosen by key.
        if (payoffRef != null) {
            //
            // Nice payoff representation
            //
            final MathUtils.DecimalDigitFormat f = TreePreferencesUtils.getFormat(prefs, payoffRef);
            a.setFormatSpecifier(new PayoffFormatter(f, prefs));
        } else if (rawFd != null && a.getFormatSpecifier() instanceof NumberFormatSpecifier) {
            ((NumberFormatSpecifier) a.getFormatSpecifier()).setFractionDigits((Integer) rawFd);
        } else {
            // Falls back to a choice by key; keys in no set get a plain BIRTNumberFormatSpecifier.
            final BIRTNumberFormatSpecifier formatter = getAxisLabelFormatter(name, nf, prefs, payoffRef);
            if (formatter != null) {
                a.setFormatSpecifier(formatter);
            }
        }
    }

    /**
     * Records decimal places and unit scaling on the specifier; units must be non-null. For
     * thousands the multiplier is 1/1000 and the suffix is K, so 2500 scales to 2.5 with K. Units
     * that match none of the four constants, such as an empty string, leave the multiplier and
     * suffix as they were.
     */
    final void setFields(final int fd, final String units) {
        super.setFractionDigits(fd);
        if (units.equalsIgnoreCase(NumericFormatPrefs.V_IN_THOUSANDS)) {
            super.setMultiplier(1d / 1000);
            super.setSuffix("K");
        } else if (units.equalsIgnoreCase(NumericFormatPrefs.V_IN_MILLIONS)) {
            super.setMultiplier(1d / 1000000);
            super.setSuffix("M");
        } else if (units.equalsIgnoreCase(NumericFormatPrefs.V_IN_BILLIONS)) {
            super.setMultiplier(1d / 1000000000);
            super.setSuffix("B");
        } else if (units.equalsIgnoreCase(NumericFormatPrefs.V_IN_PERCENT)) {
            // Percent multiplies by 100, so 0.25 scales to 25 with the suffix %.
            super.setMultiplier(100d);
            super.setSuffix("%");
        }
    }

    private static BIRTNumberFormatSpecifier getAxisLabelFormatter(final String name, final NumericFormatting nf,
            final TreePreferencesCache p, final String payoffRef) {
        if (TreeCalcPreferencesUtils.isSimpleCalculationMethod(p) && SIMPLE_PAYOFF_AXES.contains(name)) {
            return new SimplePayoffFormatter(nf, p);
        }
        if (TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(p)) {
            if (COST_AXES.contains(name)) {
                return new CECostFormatter(nf, p);
            }
            if (EFF_AXES.contains(name)) {
                return new CEEffEctivenessFormatter(nf, p);
            }
            if (CE_AXES.contains(name)) {
                return new CostEffectFormatter(nf, p);
            }
        }
        if (PROBABILITY_AXES.contains(name)) {
            return new ProbabilityFormatter(nf, p);
        }
        return new BIRTNumberFormatSpecifier(nf, p);
    }

}
