/*
 * Builds SQL column-definition strings for the sensitivity output tables. Most tables use fixed
 * constant lists, but the two get methods expand a "{var}" placeholder in a template into one
 * column per strategy or per variable value. Each generated column comes from a pattern whose
 * "{x}" is replaced by a number or a value.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.internal;

public class OutputTableColumns {
	/**
	 * "{x}" becomes a 1-based strategy number, giving columns such as strategy_1 DOUBLE.
	 */
	public static String STRATEGY_DOUBLE = "strategy_{x} DOUBLE";
	/**
	 * The name is double-quoted so that a numeric value such as 0.5 can serve as a column name.
	 */
	public static String VAR_DOUBLE = "\"{x}\" DOUBLE";
	public static String MARKERS = "(id INTEGER, x DOUBLE, y DOUBLE, text VARCHAR)";
	public static String SENSITIVITY_THRESHOLDS = 
		"(attributeName VARCHAR, variableName VARCHAR, variable DOUBLE, comparator VARCHAR, baseline VARCHAR, expValue DOUBLE,wtp DOUBLE)";
	
	/**
	 * Returns the column definitions of the given table with one column
	 * per strategy, or null if the table has no variable columns.
	 */
	public static String get(String tableName, int numberOfStrategies) {
		// Example with 3 strategies: "(variable DOUBLE, strategyIndex INT, strategy VARCHAR,
		// strategy_1 DOUBLE, strategy_2 DOUBLE, strategy_3 DOUBLE)".
		if("SensitivitySimpleVarCol".equals(tableName)) {
			String tmplate = OutputTableColumns.SENSITIVITY_SIMPLE_VARCOL;
			return getVarColumnName(tmplate, STRATEGY_DOUBLE, numberOfStrategies);
		}
		return null;
	}
	
	
	/**
	 * Returns the column definitions of the given table with one column
	 * per entry of varArray, or null if the table has no variable columns.
	 */
	public static String get(String tableName, Object[] varArray) {
		// Example with varArray {0.5, 1.0}: "(variable DOUBLE, variableName VARCHAR, "0.5" DOUBLE,
		// "1.0" DOUBLE)".
		if("SensitivitySimpleTwoWayVarCol".equals(tableName)) {
			String tmplate = "(variable DOUBLE, variableName VARCHAR, {var})";
			return getVarColumnName(tmplate, VAR_DOUBLE, varArray);
		}
		return null;
	}
	
	private static String getVarColumnName(
		String template, String columnPattern, Object[] subst) 
	{
		String colList="";
		// The loop exits after the last item and before the separator, so the list has commas only
		// between items.
		for(int i=0, n=subst.length; true; ++i) {
			colList += columnPattern.replace("{x}", String.valueOf(subst[i]));
			if(i+1 == n) break;
			colList += ", ";
		}
		return template.replace("{var}", colList);
	}
	
	private static String getVarColumnName(
			String template, String columnPattern, int n) 
	{
			String colList = "";
			// Numbering starts at 1 and stops when i reaches n, so it produces exactly n columns
			// for n of 1 or more.
			for(int i=1; true; ++i) {
				String item = columnPattern.replace("{x}", String.valueOf(i));
				colList += item;
				if(i == n) break;
				colList += ", ";
			}
			return template.replace("{var}", colList);
	}

	
	public static final String SENSITIVITY_SIMPLE = 
		"(variable DOUBLE, variableName VARCHAR, strategyIndex INT, strategy VARCHAR, expValue DOUBLE)";
	public static final String SENSITIVITY_CE = 
		"(variable DOUBLE, variableName VARCHAR, strategyIndex INT, strategy VARCHAR, " +
		"cost DOUBLE, eff DOUBLE, ce DOUBLE, incrCost DOUBLE, incrEff DOUBLE, incrCE DOUBLE, " +
		"dominated VARCHAR)";
	public static final String CE_DECISION_INFO_COLS = 
		" (variable DOUBLE, variableName VARCHAR, strategyName VARCHAR, cost DOUBLE, eff DOUBLE, " +
		"incrCost DOUBLE, incrEff DOUBLE, incrCE DOUBLE, marginalSpecial VARCHAR, " +
		"avgCE DOUBLE, origOrder INT, rank INT, subset VARCHAR)";
	
	/**
	 * "{var}" is replaced by the generated strategy columns in get(String, int).
	 */
	public static final String SENSITIVITY_SIMPLE_VARCOL = 
		"(variable DOUBLE, strategyIndex INT, strategy VARCHAR, {var})";
	public static final String STRATEGY = 
		"(strategyNumber SMALLINT, strategyName VARCHAR)";
}
