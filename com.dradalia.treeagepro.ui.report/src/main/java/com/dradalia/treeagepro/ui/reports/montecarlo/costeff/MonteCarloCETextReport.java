/*
 * Shows Monte Carlo cost-effectiveness results per iteration in a flat NatTable. fillDataArea runs
 * the values query, turns the rows into items through the report writer and binds them to the list
 * from getCols. That list has an iteration column followed by cost, effectiveness and NMB columns
 * for each strategy.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloCEReportWriter;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloReportViewer;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A simple Monte Carlo Cost-Effectiveness results report
 */
public final class MonteCarloCETextReport extends MonteCarloReportViewer {
	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite viewerArea, ReportHelper reportHelper, boolean reportLoaded) {
		// Only the decimal format action is contributed, and it goes to the menu.
		menuManager.add(this.getDecimalFormatAction(reportHelper));
	}
	
    @Override
    public void fillDataArea(Composite viewerArea, ReportHelper reportHelper) {
       	// FillLayout lets the single table fill the whole viewer area.
       	viewerArea.setLayout(new FillLayout());
        try {
            var items = MonteCarloCEReportWriter.getItems(reportHelper, this.getResultSet(reportHelper), getStrategiesMap(reportHelper));
            var cols = this.getCols(reportHelper); 
            var columnPropertyAccessor = new NatTableUtil.NatTableColumnAccessor(cols);
            var layer = NatTableUtil.createDataLayer(items, columnPropertyAccessor, cols);            
            // The created table is stored in the inherited table field.
            this.table = NatTableUtil.createSimpleFlatTable(viewerArea, new NatTableUtil.NatTableColumnHeaderDataProvider(cols), layer, columnPropertyAccessor);
        } catch (SQLException e) {
            // On a SQL error the failure is logged and no table is created, which leaves the area
            // empty.
            LoggingUtil.getLog().error("", e);
        }
    }
    
    @Override
    protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException {
        return getDatabaseManager(reportHelper).execute(MonteCarloReportCommon.getValuesQuery(reportHelper));
    }   
    
    private List<ReportColumn<MonteCarloCEReportWriter.MCCETextReportItem>> getCols(ReportHelper reportHelper) {
    	var treePreferencesCache = reportHelper.getTreePreferences();
    	var strategiesMap = getStrategiesMap(reportHelper);
    	
    	var colsBuilder = Stream.<ReportColumn<MonteCarloCEReportWriter.MCCETextReportItem>>builder();
		// The iteration column is group 0 and uses the default number format.
		colsBuilder.add(new ReportColumn<>("Iteration", 0, item -> reportHelper.getTreePreferences().getNumericFormattingHelper().format(item.iteration(), NumericFormatInfo.DEFAULT))); 
		
		int i = 0;
		// Strategies are numbered in the map's key order. i gives each strategy its group (i + 1)
		// and its index into the costs, effs and nmbs arrays. For example, if the keys iterate as
		// 3 then 7, strategy 3 gets group 1 and index 0, and strategy 7 gets group 2 and index 1.
		for(int strategyId : strategiesMap.keySet()) {		
	    	// Only an exact Boolean.TRUE selects the custom format, which then serves both cost
	    	// and effectiveness; otherwise each keeps its preference format.
	    	boolean numericFormatChanged = Boolean.TRUE.equals(reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters().get("numericFormatChanged"));
	    	NumericFormatInfo customNumericFormatInfo = (NumericFormatInfo) reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters().get("numericFormat");
	    	NumericFormatInfo costNF = numericFormatChanged ? customNumericFormatInfo : treePreferencesCache.getCostNF();
	    	NumericFormatInfo effNF = numericFormatChanged ? customNumericFormatInfo : treePreferencesCache.getEffectivenessNF();

			// A final copy of i is needed because the lambdas capture it while i keeps changing
			// after each strategy.
			final int index = i;
			colsBuilder.add(new ReportColumn<>(MonteCarloReportCommon.getHeader(treePreferencesCache.getCostName(false), strategyId, strategiesMap, true), i + 1, item -> treePreferencesCache.getNumericFormattingHelper().format(item.costs()[index], costNF)));
			colsBuilder.add(new ReportColumn<>(MonteCarloReportCommon.getHeader(treePreferencesCache.getEffName(false), strategyId, strategiesMap, true), i + 1, item -> treePreferencesCache.getNumericFormattingHelper().format(item.effs()[index], effNF)));
			// NMB values are formatted with the cost format.
			colsBuilder.add(new ReportColumn<>(MonteCarloReportCommon.getHeader(treePreferencesCache.getNMBName(false), strategyId, strategiesMap, true), i + 1, item -> treePreferencesCache.getNumericFormattingHelper().format(item.nmbs()[index], costNF)));
			i++;
		}
		
		return colsBuilder.build().toList();
    }
}
