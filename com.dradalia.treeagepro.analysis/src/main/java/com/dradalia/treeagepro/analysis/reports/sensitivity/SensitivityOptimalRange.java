/*
 * Holds the result for one sensitivity dimension's main variable: the low and high values, the
 * expected value, threshold points, a singularity flag and parameter bounds. createOptimalRanges
 * builds one per dimension that has a main variable. Apart from the dimension, title and threshold
 * list, every field stays at 0, false or null until its setter is called. The comparator sorts
 * ranges without a singularity first, then by spread.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdList;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class SensitivityOptimalRange {

    private final SensDimension dim;
    private final String barTitle;

    private double lowVal;
    private double highVal;
    private double ev;

    private final ThresholdList threshPoints;
    private double nonExtendedLowVal;
    private double nonExtendedHighVal;

    private boolean hasSingularity;
    private double paramLow;

    private double paramHigh;

    /**
     * Boxed, so it stays null until set.
     */
    private Double thresholdVarValue;

    /**
     * Skips dimensions whose main variable is null and keeps the dimension order.
     */
    public static List<SensitivityOptimalRange> createOptimalRanges(SensVariableUtil sensVariableUtil) {
        return sensVariableUtil.sensitivityDimensions.stream()
                .filter(dim -> dim.getMainSensVar() != null)
                .map(SensitivityOptimalRange::new)
                .collect(Collectors.toList());
    }

    /**
     * Private, so instances come only from createOptimalRanges; the bar title is fixed here from
     * the variable name.
     */
    private SensitivityOptimalRange(SensDimension dim) {
        this.dim = dim;
        this.barTitle = dim.getMainSensVar().getVarName();
        this.threshPoints = new ThresholdList();
    }

    public String getBarTitle() {
        return barTitle;
    }

    public double getLowVal() {
        return lowVal;
    }

    public void setLowVal(double lowVal) {
        this.lowVal = lowVal;
    }

    public double getHighVal() {
        return highVal;
    }

    public void setHighVal(double highVal) {
        this.highVal = highVal;
    }

    public void setEV(double nodeEV) {
        this.ev = nodeEV;
    }

    public double getEV() {
        return ev;
    }

    public double getNonExtendedLowVal() {
        return nonExtendedLowVal;
    }

    public void setNonExtendedLowVal(double value) {
        nonExtendedLowVal = value;
    }

    public double getNonExtendedHighVal() {
        return nonExtendedHighVal;
    }

    public void setNonExtendedHighVal(double value) {
        nonExtendedHighVal = value;
    }

    public ThresholdList getThreshPoints() {
        return threshPoints;
    }

    public boolean hasSingularity() {
        return hasSingularity;
    }

    public void setHasSingularity(boolean value) {
        hasSingularity = value;
    }

    public double getParamLow() {
        return paramLow;
    }

    public void setParamLow(double value) {
        paramLow = value;
    }

    public double getParamHigh() {
        return paramHigh;
    }

    public void setParamHigh(double value) {
        paramHigh = value;
    }

    public Double getThresholdVarValue() {
        return thresholdVarValue;
    }

    public void setThresholdVarValue(Double thresholdVarValue) {
        this.thresholdVarValue = thresholdVarValue;
    }

    public SensDimension getDim() {
        return dim;
    }

    /**
     * highVal minus lowVal; low 2 and high 5 give 3 (and getSpreadSqr gives 9). The result is
     * negative if highVal is below lowVal.
     */
    public double getSpread() {
        return highVal - lowVal;
    }

    public double getSpreadSqr() {
        return getSpread() * getSpread();
    }

    /**
     * Boolean ordering puts false before true, so ranges without a singularity come first. Ties
     * are broken by ascending spread, so spreads 3 and 1 sort as 1, 3.
     */
    public static Comparator<SensitivityOptimalRange> comparator() {
        return Comparator.comparing((SensitivityOptimalRange i) -> i.hasSingularity)
                .thenComparingDouble(SensitivityOptimalRange::getSpread);
    }

    /**
     * An empty or null description both give an empty Optional.
     */
    public Optional<String> getVariableDescription() {
        return Optional.ofNullable(
                Strings.emptyToNull(getDim().getMainSensVar().getDescription()));
    }

    /**
     * These read the main variable's own bounds and base directly, independent of lowVal and
     * highVal stored here.
     */
    public double getVariableLow() {
        return getDim().getMainSensVar().getLow();
    }

    public double getVariableHigh() {
        return getDim().getMainSensVar().getHigh();
    }

    public Double getVariableBase() {
        return getDim().getMainSensVar().getRootDef();
    }
}
