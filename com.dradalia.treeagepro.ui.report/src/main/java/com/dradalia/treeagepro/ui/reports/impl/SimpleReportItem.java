package com.dradalia.treeagepro.ui.reports.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a text report: field values by field name.
 */
public class SimpleReportItem {

	protected final Map<String, Object> values = new LinkedHashMap<>();

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	/**
	 * The value as text, or "" when it is absent.
	 */
	public String getStringValue(String name) {
		Object value = values.get(name);
		return value == null ? "" : String.valueOf(value);
	}
}
