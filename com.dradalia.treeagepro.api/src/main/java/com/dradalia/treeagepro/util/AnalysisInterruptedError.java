package com.dradalia.treeagepro.util;

/**
 * Signals that calculations were interrupted because another thread asked to stop execution altogether. This
 * is an {@link Error} and not an {@link Exception}, so ordinary exception catch clauses do not mask it.
 */
public class AnalysisInterruptedError
    extends Error
{
    /**
     * Thrown by CalculationErrorData.isError() when the calculating thread has been interrupted.
     */
    public AnalysisInterruptedError(String message)
    {
        super(message);
    }
}
