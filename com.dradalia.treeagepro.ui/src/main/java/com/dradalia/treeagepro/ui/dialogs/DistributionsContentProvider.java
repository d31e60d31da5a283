/*
 * Builds a fixed catalog of probability distribution descriptors and serves it to a JFace
 * structured viewer, and also offers a static helper that fills an SWT combo with the alternative
 * parameter methods for a chosen distribution. Each descriptor pairs a DistributionType with one
 * or more parameter sets. A parameter set is a list of ParameterDescriptor entries, each holding a
 * display label, a name key and default text. Some descriptors also carry sub-distribution labels
 * and an extra int. The catalog is built once per provider instance and then returned unchanged on
 * every request. The small nested parameter holder has a copy constructor.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.util.math.distributions.DistributionDescriptor;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Combo;

/**
 * Each instance builds its own catalog in the constructor. The catalog does not depend on any
 * viewer input, so the same array serves every call to getElements.
 */
public class DistributionsContentProvider implements IStructuredContentProvider {

	/**
	 * The catalog in display order. It is the same array object for the provider's whole life;
	 * nothing here reassigns or refills it.
	 */
	private final Object[] dists;
	
	public DistributionsContentProvider() {
		dists = dists();
	}

	/**
	 * Builds the catalog one brace-scoped block per distribution type, so each block's local lists
	 * stay separate. Blocks add descriptors in the order the viewer lists them. Single-variant
	 * types use the two-argument DistributionDescriptor constructor. Types with named variants use
	 * the four-argument form, which adds a list of sub-distribution labels and an int that is 1
	 * for uniform and beta and 0 for fractile and probability table.
	 */
	private static Object[] dists(){
		final List<DistributionDescriptor> dists = new ArrayList<>();
		// Declared outside the blocks but filled and used only by the normal-distribution block.
		final List<DistributionDescriptor.ParameterDescriptor> pds = new ArrayList<>();
		
		{
			// ParameterDescriptor arguments are, in order: localized label, name key, default
			// text. Defaults are kept as strings, here mean "0" and standard deviation "1".
			pds.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Mean, "mean", "0"));
			pds.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_StdDev, "stddev", "1"));
			final List<List<DistributionDescriptor.ParameterDescriptor>> params = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			params.add(pds);
			dists.add(new DistributionDescriptor(DistributionType.NORMAL, params));
		}

		{
			// Uniform has two parameter sets that share the name keys "low" and "high" but differ
			// in defaults: the integer set runs from 0 to 20 and the real set from 0 to 1.
			final List<DistributionDescriptor.ParameterDescriptor> pdsUniformInteger = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsUniformInteger.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Min, "low", "0"));
			pdsUniformInteger.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Max, "high", "20"));
			
			final List<DistributionDescriptor.ParameterDescriptor> pdsUniformReal = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsUniformReal.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Min, "low", "0"));
			pdsUniformReal.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Max, "high", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> paramsDistribution = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			paramsDistribution.add(pdsUniformInteger);
			paramsDistribution.add(pdsUniformReal);
			
			// These labels are added in the same order as the parameter sets above, integer first
			// and real second.
			final List<String> subDistributionLabels = new ArrayList<String>();
			subDistributionLabels.add(DistributionConst.UI_SubDistLabel_Uniform_IntegerParametersOnly);
			subDistributionLabels.add(DistributionConst.UI_SubDistLabel_Uniform_RealNumberedParameters);
			
			dists.add(new DistributionDescriptor(DistributionType.UNIFORM, paramsDistribution, subDistributionLabels, 1));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsTriangular = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsTriangular.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Min, "min", "0"));
			pdsTriangular.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Likeliest, "likeliest", "0.5"));
			pdsTriangular.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Max, "max", "1"));			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsTriangularList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsTriangularList.add(pdsTriangular);
			
			dists.add(new DistributionDescriptor(DistributionType.TRIANGULAR, pdsTriangularList));
		}

		// Beta
		{
			// Beta offers an integer form with n=10 and r=4, and a real form with alpha=8 and
			// beta=4. The two forms use different name keys, unlike uniform, whose two forms share
			// their keys.
			final List<DistributionDescriptor.ParameterDescriptor> pdsBetaInteger = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsBetaInteger.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_n, "n", "10"));
			pdsBetaInteger.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_r, "r", "4"));
			
			final List<DistributionDescriptor.ParameterDescriptor> pdsBetaReal = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsBetaReal.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Alpha, "alpha", "8"));
			pdsBetaReal.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Beta, "beta", "4"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> paramsDistribution = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			paramsDistribution.add(pdsBetaInteger);
			paramsDistribution.add(pdsBetaReal);
			
			final List<String> subDistributionLabels = new ArrayList<String>();
			subDistributionLabels.add(DistributionConst.UI_SubDistLabel_Beta_IntegerParametersOnly);
			subDistributionLabels.add(DistributionConst.UI_SubDistLabel_Beta_RealNumberedParameters);
			
			dists.add(new DistributionDescriptor(DistributionType.BETA, paramsDistribution, subDistributionLabels, 1));
		}
		
		{
			// Chi and chi-squared below use identical parameter sets: n with default 4 and sigma
			// with default 1.
			final List<DistributionDescriptor.ParameterDescriptor> pdsChi = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsChi.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_n, "n", "4"));
			pdsChi.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_sigma, "sigma", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsChiList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsChiList.add(pdsChi);
			
			dists.add(new DistributionDescriptor(DistributionType.CHI, pdsChiList));
		}
		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsChiSquared = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsChiSquared.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_n, "n", "4"));
			pdsChiSquared.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_sigma, "sigma", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsChiSquaredList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsChiSquaredList.add(pdsChiSquared);
			
			dists.add(new DistributionDescriptor(DistributionType.CHI_SQUARED, pdsChiSquaredList));
		}
		{
			// Erlang and exponential both use the name key "lambda" with default 0.5; Erlang adds
			// k with default 4.
			final List<DistributionDescriptor.ParameterDescriptor> pdsErlang = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsErlang.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_k, "k", "4"));
			pdsErlang.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_lambda, "lambda", "0.5"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsErlangList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsErlangList.add(pdsErlang);
			
			dists.add(new DistributionDescriptor(DistributionType.ERLANG, pdsErlangList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsExponential = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsExponential.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_lambda, "lambda", "0.5"));

			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsExponentialList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsExponentialList.add(pdsExponential);
			
			dists.add(new DistributionDescriptor(DistributionType.EXPONENTIAL, pdsExponentialList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsGamma = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsGamma.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Alpha, "alpha", "2"));
			pdsGamma.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_lambda, "lambda", "1"));			

			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsGammaList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsGammaList.add(pdsGamma);
			
			dists.add(new DistributionDescriptor(DistributionType.GAMMA, pdsGammaList));
		}

		{
			// Generalized gamma takes three parameters in the order c, alpha, beta, with defaults
			// 2, 2 and 1.
			final List<DistributionDescriptor.ParameterDescriptor> pdsGeneralizedGamma = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsGeneralizedGamma.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_c, "c", "2"));
			pdsGeneralizedGamma.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Alpha, "alpha", "2"));
			pdsGeneralizedGamma.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Beta, "beta", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsGeneralizedGammaList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsGeneralizedGammaList.add(pdsGeneralizedGamma);
			
			dists.add(new DistributionDescriptor(DistributionType.GENERALIZED_GAMMA, pdsGeneralizedGammaList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsGompertz = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsGompertz.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_lambda, "lambda", "1"));
			pdsGompertz.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_gamma, "gamma", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsGompertzList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsGompertzList.add(pdsGompertz);
			
			dists.add(new DistributionDescriptor(DistributionType.GOMPERTZ, pdsGompertzList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsHyperExponential = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsHyperExponential.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_lambda, "lambda", "2"));
			pdsHyperExponential.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_p, "p", "0.4"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsHyperExponentialList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsHyperExponentialList.add(pdsHyperExponential);
			
			
			dists.add(new DistributionDescriptor(DistributionType.HYPER_EXPONENTIAL, pdsHyperExponentialList));
		}

		{
			// Laplace, logistic and log-logistic all use the same a/b pair, each with default 1.
			final List<DistributionDescriptor.ParameterDescriptor> pdsLaplace = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsLaplace.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_a, "a", "1"));
			pdsLaplace.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_b, "b", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsLaplaceList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsLaplaceList.add(pdsLaplace);
			
			dists.add(new DistributionDescriptor(DistributionType.LAPLACE, pdsLaplaceList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsLogistic = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsLogistic.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_a, "a", "1"));
			pdsLogistic.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_b, "b", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsLogisticList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsLogisticList.add(pdsLogistic);
			
			dists.add(new DistributionDescriptor(DistributionType.LOGISTIC, pdsLogisticList));
		}

		{
			// Log-normal parameters describe the logs: a mean of 5 and a standard deviation of 1.
			final List<DistributionDescriptor.ParameterDescriptor> pdsLogNormal = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsLogNormal.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_umeanoflogs, "umeanoflogs", "5"));
			pdsLogNormal.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_sigmastddevoflogs, "sigmastddevoflogs", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsLogNormalList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsLogNormalList.add(pdsLogNormal);
			
			dists.add(new DistributionDescriptor(DistributionType.LOG_NORMAL, pdsLogNormalList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsLogLogistic = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsLogLogistic.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_a, "a", "1"));
			pdsLogLogistic.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_b, "b", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsLogLogisticList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsLogLogisticList.add(pdsLogLogistic);
			
			dists.add(new DistributionDescriptor(DistributionType.LOG_LOGISTIC, pdsLogLogisticList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsMaxwell= new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsMaxwell.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Alpha, "alpha", "5"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsMaxwellList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsMaxwellList.add(pdsMaxwell);
			
			dists.add(new DistributionDescriptor(DistributionType.MAXWELL, pdsMaxwellList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsRayleigh= new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsRayleigh.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Alpha, "alpha", "1"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsRayleighList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsRayleighList.add(pdsRayleigh);
			
			dists.add(new DistributionDescriptor(DistributionType.RAYLEIGH, pdsRayleighList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsWeibull= new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsWeibull.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_scalefactor, "scalefactor", "1"));			
			pdsWeibull.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_shape, "shape", "2"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsWeibullList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsWeibullList.add(pdsWeibull);
			
			dists.add(new DistributionDescriptor(DistributionType.WEIBULL, pdsWeibullList));
		}

		{
			// PERT takes the same min, likeliest and max fields as triangular plus a shape field.
			// Its defaults are 0, 5, 10 and 4, against 0, 0.5 and 1 for triangular.
			final List<DistributionDescriptor.ParameterDescriptor> pdsPert= new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsPert.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Min, "min", "0"));
			pdsPert.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Likeliest, "likeliest", "5"));
			pdsPert.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Max, "max", "10"));
			pdsPert.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_Shape, "shape", "4"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsPertList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsPertList.add(pdsPert);
			
			dists.add(new DistributionDescriptor(DistributionType.PERT, pdsPertList));
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsPoisson= new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsPoisson.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_lambda, "lambda", "10"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsPoissonList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsPoissonList.add(pdsPoisson);
			
			
			dists.add(new DistributionDescriptor(DistributionType.POISSON, pdsPoissonList));
		}

		{
			// Binomial lists probability (0.1) before trials (20).
			final List<DistributionDescriptor.ParameterDescriptor> pdsBinomial= new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsBinomial.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_probability, "probability", "0.1"));
			pdsBinomial.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_trials, "trials", "20"));
			
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsBinomialList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsBinomialList.add(pdsBinomial);
			
			dists.add(new DistributionDescriptor(DistributionType.BINOMIAL, pdsBinomialList));
		}

		{
			// Both fractile sets use the name keys "10", "50" and "90" and differ only in their
			// labels and defaults. The first set defaults to 0/5/10 and the Swanson set to 1/5/9.
			final List<DistributionDescriptor.ParameterDescriptor> pdsFractileInt= new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsFractileInt.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_10, "10", "0"));
			pdsFractileInt.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_50, "50", "5"));
			pdsFractileInt.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_90, "90", "10"));

			final List<DistributionDescriptor.ParameterDescriptor> pdsFractileSwanson= new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsFractileSwanson.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_10_Sw, "10", "1"));
			pdsFractileSwanson.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_50_Sw, "50", "5"));
			pdsFractileSwanson.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_90_Sw, "90", "9"));

			final List<List<DistributionDescriptor.ParameterDescriptor>> fractileParameterList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			fractileParameterList.add(pdsFractileInt);
			fractileParameterList.add(pdsFractileSwanson);
			
			final List<String> subDistributionNameList = new ArrayList<String>();
			subDistributionNameList.add(DistributionConst.UI_SubDistLabel_Fractile_StandardGaussian);
			subDistributionNameList.add(DistributionConst.UI_SubDistLabel_Fractile_Swanson);
			
			dists.add(new DistributionDescriptor(DistributionType.FRACTILE, fractileParameterList, subDistributionNameList, 0));
		}
		
		{
			// Table types carry one empty parameter set rather than none, so the outer list always
			// has an entry at position 0 even though no fields are defined.
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsTableList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsTableList.add(new ArrayList<DistributionDescriptor.ParameterDescriptor>());
			dists.add(new DistributionDescriptor(DistributionType.TABLE, pdsTableList));
		}

		{
			// The probability table has a single empty parameter set but two sub-distribution
			// labels, plain and cumulative. Here the label count and the set count differ.
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsTableProbabilityList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsTableProbabilityList.add(new ArrayList<DistributionDescriptor.ParameterDescriptor>());
			final List<String> subDistributionNames = new ArrayList<String>();
			subDistributionNames.add(DistributionConst.UI_SubDistLabel_ProbabilityTable);
			subDistributionNames.add(DistributionConst.UI_SubDistLabel_CumulativeProbabilityTable);
			dists.add(new DistributionDescriptor(DistributionType.TABLE_PROB, pdsTableProbabilityList, subDistributionNames, 0));
		}
		
		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsList = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			// Dirichlet takes one parameter whose default text is a whole list expression rather
			// than a single number.
			pdsList.add(new DistributionDescriptor.ParameterDescriptor(DistributionConst.UI_ParamLabel_alphaslist, "alphaslist", "List(20;75;5)"));
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsListList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsListList.add(pdsList);
			dists.add(new DistributionDescriptor(DistributionType.DIRICHLET, pdsListList));			
		}
		
		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsList1 = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			// Multivariate normal and correlation use literal label strings instead of localized
			// constants, and their defaults are empty text.
			pdsList1.add(new DistributionDescriptor.ParameterDescriptor("Type", "Type", ""));
			pdsList1.add(new DistributionDescriptor.ParameterDescriptor("Mean", "Mean", ""));
			pdsList1.add(new DistributionDescriptor.ParameterDescriptor("SD", "SD", ""));
			pdsList1.add(new DistributionDescriptor.ParameterDescriptor("Matrix", "Matrix", ""));
			pdsList1.add(new DistributionDescriptor.ParameterDescriptor("MatrixVariateNames", "MatrixVariateNames", ""));
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsListList1 = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsListList1.add(pdsList1);
			dists.add(new DistributionDescriptor(DistributionType.MULTI_NORMAL, pdsListList1));			
		}

		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsList2 = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			pdsList2.add(new DistributionDescriptor.ParameterDescriptor("Matrix", "Matrix", ""));
			pdsList2.add(new DistributionDescriptor.ParameterDescriptor("MatrixVariateNames", "MatrixVariateNames", ""));
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsListList2 = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsListList2.add(pdsList2);
			dists.add(new DistributionDescriptor(DistributionType.CORRELATION, pdsListList2));			
		}
		
		{
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsTableProbabilityList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsTableProbabilityList.add(new ArrayList<DistributionDescriptor.ParameterDescriptor>());
			dists.add(new DistributionDescriptor(DistributionType.HAZARD_TABLE, pdsTableProbabilityList));
		}
		
		{
			final List<DistributionDescriptor.ParameterDescriptor> pdsTableProbabilityList = new ArrayList<DistributionDescriptor.ParameterDescriptor>();
			// The hazard expression's default "x / 5" refers to the variable named by the
			// "variable" field, whose default is "x". Changing one default without the other
			// leaves the expression naming an unknown variable.
			pdsTableProbabilityList.add(new DistributionDescriptor.ParameterDescriptor("Time Horizon", "max", "10"));
			pdsTableProbabilityList.add(new DistributionDescriptor.ParameterDescriptor("Time Variable", "variable", "x"));
			pdsTableProbabilityList.add(new DistributionDescriptor.ParameterDescriptor("Hazard function", "expression", "x / 5"));
			final List<List<DistributionDescriptor.ParameterDescriptor>> pdsTableExpressionList = new ArrayList<List<DistributionDescriptor.ParameterDescriptor>>();
			pdsTableExpressionList.add(pdsTableProbabilityList);
			dists.add(new DistributionDescriptor(DistributionType.HAZARD_EXPRESSION, pdsTableExpressionList));
		}

		// toArray keeps insertion order, so the blocks above fix the order the viewer shows.
		return dists.toArray();
	}	

	/**
	 * Ignores inputElement and returns the shared field itself rather than a copy.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		return dists;
	}
	
	/**
	 * Clears the combo and fills it with the display names of the alternative methods for
	 * distDescriptor. Methods with arguments are appended; methods with no arguments are inserted
	 * at the top. It then preselects the method the sampler already uses, or the first item. The
	 * map it returns can be null, and in that case the combo is left empty.
	 */
	public static Map<DistributionUtilities.DistAlternativeMethodKey,DistributionUtilities.DistAlternativeMethod>
	fillAlternativeParametersCombo(final Combo control, final DistributionSampler ds, final DistributionDescriptor distDescriptor) {
		// fill alternative methods choices
		control.removeAll();
		
		Map<DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod> altParams =
				DistributionUtilities.getAlternativeMethods(distDescriptor);
		
		// The sampler's current alternative counts only if its type matches the descriptor's type.
		// Otherwise, or when it has no alternative params, this is null and no entry is matched.
		String existingAlternative = (ds.getAlternativeParams() != null
				&& ds.getType() == distDescriptor.getDistributionType()
				? ds.getAlternativeParams().getName()
				: null);
		
		if (altParams != null) {
			String selectedName = null;
			for (Map.Entry<DistributionUtilities.DistAlternativeMethodKey, DistributionUtilities.DistAlternativeMethod> it:
				altParams.entrySet()) {
				
				final DistributionUtilities.DistAlternativeMethodKey key = it.getKey();
				// Because each no-argument method goes to index 0, those entries end up in reverse
				// order. Example: iterating A (2 args), B (0), C (0) gives the combo order C, B,
				// A.
				if (it.getValue().methodArgs.length > 0) {
					control.add(key.name);
				} else {
					control.add(key.name, 0);
				}
				// Stores the key object as a named widget property under its display name, so
				// callers can map the selected text back to the key. If two keys share a name, the
				// later one overwrites the earlier.
				control.setData(key.name, key);
				
				// The key.key null check keeps keys without an id from matching; equals against a
				// null existingAlternative is simply false.
				if (key.key != null && key.key.equals(existingAlternative)) {
					selectedName = key.name;
				}
			}
			if (selectedName != null) {
				// The index is looked up after the loop because later inserts at 0 shift earlier
				// positions.
				control.select(control.indexOf(selectedName));
			}
		}
		
		// Falls back to the first item when nothing matched or the map was null. On an empty
		// combo, SWT ignores the out-of-range select.
		if (control.getSelectionIndex() < 0)
			control.select(0);
		
		return altParams;
	}
	
	/**
	 * Holds one dialog parameter. The id is fixed, while name and value can be reassigned. The
	 * copy constructor copies all three references; since they are Strings, the copy can be
	 * changed without affecting the source.
	 */
	static final class DistributionsDialogParameter {
		final String id;
		String name, value;
		DistributionsDialogParameter(String id, String name, String value) {
			this.id = id;
			this.name = name;
			this.value = value;
		}
		DistributionsDialogParameter(DistributionsDialogParameter other) {
			this.id = other.id;
			this.name = other.name;
			this.value = other.value;
		}
	}
	
}
