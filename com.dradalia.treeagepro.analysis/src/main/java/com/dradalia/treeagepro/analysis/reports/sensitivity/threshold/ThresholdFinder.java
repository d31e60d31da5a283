/*
 * Base for threshold finders: it caches the sensitivity output, its variables and its
 * cost-effectiveness settings at construction. It reads expected value, cost or effect for one
 * strategy, variable dimension and interval point, and compares two values in the direction set by
 * optHigh.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.preferences.PrefConst;

public abstract class ThresholdFinder {
    protected final SensitivityOutput sensitivityOutput;
    protected SensVariableUtil vars;
    /**
     * The constructor sets optHigh true in cost-effectiveness mode and otherwise copies the
     * output's optimal direction; subclasses may change it.
     */
    protected boolean isCE, moneyScale, invertEff, optHigh;
    protected double wtp;
    /**
     * Outer index into the value arrays; it stays 0 unless a subclass sets it.
     */
    protected int which3DimInterval;

    protected ThresholdFinder(SensitivityOutput sensitivityOutput, double wtp) {
        this.sensitivityOutput = sensitivityOutput;
        vars = sensitivityOutput.getSensVariableUtil();
        isCE = sensitivityOutput.isCE();
        invertEff = false;
        this.wtp = wtp;
        moneyScale = sensitivityOutput.isMoneyScale();

        if (isCE) {
            invertEff = sensitivityOutput.isInvertIncrEff();
            optHigh = true;
        } else {
            optHigh = sensitivityOutput.optPathHigh();
        }
    }

    protected ThresholdFinder(SensitivityOutput output) {
        this(output, output.getWillingnessToPay());
    }

    /**
     * Arrays are indexed [which3DimInterval][variable dimension index][interval point].
     */
    protected double ev(int s, int vri, int iNum) {
        return sensitivityOutput.getValues(PrefConst.CEType.NOT_CETYPE, s)[which3DimInterval][vri][iNum];
    }

    protected double cost(int s, int vri, int iNum) {
        return sensitivityOutput.getValues(PrefConst.CEType.CETYPE_COST, s)[which3DimInterval][vri][iNum];
    }

    protected double eff(int s, int vri, int iNum) {
        return sensitivityOutput.getValues(PrefConst.CEType.CETYPE_EFF, s)[which3DimInterval][vri][iNum];
    }

    public void setInvertEff(boolean invertEff) {
        this.invertEff = invertEff;
    }

    public boolean isInvertEff() {
        return invertEff;
    }

    /**
     * Ties count as optimal in either direction, e.g. isOptimal(3, 3) returns 1.
     */
    protected int isOptimal(double a, double b) { // return 1 if a is at least as good as b, otherwise return 0
        boolean bool = optHigh ? a >= b : a <= b;
        return bool ? 1 : 0;
    }

}
