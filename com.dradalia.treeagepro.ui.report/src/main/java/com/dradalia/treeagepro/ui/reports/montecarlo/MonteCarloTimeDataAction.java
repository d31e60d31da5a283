/*
 * Abstract base for Monte Carlo time-report data actions. It keeps the trial, VOI sample, inner
 * sample and strategy counts given at construction and passes a fresh empty parameter map to
 * MonteCarloDataAction. doVOI and doSamples let subclasses in this package test whether VOI
 * sampling or inner sampling applies.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;

import java.util.HashMap;

import org.eclipse.ui.IWorkbenchPage;

public abstract class MonteCarloTimeDataAction extends MonteCarloDataAction {
    /**
     * Package-private and final, set once in the constructor and readable by subclasses in this
     * package.
     */
    final int numTrials;
    final int numVOISamples;
    final int numInnerSamples;
    final int numStrategies;

    public MonteCarloTimeDataAction(IWorkbenchPage activePage, String name, String reportDesignName,
                                    IReportContextEditorInput<AnalysisParams> dataContextInput, int numTrials,
                                    int numVOISamples, int numInnerSamples, int numStrategies) {
        super(null, new HashMap<>(), name, reportDesignName, activePage, dataContextInput);
        this.numTrials = numTrials;
        this.numVOISamples = numVOISamples;
        this.numStrategies = numStrategies;
        this.numInnerSamples = numInnerSamples;
    }

    /**
     * True only for a strictly positive count; 0 or a negative value gives false.
     */
    boolean doVOI() {
        if (numVOISamples > 0) {
            return true;
        } else  {
            return false;
        }
    }

    /**
     * Same rule for inner samples: numInnerSamples of 1 gives true, 0 gives false.
     */
    boolean doSamples() {
        if (numInnerSamples > 0) {
            return true;
        }
        else  {
            return false;
        }
    }
}
