/*
 * Pairs a segment's name with its decoded value. toString gives name=value, such as "count=3", or
 * "name=null" for filler.
 */
package com.dradalia.segment;

/**
 * The decoded value of one segment.
 */
public final class Value {

	private final String name;
	private final Object value;

	Value(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Object get() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
