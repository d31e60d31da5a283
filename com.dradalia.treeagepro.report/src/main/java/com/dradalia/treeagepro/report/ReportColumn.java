/*
 * Couples a required column label and a group index with two extractors, one giving a row's
 * display text and one its raw value.
 */
package com.dradalia.treeagepro.report;

import java.util.Objects;
import java.util.function.Function;

public class ReportColumn<T> {

	private final String label;
	private final int groupIndex;
	private final Function<T, String> getFormattedValue;
	private final Function<T, ?> getRawValue;

	/**
	 * @param label the column label
	 */
	public ReportColumn(String label, int groupIndex, Function<T, String> getLabel) {
		// With one extractor the same function serves both roles, so the raw value is the
		// formatted string.
		this(label, groupIndex, getLabel, getLabel);
	}

	public ReportColumn(String label, int groupIndex, Function<T, String> getFormattedValue, Function<T, ? extends Object> getRawValue) {
		// Only the label is checked for null; either extractor may be null until format or a
		// caller applies it.
		this.label = Objects.requireNonNull(label, "label");
		this.groupIndex = groupIndex;
		this.getFormattedValue = getFormattedValue;
		this.getRawValue = getRawValue;
	}

	public String format(T item) {
		return getFormattedValue.apply(item);
	}

	public String label() {
		return label;
	}

	public int groupIndex() {
		return groupIndex;
	}

	public Function<T, String> getFormattedValue() {
		return getFormattedValue;
	}

	public Function<T, ? extends Object> getRawValue() {
		return getRawValue;
	}
}
