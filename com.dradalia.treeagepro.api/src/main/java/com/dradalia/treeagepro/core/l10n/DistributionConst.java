/*
 * Holds the fixed string keys that name distribution parameters, and the localized label strings
 * shown for them. The PARAM_* and cmd_* fields are compile-time constants. The public static
 * non-final UI_* fields start out null. They are filled once, when the class is first initialized,
 * by the static block that loads the message bundle through the NLS base class. getParameterIDs
 * maps a distribution type, and for BETA its subtype, to the ordered list of parameter keys that
 * type uses.
 */
package com.dradalia.treeagepro.core.l10n;

import com.dradalia.model.tree.DistributionType;
import com.dradalia.treeagepro.util.math.distributions.DistBeta;

import org.eclipse.osgi.util.NLS;

public final class DistributionConst extends NLS {
    /**
     * The class's fully qualified name is the bundle base name, so the messages are read from a
     * properties file with that name beside the class, with keys matching the UI_* field names.
     */
    private static final String BUNDLE_NAME = DistributionConst.class.getName();

    /**
     * Every member is static, so the private constructor keeps the class from being created or
     * extended.
     */
    private DistributionConst() {
        // prevent instantiation
    }

    /**
     * Parameter keys follow, and getParameterIDs returns them in a fixed order per distribution
     * type. PARAM_R and PARAM_RATE both hold "r", so they cannot be told apart by value.
     */
    public static final String PARAM_A = "a";
    public static final String PARAM_ALPHA = "alpha";
    public static final String PARAM_ALPHAS_LIST = "alphaslist";
    public static final String PARAM_B = "b";
    public static final String PARAM_BETA = "beta";
    public static final String PARAM_C = "c";
    public static final String PARAM_CONS = "_cons";
    public static final String PARAM_ETHA = "etha";
    /**
     * FRACTILE parameters are keyed by their percentile number as text: "10", "50" and "90".
     */
    public static final String PARAM_FRACTILE_10 = "10";
    public static final String PARAM_FRACTILE_50 = "50";
    public static final String PARAM_FRACTILE_90 = "90";
    public static final String PARAM_GAMMA = "gamma";
    public static final String PARAM_HIGH = "high";
    public static final String PARAM_INTERCEPT = "intercept";
    public static final String PARAM_INTERPOLATE = "interpolate";
    public static final String PARAM_K = "k";
    public static final String PARAM_LAMBDA = "lambda";
    public static final String PARAM_LAMBDA_W = "lambdaw";
    public static final String PARAM_LIKELIEST = "likeliest";
    public static final String PARAM_LOW = "low";
    public static final String PARAM_MAX = "max";
    public static final String PARAM_MEAN = "mean";
    public static final String PARAM_MEDIAN = "median";
    public static final String PARAM_MIN = "min";
    public static final String PARAM_MU = "mu";
    public static final String PARAM_N = "n";
    public static final String PARAM_ALLOW_NEGATIVE_SHAPE = "allowNegativeShape";
    public static final String PARAM_OVERRIDE_MEAN = "overriddenMean";
    public static final String PARAM_P = "p";
    public static final String PARAM_Q = "q";
    public static final String PARAM_PROBABILITY = "probability";
    public static final String PARAM_R = "r";
    public static final String PARAM_RATE = "r";
    public static final String PARAM_SCALE = "scale";
    public static final String PARAM_SCALEFACTOR = "scalefactor";
    public static final String PARAM_SHAPE = "shape";
    public static final String PARAM_SIGMA = "sigma";
    public static final String PARAM_SIGMA_STDDEV_OF_LOGS = "sigmastddevoflogs";
    public static final String PARAM_STDDEV = "stddev";
    public static final String PARAM_SUBTYPE = "subtype";
    public static final String PARAM_TABLE = "table";
    public static final String PARAM_TRIALS = "trials";
    public static final String PARAM_U_MEAN_OF_LOGS = "umeanoflogs";
    public static final String PARAM_VARIABLE = "variable";
    public static final String PARAM_EXPRESSION = "expression";
    public static final String PARAM_MIN_TIME = "minimumTime";

    /**
     * Being final, this text is not replaced from the bundle and stays as written here.
     */
    public static final String cmd_DistributionsDialog_addDistribution = "Add distribution";

    /**
     * NLS assigns these fields from the bundle by field name. Before the static block runs they
     * are null.
     */
    public static String UI_ParamLabel_a;
    public static String UI_ParamLabel_b;
    public static String UI_ParamLabel_c;
    public static String UI_SubDistLabel_Beta_IntegerParametersOnly;
    public static String UI_SubDistLabel_Beta_RealNumberedParameters;
    public static String UI_SubDistLabel_Uniform_RealNumberedParameters;
    public static String UI_SubDistLabel_Fractile_StandardGaussian;
    public static String UI_SubDistLabel_Uniform_IntegerParametersOnly;
    public static String UI_SubDistLabel_Fractile_Swanson;
    public static String UI_SubDistLabel_ProbabilityTable;
    public static String UI_SubDistLabel_CumulativeProbabilityTable;
    public static String UI_ParamLabel_10;
    public static String UI_ParamLabel_50;
    public static String UI_ParamLabel_90;
    public static String UI_ParamLabel_10_Sw;
    public static String UI_ParamLabel_50_Sw;
    public static String UI_ParamLabel_90_Sw;
    public static String UI_ParamLabel_trials;
    public static String UI_ParamLabel_Alpha;
    public static String UI_ParamLabel_alphaslist;
    public static String UI_ParamLabel_Beta;
    public static String UI_ParamLabel_lambda;
    public static String UI_ParamLabel_gamma;
    public static String UI_ParamLabel_Intercept;
    public static String UI_ParamLabel_Likeliest;
    public static String UI_ParamLabel_Max;
    public static String UI_ParamLabel_Mu;
    public static String UI_ParamLabel_k;
    public static String UI_ParamLabel_n;
    public static String UI_ParamLabel_p;
    public static String UI_ParamLabel_Q;
    public static String UI_ParamLabel_r;
    public static String UI_ParamLabel_scalefactor;
    public static String UI_ParamLabel_Scale;
    public static String UI_ParamLabel_shape;
    public static String UI_ParamLabel_Shape;
    public static String UI_ParamLabel_sigma;
    public static String UI_ParamLabel_sigmastddevoflogs;
    public static String UI_ParamLabel_StdDev;
    public static String UI_ParamLabel_Mean;
    public static String UI_ParamLabel_Min;
    public static String UI_ParamLabel_probability;
    public static String UI_ParamLabel_umeanoflogs;
    public static String UI_ParamLabel_minTime;

    static {
        // The load has to run in the static initializer so the labels are set before any code
        // reads them.
        NLS.initializeMessages(BUNDLE_NAME, DistributionConst.class);
    }

    /**
     * Returns a new array on each call, so a caller may change it without affecting other callers.
     * The order of keys is fixed per type: for example, TRIANGULAR gives min, likeliest, max, and
     * PERT adds shape after those three.
     */
    public static String[] getParameterIDs(final DistributionType distType, final int distSubtypeID) {

        switch (distType) {
            // For BETA the subtype matters: when distSubtypeID equals the ordinal of the
            // integerOnly subtype the keys are n and r, and any other id, including one out of
            // range, gives alpha and beta.
            case BETA:
                if (distSubtypeID == DistBeta.BetaDistributionSubtype.integerOnly.ordinal()) {
                    return new String[] { PARAM_N, PARAM_R };
                } else {
                    return new String[] { PARAM_ALPHA, PARAM_BETA };
                }
            case BINOMIAL:
                return new String[] { PARAM_PROBABILITY, PARAM_TRIALS };
            case CHI:
            case CHI_SQUARED:
                return new String[] { PARAM_N, PARAM_SIGMA };
            case ERLANG:
                return new String[] { PARAM_K, PARAM_LAMBDA };
            case EXPONENTIAL:
            case POISSON:
                return new String[] { PARAM_LAMBDA };
            case FRACTILE:
                return new String[] { PARAM_FRACTILE_10, PARAM_FRACTILE_50, PARAM_FRACTILE_90 };
            case GAMMA:
                return new String[] { PARAM_ALPHA, PARAM_LAMBDA };
            case HYPER_EXPONENTIAL:
                return new String[] { PARAM_LAMBDA, PARAM_P };
            case LAPLACE:
            case LOGISTIC:
            case LOG_LOGISTIC:
                return new String[] { PARAM_A, PARAM_B };
            case LOG_NORMAL:
                return new String[] { PARAM_U_MEAN_OF_LOGS, PARAM_SIGMA_STDDEV_OF_LOGS };
            case MAXWELL:
            case RAYLEIGH:
                return new String[] { PARAM_ALPHA };
            case NORMAL:
                return new String[] { PARAM_MEAN, PARAM_STDDEV };
            // These three table-like types share one key list written as literals, not as PARAM_*
            // constants.
            case TABLE:
            case MULTI_NORMAL:
            case TABLE_PROB:
                return new String[] { "Type", "Mean", "SD", "Matrix", "MatrixVariateNames" };
            case CORRELATION:
                return new String[] { "Matrix", "MatrixVariateNames" };
            case TRIANGULAR:
                return new String[] { PARAM_MIN, PARAM_LIKELIEST, PARAM_MAX };
            case UNIFORM:
                return new String[] { PARAM_LOW, PARAM_HIGH };
            case WEIBULL:
                return new String[] { PARAM_SCALEFACTOR, PARAM_SHAPE };
            case DIRICHLET:
                return new String[] { PARAM_ALPHAS_LIST };
            case GOMPERTZ:
                return new String[] { PARAM_LAMBDA, PARAM_GAMMA };
            case GENERALIZED_GAMMA:
                return new String[]{PARAM_C, PARAM_ALPHA, PARAM_BETA};
            case PERT:
                return new String[] { PARAM_MIN, PARAM_LIKELIEST, PARAM_MAX, PARAM_SHAPE };
            case HAZARD_TABLE:
                return new String[]{ PARAM_TABLE };
            case HAZARD_EXPRESSION:
                return new String[]{ PARAM_MAX, PARAM_VARIABLE, PARAM_EXPRESSION };
            // Any type not listed above, for example a constant added to DistributionType later,
            // ends in a MatchException instead of an empty list.
            default:
                throw new MatchException(null, null);
        }
    }

}
