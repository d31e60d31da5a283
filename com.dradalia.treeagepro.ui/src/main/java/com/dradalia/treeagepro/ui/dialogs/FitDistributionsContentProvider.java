/*
 * Supplies a fixed list of six distribution descriptors to a JFace structured viewer: exponential,
 * generalized gamma, Gompertz, log-normal, log-logistic and Weibull. Each descriptor carries the
 * labels, names and default value strings of its parameters.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.DistributionType;
import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.util.math.distributions.DistributionDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class FitDistributionsContentProvider implements IStructuredContentProvider {

    /**
     * Built once per provider instance; getElements ignores its input and returns this same array
     * on every call.
     */
    private final Object [] dists = dists();

    /**
     * Each descriptor holds a single parameter group, the inner list, with defaults given as
     * strings such as "0.5" for lambda. The insertion order is the order the elements are returned
     * in.
     */
    private static Object[] dists() {
        List<DistributionDescriptor> dists = new ArrayList<>();
        dists.add(new DistributionDescriptor(DistributionType.EXPONENTIAL,
                List.of(List.of(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_lambda, "lambda", "0.5")))));
        dists.add(new DistributionDescriptor(DistributionType.GENERALIZED_GAMMA,
                List.of(List.of(
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_c, "c", "2"),
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Alpha, "alpha", "2"),
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Beta, "beta", "1")))));
        dists.add(new DistributionDescriptor(DistributionType.GOMPERTZ,
                List.of(List.of(
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_lambda, "lambda", "1"),
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_gamma, "gamma", "1")))));
        dists.add(new DistributionDescriptor(DistributionType.LOG_NORMAL,
                List.of(List.of(
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_umeanoflogs, "umeanoflogs", "5"),
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_sigmastddevoflogs, "sigmastddevoflogs", "1")))));
        dists.add(new DistributionDescriptor(DistributionType.LOG_LOGISTIC,
                List.of(List.of(
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_a, "a", "1"),
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_b, "b", "1")))));
        dists.add(new DistributionDescriptor(DistributionType.WEIBULL,
                List.of(List.of(
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_scalefactor, "scalefactor", "1"),
                        new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_shape, "shape", "2")))));
        return dists.toArray();
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return dists;
    }
}
