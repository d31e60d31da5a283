/*
 * Builds the rows and header of a report comparing variable sets. The sets are read from the data
 * provider parameters and pivoted so that each variable name gets one row. That row holds one
 * value per set, in set order. getItems and getColumns must get the same list so each value lines
 * up under its set's column.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.treeagepro.analysis.reports.util.EvaluatedVariable;
import com.dradalia.treeagepro.analysis.reports.util.VariableSetUtil;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A row of the variable set difference report.
 */
public final class VariableSetDiffReportItem implements ReportItem {

	public final String variable;
	public final String description;
	public final List<Double> values;

	public VariableSetDiffReportItem(String variable, String description, List<Double> values) {
		this.variable = variable;
		this.description = description;
		this.values = values;
	}

	/**
	 * The data provider parameter "VariableSetDiffs" must hold a VariableSetUtil.VariableSetDiffs.
	 */
	public static List<VariableSetUtil.VariableSetDiff> getVariableSetDiffs(ReportHelper rh) {
		// get a list of "VariableSetDiff" from the "VariableSetDiffs" object in the data provider params
		VariableSetUtil.VariableSetDiffs variableSetDiffs = (VariableSetUtil.VariableSetDiffs) rh.getDataContextInput().getReportParameters().getDataProviderParameters().get("VariableSetDiffs");
		return variableSetDiffs.variables();
	}

	public static List<VariableSetDiffReportItem> getItems(List<VariableSetUtil.VariableSetDiff> variableSetDiffs) {
		// the key is the variable name, the inner key is the set name, the value is the variable
		TreeMap<String, Map<String, EvaluatedVariable>> map = new TreeMap<>();
		// The TreeMap orders rows by variable name in String order. A name repeated within one set
		// keeps its last variable.
		for (VariableSetUtil.VariableSetDiff set : variableSetDiffs) {
			for (EvaluatedVariable variable : set.variables()) {
				Map<String, EvaluatedVariable> sets = map.computeIfAbsent(variable.name(), k -> new HashMap<>());
				sets.put(set.name(), variable);
			}
		}
		return map.entrySet().stream().map(entry -> {
			String name = entry.getKey();
			Map<String, EvaluatedVariable> values = entry.getValue();
			// One entry per set in list order, null where a set lacks the variable. For sets
			// A{x=1} and B{x=2, y=3}, the rows are x [1.0, 2.0] and y [null, 3.0].
			List<Double> doubles = variableSetDiffs.stream()
				.map(set -> {
					EvaluatedVariable var = values.get(set.name());
					return var == null ? null : Double.valueOf(var.value());
				})
				.collect(Collectors.toList());
			// Each inner map got at least one put, so orElseThrow cannot throw. When sets give
			// different descriptions, the one taken depends on HashMap order.
			String description = values.values().stream().findFirst().map(EvaluatedVariable::description).orElseThrow();
			return new VariableSetDiffReportItem(name, description, doubles);
		}).toList();
	}

	/**
	 * Yields "Variable", "Description" and then one set name per set, so there are two more
	 * columns than sets, matching each row's values.
	 */
	public static List<String> getColumns(List<VariableSetUtil.VariableSetDiff> variableSetDiffs) {
		Stream.Builder<String> builder = Stream.builder();
		builder.add("Variable");
		builder.add("Description");
		for (VariableSetUtil.VariableSetDiff variableSetDiff : variableSetDiffs) {
			builder.add(variableSetDiff.name());
		}
		return builder.build().toList();
	}

}
