/*
 * Turns the tornado setup into a net-benefit tornado by adding willingness-to-pay and scale flags
 * to both the data-provider and report-design parameters. setContext must run before okPressed or
 * collectOptions, because it creates the NetBenefitData they read; okPressed fixes the calculation
 * type to net monetary benefit, so monetaryScale is written as true.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.sensitivity.costeff.NetBenefitData;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public final class TornadoAnalysisCESetupDialog extends TornadoAnalysisSetupDialog {

	private Status netHealthBenefitStatus;
	private NetBenefitData netBenefitData;

	public TornadoAnalysisCESetupDialog(Shell parentShell, int maxWays, List<WayData> list, boolean additionalUncheckedButton) {
		super(parentShell, maxWays, list, additionalUncheckedButton);
	}

	public TornadoAnalysisCESetupDialog (Shell parentShell, int maxWays, List<WayData> wayDataList) {
		super(parentShell, maxWays, wayDataList);
	}

	@Override
	public void updateStatus() {
		// A non-OK net health benefit status takes precedence over the superclass's status; a null
		// or OK one defers to it.
		if (netHealthBenefitStatus == null || netHealthBenefitStatus.getSeverity() == IStatus.OK) {
			super.updateStatus();
		} else {
			updateStatus(netHealthBenefitStatus);
		}
	}

	@Override
	protected void collectOptions() {
		super.collectOptions();
		// collect data for net benefit
		ReportParameters reportParameters = super.getReportParameters();
		Map<String, Object> dataProviderParameters = reportParameters.getDataProviderParameters();
		Map<String, Object> reportDesignParameters = reportParameters.getReportDesignParameters();

		// The same three values go into both maps, so data and design agree on net-benefit mode.
		dataProviderParameters.put("isNetBenefits", true);
		dataProviderParameters.put("willingnessToPay", netBenefitData.getWillingnessToPay());
		dataProviderParameters.put("monetaryScale",
				PrefConst.NET_MONETARY_BENEFIT.equals(netBenefitData.getCalculationType()));

		reportDesignParameters.put("isNetBenefits", true);
		reportDesignParameters.put("willingnessToPay", netBenefitData.getWillingnessToPay());
		reportDesignParameters.put("monetaryScale",
				PrefConst.NET_MONETARY_BENEFIT.equals(netBenefitData.getCalculationType()));
	}

	@Override
	public void setContext(TreePreferencesCache treePreferences, TreeNode treeNode) {
		super.setContext(treePreferences, treeNode);
		this.netBenefitData = new NetBenefitData(treeNode);
	}

	@Override
	protected void okPressed() {
		// Set before super.okPressed so options collected during it see the monetary type.
		netBenefitData.setCalculationType(PrefConst.NET_MONETARY_BENEFIT);
		super.okPressed();
	}
}
