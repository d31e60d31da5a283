/*
 * Holds the settings, parameter list and results that the Markov calibration wizard and
 * MarkovCalibration share. updateStates rebuilds the transition expressions and the Rate/Shape
 * parameter pairs from the wizard's states. fillTransitionInfos numbers the same transitions in
 * the same order, so the optimizer's vector lines up with them. finish marks completion and runs
 * the registered callback.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.google.common.collect.Maps;
import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.report.StateToSurvivalData;
import com.dradalia.treeagepro.ui.markov.wizard.MarkovCalibration.TransitionInfo;
import com.dradalia.treeagepro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MarkovCalibrationData {

	/**
	 * One fitness evaluation: the effective parameters, the final state occupancy and the error.
	 */
	public record CalibrationEntry(double[] params, double[] transitions, double error) {
	}

	public List<MarkovModelWizardState> states;
	public Map<Pair<String, String>, String> transitoins;

	public List<TransitionInfo> transInfos;
	public double timeHorizon;
	public StateToSurvivalData stateToSurvival;

	/**
	 * 0 selects Nelder–Mead; any other value selects BOBYQA.
	 */
	public int algorithm = 0;
	/**
	 * Caps the number of objective evaluations.
	 */
	public int maxSteps = 1000;
	public double relThreshold = 1e-4;
	public double absThreshold = 1e-6;
	public List<ParameterProperties> paramProperties;
	public Table pfsData;
	public Table osData;
	public boolean done;

	private Runnable finishRunnable;
	public List<CalibrationEntry> calibrationHistory;

	public static class ParameterProperties {
		boolean unlock = true;
		String name;
		double initialValue;
		double lowValue;
		double highValue;
		String calibratedValue = "";

		public ParameterProperties(String name, double initialValue) {
			this.name = name;
			this.initialValue = initialValue;
			// The default bounds run from a tenth to ten times the initial value, so a rate of 0.1
			// gets 0.01 to 1; an initial value of 0 gives bounds of 0 and 0.
			this.lowValue = initialValue / 10;
			this.highValue = initialValue * 10;
		}
	}

	public MarkovCalibrationData() {
		stateToSurvival = new StateToSurvivalData(List.of("PFS", "OS", "Dead"), List.of(""));
	}

	/**
	 * Walks the states and their transitions in the same nested order as updateStates and skips
	 * self-transitions, so the k-th enabled transition gets index k and parameters 2k and 2k+1.
	 */
	public void fillTransitionInfos() {
		int index = 0;
		transInfos = new ArrayList<>();
		for (int i = 0; i < states.size(); ++i) {
			MarkovModelWizardState from = states.get(i);
			for (int j = 0; j < from.transitions.size(); ++j) {
				if (i != j && from.transitions.get(j).transition) {
					transInfos.add(new TransitionInfo(i, j, index));
					++index;
				}
			}
		}
	}

	/**
	 * Resets the parameters and the completion flag. For each enabled transition to another state,
	 * it adds an expression keyed by the pair of state names, followed by a Rate parameter (0.1)
	 * and a Shape parameter (1.0), in that order.
	 */
	public void updateStates(MarkovWizardData _data) {
		this.states = _data.states;
		this.transitoins = Maps.newHashMap();
		this.paramProperties = new ArrayList<>();
		this.done = false;

		for (int i = 0; i < states.size(); ++i) {
			MarkovModelWizardState state = states.get(i);
			for (int j = 0; j < state.transitions.size(); ++j) {
				if (i != j && state.transitions.get(j).transition) {
					String shortName = state.transitions.get(j).getShortName(j, i);
					transitoins.put(new Pair<>(state.name, states.get(j).name),
							"distTransProb(\"dist_p" + shortName + "\"; _stage; 1)");
					paramProperties.add(new ParameterProperties("p" + shortName + "_Rate", 0.1));
					paramProperties.add(new ParameterProperties("p" + shortName + "_Shape", 1.0));
				}
			}
		}

		StateToSurvivalData newStateToSurvival = new StateToSurvivalData(List.of("PFS", "OS", "Dead"),
				states.stream().map(s -> s.name).toList());
		// Copies the positive entries of the previous mapping into a new one keyed by the current
		// state names.
		newStateToSurvival.setEntries(stateToSurvival.getPositiveEntries());
		stateToSurvival = newStateToSurvival;
	}

	public void setFinishRunnable(Runnable finishRunnable) {
		this.finishRunnable = finishRunnable;
	}

	public void finish() {
		this.done = true;
		// setFinishRunnable must have been called before this.
		this.finishRunnable.run();
	}

	public CalibrationEntry getBestEntry() {
		// The entry with the lowest error wins; the history must not be empty.
		return calibrationHistory.stream().min(Comparator.comparing(CalibrationEntry::error)).get();
	}

	/**
	 * Prints one line per evaluation, with the parameters and occupancies shown to six decimals.
	 */
	public void printHistory() {
		for (int i = 0; i < calibrationHistory.size(); ++i) {
			var entry = calibrationHistory.get(i);
			String paramsStr = String.join(
					", ",
					Arrays.stream(entry.params).mapToObj(v -> String.format("%.6f", v)).toArray(String[]::new));
			String transitionsStr = String.join(
					", ",
					Arrays.stream(entry.transitions).mapToObj(v -> String.format("%.6f", v)).toArray(String[]::new));
			System.out.println(String.format("%4d: parameteres: %s, transitions: %s, error: %f", i, paramsStr, transitionsStr, entry.error));
		}
	}
}
