/*
 * Builds a multivariate normal distribution from a sampler's named parameters. The constructor
 * gathers the name/value pairs into a map, has MultiNormalAdapter verify them, and then either
 * keeps the error message or builds the adapter and sizes the variate count and a scratch buffer
 * from its matrix. The mean and name-lookup methods check for a stored error before using the
 * adapter. The inverse and cumulative functions always throw.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class DistMultiNormalMatrix extends DistMultiNormal {

    public DistMultiNormalMatrix(TreeDistSamplerI distSamplerInfo, NumericFormatting numFormat) {
        super(distSamplerInfo, numFormat);

        // Collectors.toMap throws on duplicate parameter names and on null values.
        Map<String, String> map = ((TreeDistributionSampler) distSamplerInfo).getDistSampler()
                .getParams().stream().collect(Collectors.toMap(DistSampParameter::getName, DistSampParameter::getValue));

        // When verification fails, the adapter stays null and numItems stays 0. Every method that
        // calls checkError then throws the stored message.
        String verify = MultiNormalAdapter.verifyParams(map, true);
        if (verify != null) {
            errorMessage = verify;
            multiNormalAdapter = null;
            numItems = 0;
            scratch = null;
        } else {
            multiNormalAdapter = new MultiNormalAdapter(map, true);
            // The size of the adapter's matrix sets the variate count, so scratch gets one slot
            // per variate.
            numItems = multiNormalAdapter.getMatrix().size();
            scratch = new double[numItems];
        }
    }

    @Override
    public double mean(int varIndex) {
        checkError();

        // varIndex indexes the inherited mean array directly, with no range check in this method.
        return mean[varIndex];
    }

    @Override
    public int variateNameToIndex(String varName) {
        checkError();

        List<String> varNames = multiNormalAdapter.getVariateNames();
        // A missing or empty list of names throws, so lookup never falls through to indexOf on
        // null.
        if (varNames == null || varNames.isEmpty()) {
            throw new RuntimeException("Variates' names were not set for distribution "
                    + distSamplerAnalyze.getName());
        }

        // indexOf returns the first match, so a duplicated name always resolves to its earliest
        // position.
        int i = varNames.indexOf(varName);
        if (i == -1) {
            throw new RuntimeException(
                    "Couldn't find variate " + varName + " for distribution " + distSamplerAnalyze.getName());
        } else {
            // The position returned is 1-based: the first listed name gives 1.
            return i + 1;
        }
    }

    // not applicable to multi-normal
    @Override
    public double valueAt(double cumProb, int varIndex) {
        throw new UnsupportedOperationException(
                "The inverse cumulative probability function is not applicable for the Multivariate normal distribution");
    }

    // not applicable to multi-normal
    @Override
    public double cumulativeProb(double pt, int varIndex) {
        throw new UnsupportedOperationException(
                "The cumulative distribution function is not applicable for the Multivariate normal distribution");
    }
}
