/*
 * Supplies node-collapse thresholds to importing code; the nested interface supplies a package ID.
 */
package com.dradalia.treeagepro.v200x.importing;

public interface IImportTreeFileJob {

	interface IImportProtectedPackageHandler {
		String getPackageID();
	}

	int getDynamicCollapseThreshold();

	int getHardCollapseThreshold();
}
