/*
 * Rayleigh distribution with a positive scale a, using closed forms throughout: the mean a·√π/√2,
 * the density, the CDF 1 − e^(−x²/2a²), and its exact inverse for both quantiles and sampling.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;

public final class DistRayleigh extends Distribution {

    private final DistParameter alpha;

    public DistRayleigh(TreeDistSamplerI distSamplerInfo, NumericFormatting numFormat) {
        super(distSamplerInfo, numFormat);
        this.alpha = new DistParameter("alpha", DistributionConst.UI_ParamLabel_Alpha, 1, numFormat);
    }

    private double getA() {
        return DistributionParametersUtil.checkPositive(alpha.name, getParamValue(alpha));
    }

    @Override
    public double mean(int variateIndex) {
        return getA() * ROOT_PI / ROOT_TWO;
    }

    @Override
    public double nextSample() {
        double a = getA();

        // draw again on 0 or 1 so the logarithm stays finite and nonzero
        double u = rand();
        while (u == 0 || u == 1) {
            u = rand();
        }

        // This equals valueAt applied to 1 − u, since ln(1 − (1 − u)) = ln u.
        return a * Math.sqrt(-2 * Math.log(u));
    }

    @Override
    public double density(double pt, int variateIndex) {
        MathUtils.checkNonNegative(pt);
        final double a = getA();

        // f(x) = x·e^(−x²/2a²)/a², which is 0 at x = 0; the check above rejects negative points.
        return pt * Math.exp(-pt * pt / (2 * a * a)) / (a * a);
    }

    @Override
    public double cumulativeProb(double pt, int variateIndex) {
        MathUtils.checkNonNegative(pt);
        final double a = getA();

        return 1 - Math.exp(-(pt * pt) / (2 * a * a));
    }

    @Override
    public double valueAt(double cumProb, int variateIndex) {
        MathUtils.checkInRange(cumProb, 0, 1);

        // Inverse of the CDF above; a cumProb of 1 gives infinity. Example a = 1, cumProb 0.975:
        // √(−2 ln 0.025) ≈ 2.716.
        return getA() * Math.sqrt(-2.0 * Math.log(1.0 - cumProb));
    }

    @Override
    public DistributionRange bounds(boolean sa) {
        return new DistributionRange(0.0, sa ? 0.99 : 0.975, false);
    }

    @Override
    public DistributionRange range(int index, boolean sa) {
        // The upper value is that quantile, for example 2.716 for a = 1 without sa.
        return new DistributionRange(0, valueAt(sa ? 0.99 : 0.975, index), false);
    }
}
