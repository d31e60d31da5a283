/*
 * Finds the PythonFunctionID whose funcName equals the requested name and wraps it, with the given
 * metadata, in a new PythonFunctions; a name with no match returns null.
 */
package com.dradalia.treeagepro.functions.python;

import com.dradalia.treeagepro.functions.ExternalFunction;
import com.dradalia.treeagepro.functions.ExternalFunctionFactory;

public class PythonFunctionFactory extends ExternalFunctionFactory {

	@Override
	public ExternalFunction createFunction(String name, String category, String description, String example) {
		for (PythonFunctionID fi : PythonFunctionID.values()) {
			if (fi.funcName.equals(name))
				return new PythonFunctions(fi, category, description, example);
		}
		return null;
	}

}
