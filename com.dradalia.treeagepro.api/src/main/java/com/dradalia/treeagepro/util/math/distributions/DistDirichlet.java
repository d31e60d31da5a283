/*
 * Models a Dirichlet distribution over the list of alpha weights read from the parent's
 * "alphaslist" parameter. The constructor pre-parses each weight to a number where it can. Before
 * every mean or sample, fillAndSumScratch resolves all weights into a shared scratch array and
 * evaluates the unparsed entries on the spot. nextSample draws one independent Gamma variate per
 * weight and divides each by their total, so the components sum to 1. It leaves every component in
 * the inherited cache and returns the first one.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.math.ParseableI;

@SuppressWarnings("nls")
public final class DistDirichlet extends Distribution {

    // parameter alphas
    // numItems 	is the size of _alphas
    final private ParseableI[] _alphas;
    /**
     * Pre-parsed weights with one slot per entry of _alphas. A null slot marks a weight that is
     * evaluated again at each use.
     */
    final private Double[] _alphas_Num;

    private final int numItems;

    /**
     * Holds the current numeric weights. Each call to fillAndSumScratch overwrites it, so its
     * contents are only valid right after that call.
     */
    private final double[] _alphas_Scratch;

    private final DistGamma.GammaSampler _gammaSampler = new DistGamma.GammaSampler();

    public DistDirichlet(final TreeDistSamplerI parent, final NumericFormatting formatting) {
        super(parent, formatting);

        _alphas = parent.getParseableParamArray("alphaslist", 1);
        if (_alphas != null) {
            numItems = _alphas.length;
            _alphas_Num = new Double[numItems];
            _alphas_Scratch = new double[numItems];
        } else {
            numItems = 0;
            _alphas_Num = null;
            _alphas_Scratch = null;
            cache = null;
        }

        for (int ii = 0; ii < numItems; ++ii) {
            _alphas_Num[ii] = _alphas[ii].getDouble(formatting);
        }
    }

    @Override
    public int multiVariate() { return numItems - 1; }

    @Override
    public double mean(final int j) {
        // Component j has mean alpha_j divided by the sum of all weights. For weights 2, 3 and 5,
        // mean(1) is 3 / 10 = 0.3.
        double s = fillAndSumScratch();

        return _alphas_Scratch[j] / s;
    }

    private double fillAndSumScratch() {
        // fill _alphas_Scratch and compute s
        double s = 0;
        for (int ii = 0; ii < numItems; ++ii) {
            if (_alphas_Num[ii] == null) {// not a number: run through string calculator
                // calculateParam takes a 1-based position within the list, hence ii + 1.
                _alphas_Scratch[ii] = calculateParam(_alphas[ii], ii + 1, "alphaslist");
            } else {
                _alphas_Scratch[ii] = _alphas_Num[ii].doubleValue();
            }
            s += _alphas_Scratch[ii];
        }
        return s;
    }

    // self cache
    @Override
    public double nextSample() {
        double s = 0;
        fillAndSumScratch();

        for (int ii = 0; ii < numItems; ++ii) {
            // A non-positive weight gives a zero component instead of a call to the sampler.
            if (_alphas_Scratch[ii] <= 0) {
                cache[ii] = 0;
            } else {
                // The rate is fixed at 1 because the division by the total below cancels any
                // common scale.
                cache[ii] = _gammaSampler.sample(rg, _alphas_Scratch[ii], 1);
            }
            s += cache[ii];
        }

        // Normalising: draws 1, 2 and 1 sum to 4 and become 0.25, 0.5 and 0.25.
        for (int ii = 0; ii < numItems; ++ii) {
            cache[ii] /= s;
        }
        return cache[0];
    }

    @Override
    public double valueAt(final double prob, final int jj) {
        throw new UnsupportedOperationException(
                "The inverse cumulative probability function is not applicable for the Dirichlet distribution"); //$NON-NLS-1$
    }

    @Override
    public double cumulativeProb(final double x, final int jj) {
        throw new UnsupportedOperationException(
                "The cumulative distribution function is not applicable for the Dirichlet distribution"); //$NON-NLS-1$
    }
}
