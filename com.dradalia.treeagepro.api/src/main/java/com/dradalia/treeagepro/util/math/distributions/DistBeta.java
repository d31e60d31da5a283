/*
 * Models a beta distribution whose two parameters are read as alpha and beta, or, in the integer
 * subtype chosen by the sampler's subtype parameter, as n and r with shapes r and n − r. Each
 * operation rereads both parameters, validates them and converts them to the two shape values, so
 * results follow the current parameter values. Sampling uses a two-branch rejection sampler fed by
 * the inherited generator rg. Density, cumulative probability, quantiles and display ranges
 * delegate to a commons-math BetaDistribution built for the call. Static helpers offer a
 * mean-and-standard-deviation entry for the real-number subtype, which is rewritten into alpha and
 * beta expressions.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.google.common.primitives.Doubles;
import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.MyRandGen;
import com.dradalia.treeagepro.util.math.ParseableI;

import org.apache.commons.math3.distribution.BetaDistribution;
import org.eclipse.osgi.util.NLS;

/** implements Beta distribution */
public final class DistBeta extends Distribution {

    /**
     * Ordinals are the subtype codes: 0 is a placeholder, 1 selects integer n/r parameters and 2
     * selects real alpha/beta. method() and the alternative-parameter helpers compare against
     * these ordinals.
     */
    public enum BetaDistributionSubtype {
        _unused_, integerOnly, realNumbers
    }

    public DistBeta(TreeDistSamplerI treeDistSampler, NumericFormatting numericFormatting) {
        super(treeDistSampler, numericFormatting);
        ParseableI paramSubtype = treeDistSampler.getParseableParam("subtype", 0);
        BetaDistributionSubtype[] values = BetaDistributionSubtype.values();
        int subtype = Integer.parseInt(paramSubtype.getValue());
        // Codes outside 0..2 fall back to realNumbers, so only the code 1 turns integer mode on;
        // for example "5" gives realNumbers. A subtype string that is not an integer makes
        // parseInt throw NumberFormatException.
        isIntegerOnly = (subtype < values.length && subtype >= 0 ? values[subtype] : BetaDistributionSubtype.realNumbers) == BetaDistributionSubtype.integerOnly;

        // Both modes use parameter slots 1 and 2; only the names and labels differ, so slot 1 is n
        // or alpha and slot 2 is r or beta.
        if (isIntegerOnly) {
            n_or_alpha = new DistParameter("n", DistributionConst.UI_ParamLabel_n, 1,
                    numericFormatting);
            r_or_beta = new DistParameter("r", DistributionConst.UI_ParamLabel_r, 2,
                    numericFormatting);
        } else {
            n_or_alpha = new DistParameter("alpha", DistributionConst.UI_ParamLabel_Alpha, 1, numericFormatting);
            r_or_beta = new DistParameter("beta", DistributionConst.UI_ParamLabel_Beta, 2, numericFormatting);
        }
    }

    @Override
    public int method() {
        // Returns the ordinal of the active subtype: 1 for integer, 2 for real.
        return isIntegerOnly ? 1 : 2;
    }

    @Override
    public double nextSample() {
        double n_alpha = getNOrAlpha();
        double r_beta = getROrBeta();

        if (isIntegerOnly) {
            checkIntegerParams(r_beta, n_alpha);
        }

        // In integer mode the shapes are a = r and b = n − r. For example n = 10, r = 3 calls
        // sample(3, 7), matching the r/n = 0.3 that mean() reports.
        return sample(isIntegerOnly ? r_beta : n_alpha, isIntegerOnly ? (n_alpha - r_beta) : r_beta, rg);
    }

    /* rejection sampling: one scheme when the smaller shape parameter is at most 1, another when both exceed 1 */
    static double sample(double a, double b, MyRandGen rg) {
        // The algorithm works on the smaller and larger shape; the last step picks one of two
        // complementary ratios by which argument was the smaller, so swapping a and b returns one
        // minus the value.
        double alow = Math.min(a, b);
        double aupw = Math.max(a, b);

        double u1, u2, v, w;
        // Here beta is the shape sum alow + aupw, not the distribution's beta parameter.
        double beta = alow + aupw;

        if (alow <= 1.0) {
            double r = 1.0 / alow;
            double one_cc_a = 1 + aupw - alow;
            // gamma and gamma1 depend only on the shapes and serve as fixed thresholds for the
            // quick tests inside the loop.
            double gamma = one_cc_a * (0.0138889 + 0.0416667 * alow) / (aupw * r - 0.777778);
            double gamma1 = 0.25 + (0.5 + 0.25 / one_cc_a) * alow;

            // Each pass draws two uniforms and repeats until a pair is accepted; there is no
            // iteration cap.
            while (true) {
                u1 = rg.rand();
                u2 = rg.rand();
                double z;
                if (u1 < 0.5) {
                    double y = u1 * u2;
                    z = u1 * y;
                    // For u1 < 0.5 this cheap test rejects the pair outright; pairs that pass go
                    // on to the full logarithmic test after the if/else.
                    if (0.25 * u2 + z - y >= gamma) {
                        continue;
                    }
                } else {
                    z = u1 * u1 * u2;
                    // z ≤ 0.25 accepts immediately without the logarithmic test, z ≥ gamma1
                    // rejects, and values in between fall through to the full test.
                    if (z <= 0.25) {
                        w = w(r * Math.log(u1 / (1 - u1)), aupw);
                        break;
                    }
                    if (z >= gamma1) {
                        continue;
                    }
                }
                v = r * Math.log(u1 / (1 - u1));
                w = w(v, aupw);
                if (beta * (Math.log(beta / (alow + w)) + v) - 1.3862944 >= Math.log(z)) {
                    break;
                }
            }
            // The two returns are complements: alow/(alow+w) when a is the smaller shape,
            // w/(alow+w) otherwise. When a == b, a == alow holds and the first form is used.
            if (a == alow) {
                return alow / (alow + w);
            } else {
                return w / (alow + w);
            }
        } else /* if (alow > 1.0) */ {
            // r and s stay fixed for the loop. With both shapes above 1, beta − 2 and 2·alow·aupw
            // − beta are both positive, so the square root is real.
            double r = Math.sqrt((beta - 2) / (2 * alow * aupw - beta));
            double s = alow + 1.0 / r;

            while (true) {
                u1 = rg.rand();
                u2 = rg.rand();
                double p = r * Math.log(u1 / (1 - u1));
                // In this branch the scale passed to w is alow, although the helper's parameter is
                // named aupw.
                w = w(p, alow);

                v = u1 * u1 * u2;
                double q = s * p - 1.3862944;
                double t = alow + q - w;
                // A cheap linear test runs first, and log(v) is computed only when it fails. The
                // pair is then rejected only if both t > log v and the full logarithmic test fail.
                if (!(t + 2.609438 >= 5.0 * v)) {
                    double logV = Math.log(v);
                    if (!(t > logV) && q + beta * Math.log(beta / (aupw + w)) < logV) {
                        continue;
                    }
                }

                // As in the first branch the two returns are complements, chosen by whether a was
                // the larger shape.
                if (a != alow) {
                    return aupw / (aupw + w);
                } else {
                    return w / (aupw + w);
                }
            }
        }
    }

    /**
     * Natural log of 2^1024; exp of any larger argument exceeds the largest finite double.
     */
    private static final double EXP_MAX = 1024.0 * Math.log(2.0);

    /**
     * Returns scale·e^p, clamped to Double.MAX_VALUE when it would overflow. This keeps callers'
     * ratios such as w/(x + w) finite, near 0 or 1, rather than infinity over infinity, which is
     * NaN.
     */
    private static double w(double p, double aupw) {
        double w;
        if (p <= EXP_MAX) {
            w = (aupw * Math.exp(p));
            if (!Doubles.isFinite(w)) {
                w = Double.MAX_VALUE;
            }
        } else {
            w = Double.MAX_VALUE;
        }
        return w;
    }

    private double getROrBeta() {
        // Reads the current slot-2 value on every call and returns the result of checkPositive
        // applied to it with the parameter's name.
        return DistributionParametersUtil.checkPositive(r_or_beta.name, getParamValue(r_or_beta));
    }

    private double getNOrAlpha() {
        return DistributionParametersUtil.checkPositive(n_or_alpha.name, getParamValue(n_or_alpha));
    }

    @Override
    public double mean(int methodNum) {
        double n_alpha = getNOrAlpha();
        double r_beta = getROrBeta();

        if (isIntegerOnly) {
            checkIntegerParams(r_beta, n_alpha);
            // Integer mode gives r/n, for example n = 10, r = 3 → 0.3. Real mode gives
            // alpha/(alpha+beta), for example 2 and 6 → 0.25.
            return r_beta / n_alpha;
        } else {
            return n_alpha / (n_alpha + r_beta);
        }
    }

    static String altMethodName(int methodNum) {
        // Only the realNumbers ordinal (2) offers the mean/standard-deviation entry and every
        // other code gets null; the four helpers share this test.
        return methodNum == BetaDistributionSubtype.realNumbers.ordinal() ? "From Mean, Std Dev..." : null;
    }

    static String[] altMethodArgKeys(int methodNum) {
        return methodNum == BetaDistributionSubtype.realNumbers.ordinal() ? new String[]{"mean", "stddev"} : null;
    }

    static String[] altMethodArgNames(int methodNum) {
        return methodNum == BetaDistributionSubtype.realNumbers.ordinal() ? new String[]{"Mean", "Standard deviation"} : null;
    }

    static String[] altMethodArgDefaults(int methodNum) {
        return methodNum == BetaDistributionSubtype.realNumbers.ordinal() ? new String[]{"", ""} : null;
    }

    /* builds alpha and beta expressions from the mean ({0}) and standard deviation ({1}) by the method of moments */
    static String[] convertFromAlternativeParameters(int methodNum, String[] args) {
        // Requires exactly two non-blank strings, otherwise returns null. Each argument is wrapped
        // in parentheses so compound expressions keep their grouping. Example: mean 0.25 and sd
        // 0.1 give alpha = 0.0625·0.75/0.01 − 0.25 = 4.4375 and beta = 0.75·(0.1875/0.01 − 1) =
        // 13.3125, whose mean 4.4375/17.75 is 0.25.
        if (methodNum == BetaDistributionSubtype.realNumbers.ordinal() && args.length == 2 && !args[0].trim().isEmpty() && !args[1].trim().isEmpty()) {
            String alphaEquation = NLS.bind("((({0})^2)*(1-({0}))/(({1})^2)-({0}))", args);
            String betaEquation = NLS.bind("((1-({0}))*(((1-({0}))*({0}))/(({1})^2)-1))", args);
            return new String[]{alphaEquation, betaEquation};
        } else {
            return null;
        }
    }

    /**
     * Builds a fresh library object from the current parameters on each call, using the same shape
     * mapping as nextSample and no random generator, since it only serves density, CDF and
     * quantile queries.
     */
    private BetaDistribution getBetaDistribution() {
        double r_beta = getROrBeta();
        double n_alpha = getNOrAlpha();

        if (isIntegerOnly) {
            checkIntegerParams(r_beta, n_alpha);
        }

        double a = isIntegerOnly ? r_beta : n_alpha;
        double b = isIntegerOnly ? (n_alpha - r_beta) : r_beta;
        return new BetaDistribution(null, a, b, BetaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY);
    }

    @Override
    public double density(double x, int methodNum) {
        // The argument is checked against [0, 1] by MathUtils.checkInRange before the library is
        // asked.
        MathUtils.checkInRange(x, 0, 1);
        BetaDistribution betaDistribution = getBetaDistribution();
        return betaDistribution.density(x);
    }

    @Override
    public double cumulativeProb(double d, int methodNum) {
        MathUtils.checkInRange(d, 0, 1);
        BetaDistribution betaDistribution = getBetaDistribution();
        return betaDistribution.cumulativeProbability(d);
    }

    @Override
    public double valueAt(double prob, int methodNum) {
        MathUtils.checkInRange(prob, 0, 1);
        BetaDistribution betaDistribution = getBetaDistribution();
        return betaDistribution.inverseCumulativeProbability(prob);
    }

    private void checkIntegerParams(double r_beta, double n_alpha) {
        // n and r must be whole numbers via checkedCast, r is checked positive, and checkGreater
        // compares n against r; together they guard the shapes r and n − r used by every caller.
        int n = DistributionParametersUtil.checkedCast(n_or_alpha.name, n_alpha);
        int r = DistributionParametersUtil.checkedCast(r_or_beta.name, r_beta);
        DistributionParametersUtil.checkPositive(r_or_beta.name, r);
        DistributionParametersUtil.checkGreater(n_or_alpha.name, r_or_beta.name, n, r);
    }
    
    @Override
    public DistributionRange bounds(boolean probBased){
    	double r_beta = getROrBeta();
    	double n_alpha = getNOrAlpha();

    	if (isIntegerOnly) {
    		checkIntegerParams(r_beta, n_alpha);
    	}
    	
    	// Without probBased the bounds are always 0.025 and 0.975. With probBased the lower end is
    	// 0 when the first shape (r or alpha) is at least 1, else 0.01; for example alpha = 0.5,
    	// beta = 2 gives (0.01, 1.0).
    	double x1 = !probBased ? 0.025d : isIntegerOnly ? r_beta >= 1 ? 0.0d : 0.01d : (n_alpha >= 1 ? 0.0d : 0.01d);
    	// The upper end mirrors this on the second shape (n − r or beta): 1.0 when it is at least
    	// 1, else 0.99.
    	double x2 = !probBased ? 0.975d : isIntegerOnly ? (n_alpha - r_beta) >= 1 ? 1.0d : 0.99d : (r_beta >= 1 ? 1.0d : 0.99d);

    	// True only for the full interval [0, 1], so the example above gives false.
    	boolean doesIncludeZeroPlus = x1 == 0.0 && x2 == 1.0;
    	
    	return new DistributionRange(x1, x2, doesIncludeZeroPlus);
    }

    @Override
    public DistributionRange range(int method, boolean probBased){
    	double r_beta = getROrBeta();
    	double n_alpha = getNOrAlpha();

    	if (isIntegerOnly) {
    		checkIntegerParams(r_beta, n_alpha);
    	}
    	
    	// Follows the same cases as bounds, but the ends are quantiles of the current
    	// distribution. Without probBased they are the 2.5% and 97.5% points; with probBased they
    	// are 0 or 1 when the matching shape is at least 1, otherwise the 1% or 99% point.
    	double x1 = !probBased 	? (new BetaDistribution(null, isIntegerOnly ? r_beta : n_alpha, isIntegerOnly ? (n_alpha - r_beta) : r_beta, BetaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY).inverseCumulativeProbability(0.025))
    							: isIntegerOnly ? r_beta >= 1 ? 0.0d : (new BetaDistribution(null, r_beta, n_alpha - r_beta, BetaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY).inverseCumulativeProbability(0.01))
    											: n_alpha >= 1 ? 0.0d : (new BetaDistribution(null, n_alpha, r_beta, BetaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY).inverseCumulativeProbability(0.01));
    	
    	double x2 = !probBased 	? (new BetaDistribution(null, isIntegerOnly ? r_beta : n_alpha, isIntegerOnly ? (n_alpha - r_beta) : r_beta, BetaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY).inverseCumulativeProbability(0.975))
    							: isIntegerOnly ? (n_alpha - r_beta) >= 1 ? 1.0d : (new BetaDistribution(null, r_beta, n_alpha - r_beta, BetaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY).inverseCumulativeProbability(0.99))
    											: r_beta >= 1 ? 1.0d : (new BetaDistribution(null, n_alpha, r_beta, BetaDistribution.DEFAULT_INVERSE_ABSOLUTE_ACCURACY).inverseCumulativeProbability(0.99));

    	// Set only when both ends came out as exactly 0 and 1.
    	boolean doesIncludeZeroPlus = x1 == 0.0 && x2 == 1.0;
    	return new DistributionRange(x1, x2, doesIncludeZeroPlus);
    }

    /**
     * Fixed at construction from the subtype; the two parameter descriptors are created to match
     * it.
     */
    private final boolean isIntegerOnly;
    private final DistBeta.DistParameter n_or_alpha, r_or_beta;

}
