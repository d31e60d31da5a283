/*
 * Shows a chart of a distribution report and adds menu actions to it. When the data area is
 * filled, the preference parameters are loaded, and EV marking is switched on if no preferences
 * were saved before. After the parent's contributions, the menu gets an export action and a toggle
 * action. The toggle's label and effect depend on the MARK_EVS value in the report's parameter
 * map, so makeContributions expects that Boolean to be present. Running the toggle writes the
 * opposite value into the same map and reruns the report.
 */
package com.dradalia.treeagepro.ui.reports.compdist;

import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CompDistBaseReport extends ChartReportViewer {
	protected static final String MARK_EVS = "markEVs";

	@Override
	public void fillDataArea(Composite jface, ReportHelper report) {

		// This check runs before putPreferenceParameters, so it tells whether preferences had been
		// saved before this fill.
		boolean savedCacheExists = getPrefsCache(report) != null;

		putPreferenceParameters(report);

		// without saved preferences, EVs are marked by default
		if (!savedCacheExists) {
			report.getParameters().put(MARK_EVS, true);
		}

		super.fillDataArea(jface, report);
	}

	/**
	 * Add an export action and a show/hide EVs action
	 */
	@Override
	public void makeContributions(IToolBarManager toolbar, IContributionManager menu, Composite comp,
			final ReportHelper report, boolean addActionButtons) {
		super.makeContributions(toolbar, menu, comp, report, addActionButtons);

		if (addActionButtons) {
			final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			ReportAction exportData = new ReportAction(Messages.CompDistBaseReport_0,
					"compdist-txt", PlatformUI.getWorkbench() //$NON-NLS-1$
					.getActiveWorkbenchWindow().getActivePage(), report.getDataContextInput());

			menu.add(exportData);

			final boolean mark = (Boolean) report.getParameters().get(MARK_EVS);
			String label = mark ? "Hide EVs" : "Show EVs";

			ReportAction showEvs = new ReportAction(label,
					"compdist", activePage, report.getDataContextInput()) {

				@Override
				public void run() {
					// The value of mark is fixed when the menu is built. The toggle therefore
					// always stores the opposite of the state shown by its label, then reruns the
					// "compdist" report.
					report.getParameters().put(MARK_EVS, !mark);
					super.run();
				}
			};
			menu.add(showEvs);
		}
	}

}
