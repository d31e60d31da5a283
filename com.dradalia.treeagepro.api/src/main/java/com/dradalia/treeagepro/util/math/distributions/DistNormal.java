/*
 * Normal distribution whose mean and standard deviation are read from parameters on every call.
 * Density, CDF and quantiles go to a commons-math NormalDistribution built per call, while
 * sampling uses the package-shared polar normalSampler, which the Maxwell and multivariate normal
 * classes also call.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.MyRandGen;

import org.apache.commons.math3.distribution.NormalDistribution;

public final class DistNormal extends Distribution {
    private final DistParameter mean;
    private final DistParameter sd;

    //package-private for use by other distributions
    static double normalSampler(MyRandGen rg) {
        //marsaglia/bray method
        double u, v, s;
        // Points are kept only inside the unit disk; u·√(−2 ln s / s) is then a standard normal,
        // and the matching value from v is discarded.
        do {
            u = 2 * rg.rand() - 1;
            v = 2 * rg.rand() - 1;
            s = u * u + v * v;
        } while (!(s <= 1));
        return u * Math.sqrt(-2 * Math.log(s) / s);
    }

    public DistNormal(TreeDistSamplerI distSamplerInfo, NumericFormatting numFormat) {
        super(distSamplerInfo, numFormat);
        mean = new DistParameter("mean", DistributionConst.UI_ParamLabel_Mean, 1, numFormat);
        sd = new DistParameter("stddev", DistributionConst.UI_ParamLabel_StdDev, 2, numFormat);
    }

    @Override
    public double mean(int variateIndex) {
        return getMu();
    }

    private double getMu() {
        return getParamValue(mean);
    }

    private double getSigma() {
        return getParamValue(sd);
    }

    @Override
    public double nextSample() {
        double sigma = getSigma();
        // A zero sigma returns the mean without drawing any random numbers; any other sigma scales
        // a standard normal and shifts it by the mean.
        if (sigma == 0) return getMu();
        else return normalSampler(rg) * sigma + getMu();
    }

    @Override
    public double valueAt(double cumProb, int varIndex) {
        MathUtils.checkInRange(cumProb, 0.0, 1.0);

        // commons-math rejects a nonpositive sigma here, unlike the zero shortcut in nextSample;
        // 1e-9 is the inverse solver accuracy, and null means no generator.
        return new NormalDistribution(null, getMu(), getSigma(), 1e-9)
                .inverseCumulativeProbability(cumProb);
    }

    @Override
    public double density(double pt, int varIndex) {
        return new NormalDistribution(null, getMu(), getSigma(), 1e-9).density(pt);
    }

    @Override
    public double cumulativeProb(double pt, int varIndex) {
        return new NormalDistribution(null, getMu(), getSigma(), 1e-9).cumulativeProbability(pt);
    }

    /**
     * Standard normal quantile; for example, 0.975 gives about 1.96.
     */
    public static double valueAt(double cumProb) {
        return new NormalDistribution(null, 0, 1, 1e-9).inverseCumulativeProbability(cumProb);
    }
}
