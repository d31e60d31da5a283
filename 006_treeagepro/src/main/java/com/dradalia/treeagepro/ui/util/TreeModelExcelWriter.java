package com.dradalia.treeagepro.ui.util;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.util.Pair;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public final class TreeModelExcelWriter extends ExcelWriter {
	/**
	 * A group of variable definitions, used for printing out excel rows in different styles.
	 */
	private enum Group {
		PARAMETERS, REDEFINED_PARAMETERS, FORMULAS
	}

	/**
	 * Tells the shared row writers which sheet layout a row is written for.
	 */
	private enum SheetType {
		INPUTS, EXTRAS, ORIGINAL_DATA;
	}

	/**
	 * style is the name handed to StyleRange.setStyle for the legend cells.
	 */
	private enum LegendType {
		EDITABLE("Green cells are editable", "green"),
		DISPLAY_ONLY("Gray cells - no impact on calculation", "gray"),
		REQUIRE_MANUAL_CHANGES("Changing this may require manual changes to Excel formulas", "red");

		final String description;
		final String style;

		LegendType(String description, String style) {
			this.description = description;
			this.style = style;
		}
	}

	private static final int ROW_HEIGHT = 20;

	private static final XSSFColor GREEN_SHADING = new XSSFColor(new Color(132, 225, 115));
	private static final XSSFColor GRAY_SHADING = new XSSFColor(new Color(200, 200, 200));
	private static final XSSFColor RED_SHADING = new XSSFColor(new Color(255, 47, 47));
	private static final XSSFColor PEACHPUFF_SHADING = new XSSFColor(new Color(0xFF, 0xE4, 0xD6));
	private static final XSSFColor LIGHTBLUE_SHADING = new XSSFColor(new Color(0xE1, 0xF5, 0xFF));

	public static final String[] DIST_SAMPLING_RATE_TYPES = new String[] {
		"EV",
		"Stage",
		"Trial"
	};


	public static final String SHEET_INPUT = "Inputs & Results";
	public static final String SHEET_EXTRAS = "TP Internal Formulas";
	public static final String SHEET_ORIGINAL = "Original Data & Results";

	/**
	 * Given a range string, e.g. "B5:B9" becomes "SUM(B5:B9)".
	 */
	private final String sumPattern = "SUM(%s)";
	/**
	 * Joins two column/row references, e.g. "B", 5, "C", 5 gives "B5 + C5".
	 */
	private final String sum2Pattern = "%s%s + %s%s";
	/**
	 * Column letter plus row number, e.g. "B", 5 gives "B5".
	 */
	private final String crPattern = "%s%s";

	private final ExcelHelper excelHelper;


	private static final String[] variableHeadersInputs =
		{ "Description", "Value", "Reference in DradaLia" };
	private static final String[] variableHeadersExtrasParams =
		{ "Name", "Low", "High" };
	private static final String[] variableHeadersExtrasFormulas =
		{ "Name", "Value" };
	private static final String[] distHeadersExtras =
		{ "Name", "Index", "Type", "Param1", "Param2", "Param3", "Sampling Rate", "Option", "Help/Explanation" };

	private final Pattern nodeIdPattern = Pattern.compile("[@](.*?)[@]");
	/**
	 * Matches only the literal "~_tunnel~".
	 */
	private final Pattern tunnelPattern = Pattern.compile(String.format("[~](%s)[~]", "_tunnel"));

	private final byte[] modelTreeImage;
	private final String modelFileName;
	/**
	 * Stays null until assigned.
	 */
	private int[] cePayoffs = null;

	private final List<byte[]> modelSTDsImages;

	public TreeModelExcelWriter(ExcelHelper excelHelper, File file, byte[] modelTreeImage, String modelFileName, List<byte[]> modelSTDsImages) throws IOException {
		this.file = file;
		InputStream stream = getTemplate();
		// Without a bundled template a blank workbook is used; otherwise the template is parsed in
		// full here, so the stream can be closed right after.
		workbook = (stream == null) ? new XSSFWorkbook() : new XSSFWorkbook(stream);
		((XSSFWorkbook) workbook).setCellFormulaValidation(false);
		this.excelHelper = excelHelper;
		if (stream != null) {
			stream.close();
		}
		headerFont = workbook.createFont();
		headerFont.setBold(true);
		this.modelTreeImage = modelTreeImage;
		this.modelFileName = modelFileName;
		this.modelSTDsImages = modelSTDsImages;
	}

	private static InputStream getTemplate() throws IOException {
		// The final false turns off path-variable substitution, so the template path is looked up
		// exactly as written.
		return FileLocator.openStream(Platform.getBundle("com.dradalia.treeagepro.core.ui"), new Path("templates/model-export-template.xlsm"), false);
	}

	public void writeModel() {
		styles = createStyles((XSSFWorkbook) workbook);

		// The first sheet comes from the template, so it is only populated here.
		fillInputs(workbook.getSheetAt(0), true, SheetType.INPUTS, excelHelper.getStrategyNodeIds().size() * 2 + 7);

		// May be null; summary sheets still receive it, and the "Time Discounting" sheet is
		// created only when it is non-null.
		DiscountSheet discountingSheet = addDiscounting();
		final List<TimeCalcsSheet> tSheets = new ArrayList<>();
		List<SummarySheet> originalSheets = Lists.newArrayList();
		List<String> strats = excelHelper.getStrategyNodeIds();

		List<DetailSheet> allDetailSheets = Lists.newArrayList();

		// Strategy summary sheets.
		for (int i = 0; i < strats.size(); i++) {
			// Summary sheets are created first because each detail sheet is built against its
			// strategy's summary sheet.
			SummarySheet ss = addStrategySummary(i, strats.get(i));
			ss.setDiscSheet(discountingSheet);
			originalSheets.add(ss);
		}

		// State trans diags
		if (modelSTDsImages != null) {
			Sheet diagsSheet = workbook.createSheet("State Trans Diag");
			fillModelSTDSheet(diagsSheet);
		}

		// Tables
		if (!excelHelper.getTables().isEmpty()) {
			Sheet iSheet = workbook.createSheet("Input Tables");
			new TablesSheet(iSheet, 0).fillTables(excelHelper.getTables());
		}

		// Strategy detail sheets.
		List<Integer> lastColumns = Lists.newLinkedList();
		// Created here to fix its tab position, but filled last, once all summary sheets are
		// complete.
		OriginalDataSheet origDataSheet = new OriginalDataSheet(workbook.createSheet(SHEET_ORIGINAL), 1);
		for (int s = 0; s < strats.size(); s++) {
			SummarySheet summarySheet = originalSheets.get(s);
			// Each strategy's chain of detail sheets starts from null; every addDetails call
			// receives the sheet returned by the previous one.
			DetailSheet sheet = null;
			int last = 0;
			for (int i = 0; i < excelHelper.getStateIds(s).size(); i++) {
				sheet = addDetails(s, i, sheet, summarySheet, excelHelper.getCohortFormulas(s, i));
				allDetailSheets.add(sheet);
				last = sheet.getLastColumnIndex();
			}
			// One entry per strategy, in strategy order; a strategy with no states records 0.
			lastColumns.add(last);
		}

		if (excelHelper.isSingleSheetPerStrategy()) {
			for (int i = 0; i < strats.size(); i++) {
				final Map calcs = excelHelper.getTimeCalcs(i);
				// Strategies without time calcs get no TimeCalcsSheet, so tSheets can be shorter
				// than strats.
				if (calcs.isEmpty()) {
					continue;
				}
				// Time calcs sit on the strategy's summary sheet, two columns past its last detail
				// column: last column 12 gives start column 14.
				TimeCalcsSheet currT = new TimeCalcsSheet(excelHelper.getSingleSheetStartRow(i), 2 + lastColumns.get(i));
				currT.create(originalSheets.get(i).getSheet());
				currT.addStrategyFormulas(i, calcs);
				tSheets.add(currT);
			}
		} else {
			// One sheet for all time calcs.
			TimeCalcsSheet tSheet = new TimeCalcsSheet(5, 2);
			// The combined sheet collects strategies first; its workbook sheet is created below
			// only if any were added.
			IntStream.range(0, strats.size()).forEach(s -> tSheet.addStrategyFormulas(s, excelHelper.getTimeCalcs(s)));
			tSheets.add(tSheet);
		}
		
		if (!tSheets.isEmpty()) {
			// Without strategies no "Time Calcs" sheet is created, so the same check must guard
			// the autosize below.
			if (!excelHelper.isSingleSheetPerStrategy() && !tSheets.get(0).getStrategies().isEmpty()) {
				// The shared cycle column must cover the longest strategy, while ranges below use
				// each strategy's own last stage.
				final int maxStageNum = getMaxStageNum();
				tSheets.get(0).create(workbook.createSheet("Time Calcs"));
				tSheets.get(0).createCycleColumn(maxStageNum);
				tSheets.get(0).formatCycleColumn(maxStageNum);
			}
			tSheets.forEach(tSheet -> {
				tSheet.getStrategies().forEach(s -> {
					final int maxStageNum = excelHelper.getLastStageNum(s);
					tSheet.createFormulaRanges(maxStageNum, s);
					tSheet.fillFormulas(maxStageNum, s);
					tSheet.formatStrategy(maxStageNum, s, excelHelper.isSingleSheetPerStrategy());
					// With one sheet per strategy, the strategy header is implied.
					if (!excelHelper.isSingleSheetPerStrategy()) {
						tSheet.addStrategyHeader(s);
					}
				});
			});
			if (!excelHelper.isSingleSheetPerStrategy() && !tSheets.get(0).getStrategies().isEmpty()) {
				// Right column indexes are inclusive, so the largest one plus one is the column
				// count to autosize.
				autoSizeColumns(tSheets.get(0).sheet, Collections.max(Collections2.transform(tSheets.get(0).strategyToColumn.values(), p -> p.right()))+1);
			}
		}

		if (discountingSheet != null) {
			Sheet dSheet = workbook.createSheet("Time Discounting");
			discountingSheet.fill(dSheet);
		}

		for (int s = 0; s < strats.size(); s++) {
			final int strat = s;
			// Passes only this strategy's detail sheets, matched on their strategy index.
			fillDetailSheets(s, ImmutableList.copyOf(Collections2.filter(allDetailSheets, p -> p.s == strat)));
			formatSummarySheet(originalSheets.get(s));
		}
		tSheets.forEach(ts -> {
			// Autosizes each strategy's inclusive column span, left through right.
			ts.strategyToColumn.entrySet().forEach(e -> IntStream.range(e.getValue().left(), e.getValue().right()+1).forEach(col -> ts.sheet.autoSizeColumn(col, true)));
		});
		
		for (SummarySheet os : originalSheets) {
			fillDiscountedValues(os);
		}
		addExtrasSheet();
		origDataSheet.fill(fillTotalSummarySheet(originalSheets));

		// POI does not evaluate formulas, so Excel is told to recalculate them all when the file
		// is opened.
		workbook.setForceFormulaRecalculation(true);
	}

	private void addExtrasSheet() {
		List<VariableDefinition> parameters = excelHelper.getParameters();
		List<VariableDefinition> formulas = ImmutableList.copyOf(Iterables.concat(excelHelper.getAllStageFormulas(),
				excelHelper.getOtherFormulas()));
		List<ExcelHelper.DistributionInfo> distInfos = excelHelper.getDistributionInfos();
		// With nothing to list, no extras sheet is added at all.
		if (parameters.isEmpty() && formulas.isEmpty() && distInfos.isEmpty())
			return;

		Sheet sheet = workbook.createSheet(SHEET_EXTRAS);

		if (!parameters.isEmpty() || !formulas.isEmpty()) {
			addHeaderRow(sheet, "EXTRAS");
			addEmptyRow(sheet);

			// Each block appends after the current last row, so blocks stay in the order they are
			// written.
			Row row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
			getOrCreateCell(row, 0).setCellValue(
				"This worksheet includes elements from the DradaLia Pro model that are not actively used in the exported Excel model.");
			new StyleRange(sheet, row.getRowNum(), row.getRowNum(), 0, 10).merge();
			row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
			getOrCreateCell(row, 0).setCellValue(
				"They are included here for reference only.");
			new StyleRange(sheet, row.getRowNum(), row.getRowNum(), 0, 10).merge();

			addEmptyRow(sheet);

			List<Pair<List<String>, List<Double>>> redefinitions = excelHelper.getRedefinedParameters();
			
			// Redefined parameters alone are enough to show this section.
			if (!parameters.isEmpty() || !redefinitions.isEmpty()) {
				addHeaderRow(sheet, "DradaLia Pro Variable Sensitivity Analysis Range");
				addEmptyRow(sheet);
				getOrCreateRow(sheet, sheet.getLastRowNum());
				row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
				fillHeader2Row(row, variableHeadersExtrasParams);
	
				for (VariableDefinition p : parameters) {
					final Pair<List<String>, List<Double>> res = excelHelper.prepareVariableRow(p);
					addVariableRow(res.left(), res.right(), Group.PARAMETERS, SheetType.EXTRAS, sheet.getLastRowNum() + 1);
				}
	
				for (Pair<List<String>, List<Double>> p : redefinitions) {
					addVariableRow(p.left(), p.right(), Group.REDEFINED_PARAMETERS, SheetType.EXTRAS, sheet.getLastRowNum() + 1);
				}
				// Border and shading span the header row through the last variable row, across the
				// three header columns.
				StyleRange range = new StyleRange(sheet, row.getRowNum(), sheet.getLastRowNum(), 0, variableHeadersExtrasParams.length - 1);
				range.setBorder(BorderStyle.MEDIUM);
				range.setShading(GRAY_SHADING);

				addEmptyRow(sheet);

				row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
				getOrCreateCell(row, 0).setCellValue(
					"Sensitivity analysis ranges are used in DradaLia Pro, but not in the converted Excel model.");
				new StyleRange(sheet, row.getRowNum(), row.getRowNum(), 0, 10).merge();
					
					addEmptyRow(sheet, 2);
			}

			if (!formulas.isEmpty()) {
				addHeaderRow(sheet, "DradaLia Pro Variable Formulas");
				addEmptyRow(sheet);
				getOrCreateRow(sheet, sheet.getLastRowNum());
				row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
				fillHeader2Row(row, variableHeadersExtrasFormulas);

				for (VariableDefinition p : formulas) {
					final Pair<List<String>, List<Double>> res = excelHelper.prepareVariableRow(p);
					addVariableRow(res.left(), res.right(), Group.FORMULAS, SheetType.EXTRAS, sheet.getLastRowNum() + 1);
				}

				StyleRange range = new StyleRange(sheet, row.getRowNum(), sheet.getLastRowNum(), 0, variableHeadersExtrasFormulas.length - 1);
				range.setBorder(BorderStyle.MEDIUM);
				range.setShading(GRAY_SHADING);

				addEmptyRow(sheet);

				row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
				getOrCreateCell(row, 0).setCellValue(
					"Formulas above are integrated into cohort analysis sheets in the converted Excel model.");
				new StyleRange(sheet, row.getRowNum(), row.getRowNum(), 0, 10).merge();

				addEmptyRow(sheet, 2);
			}
		}

		if (!distInfos.isEmpty()) {
			addHeaderRow(sheet, "DradaLia Pro Distributions");
			addEmptyRow(sheet);
			Row row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
			fillHeader2Row(row, distHeadersExtras);

			for (int i = 0; i < distInfos.size(); i++) {
				// Only the last distribution is flagged as last.
				addDistributionRow(distInfos.get(i), SheetType.EXTRAS, distHeadersExtras.length,
					sheet.getLastRowNum() + 1, (i == (distInfos.size() - 1)));
			}
			// Spans the header plus one row per distribution, matching one row written per
			// addDistributionRow call.
			StyleRange range = new StyleRange(sheet, row.getRowNum(), row.getRowNum() + distInfos.size(), 0,
				distHeadersExtras.length - 1);
			range.setBorder(BorderStyle.MEDIUM);
			range.setShading(GRAY_SHADING);

			addEmptyRow(sheet);

			row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
			getOrCreateCell(row, 0).setCellValue("Distributions are sampled in DradaLia Pro, but not in the converted Excel model.");
			new StyleRange(sheet, row.getRowNum(), row.getRowNum(), 0, 10).merge();

			addEmptyRow(sheet, 2);
		}

		addEmptyRow(sheet);
		addLegend(sheet, LegendType.EDITABLE, sheet.getLastRowNum() + 1);
		addLegend(sheet, LegendType.DISPLAY_ONLY, sheet.getLastRowNum() + 1);

		// The distribution table is the widest block, so its column count covers every table on
		// the sheet.
		autoSizeColumns(sheet, distHeadersExtras.length);
	}

	private void addLegend(Sheet sheet, LegendType legend, final int rowNum) {
		addLegend(sheet, legend, rowNum, 0);
	}

	/**
	 * The legend text is merged across three cells, from colNum to colNum + 2.
	 */
	private void addLegend(Sheet sheet, LegendType legend, final int rowNum, final int colNum) {
		Row row = getOrCreateRow(sheet, rowNum);
		Cell cell = getOrCreateCell(row, colNum);
		cell.setCellValue(legend.description);
		StyleRange range = new StyleRange(sheet, rowNum, rowNum, colNum, colNum + 2);
		range.merge();
		range.setStyle(legend.style);
	}

}
