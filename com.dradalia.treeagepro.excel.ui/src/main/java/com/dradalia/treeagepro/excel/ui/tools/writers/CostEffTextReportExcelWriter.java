/*
 * Builds a cost-effectiveness text report as one Excel sheet: rows are read from the report helper
 * into plain items, then written in four sections under a shared header row. The first section
 * recomputes incremental cost, effectiveness and ratio between consecutive non-dominated
 * strategies. The second copies the stored incremental values of the 'all' rows. The third
 * measures every non-'all' row against the first item as a common baseline, and the fourth lists
 * non-'all' rows sorted by effectiveness. Rounding digits come from tree preferences, and net
 * monetary benefit uses the willingness to pay read in the constructor.
 */
package com.dradalia.treeagepro.excel.ui.tools.writers;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.excel.ui.l10n.Messages;
import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.math.DefaultDecimalDigitFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class CostEffTextReportExcelWriter extends ReportExcelWriter {

	/**
	 * One strategy row as read by processData; subset tags the row's group, such as 'all' or a
	 * dominance label, and decides which sections show it.
	 */
	static protected class CostEffReportItem {
		protected String name;
		protected String subset;
		protected double cost, eff, incrCost, incrEff, costEff, incrCE;
	}

	/**
	 * Willingness to pay from the preferences, or null when that preference is absent or empty; it
	 * picks the formula used in calcNMB.
	 */
	private final Double wtp;
	/**
	 * Rounding digits for cost, effectiveness and cost-effectiveness values; they stay 0 until
	 * configureDataTrimmers runs at the start of writeTextReport.
	 */
	private int costDigits;
	private int effDigits;
	private int costEfftDigits;

	public CostEffTextReportExcelWriter(ReportHelper reportHelper, String label) throws IOException, InvalidFormatException {
		super(reportHelper, label);
		String wtpStr = TreePreferencesUtils.getPref(reportHelper.getTreePreferences(), "willingnessToPay");
		if (wtpStr == null || wtpStr.isEmpty()) {
			wtp = null;
		} else {
			wtp = reportHelper.getTreePreferences().parseDouble(wtpStr);
		}
	}

	/**
	 * Copies every result row into an item by column name. The finally block closes the underlying
	 * query results even when reading fails, so the caller gets either a complete list or an
	 * exception.
	 */
	protected List<CostEffReportItem> processData() throws BirtException {
		IResultIterator result = reportHelper.extractData();
		List<CostEffReportItem> data = new ArrayList<>();
		try {
			while (result.next()) {
				CostEffReportItem costEffReportItem = new CostEffReportItem();
				costEffReportItem.name = result.getString("name");
				costEffReportItem.cost = result.getDouble("cost");
				costEffReportItem.eff = result.getDouble("eff");
				costEffReportItem.incrCost = result.getDouble("incrCost");
				costEffReportItem.incrEff = result.getDouble("incrEff");
				costEffReportItem.costEff = result.getDouble("EV");
				costEffReportItem.incrCE = result.getDouble("incrCE");
				costEffReportItem.subset = result.getString("subset");
				data.add(costEffReportItem);
			}
		} finally {
			result.getQueryResults().close();
		}
		return data;
	}

	@Override
	protected void writeTextReport() {
		final String undefined = Messages.CostEffTextReportExcelWriter_Undefined;
		Sheet sheet = workbook.createSheet(getLabel());
		createStyles(workbook);
		CellStyle headerStyle = styles.get("header");

		// Must run before any value is rounded, since the digit fields are set only here.
		configureDataTrimmers();

		List<Object> excluding = new ArrayList<>();
		List<CostEffReportItem> data;
		try {
			// On a query failure the sheet already exists but stays empty; the error is logged and
			// nothing more is written.
			data = processData(); // query data
		} catch (BirtException e) {
			LoggingUtil.getLog().error("", e);
			return;
		}

		// Row index 0 stays empty and the column header row goes at index 1.
		int rowNo = 1;

		Row row = sheet.createRow(rowNo);
		String[] headerLabels = new String[] {
				Messages.CostEffTextReportExcelWriter_Strategy,
				Messages.CostEffTextReportExcelWriter_Cost,
				Messages.CostEffTextReportExcelWriter_IncrCost,
				Messages.CostEffTextReportExcelWriter_Eff,
				Messages.CostEffTextReportExcelWriter_IncrEff,
				Messages.CostEffTextReportExcelWriter_IncrCE,
				Messages.CostEffTextReportExcelWriter_NMB,
				Messages.CostEffTextReportExcelWriter_CE,
		};
		for (int j = 0; j < headerLabels.length; j++) {
			Cell cell = row.createCell(j);
			cell.setCellValue(headerLabels[j]);
			cell.setCellStyle(headerStyle);
		}
		rowNo++;

		// 1) other than 'all' and exclude dominated
		sheet.createRow(rowNo++);
		{
			// Section header row
			row = sheet.createRow(rowNo++);
			// Section titles are merged across columns 0 to 6 so the label spans the table.
			sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 6));

			Cell cell = row.createCell(0);
			cell.setCellValue(Messages.CostEffTextReportExcelWriter_ExcludingDominated);
			cell.setCellStyle(headerStyle);
		}

		// prevCost and prevEff hold the last row written in this section, and i counts the rows
		// written, so skipped items never act as the previous point.
		double prevCost = 0, prevEff = 0;
		int i = 0;
		List<String> excl = Arrays.asList("abs. dominated", "ext. dominated", "min eff", "max cost", "all");
		for (int j = 0; j < data.size(); j++) {
			// Dominated strategies, the min eff and max cost rows and 'all' rows are left out;
			// contains also accepts a null subset here.
			if (excl.contains(data.get(j).subset)) continue;
			// Each row is appended after the current last row, so the blank separator rows created
			// between sections keep their place.
			row = sheet.createRow(sheet.getLastRowNum() + 1);
			row.createCell(0).setCellValue(data.get(j).name);
			row.createCell(1).setCellValue(DefaultDecimalDigitFormat.round(data.get(j).cost, costDigits));
			row.createCell(3).setCellValue(DefaultDecimalDigitFormat.round(data.get(j).eff, effDigits));
			row.createCell(6).setCellValue(DefaultDecimalDigitFormat.round(calcNMB(data.get(j).cost, data.get(j).eff), costDigits));
			row.createCell(7).setCellValue(DefaultDecimalDigitFormat.round(data.get(j).costEff, costEfftDigits));

			// calculated values
			double incrCost = data.get(j).cost - prevCost;
			double incrEff = data.get(j).eff - prevEff;
			// The first kept row has no predecessor, so its incremental cells are left blank.
			if (i == 0) {
				row.createCell(2).setCellValue("");
				row.createCell(4).setCellValue("");
				row.createCell(5).setCellValue("");
			} else {
				row.createCell(2).setCellValue(DefaultDecimalDigitFormat.round(incrCost, costDigits));
				row.createCell(4).setCellValue(DefaultDecimalDigitFormat.round(incrEff, effDigits));

				Cell cell = row.createCell(5);
				// The ratio is computed only when the effectiveness change exceeds 1e-9 in size;
				// otherwise the cell shows the localized undefined text. Example: a previous cost
				// of 100 and eff of 2 followed by a cost of 160 and eff of 5 give an incremental
				// cost of 60, an incremental eff of 3 and a ratio of 20.
				if (Math.abs(incrEff) > 0.000000001) {
					cell.setCellValue(DefaultDecimalDigitFormat.round((incrCost / incrEff), costEfftDigits));
				} else {
					cell.setCellValue(undefined);
				}
			}


			prevCost = data.get(j).cost;
			prevEff = data.get(j).eff;
			i++;
		}

		// 2) 'all'
		sheet.createRow(sheet.getLastRowNum() + 1);
		{
			// Section header row
			row = sheet.createRow(sheet.getLastRowNum() + 1);
			sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 6));

			Cell cell = row.createCell(0);
			cell.setCellValue(Messages.CostEffTextReportExcelWriter_All);
			cell.setCellStyle(headerStyle);
		}
		// Unlike the first section, this one writes the incremental values stored on each item
		// instead of recomputing them.
		for (CostEffReportItem dat : data) {
			// equals is called on subset, so from here on every item needs a non-null subset.
			if (!dat.subset.equals("all")) continue;
			row = sheet.createRow(sheet.getLastRowNum() + 1);

			row.createCell(0).setCellValue(dat.name);
			row.createCell(1).setCellValue(DefaultDecimalDigitFormat.round(dat.cost, costDigits));
			row.createCell(2).setCellValue(DefaultDecimalDigitFormat.round(dat.incrCost, costDigits));
			row.createCell(3).setCellValue(DefaultDecimalDigitFormat.round(dat.eff, effDigits));
			row.createCell(4).setCellValue(DefaultDecimalDigitFormat.round(dat.incrEff, effDigits));
			row.createCell(5).setCellValue(DefaultDecimalDigitFormat.round(dat.incrCE, costEfftDigits));
			row.createCell(6).setCellValue(DefaultDecimalDigitFormat.round(calcNMB(dat.cost, dat.eff), costDigits));
			row.createCell(7).setCellValue(DefaultDecimalDigitFormat.round(dat.costEff, costEfftDigits));
		}

		// 3) 'all' with all incr
		sheet.createRow(sheet.getLastRowNum() + 1);
		{
			// Section header row
			row = sheet.createRow(sheet.getLastRowNum() + 1);
			sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 6));

			Cell cell = row.createCell(0);
			cell.setCellValue(Messages.CostEffTextReportExcelWriter_AllCommonBaseline);
			cell.setCellStyle(headerStyle);
		}

		boolean isFst = true;
		// The baseline is the first item of the list, whatever its subset, and it never moves, so
		// each increment is measured from that one point rather than from the previous row.
		prevCost = data.isEmpty() ? 0 : data.get(0).cost;
		prevEff = data.isEmpty() ? 0 : data.get(0).eff;
		for (int j = 0; j < data.size(); j++) {
			if (data.get(j).subset.equals("all")) continue;

			row = sheet.createRow(sheet.getLastRowNum() + 1);
			row.createCell(0).setCellValue(data.get(j).name);
			row.createCell(1).setCellValue(DefaultDecimalDigitFormat.round(data.get(j).cost, costDigits));
			row.createCell(3).setCellValue(DefaultDecimalDigitFormat.round(data.get(j).eff, effDigits));
			row.createCell(6).setCellValue(DefaultDecimalDigitFormat.round(calcNMB(data.get(j).cost, data.get(j).eff), costDigits));
			row.createCell(7).setCellValue(DefaultDecimalDigitFormat.round(data.get(j).costEff, costEfftDigits));
			// Column 8 adds the subset label so each row shows which group it came from.
			row.createCell(8).setCellValue(data.get(j).subset);

			// calculated values
			double incrCost = data.get(j).cost - prevCost;
			double incrEff = data.get(j).eff - prevEff;
			// Only the first non-'all' row gets blank incremental cells; every later row is
			// compared with the fixed baseline.
			if (isFst) {
				row.createCell(2).setCellValue("");
				row.createCell(4).setCellValue("");
				row.createCell(5).setCellValue("");
				isFst = false;
			} else {
				row.createCell(2).setCellValue(DefaultDecimalDigitFormat.round(incrCost, costDigits));
				row.createCell(4).setCellValue(DefaultDecimalDigitFormat.round(incrEff, effDigits));
				Cell cell = row.createCell(5);
				if (Math.abs(incrEff) > 0.000000001) {
					cell.setCellValue(DefaultDecimalDigitFormat.round((incrCost / incrEff), costEfftDigits));
				} else {
					cell.setCellValue(undefined);
				}
			}

		}

		// 4) 'all' by eff
		sheet.createRow(sheet.getLastRowNum() + 1);
		{
			// Section header row
			row = sheet.createRow(sheet.getLastRowNum() + 1);
			sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 6));

			Cell cell = row.createCell(0);
			cell.setCellValue(Messages.CostEffTextReportExcelWriter_AllByEffectiveness);
			cell.setCellStyle(headerStyle);
		}
		// sort by eff
		Collections.sort(data, new Comparator<CostEffReportItem>() {
			@Override
			public int compare(CostEffReportItem o1, CostEffReportItem o2) {
				// Ascending by effectiveness. Collections.sort is stable, so strategies with equal
				// effectiveness keep their query order. The data list itself is reordered, and
				// only this last section reads it afterwards.
				return Double.compare(o1.eff, o2.eff);
			}
		});
		// output
		for (CostEffReportItem dat : data) {
			if (dat.subset.equals("all")) continue;
			row = sheet.createRow(sheet.getLastRowNum() + 1);

			row.createCell(0).setCellValue(dat.name);
			row.createCell(1).setCellValue(DefaultDecimalDigitFormat.round(dat.cost, costDigits));
			row.createCell(3).setCellValue(DefaultDecimalDigitFormat.round(dat.eff, effDigits));
			row.createCell(6).setCellValue(DefaultDecimalDigitFormat.round(calcNMB(dat.cost, dat.eff), costDigits));
			row.createCell(7).setCellValue(DefaultDecimalDigitFormat.round(dat.costEff, costEfftDigits));
		}

	}

	/**
	 * Net monetary benefit. With a willingness to pay it is eff times wtp minus cost, so an eff of
	 * 2, a wtp of 50000 and a cost of 30000 give 70000. Without one, a formula built only from
	 * cost and eff is used.
	 */
	private double calcNMB(double cost, double eff) {
		return (wtp != null) ? eff * wtp - cost : -cost * eff - cost;
	}

	/**
	 * Reads significant digits for the cost payoff, the effectiveness payoff and
	 * cost-effectiveness values from the tree preferences into the three digit fields.
	 */
	private void configureDataTrimmers() {
		TreePreferencesCache pref = reportHelper.getTreePreferences();

		pref.getNumericFormattingHelper();
		costDigits = NumericFormatting.getSigDigsForPayoff(pref, "ceCostPayoff");

		pref.getNumericFormattingHelper();
		effDigits = NumericFormatting.getSigDigsForPayoff(pref, "ceEffPayoff");

		pref.getNumericFormattingHelper();
		costEfftDigits = NumericFormatting.getSigDigsForPayoff(pref, "forCostEffectiveness");
	}

}
