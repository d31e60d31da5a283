package com.dradalia.treeagepro.identifiers;

import com.dradalia.treeagepro.evaluation.Variable;

/**
 * A built-in DradaLia keyword that is evaluated as a variable.
 */
public abstract class TreeSpecialKeyword extends Variable {
	/**
	 * Each subclass fixes the type that getValue returns.
	 */
	protected TreeSpecialKeyword(String name) {
		super(name);
	}
}
