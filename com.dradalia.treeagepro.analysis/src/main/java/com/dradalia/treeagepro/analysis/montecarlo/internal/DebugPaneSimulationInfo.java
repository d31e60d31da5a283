/*
 * Writes Markov random-walk trace lines to the debug pane, and only when global debugging is on in
 * the shared CalcRequirements. Each method reads the thread index from the precalculated tree
 * globals cache at call time and passes it along, so the text is routed by the thread running the
 * calculation.
 */
package com.dradalia.treeagepro.analysis.montecarlo.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.util.internal.DebugPaneConsole;

import java.util.Objects;

/**
 * Class isolates the debugger output for the state transitions.
 */
public final class DebugPaneSimulationInfo {
    private final AnalysisBase.CalcRequirements cr;

    public DebugPaneSimulationInfo(AnalysisBase.CalcRequirements cr) {
        // A null CalcRequirements is rejected here, so the debug checks in each method can use it
        // without a null test.
        this.cr = Objects.requireNonNull(cr);
    }

    /**
     * Reports a random pick: for node label Sick, tunnel 2 and roll 0.37 the text is "\r\nrandom
     * walk to / Sick, _tunnel 2 / Rand(0,1) = 0.37", and a tunnel of zero or less leaves out the
     * tunnel part.
     */
    public void pickOne(IAnalysisNodeProxy nodeProxy, int tunnel, double roll, int markovCycles) {
        if (cr.isGlobalDebug()) {
            String message = "\r\nrandom walk to" + " / " + nodeProxy.getLabelTrimmed();
            if (tunnel > 0) {
                message += ", _tunnel ";
                message += Integer.toString(tunnel);
            }
            message += " / Rand(0,1) = ";
            message += Double.toString(roll);
            String tab = "";
            boolean shouldAddReturnFeed = false;
            int threadIndex = cr.getTreeGlobalsCachePreCalc().getThreadIndex();
            DebugPaneConsole.displayAnyInDebugPane(threadIndex, message, tab, shouldAddReturnFeed);
        }
    }

    /**
     * Reports a state jump using the label of the new state's Markov proxy, and appends the tunnel
     * number only when it is positive.
     */
    public void next(MarkovStateOrTransition newState, int tunnel) {
        if (cr.isGlobalDebug()) {
            StringBuilder b = new StringBuilder();
            b.append("\r\njump to / ");
            b.append(newState.getMarkovProxy().getLabelTrimmed());
            if (tunnel > 0) {
                b.append(", _tunnel ").append(tunnel);
            }
            String tab = "";
            boolean shouldAddReturnFeed = false;
            int threadIndex = cr.getTreeGlobalsCachePreCalc().getThreadIndex();
            DebugPaneConsole.displayAnyInDebugPane(threadIndex, b.toString(), tab, shouldAddReturnFeed);
        }
    }

    /**
     * Marks the next inner sampling iteration: the text goes in the tab argument with a 1-based
     * count, so nCycles 0 prints iteration 1, while the message is empty and a return feed is
     * requested.
     */
    public void next(int nCycles) {
        if (cr.isGlobalDebug()) {
            String message = "";
            String tab = "Do next inner sampling iteration = ";
            tab += Integer.toString(nCycles + 1);
            boolean shouldAddReturnFeed = true;
            int threadIndex = cr.getTreeGlobalsCachePreCalc().getThreadIndex();
            DebugPaneConsole.displayAnyInDebugPane(threadIndex, message, tab, shouldAddReturnFeed);
        }
    }
}
