/*
 * Supplies a sensitivity data manager that returns hard-coded results instead of reading them from
 * tables. create stores the tree node in a static field, and getVariableNames and getOptionNames
 * later read that field, so create must run before either getter is called. The nested N-way
 * manager returns a constant list of polygon points built from the first two option names. The
 * interval values are a fixed four-element list, and isCE always reports true.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.reports.sensitivity.nway.SensitivityNWayDataManager;

import java.util.ArrayList;
import java.util.List;

public class SensitivityFakeDataManager extends SensitivityDataManager {

	public static class SensitivityFakeNWayDataManager extends SensitivityNWayDataManager{

		public SensitivityFakeNWayDataManager(SensitivityOutput out, String sensTableName,
				String otherTableName, int columns) throws Exception {
			super(out, sensTableName, otherTableName, columns);
		}
		/**
		 * Returns eight rows of {option name, x, y}: five for the first option (the corners of a
		 * 0–100 square and its centre 50,50) and three for the second option. Only the second
		 * option's middle point depends on col; for example, col 2 gives y = 50 + 5*2 = 60. At
		 * least two option names must exist.
		 */
		protected List<Object[]> getPoly(int col,double step) {
			List<Object[]> poly=new ArrayList<Object[]>();
			poly.add(new Object[]{getOptionNames().get(0), 0d, 0d});
			poly.add(new Object[]{getOptionNames().get(0), 0d, 100d});
			poly.add(new Object[]{getOptionNames().get(0), 100d, 100d});
			poly.add(new Object[]{getOptionNames().get(0), 100d, 0d});
			poly.add(new Object[]{getOptionNames().get(0), 50d, 50d});
			poly.add(new Object[]{getOptionNames().get(1), 0d, 0d});
			poly.add(new Object[]{getOptionNames().get(1), 50d, 50d+5*col});
			poly.add(new Object[]{getOptionNames().get(1), 100d, 0d});
			return poly;
		}
	}
	private static final long serialVersionUID = 4864676728849087506L;

	/**
	 * Sets the shared static node before construction, so every instance created afterwards reads
	 * names from this node. The sensitivity table name is fixed and the second table name is
	 * empty.
	 */
	public static SensitivityFakeDataManager create(SensitivityOutput out,
			int variablesNum, TreeNode node) throws Exception {
		SensitivityFakeDataManager.node=node;
		return new SensitivityFakeDataManager(out,  "SENS", "", variablesNum);
	}
	public SensitivityFakeDataManager(SensitivityOutput out,
			String sensTable, String sensIndTable, int variablesNum)
			throws Exception {
		super(out,  sensTable, sensIndTable, variablesNum);
	}
	@Override
	public boolean isCE() {
		return true;
	}

	/**
	 * Returns the same four values, 1 to 4.6 in steps of 1.2, whatever the arguments are.
	 */
	public static List<Double> getIntervalValues(
			SensitivityOutput out, int variablesNum) {
		List<Double> intervalValues=new ArrayList<Double>();
		intervalValues.add(1d);
		intervalValues.add(2.2);
		intervalValues.add(3.4);
		intervalValues.add(4.6);
		return intervalValues;
	}
	/**
	 * Shared by all instances and set only by create; both getters below dereference it.
	 */
	private transient static TreeNode node;
	@Override
	public List<String> getVariableNames() {
		List<String> varNames=new ArrayList<String>();
		for (VariableDefinition vd:node.getDefinitions()) {
			varNames.add(vd.getVariable());
		}
		// Keeps the first variablesNum names in the node's definition order; subList throws if
		// variablesNum exceeds the number of definitions.
		return varNames.subList(0, variablesNum);
	}
	protected List<String> optionNames;

	@Override
	public List<String> getOptionNames() {
		// The cached list is returned on every later call, even if create has since set a
		// different node.
		if (optionNames!=null) return optionNames;

		// This local list shadows the field until it is stored at the end.
		List<String> optionNames=new ArrayList<String>();
		for (TreeNode on:node.getChildren()) {
			optionNames.add(on.getLabel());
		}
		this.optionNames=optionNames;
		return optionNames;
	}

}
