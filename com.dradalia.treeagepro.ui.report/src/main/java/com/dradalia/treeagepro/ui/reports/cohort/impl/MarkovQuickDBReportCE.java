/*
 * Cost-effectiveness variant of the quick Markov report that keeps the parent's paging but uses
 * label and content providers with separate cost and effectiveness columns.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class MarkovQuickDBReportCE extends MarkovQuickDBReport {

	@Override
	protected IBaseLabelProvider getLabelProvider(ReportHelper rh) {
		return new MarkovQuickDBReportCELabelProvider(getDigitTrimmer(0));
	}

	protected ITreeContentProvider getPagedContentProvider(ReportHelper rh) {
		return new MarkovQuickDBReportCEContentProvider(this, rh);
	}

	
}
