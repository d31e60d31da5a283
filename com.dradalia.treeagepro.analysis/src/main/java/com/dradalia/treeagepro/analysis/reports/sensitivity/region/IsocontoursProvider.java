/*
 * Writes isocontour polygon rows for a two- or three-way sensitivity chart into a target table.
 * All work runs from the constructor. It derives the CE flag and the variable count from the
 * source table name. doThresholds then indexes the interval values of the first two variables and
 * fills the raw value matrix from the result set if it is not built yet. Next it deletes rows with
 * a nonzero threshold, and for each threshold inserts the rows that getPoly produces. SQL errors
 * are logged, not rethrown.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.region;

import com.seisw.util.geom.PolyDefault;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.nway.SensitivityTwoWayOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IsocontoursProvider {
	private ResultSet sourceDataRS;
	private Double[] isocontours;
	private int variablesNum;	

	private TreePreferencesCache treePrefsCache;
	private SensitivityOutput sensitivityOutput;

	private HashMap<Double, Integer> varMap;
	private HashMap<Double, Integer> var2Map;

	private Statement statement;

	private String newTable;
	private String sourceTable;
	boolean isCE;

	public IsocontoursProvider(Statement st, ResultSet is, Double[] thresholds, String ecName, String ctName, EditChartIsocontoursInput editChartIsocontoursInput) {
		sourceDataRS = is;
		statement = st;
		newTable = ctName;
		sourceTable = ecName;
		isocontours = thresholds;
		// Only these two names, compared case-insensitively, select the cost-effectiveness branch.
		isCE = ecName.equalsIgnoreCase("SensitivityCETwoWay") || ecName.equalsIgnoreCase("SensitivityCEThreeWay"); 
		// A name ending in "TwoWay" in any case, such as "SensitivitySimpleTwoWay", gives 2. Any
		// other ending, such as "ThreeWay", gives 3.
		variablesNum = ecName.regionMatches(true, ecName.length() - 6, "TwoWay", 0, 6) ? 2 : 3;
		// A fresh preferences cache from a new default preference set is used when the input
		// carries none.
		this.treePrefsCache=editChartIsocontoursInput.getTempTreePreferencesCache()==null?new TreePreferencesCache(TreeFactory.eINSTANCE.createTreePreferencesSet()):editChartIsocontoursInput.getTempTreePreferencesCache();
		this.sensitivityOutput=editChartIsocontoursInput.getTempSensitivityOutput();
		doThresholds();
	}

	void doThresholds(){
		try {
			indexNVariables();
			fillNWayTables(sourceDataRS);
			
			// Only rows whose THRESHOLD is above or below zero are deleted, so rows with threshold
			// 0 or NULL stay.
			statement.execute("DELETE FROM "+newTable+" WHERE THRESHOLD>0 OR THRESHOLD<0;");

			StringBuilder insert = new StringBuilder();
			int id=0;

			// Each threshold gets its own INSERT. The id counter keeps running across thresholds,
			// so ids are unique within one call.
			for(double t: isocontours){
				insert.setLength(0);
				insert.append("INSERT INTO "+newTable+" VALUES ");
				List poly = getPoly(0, t);
				String ins;
				for(int i=0; i<poly.size(); i++){
					Object[] co_to_polygon = ((Object[])poly.get(i));
					// Row layout: id, element 0, element 1 as a quoted string with each single
					// quote doubled (a'b becomes 'a''b'), elements 2 and 3, then the threshold.
					ins=" (" + "" +
					id++ +
					"," +
					"" +
					co_to_polygon[0] +
					"," +
					"'"+String.valueOf(co_to_polygon[1]).replace("'", "''")+"'" +
					"," +
					co_to_polygon[2]+
					"," +
					co_to_polygon[3]+","+
					t+
					")";
					insert.append(ins);
					if(i+1<poly.size()) insert.append(",");
				}// for
				statement.execute(insert.toString());
			}// for each isocontour
		} catch (SQLException e1) {
			LoggingUtil.getLog().error("",e1);
		}
	}// doThresholds

	/**
	 * Maps each interval value to its position, for example [0.1, 0.2, 0.3] gives 0.1→0, 0.2→1,
	 * 0.3→2. A repeated value keeps its last position, and only variables 0 and 1 are indexed.
	 */
	private void indexNVariables(){
		List<Double> var1Values = SensitivityDataManager.getIntervalValues(sensitivityOutput, 0);
		List<Double> var2Values = SensitivityDataManager.getIntervalValues(sensitivityOutput, 1);
		varMap = new HashMap<Double, Integer>();
		var2Map = new HashMap<Double, Integer>();
		// ------ index VARIABLEs ------- //
		int ix = 0;
		for (Double v1 : var1Values) 
			varMap.put(v1, ix++); // index var here
		
		ix = 0;
		for (Double v1 : var2Values)
			var2Map.put(v1, ix++); // index var2 here
	}
	
	private void fillNWayTables(ResultSet rs) throws SQLException {
	  // only fill when the raw data matrix has not been built yet
	  if (sensitivityOutput.getRawDataMatrix_Values() == null) {
	    // Of the four combinations, only the simple two-way case does any filling.
	    if (!isCE) {//simple
	      if (variablesNum == 2) fill2WaySimple();
	      else if (variablesNum == 3) fill3WaySimple();
	    } else {//ce
	      if (variablesNum == 2) fill2WayCE();
	      else if (variablesNum == 3) fill3WayCE();
	    }
	  }
	}

	private void fill3WayCE(){
		// not supported
		return;
	}

	private void fill2WayCE() {
		// not supported
		return;
	}

	private void fill3WaySimple() {
		// not supported
		return;
	}

	/**
	 * Each result-set row is written into its strategy's 2D array at [var2 position][var1
	 * position].
	 */
	private void fill2WaySimple() throws SQLException {
		List raw_values_list = sensitivityOutput.create2WayValuesList(PrefConst.CEType.NOT_CETYPE);
		// !!! Notice:
		// rawMatrix = 3d Array
		// rawMatrix[i] = 2d Array (i-th Strategy)
		// rawMatrix[i][j] = 1d Array (i-th Strategy, var2-j-th value)
		// rawMatrix[i][j][k] = double val (i-th Strategy, var2-j-th value, var1-k-th value)
		while(sourceDataRS.next()){
			// columns: var1, var2, strategyIndex, strategy, value
			Double indexVar1 = sourceDataRS.getDouble(1);
			// The lookup needs the column value to equal an indexed interval value exactly as a
			// Double.
			int index1 = varMap.get(indexVar1);
			Double indexVar2 = sourceDataRS.getDouble(2);
			int index2 = var2Map.get(indexVar2);
			int strategyIndex = sourceDataRS.getInt(3);
			sourceDataRS.getString(4);
			double val = sourceDataRS.getDouble(5);

			// strategyIndex is used directly as the list position, so it must count from 0 in the
			// order that create2WayValuesList returns.
			double[][] sourceValuesArr = ((double[][])raw_values_list.get(strategyIndex));
			sourceValuesArr[index2][index1] = val;
		}
	}
	
	/**
	 * Builds a two-way output for level iv and the given outcome. polyToChart then adds the chart
	 * rows for every polygon region to one list.
	 */
	protected List<Object[]> getPoly(int outcomeIx, double iv) {		
	  ArrayList<Object[]> dummy = new ArrayList<Object[]>();
	  SensitivityTwoWayIsocontourOutput two_way_out = new SensitivityTwoWayIsocontourOutput(sensitivityOutput, iv, outcomeIx);
	  for (RegionIsocontourUtils.PolygonRegionInfo pri : two_way_out.getPolygonRegions()) {
   	RegionIsocontourUtils.polyToChart(dummy, pri.poly, pri.strategyIndex, pri.strategy);
	  }
    return dummy;
	}
	
  /**
   * Replaces the default polygon generation with one polygon per region index, from 0 to
   * numRgns-1. Each polygon is labelled with the strategy node label at the same index.
   */
  static class SensitivityTwoWayIsocontourOutput extends SensitivityTwoWayOutput{
    public SensitivityTwoWayIsocontourOutput(SensitivityOutput soutput, double iv,
        int outcomeIx1) {
      super(soutput, iv,
        outcomeIx1);
    }
    SensitivityOutput getOutput(){
      // Returns the output field inherited from SensitivityTwoWayOutput.
      return sensitivityOutput;
    }
    @Override
    protected void generateDefaultPolygonRegions()
    {
        polygonRegions = new ArrayList<RegionIsocontourUtils.PolygonRegionInfo>();

        PolyUtils.PolyGenerator polygener = new PolyUtils.PolyGenerator(this);
        for (int str = 0; str < numRgns; str++)
        {
            PolyDefault poly = polygener.makeOnePoly(str);
            // The node label list must have at least numRgns entries.
            String node_label = sensitivityOutput.getStrategyInfo().getNodeLabels().get(str);
            polygonRegions.add(new RegionIsocontourUtils.PolygonRegionInfo(poly, str, node_label));
        }
    }
  }

}// class
