/*
 * Reads Monte Carlo cost-effectiveness results for the parent report using upper-case column
 * names. Every row whose subset is 'all' is dropped while reading, so the parent's 'all' section
 * is written as a title with no rows.
 */
package com.dradalia.treeagepro.excel.ui.tools.writers;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MCCostEffTextReportExcelWriter extends CostEffTextReportExcelWriter {

	public MCCostEffTextReportExcelWriter(ReportHelper reportHelper, String label) throws IOException, InvalidFormatException {
		super(reportHelper, label);
	}

	@Override
	protected List<CostEffReportItem> processData() throws BirtException {
		IResultIterator result = reportHelper.extractData();
		List<CostEffReportItem> data = new ArrayList<>();
		try {
			while(result.next()) {
				// equals is called on the SUBSET value, so that column must never be null.
				if (result.getString("SUBSET").equals("all")) continue;
				CostEffReportItem costEffReportItem = new CostEffReportItem();
				costEffReportItem.name = result.getString("STRATEGYNAME");
				costEffReportItem.cost = result.getDouble("COST");
				costEffReportItem.eff = result.getDouble("EFF");
				costEffReportItem.incrCost = result.getDouble("INCRCOST");
				costEffReportItem.incrEff = result.getDouble("INCREFF");
				// Cost-effectiveness is derived as cost divided by effectiveness instead of read,
				// so a cost of 300 and an eff of 4 give 75; zero effectiveness yields an infinite
				// or NaN double.
				costEffReportItem.costEff = costEffReportItem.cost / costEffReportItem.eff;
				costEffReportItem.incrCE = result.getDouble("INCRCE");
				costEffReportItem.subset = result.getString("SUBSET");
				data.add(costEffReportItem);
			}
		} finally {
			result.getQueryResults().close();
		}
		return data;
	}

}
