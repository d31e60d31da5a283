/*
 * Variant of the full Markov database report that uses a label provider splitting rewards into
 * separate cost and effectiveness columns.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.viewers.IBaseLabelProvider;

public class MarkovFullDBReportCE extends MarkovFullDBReport {

    public MarkovFullDBReportCE() {
        super();
    }

    @Override
    protected IBaseLabelProvider getLabelProvider(ReportHelper helper) {
        return new MarkovFullDBReportCELabelProvider(helper,
            getSettings(),
            getDigitTrimmer(0));
    }
}
