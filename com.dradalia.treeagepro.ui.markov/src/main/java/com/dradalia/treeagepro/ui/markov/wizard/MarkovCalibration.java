/*
 * Fits the Weibull rates and shapes of a Markov model's transitions to observed PFS and OS
 * survival tables. run checks the parameters and builds either a bounded Nelder–Mead optimizer or
 * a BOBYQA optimizer. The optimizer then calls fitness many times; each call integrates the state
 * occupancy equations and scores them against the tables. Each evaluation is appended to the data
 * object's calibrationHistory, and the lowest-error entry supplies the calibrated values before
 * finish is signalled.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.ui.markov.wizard.MarkovCalibrationData.CalibrationEntry;
import com.dradalia.treeagepro.ui.markov.wizard.MarkovCalibrationData.ParameterProperties;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.ode.AbstractIntegrator;
import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.nonstiff.ClassicalRungeKuttaIntegrator;
import org.apache.commons.math3.ode.sampling.StepHandler;
import org.apache.commons.math3.ode.sampling.StepInterpolator;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateFunctionMappingAdapter;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.BOBYQAOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;

public class MarkovCalibration {

	/**
	 * Links a transition from state index from to state index to; index selects its rate and shape
	 * at positions 2*index and 2*index+1 of the parameter vector.
	 */
	protected record TransitionInfo(int from, int to, int index) {
	}

	private final MarkovCalibrationData data;
	/**
	 * Lookup tables are built once from the observed curves; a table stays null when its curve was
	 * not supplied, and fitness then skips that curve.
	 */
	private TreeTableDefinition pfsTable;
	private TreeTableDefinition osTable;

	public MarkovCalibration(MarkovCalibrationData data) {
		this.data = data;
		if (data.pfsData != null) {
			pfsTable = ParserIdentifierTables.createTable(data.pfsData);
		}
		if (data.osData != null) {
			osTable = ParserIdentifierTables.createTable(data.osData);
		}
	}

	public void run() {
		List<ParameterProperties> paramProperties = data.paramProperties;
		if (!checkParams(paramProperties)) {
			return;
		}

		// This must run before optimizing, because fitness reads transInfos on every evaluation.
		data.fillTransitionInfos();

		double[] initial = paramProperties.stream().mapToDouble(p -> p.initialValue).toArray();
		double[] lower = paramProperties.stream().mapToDouble(p -> p.lowValue).toArray();
		double[] upper = paramProperties.stream().mapToDouble(p -> p.highValue).toArray();
		// Each step is a tenth of the range; a rate with bounds 0.01 and 1 gets a step of 0.099.
		double[] steps = paramProperties.stream().mapToDouble(p -> (p.highValue - p.lowValue) / 10).toArray();

		MultivariateOptimizer optimizer;
		OptimizationData[] datas;

		if (data.algorithm == 0) {
			var checker = new SimpleValueChecker(data.relThreshold, data.absThreshold);
			var mapper = new MultivariateFunctionMappingAdapter(this::fitness, lower, upper);

			// Nelder–Mead searches an unbounded space, so the step is converted by mapping initial
			// plus step (minus step when that would reach the upper bound) and taking the difference.
			var unboundedInitial = mapper.boundedToUnbounded(initial);
			// For a rate starting at 0.1 with step 0.099, 0.199 is below the upper bound 1, so the
			// forward point 0.199 is mapped.
			var unboundedBase = mapper.boundedToUnbounded(IntStream.range(0, steps.length)
					.mapToDouble(i -> initial[i] + steps[i] < upper[i] ? initial[i] + steps[i] : initial[i] - steps[i]).toArray());

			double[] unboundedSteps = IntStream.range(0, steps.length).mapToDouble(i -> unboundedBase[i] - unboundedInitial[i]).toArray();
			optimizer = new SimplexOptimizer(checker);
			datas = new OptimizationData[] {
					GoalType.MINIMIZE,
					new MaxEval(data.maxSteps),
					new ObjectiveFunction(mapper),
					new NelderMeadSimplex(unboundedSteps),
					new InitialGuess(unboundedInitial)
			};
		} else {
			// BOBYQA starts with a trust radius equal to the widest parameter range, uses 2n+1
			// interpolation points for n parameters, and stops when the radius shrinks to
			// relThreshold; absThreshold is not used on this path.
			double initialRho = IntStream.range(0, upper.length).mapToDouble(i -> upper[i] - lower[i]).max().getAsDouble();
			optimizer = new BOBYQAOptimizer(paramProperties.size() * 2 + 1, initialRho, data.relThreshold);
			datas = new OptimizationData[] {
					GoalType.MINIMIZE,
					new MaxEval(data.maxSteps),
					new ObjectiveFunction(this::fitness),
					new InitialGuess(initial),
					new SimpleBounds(lower, upper)
			};
		}

		// The history is reset before optimizing, so getBestEntry only sees this run's
		// evaluations.
		data.calibrationHistory = new ArrayList<>();

		try {
			optimizer.optimize(datas);
		} catch (TooManyEvaluationsException e) {
			System.out.println("Maximum number of evaluations exceeded");
		} catch (Exception e) {
			MessageDialog.openError(null, "Calibration Error", e.getLocalizedMessage());
		}

		if (Platform.inDevelopmentMode()) {
			data.printHistory();
		}

		// The parameters come from the recorded inputs rather than from the optimizer's return
		// value, so locked parameters report their initial values; at least one evaluation must
		// have been recorded.
		double[] bestParams = data.getBestEntry().params();
		for (int i = 0; i < paramProperties.size(); ++i) {
			paramProperties.get(i).calibratedValue = String.valueOf(MathUtils.round(bestParams[i], 6));
		}

		data.finish();
	}

	/**
	 * Stops at the first parameter whose initial value lies outside its bounds and shows an error
	 * dialog for it.
	 */
	private boolean checkParams(List<ParameterProperties> parameters) {
		for (var param : parameters) {
			if (param.initialValue < param.lowValue) {
				MessageDialog.openError(null, "Calibration Error", "Initial value of " + param.name + " is lower than the lower bound");
				return false;
			} else if (param.initialValue > param.highValue) {
				MessageDialog.openError(null, "Calibration Error", "Initial value of " + param.name + " is higther than the upper bound");
				return false;
			}
		}
		return true;
	}

	/**
	 * Objective for the optimizer: it returns the time-weighted squared distance between the
	 * simulated and observed survival curves and records the evaluation in the history.
	 */
	private double fitness(double[] params) {
		double[] input = new double[params.length];
		for (int i = 0; i < input.length; ++i) {
			// A locked parameter ignores the optimizer's value and keeps its initial value.
			input[i] = data.paramProperties.get(i).unlock ? params[i] : data.paramProperties.get(i).initialValue;
		}

		int dims = data.states.size();
		FirstOrderDifferentialEquations equations = new FirstOrderDifferentialEquations() {
			@Override
			public int getDimension() {
				return dims;
			}

			@Override
			public void computeDerivatives(double t, double[] y, double[] yDot) {
				Arrays.fill(yDot, 0);
				for (TransitionInfo trans : data.transInfos) {
					int offset = trans.index * 2;
					// The flow out of from is the Weibull hazard at t times the mass in from, and
					// the same amount enters to, so total probability stays constant.
					yDot[trans.from] -= weibullHazard(input[offset], input[offset + 1], t) * y[trans.from];
					yDot[trans.to] += weibullHazard(input[offset], input[offset + 1], t) * y[trans.from];
				}
			}
		};
		// This fixed Runge–Kutta step also weights each squared difference, which makes error a
		// rectangle-rule integral over time.
		var integrationStep = 0.1;

		var handler = new StepHandler() {
			double error = 0;

			@Override
			public void init(double t0, double[] y0, double t) {
			}

			@Override
			public void handleStep(StepInterpolator interpolator, boolean isLast) {
				double t = interpolator.getCurrentTime();
				double[] values = interpolator.getInterpolatedState();

				double pfsValue = 0;
				double osValue = 0;
				for (int i = 0; i < dims; ++i) {
					// States marked PFS count toward both the PFS and OS curves; states marked OS
					// count only toward OS.
					if (data.stateToSurvival.getValue(i, 0).orElse(false)) {
						// PFS
						pfsValue += values[i];
						osValue += values[i];
					}
					if (data.stateToSurvival.getValue(i, 1).orElse(false)) {
						// OS
						osValue += values[i];
					}
				}

				// The curves are compared only up to the last time in each table, so no error
				// builds up beyond the observed data.
				if (pfsTable != null && t <= pfsTable.getSortedList().getLast().getIndex()) {
					double dist = pfsTable.lookup(t) - pfsValue;
					error += dist * dist * integrationStep;
				}
				if (osTable != null && t <= osTable.getSortedList().getLast().getIndex()) {
					double dist = osTable.lookup(t) - osValue;
					error += dist * dist * integrationStep;
				}
			}
		};

		AbstractIntegrator integrator = new ClassicalRungeKuttaIntegrator(integrationStep);
		integrator.addStepHandler(handler);

		double[] start = new double[dims];
		// All probability mass starts in the first state.
		start[0] = 1;
		double[] end = new double[dims];
		integrator.integrate(equations, 0, start, data.timeHorizon, end);

		// Records the effective inputs, the occupancy at timeHorizon and the error.
		data.calibrationHistory.add(new CalibrationEntry(input, end.clone(), handler.error));
		return handler.error;
	}

	private double weibullHazard(double rate, double shape, double time) {
		// At t=0 this returns 0, which avoids an infinite power when shape is below 1; with shape
		// 1 the hazard equals rate, for example 0.1 per unit time.
		return time == 0 ? 0 : rate * shape * Math.pow(time, shape - 1);
	}
}
