/*
 * Points variant of the three-way chart. Its override does not call the base menu code, so no
 * step-scale section, metadata or other-reports actions appear. Only edit-graph is added, plus a
 * flat text report built by the inherited createTextAction when the calculation method is simple.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.ui.reports.impl.EditGraphAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class SensitivityThreeWayPointsReport extends SensitivityThreeWayBaseReport {

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
			ReportHelper reportHelper, boolean firstTime) {
		menuManager.add(new EditGraphAction(viewer));

		if (reportHelper.isSimpleCalcMethod()) {
			ContributionsHelper.contributeAction(menuManager, "Text Reports\\?", (key) -> {
				return createTextAction(Messages.SensitivityBaseReport_TextReport + " (flat)",
						"sensitivity-text-3way-thresholds-flat", reportHelper);
			});
		}
	}

}
