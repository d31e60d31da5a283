/*
 * Holds a variable's name, description and evaluated value, and the constructor rejects a null
 * name or description with a NullPointerException.
 */
package com.dradalia.treeagepro.analysis.reports.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable VO class encapsulating name, description, and evaluated value of
 * a variable.
 */
public final class EvaluatedVariable implements Serializable {
	private final String name;
	private final String description;
	private final double value;

	public EvaluatedVariable(String name, String description, double value) {
		this.name = Objects.requireNonNull(name);
		this.description = Objects.requireNonNull(description);
		this.value = value;
	}

	public String name() {
		return name;
	}

	public String description() {
		return description;
	}

	public double value() {
		return value;
	}
}
