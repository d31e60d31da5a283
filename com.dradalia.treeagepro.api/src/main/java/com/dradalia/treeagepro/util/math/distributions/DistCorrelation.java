/*
 * Draws correlated values for a list of other distributions. The superclass's multivariate normal
 * draw fills cache, each entry is mapped to a probability by the standard normal CDF, and that
 * probability goes to the matching distribution's valueAt. The constructor reads the sampler's
 * parameters into a name-to-value map and checks them with MultiNormalAdapter.verifyParams. On
 * failure it keeps the message and leaves the adapter, item count and scratch empty.
 * setDistributions must supply a list covering every cache index before sampling.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.distribution.NormalDistribution;

/** @see {@link MultiNormalAdapter} */
public final class DistCorrelation extends DistMultiNormal {

    public DistCorrelation(TreeDistSamplerI treeDistSampler, NumericFormatting numSettings) {
        super(treeDistSampler, numSettings);
        // The cast requires the concrete TreeDistributionSampler type; any other implementation
        // throws ClassCastException.
        final TreeDistributionSampler treeDistributionSampler = (TreeDistributionSampler)treeDistSampler;
        final Map<String, String> paramMap = treeDistributionSampler.getDistSampler().getParams().stream()
                .collect(Collectors.toMap(DistSampParameter::getName, DistSampParameter::getValue));
        final String error = MultiNormalAdapter.verifyParams(paramMap, false);
        if (error != null) {
            errorMessage = error;
            multiNormalAdapter = null;
            numItems = 0;
            scratch = null;
        } else {
            multiNormalAdapter = new MultiNormalAdapter(paramMap, false);
            // The matrix size sets the number of correlated items and the length of the scratch
            // array.
            numItems = multiNormalAdapter.getMatrix().size();
            scratch = new double[numItems];
        }
    }

    public List<String> getDistributionNames() {
        // Relies on the adapter, which is null when verification failed.
        return multiNormalAdapter.getVariateNames();
    }

    public List<Distribution> getDistributions() {
        return distributions;
    }

    public void setDistributions(List<Distribution> distributions) {
        this.distributions = distributions;
    }

    @Override
    public double mean(int methodNum) {
        // No single value is produced, so the mean is reported as 0.
        return 0;
    }

    @Override
    protected double nextSample() {
        checkError();
        // result is not relevant, because the method will set the cache
        super.nextSample();
        /*This distribution does not give a single sample result: the return value is ignored,
        and the cache is filled with the correlated values of the distributions instead.*/
        for (int i = 0; i < cache.length; ++i) {
            final Distribution distribution = distributions.get(i);
            // The standard normal CDF overwrites cache[i] with a probability in [0, 1], and the
            // i-th distribution's valueAt turns it into that distribution's own cache[0]. For
            // example, a normal draw of 0 becomes 0.5, which yields that distribution's median.
            cache[i] = new NormalDistribution().cumulativeProbability(cache[i]);
            distribution.cache[0] = distribution.valueAt(cache[i], 0);
        }
        return 0;
    }

    @Override
    public double cumulativeProb(double d, int methodNum) {
        throw new UnsupportedOperationException("The cumulative distribution function is not applicable for the Correlation distribution");
    }

    @Override
    public double valueAt(double x, int methodnum) {
        throw new UnsupportedOperationException("The inverse cumulative distribution function is not applicable for the Correlation distribution");
    }

    private List<Distribution> distributions;
}
