package com.dradalia.treeagepro.report.util;

import com.dradalia.treeagepro.util.CalculationErrorData;

import org.eclipse.core.runtime.IStatus;

/**
 * Pays attention to errors in analysis data.
 */
public interface AnalysisErrorHandler {

    /**
     * Looks at the calculation error data for the report.
     *
     * @param calculationErrors data for errors found so far in calculation
     * @return status of the check
     */
    public IStatus checkCalculationErrors(CalculationErrorData calculationErrors);
}
