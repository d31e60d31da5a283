/*
 * Holds the cost-effectiveness decision preferences together with their threshold, cost ceiling
 * and effectiveness bounds, each wrapped as a parseable value that shares the preference set's
 * numeric formatting helper.
 */
package com.dradalia.treeagepro.analysis.reports.costeffect.internal;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;

public final class CostEffCalcParams
{
	public final CEDecisionPrefs ceParams;
	public final ParseableAnalyze margThresh;
	public final ParseableAnalyze maxCost;
	public final ParseableAnalyze minEff;
	public final ParseableAnalyze maxEff;
	
	public CostEffCalcParams(CEDecisionPrefs ceCalcParams)
	{
		this.ceParams = ceCalcParams;
		// A null or empty threshold becomes "0", so willingness to pay defaults to zero; the other
		// values get no such default.
		this.margThresh = new ParseableAnalyze(Strings.isNullOrEmpty(this.ceParams.margThresh) ? "0" : this.ceParams.margThresh, ceCalcParams.getPrefSetCache().getNumericFormattingHelper());
		this.maxCost = new ParseableAnalyze(this.ceParams.maxCost, ceCalcParams.getPrefSetCache().getNumericFormattingHelper());
		this.minEff = new ParseableAnalyze(this.ceParams.minEff, ceCalcParams.getPrefSetCache().getNumericFormattingHelper());
		this.maxEff = new ParseableAnalyze(this.ceParams.invertAvgEff, ceCalcParams.getPrefSetCache().getNumericFormattingHelper());
	}
}
