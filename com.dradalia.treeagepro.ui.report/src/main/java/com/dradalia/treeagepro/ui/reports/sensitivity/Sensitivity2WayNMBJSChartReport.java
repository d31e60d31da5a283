/*
 * Net monetary benefit version of the two-way JS chart report. Each row's cost and effectiveness
 * from SensitivityCETwoWay become one value through MathUtils.netBenefit, and the rest of the
 * chart pipeline is inherited. extractData first loads willingness-to-pay and the scale flags from
 * the report parameters, because createSensitivityItem reads them for every row. Its actions point
 * to the NMB 3D report, and its chart parameters come from the sens2wayNMBXYisoChart design key.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ListMultimap;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;

public class Sensitivity2WayNMBJSChartReport extends Sensitivity2WayJSChartReport {

	/**
	 * Hold the values read by setNMBParameters. They stay at 0 and false until extractData runs.
	 */
	private double wtp;
	private boolean isMonetaryScale;
	private boolean isInvertEff;

	@Override
	protected Sensitivity2WayItem createSensitivityItem(final ResultSet resultSet) throws SQLException {
		final int strategy = resultSet.getInt("STRATEGYINDEX");
		final String strategyName = resultSet.getString("STRATEGY");
		final double var1 = resultSet.getDouble("VARIABLE1");
		final double var2 = resultSet.getDouble("VARIABLE2");
		final var cost = resultSet.getDouble("COST");
		final var effs = resultSet.getDouble("EFF");
		// The row's net benefit takes the place of the VAL column the parent reads, so the chart
		// shows one NMB value per strategy and point.
		final var val = MathUtils.netBenefit(cost, effs, isMonetaryScale, wtp, isInvertEff);
		return new Sensitivity2WayItem(strategy, strategyName, var1, var2, val);
	}

  @Override
  protected List<IAction> getReportActions(final ReportHelper context, final boolean isPreview) {
		final List<IAction> actions = new ArrayList<>();
    actions.add(Sensitivity2WayJSChartReport.getReportAction(Messages.SensitivityBaseReport_TextReport,
        "sensitivity-text-2way", context));
		if (is3DGraphsAllowed()) {
      // Same action list as the parent, except that the 3D entry opens the NMB 3D report.
      actions.add(Sensitivity2WayJSChartReport.getReportAction("3D Visualization", "sens2wayNMB3DChart", context));
		}
		actions.add(SensitivityMetadataReport.getAction(context));
		return actions;
	}

	private void setNMBParameters(final ReportParameters parameters) {
		final Map<String, Object> designParameters = parameters.getReportDesignParameters();
		// willingnessToPay must be set, because unboxing null throws. An absent monetaryScale or
		// invertIncrementalEff counts as true.
		wtp  = (Double)  designParameters.get("willingnessToPay");
		isMonetaryScale = MoreObjects.firstNonNull((Boolean) designParameters.get("monetaryScale"), true);
		isInvertEff = MoreObjects.firstNonNull((Boolean) designParameters.get("invertIncrementalEff"), true);
	}

	@Override
	protected Pair<ListMultimap<DoublePoint, Pair<Integer, Double>>, List<DoublePoint> > extractData(final ReportHelper data) {
		setNMBParameters(getReportParameters(data));
		return super.extractData(data);
	}

	@Override
	protected Map<String, Object> getChartParameters(final ReportParameters currentParameters) {
		return (Map<String, Object>) currentParameters.getReportDesignParameters().get("sens2wayNMBXYisoChart");
	}

	@Override
	protected String getOriginalReportID(final ReportHelper context) {
		return "sens2wayNMBXYisoChart";
	}

	@Override
	protected String getQuery() {
		return "select * from SensitivityCETwoWay order by variable1, variable2";
	}
}
