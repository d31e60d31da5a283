/*
 * Text viewer for the flat three-way sensitivity report; its empty override adds no toolbar or
 * menu items and does not call the inherited contributions.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class SensitivityThreeWayTextFlatReport extends TextReportViewer {

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
			ReportHelper reportHelper, boolean firstTime) {
	}
}
