package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;

public class DistHazardFunction extends DistHazard {

    private final DistParameter max;

    private final String variable;
    private final String expression;
    private final Evaluation evaluation;

    /**
     * Constructor.
     *
     * @param dist Reference to the definition of the distribution
     * @param nf   The settings for extracting formatted data from a number
     * @param evaluation Evaluation interface
     */
    public DistHazardFunction(TreeDistSamplerI dist, NumericFormatting nf, Evaluation evaluation) {
        super(dist, nf);
        max = new DistParameter("high", DistributionConst.UI_ParamLabel_Max, 1, nf); //$NON-NLS-1$
        // Both "variable" and "expression" must be present. get() throws when either is missing.
        variable = dist.getParseableParam("variable").get().getValue(); //$NON-NLS-1$
        expression = dist.getParseableParam("expression").get().getValue(); //$NON-NLS-1$
        this.evaluation = evaluation;
    }

    @Override
    double lookup(double time) {
        // Evaluates the expression with the variable bound to the given time. The result is the
        // hazard at that time.
        return this.evaluation.evaluate(variable, time, expression);
    }

    @Override
    public DistributionRange range(int index, boolean max) {
        // Always [0, high], whatever the index or flag. The upper bound sets the integration grid
        // and the bisection interval in DistHazard.
        return new DistributionRange(0, getParamValue(this.max), true);
    }
    
    public interface Evaluation {
        double evaluate(String variable, double point, String expression) throws RuntimeException;
    }

}
