/*
 * Binds a distribution-sampler definition to a concrete Distribution for analysis runs.
 * Construction picks the distribution class from the sampler's type and wraps it in a time limit
 * when the type's descriptor asks for a minimum time; each distribution is built with a reference
 * to this sampler. resample then either draws fresh samples or writes expected values into every
 * sample slot, depending on flags set through setSampling, setVOISampling and setCorrelated.
 * Debug-console context is opened and closed around each run. Parameter expressions are resolved
 * by name with a positional fallback, and a failed lookup sets badParameter, after which values
 * read as NaN.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.DebugPaneParserInfo;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.identifiers.TreeTableTable;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.parser.util.AbstractParseableFactory;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.MyRandGen;
import com.dradalia.treeagepro.util.math.ParseableI;
import com.dradalia.treeagepro.util.math.TableLookup;
import com.dradalia.treeagepro.util.math.distributions.DistBeta;
import com.dradalia.treeagepro.util.math.distributions.DistBinomial;
import com.dradalia.treeagepro.util.math.distributions.DistChi;
import com.dradalia.treeagepro.util.math.distributions.DistChiSquared;
import com.dradalia.treeagepro.util.math.distributions.DistCorrelation;
import com.dradalia.treeagepro.util.math.distributions.DistDirichlet;
import com.dradalia.treeagepro.util.math.distributions.DistErlang;
import com.dradalia.treeagepro.util.math.distributions.DistExponential;
import com.dradalia.treeagepro.util.math.distributions.DistFractile;
import com.dradalia.treeagepro.util.math.distributions.DistGamma;
import com.dradalia.treeagepro.util.math.distributions.DistGeneralizedGamma;
import com.dradalia.treeagepro.util.math.distributions.DistGompertz;
import com.dradalia.treeagepro.util.math.distributions.DistHazardFunction;
import com.dradalia.treeagepro.util.math.distributions.DistHazardTable;
import com.dradalia.treeagepro.util.math.distributions.DistHyperExponential;
import com.dradalia.treeagepro.util.math.distributions.DistLaplace;
import com.dradalia.treeagepro.util.math.distributions.DistLogLogistic;
import com.dradalia.treeagepro.util.math.distributions.DistLogNormal;
import com.dradalia.treeagepro.util.math.distributions.DistLogistic;
import com.dradalia.treeagepro.util.math.distributions.DistMaxwell;
import com.dradalia.treeagepro.util.math.distributions.DistMultiNormalMatrix;
import com.dradalia.treeagepro.util.math.distributions.DistNormal;
import com.dradalia.treeagepro.util.math.distributions.DistPERT;
import com.dradalia.treeagepro.util.math.distributions.DistPoisson;
import com.dradalia.treeagepro.util.math.distributions.DistRayleigh;
import com.dradalia.treeagepro.util.math.distributions.DistTableCustom;
import com.dradalia.treeagepro.util.math.distributions.DistTableProb;
import com.dradalia.treeagepro.util.math.distributions.DistTriangular;
import com.dradalia.treeagepro.util.math.distributions.DistUniform;
import com.dradalia.treeagepro.util.math.distributions.DistWeibull;
import com.dradalia.treeagepro.util.math.distributions.Distribution;
import com.dradalia.treeagepro.util.math.distributions.DistributionDescriptor;
import com.dradalia.treeagepro.util.math.distributions.TimeLimitedDistribution;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;

public final class DistSamplerAnalyze extends TreeDistributionSampler {

	private boolean rtDoSample;
	/**
	 * Set by setVOISampling; like rtDoSample, it sends resample down the sampling path instead of
	 * the expected-value path.
	 */
	private boolean rtUseCachedSample;
	/**
	 * When true and there is a single sample slot, resample writes nothing to slot 0.
	 */
	private boolean correlated;
	private final AnalysisBase.CalcRequirements calcRequirements;
	/**
	 * Set only by getParseableParam(String, int) when the positional fallback is null; once set,
	 * getValue, resample, multiSample and resample2 all yield NaN or an error.
	 */
	private boolean badParameter;
	/**
	 * Node that ParserBagFactory uses as the parsing context for debug output and parameter
	 * evaluation.
	 */
	private final IAnalysisNodeProxy root;

	public DistSamplerAnalyze(DistributionSampler distSampler, TreeTableTable treeTable,
			AnalysisBase.CalcRequirements requirements, IAnalysisNodeProxy rootNode) {
		super(distSampler, treeTable);
		calcRequirements = requirements;
		root = rootNode;
		rtDoSample = false;
		// Assigned last because makeDist hands this sampler to the distribution; requirements must
		// be non-null here since makeDist reads its preferences, even though resample allows a
		// null calcRequirements.
		distribution = makeDist(distSampler.getType(), requirements);
	}

	@Override
	public int getNestedSamplerLever() {
		return 0;
	}

	public boolean isGSampleDists() {
		return rtDoSample;
	}

	public boolean getSampleEachMarkov() {
		// True only for the per-Markov-cycle sampling rate; every other rate gives false.
		if (distSampler.getSamplingRate() == DistributionSamplingRate.SAMPLE_MARKOV_CYCLE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Double getValue() {
		return badParameter ? Double.NaN : getValueRawD();
	}

	public double getValueRawD() {
		// Reads only the first sample slot; callers that need every slot of a multi-slot sampler
		// must read the sample array instead.
		return badParameter ? Double.NaN : getSamp()[0];
	}

	public CalculationErrorData getErrorInfo() {
		return calcRequirements.getErrorData();
	}

	/**
	 * Example: with sampCt 3 and isVOI1, rtDoSample and rtUseCachedSample all false, slots 0, 1
	 * and 2 receive expVal(0), expVal(1) and expVal(2).
	 */
	public void resample(boolean isVOI1, Double value, boolean inRng) {
		// The bad-parameter exit happens before any debug context is opened, so there is nothing
		// to close on this path.
		if (badParameter) {
			for (int j = 0; j < sampCt; j++) {
				setSamp(j, Double.NaN);
			}
			System.err.println("Bad distibution parameter -- Dist " + distIndex);
			return;
		}
		// Deferred until the samples are written so the debug result line shows the final array;
		// both branches below run it to close the context opened just after.
		Runnable endParsing = () -> {
			if (calcRequirements != null) {
				if (calcRequirements.isOutputParsingToDebug()) {
					ParserBag parser = ParserBagFactory.getParserBag(root, calcRequirements,
							"Dist(" + getDistIndex() + ") -- " + getName());
					parser.getDebugConsole().resultLine(distSampler, Arrays.toString(getSamp()));
					parser.getDebugConsole().endContext(distSampler);
				}
			}
		};
		if (calcRequirements != null) {
			if (calcRequirements.isOutputParsingToDebug()) {
				ParserBag parser = ParserBagFactory.getParserBag(root, calcRequirements,
						"Dist(" + getDistIndex() + ") -- " + getName());
				DebugPaneParserInfo debugPane = parser.getDebugConsole();
				debugPane.startContext(distSampler);
				debugPane.titleLine(distSampler);
			}
		}
		if (isVOI1 || rtDoSample || rtUseCachedSample) {
			if (distSampler != null) {
				// Multi-slot samplers are filled by the distribution through multiSample; any
				// error recorded in calcRequirements during the run marks this sampler as failed.
				if (sampCt > 1) {
					if (resample3()) {
						setError(true);
					}
				} else if (!correlated) {
					// The single-slot draw honours a supplied value: null means a random draw,
					// otherwise see resample2.
					setSamp(0, resample2(value, inRng));
				}
			} else {
				setError(true);
			}
			endParsing.run();
		} else {
			for (int j = 0; j < sampCt; j++) {
				setSamp(j, distribution.expVal(j));
			}
			endParsing.run();
		}
	}

	/**
	 * Parses the parameter through a ParserBag labelled with the parameter and distribution names.
	 * A parse error is shown and then rethrown as a RuntimeException carrying the parser's error
	 * details.
	 */
	public double calculateParam(ParseableI eqnParse, int j, String pName) {
		ParserBag parser = ParserBagFactory.getParserBag(root, calcRequirements,
				"parameter " + pName + " of distribution " + getName());
		String whatWasEvaluated = null;
		if (parser.isOutputParsingToDebug()) {
			whatWasEvaluated = parser.getWhatWasEvaluated();
		}
		double myRtrn = parser.parseDouble((ParseableAnalyze) eqnParse);
		if (parser.isError()) {
			parser.showError(eqnParse.getValue());
			throw new RuntimeException(parser.getParserErrorInfo().getErrorDetails());
		}
		// Restores the debug text captured before parsing, so evaluating this parameter does not
		// replace what the enclosing evaluation had recorded.
		if (whatWasEvaluated != null) {
			parser.setWhatWasEvaluated(whatWasEvaluated);
		}
		return myRtrn;
	}

	public boolean multiSample() {
		if (badParameter) {
			setError(true);
			System.err.println("Bad distribution parameter -- Dist " + distIndex);
			setSamp(0, Double.NaN);
			return false;
		}
		// The value returned by sample() is discarded here; true only means a draw was attempted.
		distribution.sample();
		return true;
	}

	private double resample2(Double sampled, boolean useRange) {
		if (badParameter) {
			System.err.println("Bad distribution parameter -- Dist " + distIndex);
			return Double.NaN;
		}
		// Three cases: null draws at random; with useRange the value is a fraction mapped linearly
		// onto slot 0's range; otherwise it is passed to valueAt for slot 0.
		if (sampled == null) {
			return distribution.sample();
		} else if (useRange) {
			Distribution.DistributionRange range = distribution.range(0, false);
			double start = range.leftBound();
			// Example: for a range of 2 to 10 and a sampled value of 0.25, this gives 2 + (10 - 2)
			// * 0.25 = 4.
			return start + (range.rightBound() - start) * sampled;
		} else {
			return distribution.valueAt(sampled, 0);
		}
	}

	private boolean resample3() {
		// The boolean from multiSample is ignored; failure is read from calcRequirements, so
		// errors raised anywhere during the draw count.
		multiSample();
		return calcRequirements.isError();
	}

	/**
	 * Returns one distribution class per DistributionType; only HAZARD_EXPRESSION also gets an
	 * evaluator for its expression. An unmatched type throws MatchException.
	 */
	private Distribution makeDist(DistributionType type, AnalysisBase.CalcRequirements requirements) {
		NumericFormatting numericFormatting = requirements.getPrefs().getNumericFormatting();
		Distribution rtrn;
		switch (type) {
		case NORMAL:
			rtrn = new DistNormal(this, numericFormatting);
			break;
		case UNIFORM:
			rtrn = new DistUniform(this, numericFormatting);
			break;
		case TRIANGULAR:
			rtrn = new DistTriangular(this, numericFormatting);
			break;
		case BETA:
			rtrn = new DistBeta(this, numericFormatting);
			break;
		case CHI:
			rtrn = new DistChi(this, numericFormatting);
			break;
		case CHI_SQUARED:
			rtrn = new DistChiSquared(this, numericFormatting);
			break;
		case ERLANG:
			rtrn = new DistErlang(this, numericFormatting);
			break;
		case EXPONENTIAL:
			rtrn = new DistExponential(this, numericFormatting);
			break;
		case GAMMA:
			rtrn = new DistGamma(this, numericFormatting);
			break;
		case HYPER_EXPONENTIAL:
			rtrn = new DistHyperExponential(this, numericFormatting);
			break;
		case LAPLACE:
			rtrn = new DistLaplace(this, numericFormatting);
			break;
		case LOGISTIC:
			rtrn = new DistLogistic(this, numericFormatting);
			break;
		case LOG_NORMAL:
			rtrn = new DistLogNormal(this, numericFormatting);
			break;
		case MAXWELL:
			rtrn = new DistMaxwell(this, numericFormatting);
			break;
		case RAYLEIGH:
			rtrn = new DistRayleigh(this, numericFormatting);
			break;
		case WEIBULL:
			rtrn = new DistWeibull(this, numericFormatting);
			break;
		case POISSON:
			rtrn = new DistPoisson(this, numericFormatting);
			break;
		case BINOMIAL:
			rtrn = new DistBinomial(this, numericFormatting);
			break;
		case FRACTILE:
			rtrn = new DistFractile(this, numericFormatting);
			break;
		case TABLE:
			rtrn = new DistTableCustom(this, numericFormatting);
			break;
		case DIRICHLET:
			rtrn = new DistDirichlet(this, numericFormatting);
			break;
		case MULTI_NORMAL:
			rtrn = new DistMultiNormalMatrix(this, numericFormatting);
			break;
		case LOG_LOGISTIC:
			rtrn = new DistLogLogistic(this, numericFormatting);
			break;
		case GOMPERTZ:
			rtrn = new DistGompertz(this, numericFormatting);
			break;
		case GENERALIZED_GAMMA:
			rtrn = new DistGeneralizedGamma(this, numericFormatting);
			break;
		case TABLE_PROB:
			rtrn = new DistTableProb(this, numericFormatting);
			break;
		case PERT:
			rtrn = new DistPERT(this, numericFormatting);
			break;
		case HAZARD_TABLE:
			rtrn = new DistHazardTable(this, numericFormatting);
			break;
		case HAZARD_EXPRESSION:
			rtrn = new DistHazardFunction(this, numericFormatting,
					getHazardFunctionEvaluation(requirements, numericFormatting));
			break;
		case CORRELATION:
			rtrn = new DistCorrelation(this, numericFormatting);
			break;
		default:
			throw new MatchException(null, null);
		}
		// After this wrap the returned object may not be the concrete class created above, so
		// callers should not rely on its runtime type.
		if (DistributionDescriptor.isNeedMinimumTime(type)) {
			rtrn = new TimeLimitedDistribution(rtrn, numericFormatting);
		}
		return rtrn;
	}

	/**
	 * Builds a callback that evaluates a hazard expression for a given variable value. The
	 * single-element arrays are mutable holders captured by the lambda, so the identifier tables
	 * and the parsed body persist across calls.
	 */
	private static DistHazardFunction.Evaluation getHazardFunctionEvaluation(AnalysisBase.CalcRequirements requirements,
			NumericFormatting numericFormatting) {
		ITreeNodeProxy rootTree = requirements.getTreeDoc().getRootAnalysisNode().getTreeNodeFacade();
		ParserIdentifierTables[] ids = new ParserIdentifierTables[1];
		ASTNode[] compiled = new ASTNode[1];
		Evaluator evaluator = Evaluator.create(rootTree, numericFormatting);
		return (variable, value, funcBody) -> {
			// identifier tables and the parsed body are built once, on first evaluation
			if (ids[0] == null) {
				ids[0] = TreeNodeProxyUtilities.newIdentifierTables(rootTree.getTreeNodeMaster());
				// Only the funcBody passed on the first call is parsed; later calls reuse that
				// parsed body whatever text they pass.
				compiled[0] = Parser.parse(funcBody, numericFormatting);
			}
			// Each call binds the variable to the value in the evaluator's variable table,
			// evaluates against the tree globals cache, and converts the result to a double.
			return EvaluationHelper.toDouble(evaluator.updateVariableTable(evaluator.getVariableTable().updateVariable(variable, value))
					.evaluate(compiled[0], ids[0], requirements.getTreeGlobalsCache(), null));
		};
	}

	public Distribution getDistribution() {
		return distribution;
	}

	public int getDistIndex() {
		return distIndex;
	}

	/**
	 * Takes effect on the next resample call: true draws samples and false writes expected values,
	 * unless VOI or cached sampling is requested.
	 */
	public void setSampling(boolean doSample) {
		rtDoSample = doSample;
	}

	public void setVOISampling(boolean useCacheSample) {
		rtUseCachedSample = useCacheSample;
	}

	public boolean isCorrelated() {
		return correlated;
	}

	public void setCorrelated(boolean correlated) {
		this.correlated = correlated;
	}

	/**
	 * Matches the parameter name case-insensitively and returns the first match. The position j is
	 * consulted only when no name matches.
	 */
	public ParseableI getParseableParam(String name, int j) {
		EList<DistSampParameter> params = getDistSampler().getParams();
		for (DistSampParameter pp : params) {
			if (pp.getName().equalsIgnoreCase(name)) {
				return new ParseableAnalyze(pp, calcRequirements.getPrefs().getNumericFormatting());
			}
		}
		// no parameter with that name: fall back to the one at the given position
		DistSampParameter target = params.get(j);
		// Guards only against a null element; a position past the end of the list throws from get
		// before this check.
		if (target != null) {
			return new ParseableAnalyze(target, calcRequirements.getPrefs().getNumericFormatting());
		}
		// Marks the sampler bad and still returns an empty expression, so callers get an object
		// while later values come out as NaN.
		badParameter = true;
		return new ParseableAnalyze("", null);
	}

	/**
	 * Name-only lookup: no positional fallback, and badParameter is left unchanged when nothing
	 * matches.
	 */
	public Optional<ParseableI> getParseableParam(String name) {
		for (DistSampParameter pp : getDistSampler().getParams()) {
			if (pp.getName().equalsIgnoreCase(name)) {
				return Optional
						.of(new ParseableAnalyze(pp, calcRequirements.getPrefs().getNumericFormatting()));
			}
		}
		return Optional.empty();
	}

	/**
	 * Finds the parameter by name or position, then splits its expression into one parseable per
	 * function argument. Each piece is built with the same numeric formatting, and lookup failures
	 * behave as in getParseableParam(String, int).
	 */
	public ParseableI[] getParseableParamArray(String name, int defaultIndex) {
		ParseableI eqn = getParseableParam(name, defaultIndex);
		return new AbstractParseableFactory() {
			@Override
			protected ParseableI createParseable(String value) {
				return new ParseableAnalyze(value, calcRequirements.getPrefs().getNumericFormatting());
			}
		}.splitFunctionParameterParseables(eqn);
	}

	@Override
	public ParseableI createParseable(String value) {
		return new ParseableAnalyze(value, calcRequirements.getPrefs().getNumericFormatting());
	}

	public MyRandGen getRandGen() {
		return myRandGen;
	}

	@Override
	public Optional<TableLookup> getTreeTable() {
		// Empty when no tree table is attached; otherwise it yields that table's lookup data.
		return treeTable.map(TreeTableDefinition::getData);
	}

}
