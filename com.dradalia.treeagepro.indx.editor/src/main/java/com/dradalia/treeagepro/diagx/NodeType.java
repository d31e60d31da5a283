/*
 * Lists the four node kinds as EMF enumerators.
 */
package com.dradalia.treeagepro.diagx;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Kind of a .diagx node.
 */
public enum NodeType implements Enumerator {
	CHANCE, DECISION, DETERMINISTIC, VALUE;

	@Override
	public int getValue() {
		// Values follow declaration order, CHANCE 0 up to VALUE 3.
		return ordinal();
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	public String getLiteral() {
		return name();
	}
}
