/*
 * Decides whether a calculation may go ahead under the tree's utility preference: when utility is
 * enabled it checks the tree document and returns false if that check fails, otherwise true.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

public class UtilityCalculation {
	public static boolean checkUtil(AnalysisBase.CalcRequirements req, String calculatedTotal) {
		// With utility disabled no check runs and the result is true.
		if (req.getTreePrefsData().prefs.UseUtility()) {
			String report = null;
			// The last argument tells the check whether no calculated total was supplied.
			Boolean ok = check(req.getTreeDoc(), report, calculatedTotal == null);
			if (!ok) {
				report = new StringBuilder(String.valueOf(report)).append("\n").toString();
			report = new StringBuilder(String.valueOf(report)).append("\n").toString();
			if (calculatedTotal != null) {
				report = new StringBuilder(String.valueOf(report)).append(calculatedTotal).toString();
				report = new StringBuilder(String.valueOf(report)).append("\n").toString();
				report = new StringBuilder(String.valueOf(report)).append("\n").toString();
			}
			return false;
			}
		}
		return true;
	}

	// Always reports the utility settings as valid.
	private static boolean check(TreeDocumentProxy model, String report, Boolean totalMissing) {
		return true;
	}
}
