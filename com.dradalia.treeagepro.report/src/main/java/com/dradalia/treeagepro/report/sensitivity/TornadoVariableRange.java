package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.report.ReportItem;

import java.util.Optional;

/**
 * Sticks together data about the range of a particular variable and the parameter it is used for.
 */
public class TornadoVariableRange implements ReportItem {
    /** attribute name and id. */
    public final String variableName;
    /** attribute description. */
    public final Optional<String> variableDescription;
    /** minimum value of range. */
    public final double low;
    /** maximum value of range. */
    public final double high;
    /** lowest value of parameter used for range. */
    public final double paramLow;
    /** highest value of parameter used for range. */
    public final double paramHigh;
    /** minimum value of range when the range is not extended. */
    public final double nonExtendedLow;
    /** maximum value of range when the range is not extended. */
    public final double nonExtendedHigh;
    /** expected value. */
    public final double ev;
    /** lowest value of the variable. */
    public final double variableLow;
    /** highest value of the variable. */
    public final double variableHigh;
    /** Optional base value of the variable. */
    public final Optional<Double> variableBase;
    /** range of outcomes based on varying this variable */
    public final double spread;
    /** squared spread */
    public final double spreadSqr;
    /** risk percentage */
    public final double riskPercent;
    /** cumulative risk percentage, in the context of the report */
    public final double cumRiskPercent;
    /** threshold values, if any. */
    public final Optional<Double[]> thresholds;
    /** value of the variable at the threshold, if any */
    public final Optional<Double> thresholdVarValue;
    /** incremental flag */
    public final boolean incremental;
    /** true if singularity situation occurs when attempting to calculate attribute low/high points */
    public final boolean hasSingularity;

    /** true if variable level is increased over the range */
    public boolean isIncrease() {
        // Equal paramLow and paramHigh also count as an increase.
        return this.paramLow <= this.paramHigh;
    }

    /**
     * Returns {@link #low} if the flag is set, otherwise {@link #nonExtendedLow}.
     */
    public double low(boolean isIncremental) {
        // The argument chooses the range, not the incremental field: true gives the extended low,
        // false gives nonExtendedLow.
        return isIncremental ? low : this.nonExtendedLow;
    }

    /**
     * Mirrors low(boolean): true gives the extended high, false gives nonExtendedHigh.
     */
    public double high(boolean isIncremental) {
        return isIncremental ? high : this.nonExtendedHigh;
    }

    /**
     * Only variableBase is passed as a nullable Double. The other optional values arrive already
     * wrapped and are stored as given.
     */
    public TornadoVariableRange(
            boolean incremental,
            double low,
            double high,
            double ev,
            double paramLow,
            double paramHigh,
            double nonExtendedLow,
            double nonExtendedHigh,
            double variableLow,
            double variableHigh,
            Double variableBase,
            double spread,
            double spreadSqr,
            double riskPercent,
            double cumRiskPercent,
            String variableName,
            Optional<String> variableDescription,
            Optional<Double[]> thresholds,
            Optional<Double> thresholdVarValue,
            boolean hasSingularity)
    {
        this.incremental = incremental;
        this.low = low;
        this.high = high;
        this.ev = ev;
        this.paramLow = paramLow;
        this.paramHigh = paramHigh;
        this.nonExtendedLow = nonExtendedLow;
        this.nonExtendedHigh = nonExtendedHigh;
        this.variableLow = variableLow;
        this.variableHigh = variableHigh;
        // A null base becomes Optional.empty(), so readers never see null here.
        this.variableBase = Optional.ofNullable(variableBase);
        this.spread = spread;
        this.spreadSqr = spreadSqr;
        this.riskPercent = riskPercent;
        this.cumRiskPercent = cumRiskPercent;
        this.variableName = variableName;
        this.variableDescription = variableDescription;
        this.thresholds = thresholds;
        this.thresholdVarValue = thresholdVarValue;
        this.hasSingularity = hasSingularity;
    }

}
