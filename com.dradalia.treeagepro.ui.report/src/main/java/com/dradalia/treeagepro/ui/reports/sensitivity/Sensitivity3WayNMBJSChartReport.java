/*
 * Builds the net monetary benefit form of the 3-way sensitivity chart from the rows of the
 * SensitivityCEThreeWay table, sorted by the three variables. extractData first reads the
 * willingness-to-pay and two scale flags from the report design parameters into fields, then hands
 * off to the superclass. createSensitivityItem uses those fields to turn each row's cost and
 * effectiveness into a single net benefit value.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ListMultimap;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class Sensitivity3WayNMBJSChartReport extends Sensitivity3WayJSChartReport
{
	/**
	 * Set by setNMBParameters and read by createSensitivityItem for every row, so these fields
	 * hold one report's values at a time.
	 */
	private double wtp;
	private boolean isMonetaryScale;
	private boolean isInvertEff;
	
	@Override
	protected Sensitivity3WayItem createSensitivityItem(ResultSet rs) throws SQLException
	{
		int strategyIndex = rs.getInt("STRATEGYINDEX");
		String strategy = rs.getString("STRATEGY");
		double cost = rs.getDouble("COST");
		double eff = rs.getDouble("EFF");
		double var1 = rs.getDouble("VARIABLE1");
		double var2 = rs.getDouble("VARIABLE2");
		double var3 = rs.getDouble("VARIABLE3");
		// Cost and effectiveness are combined into one net benefit value using the
		// willingness-to-pay and both flags, and the item keeps only that value, not cost or
		// effectiveness.
		double netBenefit = MathUtils.netBenefit(cost, eff, isMonetaryScale, wtp, isInvertEff);
		
		return new Sensitivity3WayItem(strategyIndex, strategy, var1, var2, var3, netBenefit);
	}
	
	private void setNMBParameters(ReportParameters rp)
	{
		Map<String, Object> rptDesignParams = rp.getReportDesignParameters();
		wtp = (Double) rptDesignParams.get("willingnessToPay");
		// A missing monetaryScale or invertIncrementalEff entry counts as true.
		isMonetaryScale = MoreObjects.firstNonNull((Boolean) rptDesignParams.get("monetaryScale"), true);
		isInvertEff = MoreObjects.firstNonNull((Boolean) rptDesignParams.get("invertIncrementalEff"), true);
	}

	@Override
	protected Pair<ListMultimap<DoublePoint, Pair<Integer, Double>>, List<DoublePoint>> extractData(ReportHelper helper)
	{
		ReportParameters rp = getReportParameters(helper);
		// The parameters are read before super.extractData so that rows converted during
		// extraction see this report's values rather than the field defaults of zero and false.
		setNMBParameters(rp);
		
		return super.extractData(helper);
	}

	@Override
	protected Map<String, Object> getChartParameters(ReportParameters rp)
	{
		// The chart settings are stored under the same key that getOriginalReportID returns.
		return (Map<String, Object>)rp.getReportDesignParameters().get("sens3wayNMBXYisoChart");
	}

	@Override
	protected String getOriginalReportID(ReportHelper helper)
	{
		return "sens3wayNMBXYisoChart";
	}

	@Override
	protected String getQuery()
	{
		return "select * from SensitivityCEThreeWay order by variable1, variable2, variable3";
	}
	
}
