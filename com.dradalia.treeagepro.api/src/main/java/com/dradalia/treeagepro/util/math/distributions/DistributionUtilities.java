/*
 * Holds static helpers for distribution parameters. It looks up sampling parameters by name, keeps
 * a registry of alternative parameterizations for each distribution type and subtype, and hands
 * alternative values to the matching per-distribution converter. getAlternativeMethods and
 * getAlternativeMethod resolve a descriptor's type and one-based subtype through getMap, which
 * builds new immutable maps keyed first by subtype and then by method key.
 * convertFromAlternativeParameters takes the same descriptor plus the chosen key and dispatches to
 * the per-type converter classes. No mutable state is held between calls; the registry is rebuilt
 * on every lookup.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.treeagepro.core.l10n.DistributionConst;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import static com.dradalia.treeagepro.core.l10n.DistributionConst.UI_ParamLabel_Mu;
import static com.dradalia.treeagepro.core.l10n.DistributionConst.UI_ParamLabel_lambda;
import static com.dradalia.treeagepro.core.l10n.DistributionConst.UI_ParamLabel_p;
import static com.dradalia.treeagepro.util.math.distributions.DistributionUtilities.DistAlternativeMethodKey.*;

public final class DistributionUtilities {

    /**
     * Each constant pairs an identifier string with a display label; only DEFAULT has a null
     * identifier.
     */
    public enum DistAlternativeMethodKey {
        DEFAULT(null, "Default"),
        MEAN_STDDEV("meanStdDev", "Mean, Std Dev"),
        MEAN_MEDIAN("meanMedian", "Mean, Median"),
        MEAN_SCALE("meanScale", "Mean, Scale"),
        B_ETHA("bEtha", "b, Etha"),
        LAMBDA_W_K("lambdaWK", "Scale (\u03bb_w), Shape (k)"),
        SAS("sas", "SAS"),
        STATA("stata", "Stata"),
        STATA_PH("stataPH", "Stata PH"),
        STATA_AFT("stataAFT", "Stata AFT"),
        R("r", "R"),
        R_SURVREG("rsurvreg", "R survreg"),
        R_FLEXSURVREG("rFlexsurvreg", "R flexsurvreg"),
        R_FLEXSURVREG_GENGAMMA("rFlexsurvregGenGamma", "R flexsurvreg (GenGamma)"),
        R_FLEXSURVREG_GENGAMMA_ORIG("rFlexsurvregGenGammaOrig", "R flexsurvreg (GenGamma.orig)");

        /**
         * Display label text; for LAMBDA_W_K it contains the Greek lambda written as a Unicode
         * escape.
         */
        public final String name;

        /**
         * Identifier string for the method; it is null for DEFAULT, so code comparing keys must
         * allow for null.
         */
        public final String key;

        /**
         * Arguments come in the order identifier then label, so MEAN_STDDEV gets key "meanStdDev"
         * and name "Mean, Std Dev", the reverse of the field declaration order.
         */
        private DistAlternativeMethodKey(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }

    /**
     * One alternative parameterization; the three arrays run in parallel by index, one slot per
     * alternative argument.
     */
    public static final class DistAlternativeMethod {

        public final DistAlternativeMethodKey key;
        // Parameters to identify an alternative method.
        public final String[] methodIds;
        // Parameter names in the alternative method
        public final String[] methodArgs;

        /**
         * Starting value for each argument, parallel to methodArgs; every inline entry in getMap
         * uses empty strings, and the DEFAULT method built by defaultMethod sets it to null.
         */
        public final String[] defaultArgs;

        /**
         * The arrays are assigned directly, so the instance refers to the caller's arrays rather
         * than copies.
         */
        public DistAlternativeMethod(DistAlternativeMethodKey key, String[] methodIds, String[] methodArgs, String[] defaultArgs ) {
            this.key = key;
            this.methodIds = methodIds;
            this.methodArgs = methodArgs;
            this.defaultArgs = defaultArgs;
        }
    }

    /**
     * Distribution types for which inverse-CDF evaluation is not supported.
     */
    public static final Set<DistributionType> INVERSE_CDF_UNSUPPORTED_TYPES = EnumSet.of(DistributionType.CORRELATION,
            DistributionType.MULTI_NORMAL, DistributionType.DIRICHLET, DistributionType.BINOMIAL,
            DistributionType.POISSON, DistributionType.FRACTILE, DistributionType.TABLE);

    // Constant term label used by Stata parameterizations
    private static final String Stata_CONS = "_cons";

    /**
     * Simple sequential search through the parameters. Parameters are labeled by name so the name is guessed, however
     * order is maintained. If the named parameter is not found, the param at the ordinal position is returned
     */
    public static DistSampParameter getParameter(List<DistSampParameter> params, String name, int ordinal) {
        // The first parameter whose name matches case-insensitively wins; a null name never
        // matches because equalsIgnoreCase returns false for null, so lookup then falls to the
        // ordinal.
        for ( DistSampParameter param: params ) {
            if ( param.getName().equalsIgnoreCase(name) ) {
                return param;
            }
        }
        // Positional fallback: with two parameters, ordinal 1 returns the second and ordinal 2
        // returns null.
        return (params.size() <= ordinal) ? null : params.get(ordinal);
    }

    /**
     * Simple parameter search through the parameters
     */
    public static Optional<DistSampParameter> getParameter(List<DistSampParameter> params, String name) {
        // Same case-insensitive match as the overload above, but with no positional fallback; a
        // missing name gives an empty Optional.
        for ( DistSampParameter param: params ) {
            if ( param.getName().equalsIgnoreCase(name) ) {
                return Optional.of(param);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the method map for the descriptor's subtype, or null when the type has no registry
     * or the subtype is not one of its keys.
     */
    public static Map<DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod> getAlternativeMethods(DistributionDescriptor descriptor) {
        DistributionType distType = descriptor.getDistributionType();
        // The subtype selection is shifted by one to match the registry keys, so selection 0 looks
        // up key 1.
        int subtype = descriptor.getSubtypeSelection() + 1;
        var map = getMap(distType);
        if ( (map == null) || map.isEmpty() ) {
            return null;
        }
        return map.get(subtype);
    }

    /**
     * Unlike getAlternativeMethods this does no null checks, so the descriptor's type and subtype
     * must be registered; an unregistered methodKey yields null.
     */
    public static DistAlternativeMethod getAlternativeMethod(DistributionDescriptor descriptor, DistAlternativeMethodKey methodKey) {
        DistributionType distType = descriptor.getDistributionType();
        int subtype = descriptor.getSubtypeSelection() + 1;
        return getMap(distType).get(subtype).get(methodKey);
    }

    /**
     * Outer key is the subtype number and inner key is the method. Guava immutable maps keep
     * insertion order, so DEFAULT is the first entry iterated for every registered type.
     */
    private static Map<Integer, Map<DistAlternativeMethodKey, DistAlternativeMethod>> getMap(DistributionType type) {
        Map<Integer, Map< DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod >> map;
        switch (type) {
            case BETA:
                // Beta is keyed by the ordinal of its realNumbers subtype, and that same number is
                // passed to the DistBeta helpers; getAlternativeMethods finds this entry only when
                // selection plus one equals that ordinal.
                int st = DistBeta.BetaDistributionSubtype.realNumbers.ordinal();
                // real number is the only choice
                map = ImmutableMap.of(st, ImmutableMap.of(DEFAULT, defaultMethod(), MEAN_STDDEV, new DistAlternativeMethod(MEAN_STDDEV, DistBeta.altMethodArgKeys(st), DistBeta.altMethodArgNames(st), DistBeta.altMethodArgDefaults(st))));
                break;
            case EXPONENTIAL:
                // Each exponential method takes one argument with an empty default. STATA_PH and
                // STATA_AFT carry identical arrays built on the "_cons" term, so only the method
                // key tells them apart during conversion.
                map = ImmutableMap.<Integer, Map<DistAlternativeMethodKey, DistAlternativeMethod>>of(1,
                        ImmutableMap.<DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod>builder().
                                put(DEFAULT, defaultMethod()).
                                put(SAS, new DistAlternativeMethod(SAS, array("alpha"), array(DistributionConst.UI_ParamLabel_Alpha), array(""))).
                                put(STATA, new DistAlternativeMethod(STATA, array("lambda"), array(UI_ParamLabel_lambda), array(""))).
                                put(STATA_PH, new DistAlternativeMethod(STATA_PH, array(Stata_CONS), array(Stata_CONS), array(""))).
                                put(STATA_AFT, new DistAlternativeMethod(STATA_AFT, array(Stata_CONS), array(Stata_CONS), array(""))).
                                put(R_SURVREG, new DistAlternativeMethod(R_SURVREG, array("intercept"), array(DistributionConst.UI_ParamLabel_Intercept), array(""))).
                                put(R_FLEXSURVREG, new DistAlternativeMethod(R_FLEXSURVREG, array("r"), array("Rate"), array(""))).
                                build());
                break;
            case GAMMA:
                // Gamma has only the mean and standard deviation alternative, with its arrays
                // supplied by DistGamma.
                map = ImmutableMap.of(1, ImmutableMap.of(DEFAULT, defaultMethod(), MEAN_STDDEV, new DistAlternativeMethod(MEAN_STDDEV, DistGamma.altMethodArgKeys(), DistGamma.altMethodArgNames(), DistGamma.altMethodArgDefaults())));
                break;
            case LOGISTIC:
                // Logistic offers only the mean and scale alternative, with its arrays supplied by
                // DistLogistic.
                map = ImmutableMap.of(1, ImmutableMap.of(DEFAULT, defaultMethod(), MEAN_SCALE, new DistAlternativeMethod(MEAN_SCALE, DistLogistic.altMethodArgKeys(), DistLogistic.altMethodArgNames(), DistLogistic.altMethodArgDefaults())));
                break;
            case LOG_NORMAL:
                // STATA and SAS share the identifiers mu and sigma. R_FLEXSURVREG keeps those
                // identifiers but shows the labels meanlog and sdlog.
                map = ImmutableMap.<Integer, Map<DistAlternativeMethodKey, DistAlternativeMethod>>of(1,
                        ImmutableMap.<DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod>builder().
                                put(DEFAULT, defaultMethod()).
                                put(MEAN_MEDIAN, new DistAlternativeMethod(MEAN_MEDIAN, DistLogNormal.altMethodArgKeys(), DistLogNormal.altMethodArgNames(), DistLogNormal.altMethodArgDefaults())).
                                put(STATA, new DistAlternativeMethod(STATA, array("mu", "sigma"), array(UI_ParamLabel_Mu, DistributionConst.UI_ParamLabel_sigma), array("", ""))).
                                put(SAS, new DistAlternativeMethod(SAS, array("mu", "sigma"), array(UI_ParamLabel_Mu, DistributionConst.UI_ParamLabel_sigma), array("", ""))).
                                put(R_SURVREG, new DistAlternativeMethod(R_SURVREG, array("intercept", "scale"), array(DistributionConst.UI_ParamLabel_Intercept, DistributionConst.UI_ParamLabel_Scale), array("", ""))).
                                put(R_FLEXSURVREG, new DistAlternativeMethod(R_FLEXSURVREG, array("mu", "sigma"), array("meanlog", "sdlog"), array("", ""))).
                                build());
                break;
            case WEIBULL:
                // Every Weibull method has two arguments. STATA_PH and STATA_AFT again hold
                // identical arrays, and R_FLEXSURVREG orders its arguments as scale, then shape.
                map = ImmutableMap.<Integer, Map<DistAlternativeMethodKey, DistAlternativeMethod>>of(1,
                        ImmutableMap.<DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod>builder().
                                put(DEFAULT, defaultMethod()).
                                put(LAMBDA_W_K, new DistAlternativeMethod(LAMBDA_W_K, array("lambdaw", "k"), array("\u03bb_w", "k"), array("", ""))).
                                put(STATA, new DistAlternativeMethod(STATA, array("lambda", "p"), array(UI_ParamLabel_lambda, UI_ParamLabel_p),
                                        array("", ""))).
                                put(STATA_PH, new DistAlternativeMethod(STATA_PH, array(Stata_CONS, "p"), array(Stata_CONS, UI_ParamLabel_p),
                                        array("", ""))).
                                put(STATA_AFT, new DistAlternativeMethod(STATA_AFT, array(Stata_CONS, "p"), array(Stata_CONS, UI_ParamLabel_p),
                                        array("", ""))).
                                put(SAS, new DistAlternativeMethod(SAS, array("alpha", "gamma"), array(DistributionConst.UI_ParamLabel_Alpha, DistributionConst.UI_ParamLabel_gamma),
                                        array("", ""))).
                                put(R_SURVREG, new DistAlternativeMethod(R_SURVREG, array("intercept", "scale"), array(DistributionConst.UI_ParamLabel_Intercept, DistributionConst.UI_ParamLabel_Scale),
                                        array("", ""))).
                                put(R_FLEXSURVREG, new DistAlternativeMethod(R_FLEXSURVREG, array("scale", "shape"), array(DistributionConst.UI_ParamLabel_Scale, DistributionConst.UI_ParamLabel_Shape),
                                        array("", ""))).
                                build());
                break;
            case LOG_LOGISTIC:
                // The hexadecimal literal 0x1 equals 1, the same subtype key the other
                // single-subtype types use.
                map = ImmutableMap.of(0x1,
                        ImmutableMap.of(DEFAULT, defaultMethod(), STATA, new DistAlternativeMethod(STATA, array("lambda", "gamma"), array(UI_ParamLabel_lambda, DistributionConst.UI_ParamLabel_gamma),
                                        array("", "")), SAS, new DistAlternativeMethod(SAS, array("alpha", "gamma"), array(DistributionConst.UI_ParamLabel_Alpha, DistributionConst.UI_ParamLabel_gamma),
                                        array("", "")), R_SURVREG, new DistAlternativeMethod(R_SURVREG, array("intercept", "scale"), array(DistributionConst.UI_ParamLabel_Intercept, DistributionConst.UI_ParamLabel_Scale),
                                        array("", "")), R_FLEXSURVREG, new DistAlternativeMethod(R_FLEXSURVREG, array("scale", "shape"), array(DistributionConst.UI_ParamLabel_Scale, DistributionConst.UI_ParamLabel_Shape),
                                        array("", ""))));
                break;
            case GOMPERTZ:
                // Gompertz offers b and Etha, Stata lambda and gamma, and R a and b, each with two
                // empty defaults.
                map = ImmutableMap.of(0x1,
                        ImmutableMap.of(DEFAULT, defaultMethod(), B_ETHA, new DistAlternativeMethod(
                                B_ETHA, array("b", "etha"), array(
                                "b", "Etha"), array("", "")), STATA, new DistAlternativeMethod(
                                STATA, array("lambda", "gamma"), array(UI_ParamLabel_lambda, DistributionConst.UI_ParamLabel_gamma),
                                array("", "")), R, new DistAlternativeMethod(
                                R, array("a", "b"), array(DistributionConst.UI_ParamLabel_a, DistributionConst.UI_ParamLabel_b), array("", ""))));
                break;

            case GENERALIZED_GAMMA:
                // Both generalized gamma methods take three arguments: q, sigma, mu for GENGAMMA,
                // and shape, scale, k for GENGAMMA_ORIG.
                map = ImmutableMap.of(0x1,
                        ImmutableMap.of(DEFAULT, defaultMethod(),
                                R_FLEXSURVREG_GENGAMMA, new DistAlternativeMethod(R_FLEXSURVREG_GENGAMMA, array("q", "sigma", "mu"),
                                        array(DistributionConst.UI_ParamLabel_Q, DistributionConst.UI_ParamLabel_sigma, UI_ParamLabel_Mu), array("", "", "")),
                                R_FLEXSURVREG_GENGAMMA_ORIG, new DistAlternativeMethod(R_FLEXSURVREG_GENGAMMA_ORIG, array("shape", "scale", "k"),
                                        array(DistributionConst.UI_ParamLabel_Shape, DistributionConst.UI_ParamLabel_Scale, "k"), array("", "", ""))));
                break;

            default:
                // Any other type has no registry. getAlternativeMethods turns this into a null
                // result, while getAlternativeMethod dereferences it directly.
                map = null;
        }
        return map;
    }

    private static DistAlternativeMethod defaultMethod() {
        // A new instance is made on each call, with no identifiers or labels and null defaults.
        return new DistAlternativeMethod(DEFAULT, new String[0], new String[0], null);
    }

    // Shorthand for building string arrays
    private static String[] array(String... values) {
        // Varargs already arrive as an array, so the array is returned as is.
        return values;
    }

    /**
     * Convert the AlterNative Parameter of AlternativeMethod to normal parameters
     *
     * @return converted parameters, or null if the type has no alternative parameters or an exception occurs
     */
    public static String[] convertFromAlternativeParameters(DistributionDescriptor descriptor, DistAlternativeMethodKey methodKey, String[] altParValues) {
        // BETA passes the one-based subtype instead of the method key, and GAMMA and LOGISTIC pass
        // only the values because each has a single alternative. The other cases pass methodKey to
        // pick among several methods, and unlisted types leave the result null.
        String[] result = null;
        try {
            switch (descriptor.getDistributionType()) {
                case BETA:
                    result = DistBeta.convertFromAlternativeParameters(descriptor.getSubtypeSelection() + 1, altParValues);
                    break;
                case EXPONENTIAL:
                    result = DistExponential.convertFromAlternativeParameters(methodKey, altParValues);
                    break;
                case GAMMA:
                    result = DistGamma.convertFromAlternativeParameters(altParValues);
                    break;
                case LOGISTIC:
                    result = DistLogistic.convertFromAlternativeParameters(altParValues);
                    break;
                case LOG_NORMAL:
                    result = DistLogNormal.convertFromAlternativeParameters(methodKey, altParValues);
                    break;
                case WEIBULL:
                    result = DistWeibull.convertFromAlternativeParameters(methodKey, altParValues);
                    break;
                case LOG_LOGISTIC:
                    result = DistLogLogistic.convertFromAlternativeParameters(methodKey, altParValues);
                    break;
                case GOMPERTZ:
                    result = DistGompertz.convertFromAlternativeParameters(methodKey, altParValues);
                    break;
                case GENERALIZED_GAMMA:
                    result = DistGeneralizedGamma.convertFromAlternativeParameters(methodKey, altParValues);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown by a converter also yields null, so callers cannot tell a
            // failed conversion from a type without alternatives.
            result = null;
        }
        return result;
    }

    public static boolean hasIntegerOrRealParams(DistributionType distributionType) {
        // Only BETA and UNIFORM answer true; every other type, including null, gives false.
        return distributionType == DistributionType.BETA || distributionType == DistributionType.UNIFORM ;
    }

    public static String getSamplingRateName(DistributionSamplingRate distributionSamplingRate) {
        // The switch expression covers the three sampling rates without a default branch, so a
        // null rate throws NullPointerException.
        return switch ( distributionSamplingRate ) {
            case DistributionSamplingRate.SAMPLE2ND_ORDER_PSA -> "EV";
            case DistributionSamplingRate.SAMPLE_MARKOV_CYCLE -> "Stage";
            case DistributionSamplingRate.SAMPLE1ST_ORDER_TRIALS -> "Trial";
        };
    }
}
