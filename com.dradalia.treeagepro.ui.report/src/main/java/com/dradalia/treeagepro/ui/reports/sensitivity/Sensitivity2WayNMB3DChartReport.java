/*
 * Variant of the two-way 3D surface report that plots net monetary benefit. It reads cost and
 * effectiveness from SensitivityCETwoWay and turns them into one value per row with
 * MathUtils.netBenefit. extractData loads willingness-to-pay and the two scale flags from the
 * design parameters before the base class runs the query, since createSensitivityItem reads those
 * fields for every row.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.base.MoreObjects;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JFX3DSurfaceReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Handles {@code Sensitivity2WayNMB3DChart} results.
 */
public class Sensitivity2WayNMB3DChartReport extends Sensitivity2Way3DChartReport {

	/**
	 * Set by setNMBParameters on each extractData call and read for each row.
	 */
	private double wtp;
	private boolean isMonetaryScale;
	private boolean isInvertEff;

	@Override
	protected Sensitivity2Way3DChartReport.Sensitivity2WayItem createSensitivityItem(final ResultSet resultSet) throws SQLException {
		final int strategy = resultSet.getInt("STRATEGYINDEX");
		final String strategyName = resultSet.getString("STRATEGY");
		// The variables are read as float here, and the net benefit is narrowed to float for the
		// item.
		final float var1 = resultSet.getFloat("VARIABLE1");
		final float var2 = resultSet.getFloat("VARIABLE2");
		final var cost = resultSet.getDouble("COST");
		final var effs = resultSet.getDouble("EFF");
		final var val = MathUtils.netBenefit(cost, effs, isMonetaryScale, wtp, isInvertEff);
		return new Sensitivity2Way3DChartReport.Sensitivity2WayItem(strategy, strategyName, var1, var2, (float) val);
	}

	@Override
	protected String getQuery() {
		return "select * from SensitivityCETwoWay order by variable1, variable2, strategyindex";
	}

	private void setNMBParameters(final ReportParameters parameters) {
		final Map<String, Object> designParameters = parameters.getReportDesignParameters();
		// willingnessToPay must be present, because unboxing a null Double throws. Missing
		// monetaryScale or invertIncrementalEff default to true.
		wtp  = (Double)  designParameters.get("willingnessToPay");
		isMonetaryScale = MoreObjects.firstNonNull((Boolean) designParameters.get("monetaryScale"), true);
		isInvertEff = MoreObjects.firstNonNull((Boolean) designParameters.get("invertIncrementalEff"), true);
	}

	@Override
	protected JFX3DSurfaceReportViewer.SurfaceData extractData(final ReportHelper context) {
		setNMBParameters(context.getDataContextInput().getReportParameters());
		return super.extractData(context);
	}
}
