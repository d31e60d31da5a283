/*
 * Holds one immutable row of six values: a kind code, an index, a cell reference, a variable name,
 * a value and a description.
 */
package com.dradalia.treeagepro.analysis.oda.impl;

public class BiLinkBean {
	
	private final int index;
	private final String excelCell;
	private final String variable;
	private final String description;
	private final String value;
	private final int type;

	/**
	 * Protected so rows normally come from the three factories below, which set the kind code.
	 * createInput gives 1 and always uses index 0. createOutput gives 2 and createStatsOutput
	 * gives 3, and both keep the index passed in.
	 */
	protected BiLinkBean(int type, int index, String excelCell, String variable, String value, String description) {
		this.type = type;
		this.index = index;
		this.excelCell = excelCell;
		this.variable = variable;
		this.description = description;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public String getExcelCell() {
		return excelCell;
	}

	public String getVariable() {
		return variable;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public static BiLinkBean createInput(String excelCell, String variable, String value, String description) {
		return new BiLinkBean(1, 0, excelCell, variable, value, description);
	}

	public static BiLinkBean createOutput(int index, String excelCell, String variable, String value, String description) {
		return new BiLinkBean(2, index, excelCell, variable, value, description);
	}

	public static BiLinkBean createStatsOutput(int index, String excelCell, String variable, String value, String description) {
		return new BiLinkBean(3, index, excelCell, variable, value, description);
	}
}
