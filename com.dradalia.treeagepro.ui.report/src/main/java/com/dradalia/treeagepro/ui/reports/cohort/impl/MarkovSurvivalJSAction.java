/*
 * Runs the JavaScript version of the Markov survival report and pairs it with a plain survival
 * action for the same page and input, held as its legacy action.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.ILegacyReportCompatible;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IAction;

import org.eclipse.ui.IWorkbenchPage;

public class MarkovSurvivalJSAction extends MarkovSurvivalAction implements ILegacyReportCompatible {

    /**
     * Set in the constructor and replaced by any later setLegacyAction call, so getLegacyAction
     * returns the action given last.
     */
    private IAction legacyAction;

    public MarkovSurvivalJSAction(IWorkbenchPage workbenchPage, ReportHelper contextInput) {
        // Passes its own report key, where the legacy action is built with the two-argument
        // constructor.
        super(workbenchPage, contextInput,  "markov-graph-survival-js");

        // The plain survival action for the same page and input becomes the legacy action that
        // configureLegacyAction publishes.
        setLegacyAction(new MarkovSurvivalAction(workbenchPage, contextInput));
    }

    @Override
    public void setLegacyAction(IAction action) {
        legacyAction = action;
    }

    @Override
    public IAction getLegacyAction() {
        return legacyAction;
    }
}
