/*
 * Sets up a tornado chart over at most 25 way variables, taken either from a list given to the
 * constructor or from the tree's document. Without a list, getVariables picks variables by their
 * "tornado" attribute and falls back to the stored "sens3WayVariable3" preference.
 * saveVariablePreferences writes that attribute back for every variable, so the next selection
 * follows the last one. collectOptions always adds extendBars to both parameter maps.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public class TornadoAnalysisSetupDialog extends SensitivityAnalysisSetupDialog {
	private static final int MAX_TORNADO_WAYS_SETUP = 25;

	private static final String EXTEND_BARS = "extendBars";
	private final List<WayData> wayDataList;

	public TornadoAnalysisSetupDialog(Shell parentShell, int maxWays, List<WayData> wayDataList, boolean enNetBen) {
		// Clamps the way count: 40 becomes 25, while 10 stays 10.
		super(parentShell, Math.min(maxWays, MAX_TORNADO_WAYS_SETUP), enNetBen);
		this.wayDataList = wayDataList;
	}

	public TornadoAnalysisSetupDialog(Shell parentShell, int maxWays, List<WayData> wayDataList) {
		super(parentShell, Math.min(maxWays, MAX_TORNADO_WAYS_SETUP));
		this.wayDataList = wayDataList;
	}

	@Override
	String getHelpContext() {
		return "Tornado";
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.TornadoChartReport_TornadoTitle);
	}

	@Override
	public void getVariables(final WayData.SensitivityWayDataFactory wayDataFactory) {
		// A supplied list is used as is, and the document's variables are not consulted.
		if (wayDataList != null) {
			wayDataList.forEach(wayData -> wayDataFactory.addWayData(wayData));
		} else {
			List<Variable> allVariables = treeNode.getDocument().getVariables();
			String tornadoWayVariables = treePreferences.get("sens3WayVariable3");
			List<String> tornadoVariableIds = StringUtil.isEmpty(tornadoWayVariables) ? List.of()
					: List.of(tornadoWayVariables.split(","));
			for (Variable var : allVariables) {
				boolean hasAttribute = var.getAttributes().containsKey("tornado");
				// An explicit attribute decides alone, so "false" excludes a variable even if the
				// preference names it. Without the attribute, a variable is included when the
				// preference list is empty or names it; with "a,b", variable c is left out.
				if ((hasAttribute && Boolean.parseBoolean(var.getAttributes().get("tornado"))
						|| (!hasAttribute && (tornadoVariableIds.isEmpty() || tornadoVariableIds.contains(var.getNameID()))))) {
					wayDataFactory.createWayData(var.getNameID());
				}
			}
		}
	}

	@Override
	protected void collectOptions() {
		super.collectOptions();

		ReportParameters parameters = super.getReportParameters();
		Map<String, Object> dataProviderParameters = parameters.getDataProviderParameters();
		Map<String, Object> reportDesignParameters = parameters.getReportDesignParameters();

		dataProviderParameters.put(EXTEND_BARS, true);
		reportDesignParameters.put(EXTEND_BARS, true);
	}

	@Override
	protected void saveVariablePreferences(List<WayData> wdl) {
		EMFUtil.doInTransaction(treeNode.getDocument(), true, () -> {
			// A lazy view over wdl; each document variable is checked against it and gets "true"
			// or "false", never left unset.
			List<Variable> orderedList = Lists.transform(wdl, WayData::getVariable);
			for (Variable var : treeNode.getDocument().getVariables()) {
				var.getAttributes().put("tornado", Boolean.toString(orderedList.contains(var)));
			}
		});
	}
}
