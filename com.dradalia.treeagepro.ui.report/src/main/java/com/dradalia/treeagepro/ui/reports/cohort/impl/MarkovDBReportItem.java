/*
 * Stage row for Markov reports outside cost-effectiveness mode. The base constructor reads the
 * stage and cumulative reward, and this class adds per-attribute stage and cumulative values and a
 * list of per-state children.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MarkovDBReportItem extends MarkovDBBaseReportItem {

    /**
     * Starts empty; callers add the state children through getStates.
     */
    private List<MarkovDBReportItemChild> states = new ArrayList<MarkovDBReportItemChild>();

    public MarkovDBReportItem(int stage, ReportHelper helper) {
        super(stage, helper);
    }

    public MarkovDBReportItem(int stage, IResultIterator resultIt, ReportHelper helper, int attributeCount) throws BirtException {
        // A BirtException from the base reward reads reaches the caller, while failures in the
        // attribute reads below are only logged.
        super(stage, resultIt, helper);

        // A count of 0 or less keeps the shared empty arrays.
        if (attributeCount > 0) {
            // get the rewards
            try {
                extraStageRewards = new double[attributeCount];
                extraTotalRewards = new double[attributeCount];
                // For example, attributeCount 2 reads STAGEATTRIBUTE1, TOTALATTRIBUTE1,
                // STAGEATTRIBUTE2 and TOTALATTRIBUTE2. A failure partway leaves the later entries
                // at 0.0.
                for (int i = 0; i < attributeCount; i++) {
                    extraStageRewards[i] = resultIt.getDouble("STAGEATTRIBUTE" + (i + 1));
                    extraTotalRewards[i] = resultIt.getDouble("TOTALATTRIBUTE" + (i + 1));
                }
            }
            catch (BirtException be) {
                LoggingUtil.getLog().error("", be);
            }
            catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
        }
    }

    /**
     * @return the states
     */
    public List<MarkovDBReportItemChild> getStates() {
        return states;
    }

}
