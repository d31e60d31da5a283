/*
 * Wraps a value table so Python code can index it: a single number gives a one-dimensional lookup
 * and a pair gives a two-dimensional one, with both the dunder and plain getitem names forwarding
 * to the same lookups.
 */
package com.dradalia.treeagepro.functions.python;

import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;

import org.python.core.PyTuple;

public class PythonDradaLiaTable {
	private final TreeTableDefinition table;

	public PythonDradaLiaTable(TreeTableDefinition table) {
		this.table = table;
	}

	public double __getitem__(Object index) {
		// Python t[1, 2] arrives as one PyTuple; its first two elements are read as x and y, so
		// t[1, 2] becomes lookup(1.0, 2.0).
		if (index instanceof PyTuple) {
			PyTuple tuple = (PyTuple) index;
			double x = ((Number) tuple.get(0)).doubleValue();
			double y = ((Number) tuple.get(1)).doubleValue();
			return table.lookup(x, y);
		} else if (index instanceof Number) {
			double i = ((Number) index).doubleValue();
			return table.lookup(i);
		} else {
			throw new EvaluationException("Unknown index type");
		}
	}

	public double __getitem__(Number i, Number j) {
		return table.lookup(i.doubleValue(), j.doubleValue());
	}

	public double getitem(Object index) {
		return __getitem__(index);
	}

	public double getitem(Number i, Number j) {
		return __getitem__(i, j);
	}
}
