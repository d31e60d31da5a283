/*
 * Reads the prediction interval table ordered by iteration and relabels its columns for display.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.Locale;
import java.util.stream.Stream;

/**
 * Writes a report based on the <code>"CEPredictionIntervals"</code> table.
 */
public final class MonteCarloPredictionIntervalsReportWriter extends JDBCReportWriter
{
	public static final String QUERY;
	
	static 
	{
		// The table name fills the single %s placeholder once, when the class is loaded.
		QUERY = "SELECT Iteration, INMB, INMB_Lower, INMB_Upper, ICER, ICER_Lower, ICER_Upper FROM %s ORDER BY Iteration".formatted("CEPredictionIntervals");
	}
	
	
	public MonteCarloPredictionIntervalsReportWriter(ReportHelper reportHelper)
	{
		super(reportHelper);
	}

	@Override
	protected String getQuery(final ReportHelper reportHelper)
	{
		return QUERY;
	}
	
	@Override
	public String[] getColNames()
	{
		var defaultNames = super.getColNames();
		// Each name from the base writer goes through mapColumnName, so the headers keep the base
		// writer's count and order.
		var result = Stream.of(defaultNames).map(MonteCarloPredictionIntervalsReportWriter::mapColumnName).toArray(String[]::new);
		
		return result;
	}
	
	public static String mapColumnName(String val)
	{
		var v = val;
		// Upper-casing with Locale.ROOT keeps the result independent of the default locale, so the
		// replacements below still match; for example, inmb_lower becomes INMB_LOWER and then INMB
		// Lower.
		v = v.toUpperCase(Locale.ROOT);
		v = v.replace("ITERATION", "Iteration");
		v = v.replace("_LOWER", " Lower");
		v = v.replace("_UPPER", " Upper");
		return v;
	}

	@Override
	public String getSheetName()
	{
		return "Monte Carlo Prediction Intervals";
	}
}
