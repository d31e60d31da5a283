/*
 * Sets up and runs one Apache Commons Math optimization for calibration. Callers chain the setters
 * (optimizer type, goal, origin, steps, bounds, thresholds, evaluation cap, callback and fitness)
 * and then call runAnalysis. runAnalysis builds the optimizer and its OptimizationData for the
 * chosen type and blocks until the run ends. The fitness wrapper reports each evaluated point to
 * the callback. stop sets a volatile flag that both the wrapper and the convergence checker read,
 * so a call from another thread ends the run early. termination then records whether the run
 * finished, hit the cap or was cancelled.
 */
package com.dradalia.treeagepro.analysis.calibration;

import com.dradalia.treeagepro.util.CalibrationConstants;
import com.dradalia.treeagepro.util.Pair;

import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;
import java.util.stream.IntStream;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateFunctionMappingAdapter;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.AbstractSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.BOBYQAOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.CMAESOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.MultiDirectionalSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.PowellOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.apache.commons.math3.random.JDKRandomGenerator;

public class CalibrationAnalysis {

	/**
	 * Outcome of the last runAnalysis: normal convergence, a TooManyEvaluationsException, or a
	 * stop request, which takes precedence over the other two.
	 */
	public enum Termination {
		FINISHED,
		MAX_EVALUATIONS,
		CANCELLED
	}
	/**
	 * minimize or maximize?
	 */
	private boolean goalType;
	/**
	 * Evaluation cap for every type except DETERMINISTIC_PARAMETER, which uses a fixed 1,000,000;
	 * CMAES also takes it as its iteration limit.
	 */
	private int maxEvaluations;
	private CalibrationConstants.OptimizerType optType;
	/**
	 * Starting point in bounded coordinates; the simplex and Powell cases first map it into
	 * unbounded space.
	 */
	private double[] origin;
	/**
	 * Per-dimension values whose meaning depends on the optimizer: simplex step sizes, the source
	 * of BOBYQA's initial radius (their minimum), interval counts for the grid search, or CMA-ES
	 * sigma.
	 */
	private double[] steps;
	private double[] lower, upper;

	/**
	 * Both feed the convergence checker; Powell also receives both directly, and BOBYQA uses
	 * relThresh as its stopping trust-region radius.
	 */
	private double relThresh, absThresh;

	private MultivariateFunction fitness;
	/**
	 * The fitness wrapper calls this on every real evaluation without a null check, so it has to
	 * be set before runAnalysis.
	 */
	private Consumer<Pair<double[], Double>> evalCallback;

	/**
	 * Set after completion.
	 */
	private Termination termination;

	/**
	 * Is the optimization running?
	 */
	private boolean running = false;

	/**
	 * Volatile so a stop from another thread is seen inside the running optimizer. runAnalysis
	 * resets it, so a stop issued before the run starts has no effect.
	 */
	private volatile boolean stopped;

	public CalibrationAnalysis setGoalType(boolean goalType) {
		this.goalType = goalType;
		return this;
	}

	public CalibrationAnalysis setMaxEvaluations(int maxEvaluations) {
		this.maxEvaluations = maxEvaluations;
		return this;
	}

	public CalibrationAnalysis setOptType(CalibrationConstants.OptimizerType optType) {
		this.optType = optType;
		return this;
	}

	public CalibrationAnalysis setOrigin(double[] origin) {
		this.origin = origin;
		return this;
	}

	public CalibrationAnalysis setSteps(double[] steps) {
		this.steps = steps;
		return this;
	}

	public CalibrationAnalysis setBounds(double[] lower, double[] upper) {
		this.lower = lower;
		this.upper = upper;
		return this;
	}

	public CalibrationAnalysis setEvalCallback(Consumer<Pair<double[], Double>> evalCallback) {
		this.evalCallback = evalCallback;
		return this;
	}

	public int getMaxEvaluations() {
		return this.maxEvaluations;
	}

	/**
	 * Retrieves the termination state. Null if no calibration has terminated yet.
	 */
	public Termination getTermination() {
		return this.termination;
	}

	public void stop() {
		this.stopped = true;
	}

	public boolean isRunning() {
		return this.running;
	}

	public boolean isStopped() {
		return this.stopped;
	}

	/**
	 * Set the fitness function.
	 */
	public CalibrationAnalysis setFitness(ToDoubleFunction<double[]> func) {
		/**
		 * The fitness wrapper.
		 * - once stopped, the fitness function is no longer invoked and 0 is returned.
		 * - otherwise each evaluation is reported to the evaluation callback.
		 */
		this.fitness = point -> {
			// Once stopped, the real fitness is skipped and 0 is returned; the checker then ends
			// the run at its next check.
			if (this.stopped) {
				return 0;
			} else {
				double res = func.applyAsDouble(point);
				Pair<double[], Double> pair = new Pair<>(point, res);
				this.evalCallback.accept(pair);
				return res;
			}
		};
		return this;
	}

	public CalibrationAnalysis setThresholds(double relThresh, double absThresh) {
		this.relThresh = relThresh;
		this.absThresh = absThresh;
		return this;
	}

	public void runAnalysis() {

		// Clears any earlier stop so the same instance can run again.
		this.stopped = false;

		// Reports convergence as soon as the analysis is stopped.
		SimpleValueChecker checker = new SimpleValueChecker(this.relThresh, this.absThresh) {
			@Override
			public boolean converged(final int iteration, final PointValuePair previous, final PointValuePair current) {
				if (CalibrationAnalysis.this.stopped || super.converged(iteration, previous, current)) {
					return true;
				}
				return false;
			}

		};
		MultivariateOptimizer optimizer;
		OptimizationData[] optData;

		// true means minimize, false means maximize.
		GoalType goal = this.goalType ? GoalType.MINIMIZE : GoalType.MAXIMIZE;

		switch (this.optType) {
		case MULTI_DIRECTIONAL:
		case NELDER_MEAD: {
			// The adapter maps the bounded problem to an unbounded one because these simplex
			// methods take no bounds; the fitness still receives points in bounded space.
			MultivariateFunctionMappingAdapter adapter = new MultivariateFunctionMappingAdapter(this.fitness, this.lower, this.upper);

			double[] origin = adapter.boundedToUnbounded(this.origin);
			// Each step is converted by mapping origin+step into unbounded space and subtracting
			// the mapped origin. For example, origin 0.5 and step 0.1 within [0,1] become the
			// distance between the mapped values of 0.6 and 0.5.
			double[] upperStep = IntStream.range(0, this.steps.length).mapToDouble(i -> this.origin[i] + this.steps[i]).toArray();
			double[] ub = adapter.boundedToUnbounded(upperStep);
			// Simplex steps measured in the unbounded space.
			double[] simplexSteps = IntStream.range(0, this.steps.length).mapToDouble(i -> ub[i] - origin[i]).toArray();
			optimizer = new SimplexOptimizer(checker);
			AbstractSimplex simplex = this.optType == CalibrationConstants.OptimizerType.NELDER_MEAD ? new NelderMeadSimplex(simplexSteps) : new MultiDirectionalSimplex(simplexSteps);
			optData = new OptimizationData[] {
					goal,
					new MaxEval(this.maxEvaluations),
					new ObjectiveFunction(adapter),
					simplex,
					new InitialGuess(origin),
				};
			break;
		}

		case BOBYQA: {
			// Number of interpolation points: 2n+1.
			int dim = this.lower.length;
			// The initial trust radius is the smallest step. dim comes from the lower bounds, so
			// steps, upper and origin need at least that length, and getAsDouble throws if dim is
			// 0.
			double initRadius = IntStream.range(0, dim).mapToDouble(i -> this.steps[i]).min().getAsDouble();
			// Uses 2*dim+1 interpolation points, for example 7 for three parameters.
			optimizer = new BOBYQAOptimizer(dim * 2 + 1, initRadius, relThresh);

			optData = new OptimizationData[] {
					goal,
					new MaxEval(this.maxEvaluations),
					new ObjectiveFunction(this.fitness),
					new InitialGuess(this.origin),
					new SimpleBounds(lower, upper),
			};
			break;
		}

		case DETERMINISTIC_PARAMETER:
			// Exhaustive grid search over the bounds, with steps giving the interval count per
			// dimension; a grid larger than the fixed 1,000,000 cap ends as MAX_EVALUATIONS.
			optimizer = new RangesOptimizer(checker);
			optData = new OptimizationData[] {
					goal,
					new MaxEval(1_000_000),
					new RangesOptimizer.Intervals(this.steps),
					new ObjectiveFunction(this.fitness),
					new SimpleBounds(this.lower, this.upper),
			};
			break;

		case POWELL: {
			MultivariateFunctionMappingAdapter adapter = new MultivariateFunctionMappingAdapter(this.fitness, this.lower, this.upper);
			double[] origin = adapter.boundedToUnbounded(this.origin);
			// Powell also works in unbounded coordinates through the adapter and takes no step
			// sizes.
			optimizer = new PowellOptimizer(this.relThresh, this.absThresh, checker);
			optData = new OptimizationData[] {
					goal,
					new MaxEval(this.maxEvaluations),
					new ObjectiveFunction(adapter),
					new InitialGuess(origin),
			};
			break;
		}

		case CMAES:
				// Arguments in order: maxEvaluations as the iteration cap, stop fitness 0, active
				// CMA off, diagonal-only for 1 iteration, feasibility checked 1 time, an unseeded
				// JDK random generator (so runs can differ), and no statistics.
				optimizer = new CMAESOptimizer(this.maxEvaluations, 0, false, 1, 1, new JDKRandomGenerator(), false,
							checker);
			optData = new OptimizationData[] {
					goal,
					new MaxEval(this.maxEvaluations),
					new ObjectiveFunction(this.fitness),
					new InitialGuess(this.origin),
					new SimpleBounds(this.lower, this.upper),
					new CMAESOptimizer.Sigma(this.steps),
					new CMAESOptimizer.PopulationSize(5),
				};
			break;

		// For any other type the method returns without running, leaving running false and
		// termination unchanged.
		default:
			return;
		}

		try {
			this.running = true;
			// Blocks until the run converges or throws. The returned optimum is not kept, so
			// callers see results only through the evaluation callback.
			optimizer.optimize(optData);
			this.termination = this.stopped ? Termination.CANCELLED : Termination.FINISHED;
		} catch (TooManyEvaluationsException e) {
			// Exceeding MaxEval throws this exception, but a stop still counts as CANCELLED. Any
			// other exception propagates and leaves termination unchanged.
			this.termination = this.stopped ? Termination.CANCELLED : Termination.MAX_EVALUATIONS;
		} finally {
			// running is reset even when an exception escapes.
			this.running = false;
		}
	}

}
