/*
 * Serializable contract for a batch of analysis parameters: start index, copying, calculation
 * preparation and error reporting.
 */
package com.dradalia.treeagepro.analysis.requirements;

import com.dradalia.treeagepro.util.CalculationErrorData;

import java.io.Serializable;

public interface AnalysisBatchParams extends Serializable {

	public int getThisBatchStart();

	public void copyFrom(AnalysisBatchParams source);

	public void prepCalc();

	public boolean isError();
	
	public CalculationErrorData getErrorMessage();

}
