/*
 * Presents the rows of an acceptability-curve ResultSet as a report sheet titled "CE Acceptability
 * Curve", with four fixed columns. A caller runs getQuery and passes the resulting ResultSet to
 * the constructor. getRows then reads the columns that query selects, ordered by strategy and then
 * weight.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

public class MontecarloCEACReportWriter implements ReportWriter {
	
	protected ResultSet resultSet;	
	
    public MontecarloCEACReportWriter(final ResultSet resultSet) {
        this.resultSet = resultSet;
    }
	
	@Override
    public String[] getColNames() {
		List<String> colNames = getColumnNames(resultSet);
		return colNames.toArray(new String[colNames.size()]);
    }

    @Override
    public Stream<List<Object>> getRows() {    	  	
		// Each row becomes the list [weight, strategy number, strategy name, acceptability], in
		// the same order as getColumnNames.
		return JDBCUtil.resultSetToStream(()-> resultSet, rs -> {
						
			double wtp = rs.getDouble("WEIGHT");
			int stratNum = rs.getInt("STRATEGY");
			String strategyName = rs.getString("STRATEGYNAME");
			double prob = rs.getDouble("ACCEPTABILITY");
									
				return List.of(wtp, stratNum, strategyName, prob);
			});
	}
    
	/**
	 * The rs argument is ignored, and the names always equal the columns selected by getQuery.
	 */
	protected List<String> getColumnNames(ResultSet rs) { 
	   return List.of("WEIGHT", "STRATEGY", "STRATEGYNAME", "ACCEPTABILITY");
	}
	
	public static String getQuery(){					
		return "select WEIGHT, STRATEGY, STRATEGYNAME, ACCEPTABILITY from AcceptabilityCurve order by STRATEGY, WEIGHT";			
	}


    @Override
    public String getSheetName() {
        return "CE Acceptability Curve";
    }

}
