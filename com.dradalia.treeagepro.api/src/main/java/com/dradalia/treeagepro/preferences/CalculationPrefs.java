/*
 * Registers defaults for the two global-tables preference keys through PrefConst.putDefault: the
 * project-add flag is true and the directory is empty.
 */
package com.dradalia.treeagepro.preferences;

public class CalculationPrefs  {

	public static final String GLOBAL_TABLES_PROJECT_ADD = "globalTablesProjectAdd";

	public static final String GLOBAL_TABLES_PROJECT_DIR = "globalTablesProjectDir";

	static void setDefaults() {
		PrefConst.putDefault(GLOBAL_TABLES_PROJECT_ADD, true);
		PrefConst.putDefault(GLOBAL_TABLES_PROJECT_DIR, "");
	}

	public CalculationPrefs() {
	}

	public static void getDefaults() {
	}
}
