/*
 * Prepares the database tables behind an ICER sensitivity chart. createTables picks the base table
 * names or ones specific to a comparator/baseline pair, then computes ICER points over the visible
 * strategies and stores them. It then removes singular points, records gap rows and asymptotes,
 * and computes thresholds for the current willingness-to-pay. These steps must run in this order,
 * because singularity handling deletes rows from the CE table that the point insert has just
 * written. Stored points are reused when rows for the variable exist, and stored thresholds are
 * reused when rows for the variable and WTP exist.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.google.common.collect.ImmutableList;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ICERThresholds;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.eclipse.ui.IWorkbenchPage;

public class SensitivityOneWayICERAction extends SensitivityOneWayIncrAction {

	/**
	 * Key under which insertSingularitiesAndAsymptotes puts the asymptote list in the
	 * data-provider parameters.
	 */
	public static final String ASSYMPS_PARAM = "asymptotes";

	/**
	 * Willingness-to-pay text given by the caller and returned by getWTP; createTables reads its
	 * numeric WTP from the data parameters instead.
	 */
	private final String wtp; 

    public SensitivityOneWayICERAction(IWorkbenchPage workbenchPage, ReportHelper reportHelper, String label, String varName, String wtp, String id, boolean isCmpBOrOne) {
        super(workbenchPage, reportHelper, label, varName, id, PrefConst.Attributes.ICE, isCmpBOrOne);
        this.wtp = wtp;
    }

    @Override
    protected boolean isICER() {
    	return true;
    }
    
    @Override
    protected String getWTP() {
    	return wtp;
    }
    
	@Override
	public void createTables(AnalysisReportEditorInput editorInput) throws SQLException {
        ReportParameters reportParameters = editorInput.getReportParameters();
        Map<String, Object> dataParams = reportParameters.getDataProviderParameters();
        SensitivityOutput sensOutput = (SensitivityOutput)dataParams.get(SensitivityOutput.PACKAGED_REPORT_KEY);
        Integer comparatorIndex = (Integer) dataParams.get("comparatorIndex");
        Integer baselineIndex = (Integer) dataParams.get("baselineIndex");
        String comparator = reportParameters.getStringParam("comparator");
        String baseline = reportParameters.getStringParam("baseline");
        boolean hideBaseline = reportParameters.getBooleanParam("hideBaselineStrategy");
        
        String ceTable, ceThTable, ceGapsTable;
        List<Integer> unorderedVisibleStrategies;
        if ( comparatorIndex != null && baselineIndex != null ) {
        	ceTable = SensitivityTextReportUtil.getTableName("SensitivityCE", comparatorIndex, baselineIndex, PrefConst.Attributes.ICE, hideBaseline);
        	ceThTable = SensitivityTextReportUtil.getTableName("SensitivityThresholds", comparatorIndex, baselineIndex, PrefConst.Attributes.ICE, hideBaseline);
        	ceGapsTable = SensitivityTextReportUtil.getTableName("SensitivityICERGaps", comparatorIndex, baselineIndex, PrefConst.Attributes.ICE, hideBaseline);
        	// Strategy indices are one-based here and become zero-based, sorted ascending; e.g.
        	// comparator 3 and baseline 1 give [0, 2].
        	unorderedVisibleStrategies = ImmutableList.sortedCopyOf(Arrays.asList(comparatorIndex - 1, baselineIndex - 1));
        } else {
        	// use auto:
        	ceTable = "SensitivityCE";
        	ceThTable = "SensitivityThresholds";
        	ceGapsTable = "SensitivityICERGaps";
        	// With no explicit pair, every strategy from 0 to the count minus one is visible; e.g.
        	// three strategies give [0, 1, 2].
        	unorderedVisibleStrategies = IntStream.range(0, sensOutput.getStrategyCt()).boxed().toList();
        }
        
       	List<ICERThresholds.ICERPoint> icerStrategies = ICERThresholds.getICERPoints(sensOutput, getSensVar(sensOutput), unorderedVisibleStrategies, 
       			editorInput.getTreePreferences(), hideBaseline);
       	// Store data & thresholds
       	insertICERPoints(sensOutput.getDb(), icerStrategies, ceTable);
       	// Must follow the point insert: it deletes singular points from ceTable and relies on
       	// those rows being present.
       	insertICEThresholds(editorInput, sensOutput, icerStrategies, ceTable, ceThTable, ceGapsTable, comparator, baseline);
	}
	
	private void insertICERPoints(SensitivityDataManager db, List<ICERThresholds.ICERPoint> icerStrategies, String table) throws SQLException {
		// Existence is checked before the table is created, so hasRows is only called on a table
		// that exists.
		boolean sensCEExists = db.tableExists(table);
		boolean hasRows = sensCEExists ? db.hasRows(table, "VariableName='"+String.valueOf(varName).replace("'", "''")+"'", false) : false;

		db.createTableIfNotExists(table, SensitivityDataManager.OutputTableColumns.SENSITIVITY_CE);

		// If rows for this variable are already present, an earlier run stored them, so nothing is
		// inserted and no duplicates appear.
		if (!hasRows) {
			int fieldsCt = SensitivityDataManager.OutputTableColumns.SENSITIVITY_CE.size();
			try (PreparedStatement stmt = db.prepareInsertRequest(table, fieldsCt)) {
			// One row per strategy per variable value; the statement is reused, with every
			// parameter reset before each execute.
			for (ICERThresholds.ICERPoint pt : icerStrategies) {
				double var = pt.var();
				for (CEStrategy st : pt.strategies()) {
					stmt.setDouble(1, var);
					stmt.setString(2, varName);
					stmt.setInt(3, st.getOrigOrder());
					stmt.setString(4, st.getName());
					stmt.setDouble(5, st.getCost());
					stmt.setDouble(6, st.getEff());
  					// Average cost-effectiveness; zero effectiveness falls back to the raw cost,
  					// e.g. cost 100 and eff 4 give 25, while eff 0 gives 100.
  					stmt.setDouble(7, st.getEff() == 0 ? st.getCost() : st.getCost() / st.getEff());
					stmt.setDouble(8, st.getIncrCost());
					stmt.setDouble(9, st.getIncrEff());
					stmt.setDouble(10, st.getMarginalValue());	
					stmt.setString(11, st.getMarginalSpecial());
					stmt.execute();
				}
			}
			}
		}
	}
	
	private List<ICERThresholds.ICERPointSingularities> insertSingularitiesAndAsymptotes(DatabaseManager db, SensVar sensVar, Map<String, Object> dataParams, List<ICERThresholds.ICERPoint> icerStrategies, 
			String ceTable, String ceGapsTable, boolean needInsert) {
		// left holds the per-point singularities and right the asymptotes.
		var singularities = ICERThresholds.findSingularitiesAndAsymptotes(sensVar, icerStrategies);
		List<ICERThresholds.ICERPointSingularities> pointSingularities = singularities.left();
		List<?> asymptotes = singularities.right();
		
    	try {
            db.createTableIfNotExists(ceGapsTable, SensitivityDataManager.OutputTableColumns.SENSITIVITY_CE);
            for (ICERThresholds.ICERPointSingularities ptSingl : pointSingularities) {
            	ICERThresholds.ICERPoint pt = ptSingl.point();
            	List<ICERThresholds.ICERSingularity> singularities2 = ptSingl.singularities();
            	
            	for (ICERThresholds.ICERSingularity s : singularities2) {
            		// Removal from the CE table happens even when needInsert is false, so a rerun
            		// with stored thresholds still drops singular points.
            		if (s.removePoint()) {
            			String deleteQuery = "DELETE FROM %s WHERE VariableName='%s' AND Variable=%s AND StrategyIndex=%s".formatted(ceTable, String.valueOf(varName).replace("'", "''"), pt.var(), s.strategyIndex());
            			db.execute(deleteQuery);
                	}
            	}
            	
            	// Only points with at least one singularity go to the gaps table, and every
            	// strategy of such a point is written.
            	if (needInsert && !singularities2.isEmpty()) {
            		try (PreparedStatement stmt = db.prepareInsertRequest(ceGapsTable, SensitivityDataManager.OutputTableColumns.SENSITIVITY_CE.size())) {
                        for (CEStrategy st : pt.strategies()) {
                        	// store values
                            stmt.setDouble(1, pt.var());
                            stmt.setString(2, varName);
                            stmt.setInt(3, st.getOrigOrder());
                            stmt.setString(4, st.getName());
                            stmt.setDouble(5, st.getCost());
                            stmt.setDouble(6, st.getEff());
                            stmt.setDouble(7, st.getEff() == 0 ? st.getCost() : st.getCost() / st.getEff());
                            stmt.setDouble(8, st.getIncrCost());
                            stmt.setDouble(9, st.getIncrEff());
                            boolean hasSingularity = singularities2.stream().anyMatch(ss -> ss.strategy().getOrigOrder() == st.getOrigOrder());
                            // NaN replaces the marginal value of each strategy that has a
                            // singularity at this point; the other strategies keep theirs.
                            stmt.setDouble(10, hasSingularity ? Double.NaN : st.getMarginalValue());
                            stmt.setString(11, st.getMarginalSpecial());
                        	stmt.execute();
                        }
                    }  
            	}
            	
            }
            
            // Reached only when no SQLException occurred; on failure the error is logged, the
            // asymptotes are not stored, and the singularities are still returned.
            dataParams.put(ASSYMPS_PARAM, asymptotes);
        } catch (SQLException e) {
        	LoggingUtil.getLog().error("", e);
        } 
    	
    	return pointSingularities;
	}
	
	private static boolean hasThresholds(DatabaseManager db, String thTable, String varName, double wtp) throws SQLException {
		boolean sensThTableExists = db.tableExists(thTable);
		// Matches the variable, the ICE attribute and the exact WTP written as a double, e.g.
		// wtp=50000.0.
		return sensThTableExists ? db.hasRows(thTable, 
				" VariableName='" + String.valueOf(varName).replace("'", "''") + "'" + " AND AttributeName='" + PrefConst.Attributes.ICE.getSqlName() + "'" + " AND wtp=" + wtp, 
				true) : false;
	}
	
	private void insertICEThresholds(IReportContextEditorInput<AnalysisParams> editorInput, SensitivityOutput sensOutput, List<ICERThresholds.ICERPoint> icerStrategies, String ceTable, 
			String thTable, String ceGapsTable, String comparator, String baseline) {
		Map<String, Object> dataParams = editorInput.getReportParameters().getDataProviderParameters();
		// The unboxing cast requires willingnessToPay to be present as a Double.
		double wtp = (double) dataParams.get("willingnessToPay");

		SensVar sensVar = getSensVar(sensOutput);

		// 1. Insert values and extract singularities
    	try {
    		boolean hasThresholds = hasThresholds(sensOutput.getDb(), thTable, varName, wtp); 
    		// With thresholds already stored, singularities are still processed without inserting,
    		// so singular points are removed and the asymptote parameter is set for this report.
    		if (hasThresholds) {
    			insertSingularitiesAndAsymptotes(sensOutput.getDb(), sensVar, dataParams, icerStrategies, ceTable, ceGapsTable, false);
    			return;
    		}
    		
			// Gap rows are inserted here, and the singularities are passed on so the threshold
			// search can take them into account.
			List<ICERThresholds.ICERPointSingularities> singularities = insertSingularitiesAndAsymptotes(sensOutput.getDb(), sensVar, dataParams, icerStrategies, ceTable, ceGapsTable, true);
			
			// 2. Find & insert ICER thresholds
			List<Double> thresholds = ICERThresholds.findICERThresholds(sensOutput, icerStrategies, singularities, sensVar, wtp);
			sensOutput.getDb().createTableIfNotExists(thTable, SensitivityDataManager.OutputTableColumns.SENSITIVITY_THRESHOLDS);
			try (PreparedStatement stmt = 
					sensOutput.getDb().prepareInsertRequest(thTable, SensitivityDataManager.OutputTableColumns.SENSITIVITY_THRESHOLDS.size())) {
				// Each threshold becomes one row tagged with ICE, the variable, the comparator and
				// baseline names, and the WTP, which is written to both of the last two columns.
				for (double t : thresholds) {
					stmt.setString(1, PrefConst.Attributes.ICE.getSqlName());
					stmt.setString(2, varName);
					stmt.setDouble(3, t);
					stmt.setString(4, comparator);
					stmt.setString(5, baseline);
					stmt.setDouble(6, wtp);
					stmt.setDouble(7, wtp);
					stmt.execute();
				}
			}
			
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
			// Unlike the singularity step, failures here are rethrown after logging, so the error
			// reaches the caller of createTables.
			throw new RuntimeException(e);
		}
	}
	
}
