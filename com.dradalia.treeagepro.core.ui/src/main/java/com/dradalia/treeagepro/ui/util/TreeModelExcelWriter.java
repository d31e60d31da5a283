/*
 * Exports a Markov model, read through an ExcelHelper, into an Apache POI XSSF workbook that
 * starts from a bundled template when one is found or is built from scratch otherwise. writeModel
 * drives every step: it fills the inputs sheet, builds one summary sheet per strategy, then
 * per-state detail areas, time-calculation and discounting sheets, and finally the totals and
 * original-data sheets. The inner sheet helpers each hold a POI sheet, a first data row and a map
 * from string keys to columns, and formula builders find cells through these maps, so a sheet's
 * layout must exist before other sheets refer to it. The styles map created at the start of
 * writeModel is looked up by name in every later step.
 */
package com.dradalia.treeagepro.ui.util;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.Triple;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Bytes;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import io.atlassian.fugue.Either;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Builds one results sheet per strategy. Cycle numbers run down the left, with one column per
 * Markov state, a group of columns per payoff, and a checksum column that sums each row's state
 * proportions.
 * <p>
 * Writes model inputs, distributions and state transition diagrams into the workbook's sheets,
 * using cell styles looked up by name.
 */
public final class TreeModelExcelWriter extends ExcelWriter {
	/**
	 * A group of variable definitions, used for printing out excel rows in different styles.
	 */
	private enum Group {
		/**
		 * These constants decide how addVariableRow fills a row. PARAMETERS and
		 * REDEFINED_PARAMETERS rows get an evaluated number and, when asked, a workbook-wide name,
		 * and each group takes that name from a different field of the row data. FORMULAS rows
		 * keep their expression as text. On the extras sheet, FORMULAS rows get one value column,
		 * while the other two groups get low and high columns.
		 */
		PARAMETERS, REDEFINED_PARAMETERS, FORMULAS
	}

	/**
	 * Picks the target sheet by its fixed name in addVariableRow and addDistributionRow.
	 * ORIGINAL_DATA also appends "_original" to every defined name and selects the range name
	 * OriginalInputVariablesValues, so the copy of the inputs on the original-data sheet does not
	 * collide with the names created on the inputs sheet.
	 */
	private enum SheetType {
		INPUTS, EXTRAS, ORIGINAL_DATA;
	}

	/**
	 * Each legend pairs its caption with a key of the styles map. addLegend writes the caption,
	 * merges it over three columns and applies that fill, so the key must match a name registered
	 * in createStyles ("green", "gray" or "red").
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

	/**
	 * Colors are built from AWT RGB values with no indexed-color map. Green marks editable inputs,
	 * gray marks display-only cells and red marks table index columns. Peach shades odd-numbered
	 * payoff groups and light blue shades odd-numbered tunnel blocks, so neighbouring groups
	 * alternate.
	 */
	private static final XSSFColor GREEN_SHADING = new XSSFColor(new Color(132, 225, 115), null);
	private static final XSSFColor GRAY_SHADING = new XSSFColor(new Color(200, 200, 200), null);
	private static final XSSFColor RED_SHADING = new XSSFColor(new Color(255, 47, 47), null);
	private static final XSSFColor PEACHPUFF_SHADING = new XSSFColor(new Color(0xFF, 0xE4, 0xD6), null);
	private static final XSSFColor LIGHTBLUE_SHADING = new XSSFColor(new Color(0xE1, 0xF5, 0xFF), null);

	/**
	 * Indexed by distribution.getSamplingRate().getValue() in addDistributionRow, so the order of
	 * these labels must follow the numeric values of the sampling rate. A value outside 0–2 raises
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] DIST_SAMPLING_RATE_TYPES = new String[] {
		"EV",
		"Stage",
		"Trial"
	};


	/**
	 * addVariableRow and addDistributionRow look these sheets up with the same literal texts, so a
	 * rename has to be made in both places.
	 */
	public static final String SHEET_INPUT = "Inputs & Results";
	public static final String SHEET_EXTRAS = "TP Internal Formulas";
	public static final String SHEET_ORIGINAL = "Original Data & Results";

	private final String sumPattern = "SUM(%s)";
	private final String sum2Pattern = "%s%s + %s%s";
	private final String crPattern = "%s%s";

	private final ExcelHelper excelHelper;


	/**
	 * Column order of the inputs table: fillInputs writes the description, the evaluated value and
	 * the reference name in this order. The header length, three, also sets how many columns are
	 * auto-sized.
	 */
	private static final String[] variableHeadersInputs =
		{ "Description", "Value", "Reference in DradaLia" };
	private static final String[] variableHeadersExtrasParams =
		{ "Name", "Low", "High" };
	private static final String[] variableHeadersExtrasFormulas =
		{ "Name", "Value" };
	/**
	 * Nine headers for the distributions table of the extras sheet. In the EXTRAS case
	 * addDistributionRow writes exactly one cell per header, and the header count also bounds the
	 * border range and the auto-sized columns.
	 */
	private static final String[] distHeadersExtras =
		{ "Name", "Index", "Type", "Param1", "Param2", "Param3", "Sampling Rate", "Option", "Help/Explanation" };

	private final Pattern nodeIdPattern = Pattern.compile("[@](.*?)[@]");
	/**
	 * Matches the literal placeholder "~_tunnel~"; processTunnelFormula swaps every occurrence for
	 * the tunnel number.
	 */
	private final Pattern tunnelPattern = Pattern.compile(String.format("[~](%s)[~]", "_tunnel"));

	private final byte[] modelTreeImage;
	private final String modelFileName;
	/**
	 * Filled lazily by getCEPayoffs: index 0 holds the cost payoff id and index 1 the
	 * effectiveness payoff id.
	 */
	private int[] cePayoffs = null;

	/**
	 * One diagram image per strategy, in strategy order; null skips the diagram sheet.
	 */
	private final List<byte[]> modelSTDsImages;

	/**
	 * Reads the bundled template when one is found, otherwise starts an empty XSSF workbook. With
	 * formula validation off, POI stores formula text without parsing it, so formulas written
	 * early may refer to names, ranges and sheets that are only created later in writeModel. The
	 * template stream is closed once the workbook has read it.
	 */
	public TreeModelExcelWriter(ExcelHelper excelHelper, File file, byte[] modelTreeImage, String modelFileName, List<byte[]> modelSTDsImages) throws IOException {
		this.file = file;
		InputStream stream = getTemplate();
		workbook = (stream == null) ? new XSSFWorkbook() : new XSSFWorkbook(stream);
		((XSSFWorkbook) workbook).setCellFormulaValidation(false);
		this.excelHelper = excelHelper;
		if (stream != null) {
			stream.close();
		}
		// headerFont is a field of the base writer. It is created from this workbook because POI
		// fonts belong to the workbook that made them.
		headerFont = workbook.createFont();
		headerFont.setBold(true);
		this.modelTreeImage = modelTreeImage;
		this.modelFileName = modelFileName;
		this.modelSTDsImages = modelSTDsImages;
	}

	/**
	 * Opens the template from the plug-in bundle through the Eclipse FileLocator; the constructor
	 * treats a null stream as "no template".
	 */
	private static InputStream getTemplate() throws IOException {
		return FileLocator.openStream(Platform.getBundle("com.dradalia.treeagepro.core.ui"), new Path("templates/model-export-template.xlsm"), false);
	}

	/**
	 * Order matters here. Summary sheets come before detail sheets, because details write into
	 * summary cells and, in single-sheet mode, sit to the right of the summary checksum. The
	 * detail layout must exist before time calculations are placed after its last column. The
	 * discounting sheet is filled before detail formulas, since DiscountSheet.getDiscRef reads its
	 * sheet name. Details are written before formatSummarySheet measures row widths, and the total
	 * summary is built last because it reads every summary's totals.
	 */
	public void writeModel() {
		// Later steps look styles up by name, so the styles are created first. The inputs table
		// below starts at row 2·strategies+7 (row 11 for two strategies). That leaves the top rows
		// of the first sheet for the model information and strategy list, which
		// fillTotalSummarySheet writes at the end.
		styles = createStyles((XSSFWorkbook) workbook);

		// The first sheet comes from the template, so it is only populated here.
		fillInputs(workbook.getSheetAt(0), true, SheetType.INPUTS, excelHelper.getStrategyNodeIds().size() * 2 + 7);

		// Null when discounting is off or no payoff is discounted. Otherwise only the column
		// layout is computed here; the sheet is created and filled further down.
		DiscountSheet discountingSheet = addDiscounting();
		final List<TimeCalcsSheet> tSheets = new ArrayList<>();
		List<SummarySheet> originalSheets = Lists.newArrayList();
		List<String> strats = excelHelper.getStrategyNodeIds();

		List<DetailSheet> allDetailSheets = Lists.newArrayList();

		// Strategy summary sheets.
		for (int i = 0; i < strats.size(); i++) {
			// Each summary sheet gets the shared discounting layout, which may be null.
			// fillDiscountedValues and the WCC reward formulas reach that layout through this
			// link.
			SummarySheet ss = addStrategySummary(i, strats.get(i));
			ss.setDiscSheet(discountingSheet);
			originalSheets.add(ss);
		}

		// State trans diags
		if (modelSTDsImages != null) {
			// The diagram sheet is created only when images were supplied.
			Sheet diagsSheet = workbook.createSheet("State Trans Diag");
			fillModelSTDSheet(diagsSheet);
		}

		// Tables
		if (!excelHelper.getTables().isEmpty()) {
			// Tables get their own sheet only when the model defines any; each table also becomes
			// a workbook name covering its data.
			Sheet iSheet = workbook.createSheet("Input Tables");
			new TablesSheet(iSheet, 0).fillTables(excelHelper.getTables());
		}

		// Strategy detail sheets.
		List<Integer> lastColumns = Lists.newLinkedList();
		// Created here so that its tab comes after the tables sheet, because POI appends sheets in
		// creation order. It is filled at the end, once the total summary it copies from exists.
		OriginalDataSheet origDataSheet = new OriginalDataSheet(workbook.createSheet(SHEET_ORIGINAL), 1);
		for (int s = 0; s < strats.size(); s++) {
			SummarySheet summarySheet = originalSheets.get(s);
			DetailSheet sheet = null;
			int last = 0;
			// addDetails returns null for a state without cohort formulas, and sheet then keeps
			// the previous block. In single-sheet mode the next state is therefore placed after
			// the last non-empty block. If a strategy has no detail block at all, last stays 0.
			for (int i = 0; i < excelHelper.getStateIds(s).size(); i++) {
				DetailSheet next = addDetails(s, i, sheet, summarySheet, excelHelper.getCohortFormulas(s, i));
				if (next == null) {
					continue;
				}
				sheet = next;
				allDetailSheets.add(sheet);
				last = sheet.getLastColumnIndex();
			}
			// lastColumns holds one entry per strategy, in the same order as strats, and sets
			// where each strategy's time calculations are placed.
			lastColumns.add(last);
		}

		if (excelHelper.isSingleSheetPerStrategy()) {
			for (int i = 0; i < strats.size(); i++) {
				final Map calcs = excelHelper.getTimeCalcs(i);
				if (calcs.isEmpty()) {
					continue;
				}
				// In single-sheet mode the time calculations go onto the strategy's own summary
				// sheet, two columns right of its last detail column and at the helper's start row
				// for that strategy. A strategy with no time formulas gets no block.
				TimeCalcsSheet currT = new TimeCalcsSheet(excelHelper.getSingleSheetStartRow(i), 2 + lastColumns.get(i));
				currT.create(originalSheets.get(i).getSheet());
				currT.addStrategyFormulas(i, calcs);
				tSheets.add(currT);
			}
		} else {
			// One sheet for all time calcs.
			TimeCalcsSheet tSheet = new TimeCalcsSheet(5, 2);
			// One shared sheet whose blocks start at row 5, column 2. addStrategyFormulas ignores
			// strategies without formulas, so getStrategies can end up empty.
			IntStream.range(0, strats.size()).forEach(s -> tSheet.addStrategyFormulas(s, excelHelper.getTimeCalcs(s)));
			tSheets.add(tSheet);
		}
		
		if (!tSheets.isEmpty()) {
			// The shared sheet is created only if at least one strategy has formulas. Its single
			// cycle column runs to the longest strategy's last stage, so every block has a cycle
			// number beside each of its rows.
			if (!excelHelper.isSingleSheetPerStrategy() && !tSheets.get(0).getStrategies().isEmpty()) {
				final int maxStageNum = getMaxStageNum();
				tSheets.get(0).create(workbook.createSheet("Time Calcs"));
				tSheets.get(0).createCycleColumn(maxStageNum);
				tSheets.get(0).formatCycleColumn(maxStageNum);
			}
			// For every strategy in every time-calc sheet, this defines one workbook name per
			// formula column, fills the columns over that strategy's own number of cycles, then
			// borders and heads them.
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
				// Auto-sizes from column 0 through the rightmost column used by any strategy
				// block.
				autoSizeColumns(tSheets.get(0).sheet, Collections.max(Collections2.transform(tSheets.get(0).strategyToColumn.values(), p -> p.right()))+1);
			}
		}

		// Filled before the detail formulas, because discount references embed this sheet's name,
		// which is only known after fill.
		if (discountingSheet != null) {
			Sheet dSheet = workbook.createSheet("Time Discounting");
			discountingSheet.fill(dSheet);
		}

		// Detail formulas are filled per strategy with only that strategy's sheets, because
		// stageStateProb treats every sheet in the list as a possible source of inflow.
		// formatSummarySheet runs afterwards so that, in single-sheet mode, its width measurement
		// includes the detail blocks.
		for (int s = 0; s < strats.size(); s++) {
			final int strat = s;
			fillDetailSheets(s, ImmutableList.copyOf(Collections2.filter(allDetailSheets, p -> p.strategy == strat)));
			formatSummarySheet(originalSheets.get(s));
		}
		tSheets.forEach(ts -> {
			// Auto-sizes each strategy block of each time-calc sheet column by column, taking
			// merged cells into account.
			ts.strategyToColumn.entrySet().forEach(e -> IntStream.range(e.getValue().left(), e.getValue().right()+1).forEach(col -> ts.sheet.autoSizeColumn(col, true)));
		});
		
		for (SummarySheet os : originalSheets) {
			// Writes the discounted and cumulative columns and their totals; the totals row is
			// what fillTotalSummarySheet links to next.
			fillDiscountedValues(os);
		}
		addExtrasSheet();
		// fillTotalSummarySheet builds the results table on the first sheet and returns its
		// layout, which the original-data sheet then copies row by row.
		origDataSheet.fill(fillTotalSummarySheet(originalSheets));

		// Formulas written through POI carry no computed results, so Excel is told to recalculate
		// everything when the file is opened.
		workbook.setForceFormulaRecalculation(true);
	}

	/**
	 * Builds the reference-only extras sheet. It holds the sensitivity ranges of parameters and
	 * redefinitions, the formula texts and the distribution settings, each as a bordered gray
	 * table followed by a note row, and then the legend. No sheet is created when there are no
	 * parameters, formulas or distributions.
	 */
	private void addExtrasSheet() {
		List<VariableDefinition> parameters = excelHelper.getParameters();
		// Stage formulas come first, then the other formulas, each in the order the helper returns
		// them.
		List<VariableDefinition> formulas = ImmutableList.copyOf(Iterables.concat(excelHelper.getAllStageFormulas(),
				excelHelper.getOtherFormulas()));
		List<ExcelHelper.DistributionInfo> distInfos = excelHelper.getDistributionInfos();
		if (parameters.isEmpty() && formulas.isEmpty() && distInfos.isEmpty())
			return;

		Sheet sheet = workbook.createSheet(SHEET_EXTRAS);

		if (!parameters.isEmpty() || !formulas.isEmpty()) {
			addHeaderRow(sheet, "EXTRAS");
			addEmptyRow(sheet);

			// Rows are appended by asking for the row after getLastRowNum, so each block lands
			// below whatever was written before it.
			Row row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
			getOrCreateCell(row, 0).setCellValue(
				"This worksheet includes elements from the DradaLia Pro model that are not actively used in the exported Excel model.");
			// Note rows are merged across columns 0–10 so the sentence is not cut off at the width
			// of the first column.
			new StyleRange(sheet, row.getRowNum(), row.getRowNum(), 0, 10).merge();
			row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
			getOrCreateCell(row, 0).setCellValue(
				"They are included here for reference only.");
			new StyleRange(sheet, row.getRowNum(), row.getRowNum(), 0, 10).merge();

			addEmptyRow(sheet);

			List<Pair<List<String>, List<Double>>> redefinitions = excelHelper.getRedefinedParameters();
			
			// The sensitivity table is written when there are parameters or redefinitions;
			// redefinitions use the same low/high layout as parameters.
			if (!parameters.isEmpty() || !redefinitions.isEmpty()) {
				addHeaderRow(sheet, "DradaLia Pro Variable Sensitivity Analysis Range");
				addEmptyRow(sheet);
				getOrCreateRow(sheet, sheet.getLastRowNum());
				row = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
				fillHeader2Row(row, variableHeadersExtrasParams);
	
				for (VariableDefinition p : parameters) {
					final Pair<List<String>, List<Double>> res = excelHelper.prepareVariableRow(p);
					// Each parameter row gets its name in column 0 and, when the helper gives a
					// summary, its low and high values in columns 1 and 2.
					addVariableRow(res.left(), res.right(), Group.PARAMETERS, SheetType.EXTRAS, sheet.getLastRowNum() + 1);
				}
	
				for (Pair<List<String>, List<Double>> p : redefinitions) {
					addVariableRow(p.left(), p.right(), Group.REDEFINED_PARAMETERS, SheetType.EXTRAS, sheet.getLastRowNum() + 1);
				}
				// The border and gray fill span from the header row down to the last variable row,
				// across the three header columns.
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
					// Formula rows keep the expression as text in column 1; nothing is evaluated
					// or named on this sheet.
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
				// The last-row flag gives the final row bottom-edge cell styles, so the table
				// closes with a border.
				addDistributionRow(distInfos.get(i), SheetType.EXTRAS, distHeadersExtras.length,
					sheet.getLastRowNum() + 1, (i == (distInfos.size() - 1)));
			}
			// One row per distribution below the header, because the EXTRAS branch of
			// addDistributionRow writes a single row for each.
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

		// Auto-sizes the nine columns of the widest table on this sheet.
		autoSizeColumns(sheet, distHeadersExtras.length);
	}

	/**
	 * Places the legend in column 0.
	 */
	private void addLegend(Sheet sheet, LegendType legend, final int rowNum) {
		addLegend(sheet, legend, rowNum, 0);
	}

	/**
	 * Writes the caption into the given cell, merges it with the two cells to its right and
	 * applies the legend's fill to the merged range.
	 */
	private void addLegend(Sheet sheet, LegendType legend, final int rowNum, final int colNum) {
		Row row = getOrCreateRow(sheet, rowNum);
		Cell cell = getOrCreateCell(row, colNum);
		cell.setCellValue(legend.description);
		StyleRange range = new StyleRange(sheet, rowNum, rowNum, colNum, colNum + 2);
		range.merge();
		range.setStyle(legend.style);
	}

  /**
   * Lays out one strategy's summary sheet and returns a SummarySheet holding its column map. Above
   * summaryStartRow sit the strategy header (only with several strategies), the "States All" line
   * in single-sheet mode and the header rows. Cycles 0..lastStage run down column 1. Columns are:
   * cycle at 1; states from 3; per payoff a raw column, an optional discounted column and a
   * cumulative column; one gap column; then the checksum. State and payoff formulas are filled in
   * later from the detail sheets.
   */
  private SummarySheet addStrategySummary(int strategyIndex, String cohortProportionInput) {
    Sheet sheet = workbook.createSheet(String.format("%s", excelHelper.getResultsSheetTitle(strategyIndex)));
    int row = 0;
    int col = 1;
    Row strategyRow = getOrCreateRow(sheet, row);
    // With several strategies, row 0 carries "Strategy", the strategy's 1-based number and its
    // merged label, and row then moves down by one.
    if(excelHelper.getStrategyNodeIds().size() > 1) {
      getOrCreateCell(sheet, strategyRow.getRowNum(), col).setCellValue("Strategy");
      getOrCreateCell(sheet, strategyRow.getRowNum(), col+1).setCellValue(strategyIndex+1);
      Cell strategyName = getOrCreateCell(sheet, strategyRow.getRowNum(), col+2);
      fillStyleRow(strategyRow, styles.get("header"), col, col+2);
      strategyName.setCellValue(excelHelper.getNodeLabelById(excelHelper.getStrategyNodeIds().get(strategyIndex)));
      StyleRange strategyRange = new StyleRange(sheet, strategyRow.getRowNum(), strategyRow.getRowNum(), strategyName.getColumnIndex(), strategyName.getColumnIndex()+3);
      strategyRange.setStyle("header");
      strategyRange.merge();
      ++row;
    }
    
    if(excelHelper.isSingleSheetPerStrategy()) {
      Row infoRow = getOrCreateRow(sheet, row);
      Cell infoRowName = getOrCreateCell(sheet, infoRow.getRowNum(), col);
      infoRowName.setCellValue("States");
      setCellStyle(infoRowName, "header");
      Cell info_right = getOrCreateCell(sheet, infoRow.getRowNum(), col+1);
      info_right.setCellValue("All");
      setCellStyle(info_right, "header_ha");
    }    
    // The helper decides the first cycle row. The title sits 4 rows above it and the column
    // headers 3 and 2 rows above it.
    int summaryStartRow = excelHelper.getSummarySheetStartRow(strategyIndex);
    Row markovCohortRow = getOrCreateRow(sheet, summaryStartRow-4);
    Cell markovCohort = getOrCreateCell(sheet, markovCohortRow.getRowNum(), col+2);
    markovCohort.setCellValue("Cohort State Proportions");
    fillStyleRow(markovCohortRow, styles.get("header"), col, col+5);
    // The title is merged over three columns starting two to the right of the cycle column, while
    // its header style spans six columns.
    sheet.addMergedRegion(new CellRangeAddress(markovCohortRow.getRowNum(), markovCohortRow.getRowNum(), markovCohort.getColumnIndex(), markovCohort.getColumnIndex()+2));
    Row tableHeaderRow = getOrCreateRow(sheet, summaryStartRow-3);
    Cell headerCycle = getOrCreateCell(sheet, tableHeaderRow.getRowNum(), col);
    headerCycle.setCellValue("Cycle");
    headerCycle.setCellStyle(styles.get("align_c_b"));
    // "Cycle" is merged down over both header rows and given a medium border.
    StyleRange cycleRange = new StyleRange(sheet, headerCycle.getRowIndex(), headerCycle.getRowIndex()+1, headerCycle.getColumnIndex(), headerCycle.getColumnIndex());
    cycleRange.setBorder(BorderStyle.MEDIUM);
    cycleRange.merge();
    addEmptyRow(sheet);
    // Example: with lastStage 3 and summaryStartRow 6, cycles 0–3 fill 0-based rows 6–9, and the
    // name "cycle" refers to Excel rows 7–10 of column 1, because getRow receives the 0-based
    // index plus 1.
    int lastStage = excelHelper.getLastStageNum(strategyIndex);
    Map<String, Integer> idToCol = new LinkedHashMap<>();
    int targetColumn = col;
    String startStage = "";
    String endStage = "";
    // Runs lastStage + 1 times, once per cycle from 0 to lastStage; only the first and last cells
    // feed the range name.
    for(int i = 0; (i != lastStage + 1); ++i) {
      Row cycleRow = getOrCreateRow(sheet, summaryStartRow + i);
      Cell cycle = getOrCreateCell(cycleRow, targetColumn);
      cycle.setCellValue(i);
      if(i == 0) {
        startStage = String.format("$%s$%s", getColumn(cycle.getColumnIndex()), getRow(cycle.getRowIndex()+1));
      }else if(i == lastStage) {
        endStage = String.format("$%s$%s", getColumn(cycle.getColumnIndex()), getRow(cycle.getRowIndex()+1));
      }
    }
    // setSheetIndex scopes the name to this sheet. This lets each summary, detail, discounting and
    // time-calc sheet define its own "cycle" without a clash.
    Name cycleRef = workbook.createName();
    cycleRef.setNameName("cycle");
    cycleRef.setSheetIndex(workbook.getSheetIndex(sheet.getSheetName()));
    cycleRef.setRefersToFormula(String.format("'%s'!%s:%s",sheet.getSheetName(), startStage, endStage));
    idToCol.put("cycle",targetColumn);
    targetColumn+=2;
    // One column per Markov state from column 3 onward, keyed "State0", "State1" and so on; each
    // label is merged over the two header rows.
    for(int i = 0; i < excelHelper.getStateIds(strategyIndex).size(); ++i) {
      Row stateMarkovTreeRow = getOrCreateRow(sheet, summaryStartRow-3);
      Cell nodeNameCell = getOrCreateCell(stateMarkovTreeRow, targetColumn);
      nodeNameCell.setCellValue(excelHelper.getStateNodeLabel(strategyIndex, i));
      new StyleRange(sheet, summaryStartRow - 3, summaryStartRow - 2, targetColumn, targetColumn).merge();
      idToCol.put("State"+i,targetColumn++);
    }
    for (int i = 0; i < excelHelper.getPayoffsInd().size(); i++) {
      int payoffId = excelHelper.getPayoffsInd().get(i);
      // A separate discounted column exists only outside WCC mode. With WCC, discounting is
      // applied inside the detail reward formulas, and the payoff column is labelled "WCC Disc" or
      // "WCC No Disc" instead.
      boolean isDiscountCase = !excelHelper.isWCC() && excelHelper.getDiscountedPayoffs().contains(payoffId);
      boolean isWCCCase = excelHelper.isWCC() && excelHelper.getDiscountedPayoffs().contains(payoffId);
      String payoffName = excelHelper.getPayoffName(payoffId);
      Row markovPayoffRow = getOrCreateRow(sheet, summaryStartRow - 3);
      Cell customHeader = getOrCreateCell(markovPayoffRow, targetColumn);
      String payoffDesc = String.format("Payoff %s", payoffId) + (!payoffName.isEmpty() ? " - " + payoffName : "");
      customHeader.setCellValue(payoffDesc);
      Row payoffHeader = getOrCreateRow(sheet, summaryStartRow - 2);
      Cell test = getOrCreateCell(payoffHeader, targetColumn);
      String cdesc = "No Discount";
      if (excelHelper.isWCC()) {
        cdesc = isWCCCase ? "WCC Disc" : "WCC No Disc";
      }
      test.setCellValue(cdesc);
      // Example without WCC, with two states, payoff 1 discounted and payoff 2 not: Payoff1=5,
      // PayoffDisc1=6, PayoffCum1=7, Payoff2=8 and PayoffCum2=9. The gap column then puts the
      // checksum at 11.
      idToCol.put("Payoff" + payoffId, targetColumn++);
      if (isDiscountCase) {
        idToCol.put("PayoffDisc" + payoffId, targetColumn);
        Cell payoffDisc = getOrCreateCell(payoffHeader, targetColumn++);
        payoffDisc.setCellValue("Discounted");
      }
      idToCol.put("PayoffCum" + payoffId, targetColumn);
      Cell cumCustom = getOrCreateCell(payoffHeader, targetColumn);
      cumCustom.setCellValue((isDiscountCase || isWCCCase) ? "Cum Disc" : "Cum No Disc");
      // The payoff title on the first header row is merged across its group: three columns when a
      // discounted column exists, otherwise two.
      StyleRange cumRange = new StyleRange(sheet, summaryStartRow-3, summaryStartRow-3, targetColumn - (isDiscountCase ? 2 : 1), targetColumn);
      cumRange.setStyle("align_c_b");
      cumRange.merge();
      targetColumn++;
    }
    // Leaves one empty column between the last payoff group and the checksum.
    targetColumn++;
    Cell checksum = getOrCreateCell(getOrCreateRow(sheet, summaryStartRow-3), targetColumn);
    checksum.setCellValue("Checksum of Cohort %");
    idToCol.put("checksum", targetColumn);
    addEmptyRow(sheet); 
    // Checksum: Checksum of payoff column
    Row checksumRow = getOrCreateRow(sheet, sheet.getLastRowNum()+1);
    // Each raw payoff column gets a SUM over all cycle rows; with summaryStartRow 6 and lastStage
    // 3 that covers Excel rows 7–10 of the column.
    for(int payoffId : (List<Integer>) (List) excelHelper.getPayoffsInd()) {
      Integer payoffColumn = idToCol.get("Payoff" + payoffId);
      if(payoffColumn == null) {
        continue;
      }
      Cell checksumCell = getOrCreateCell(sheet, checksumRow.getRowNum(), payoffColumn);
      String start = String.format("%s%s", getColumn(payoffColumn), getRow(summaryStartRow+1));
      String end = String.format("%s%s", getColumn(payoffColumn), getRow(summaryStartRow+lastStage+1));
      checksumCell.setCellFormula(verifyExcelFormula(String.format("SUM(%s:%s)", start, end)));
    }
    // "Total" labels this row in the cycle column.
    Cell cyclesTotal = getOrCreateCell(sheet, checksumRow.getRowNum(), idToCol.get("cycle"));
    cyclesTotal.setCellValue("Total");
    setCellStyle(cyclesTotal, "style3");
    // The second argument, which writeModel passes as the strategy node id, becomes
    // SummarySheet.nodeId; fillTotalSummarySheet orders the result rows by it.
    return new SummarySheet(sheet, strategyIndex, cohortProportionInput, summaryStartRow, idToCol);
  }

  /**
   * Writes the per-cycle checksum formulas and borders and fills each column group. It also
   * defines the sheet-scoped name CohortStateProportions over the state block and freezes the
   * headers and the cycle column. It returns without doing anything if the strategy has no state
   * column.
   */
  private void formatSummarySheet(final SummarySheet summarySheet) {
    int lastStage = excelHelper.getLastStageNum(summarySheet.strategy);
    Integer stateStart = summarySheet.idToCol.get("State"+0);
    if(stateStart == null) {
      return;
    }
    // State columns are contiguous, so the last state's column closes the range that starts at
    // stateStart.
    int stateEnd = summarySheet.idToCol.get("State"+(excelHelper.getStateIds(summarySheet.strategy).size()-1));
    for(int i = 0; (i != lastStage + 1); ++i) {
      // Each checksum sums the row's state proportions; with startRow 6 and cycle 0 it covers
      // columns stateStart..stateEnd of Excel row 7.
      summarySheet.setChecksumFormula(i,String.format("SUM(%s)", getRange(stateStart, summarySheet.startRow + i + 1, stateEnd, summarySheet.startRow + i + 1)));
    }
    autoSizeColumns(summarySheet.getSheet(), Collections.max(summarySheet.idToCol.values()) + 1);
    // Body borders run from startRow−1 down to the last cycle row, while the header block above
    // covers startRow−3 and startRow−2.
    StyleRange cycleRange = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("cycle"), summarySheet.idToCol.get("cycle"));
    cycleRange.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
    cycleRange.setWhiteFillBg();
    StyleRange nodeRange = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-3, summarySheet.startRow-2, summarySheet.idToCol.get("State"+0), summarySheet.idToCol.get("State"+(excelHelper.getStateIds(summarySheet.strategy).size()-1)));
    nodeRange.setStyle("align_c_b");
    nodeRange.setBorder(BorderStyle.MEDIUM);
    nodeRange.setWhiteFillBg();
    StyleRange nodeRange2 = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("State"+0), summarySheet.idToCol.get("State"+(excelHelper.getStateIds(summarySheet.strategy).size()-1)));
    nodeRange2.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
    nodeRange2.setWhiteFillBg();
    for (int i = 0; i < excelHelper.getPayoffsInd().size(); i++) {
      int payoffId = excelHelper.getPayoffsInd().get(i);
      boolean isDiscountCase = !excelHelper.isWCC() && excelHelper.getDiscountedPayoffs().contains(payoffId);
      // The width rule mirrors addStrategySummary: the group is the payoff column plus one more,
      // or plus two when it has a discounted column.
      StyleRange payoffRange = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-3, summarySheet.startRow-2, summarySheet.idToCol.get("Payoff"+(payoffId)), summarySheet.idToCol.get("Payoff"+(payoffId)) + (isDiscountCase ? 2 : 1));
      payoffRange.setStyle("align_c_b");
      payoffRange.setBorder(BorderStyle.MEDIUM);
      payoffRange.setWhiteFillBg();
      StyleRange payoffRange2 = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("Payoff"+(payoffId)), summarySheet.idToCol.get("Payoff"+(payoffId)) + (isDiscountCase ? 2 : 1));
      payoffRange2.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
      payoffRange2.setWhiteFillBg();
      // Odd payoff ids get peach shading so that adjacent groups alternate.
      if(payoffId%2 != 0) {
        StyleRange win = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("Payoff"+(payoffId)), summarySheet.idToCol.get("Payoff"+(payoffId)) + (isDiscountCase ? 2 : 1));
        win.setShading(PEACHPUFF_SHADING);
      }
    }
    StyleRange cumRange = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-3, summarySheet.startRow-2, summarySheet.idToCol.get("checksum"), summarySheet.idToCol.get("checksum"));
    cumRange.merge();
    cumRange.setStyle("align_c_b");
    cumRange.setBorder(BorderStyle.MEDIUM);
    cumRange.setWhiteFillBg();
    StyleRange cumRange2 = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("checksum"), summarySheet.idToCol.get("checksum"));
    cumRange2.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
    cumRange2.setWhiteFillBg();
    // In single-sheet mode the detail blocks sit to the right, so the width is taken from the
    // first cycle row's last cell rather than from the summary's own column map.
    if(!excelHelper.isSingleSheetPerStrategy()){
      autoSizeColumns(summarySheet.getSheet(),summarySheet.idToCol.size()+1);
      minimumColumnWidth(summarySheet.getSheet(), summarySheet.idToCol.size()+1, 10);
    }else {
      autoSizeColumns(summarySheet.getSheet(), getOrCreateRow(summarySheet.getSheet(), summarySheet.startRow).getLastCellNum() + 1);
      minimumColumnWidth(summarySheet.getSheet(), getOrCreateRow(summarySheet.getSheet(), summarySheet.startRow).getLastCellNum() + 1, 10);
    }
    // Like "cycle", this name is scoped to the summary sheet by setSheetIndex. It covers states by
    // cycles, for example Excel rows 7–10 when startRow is 6 and lastStage is 3.
    Name reference = workbook.createName();
    reference.setNameName("CohortStateProportions");
    String refStart = String.format("$%s$%s", getColumn(stateStart), getRow(summarySheet.startRow + 1));
    String refEnd = String.format("$%s$%s", getColumn(stateEnd), getRow(summarySheet.startRow + lastStage + 1));
    String refersToFormula = String.format("'%s'!%s:%s", summarySheet.getSheet().getSheetName(), refStart, refEnd);
    reference.setSheetIndex(workbook.getSheetIndex(summarySheet.getSheet().getSheetName()));
    reference.setRefersToFormula(refersToFormula);
    //freeze row+col
    summarySheet.getSheet().createFreezePane(2,summarySheet.startRow-1, 2,summarySheet.startRow-1);
  }

  /**
   * For every payoff, the discounted column (when present) is the raw payoff times that cycle's
   * factor from the discounting sheet. The cumulative column is a running total of the column to
   * its left. The totals row then holds the sum of the discounted column and the last cumulative
   * value.
   */
  private void fillDiscountedValues(SummarySheet summarySheet) {
    DiscountSheet discSheet = summarySheet.getDiscSheet();
    int lastStage = excelHelper.getLastStageNum(summarySheet.strategy);
    for (Integer payoffId : (List<Integer>) (List) excelHelper.getPayoffsInd()) {
      Integer payoffColumn = summarySheet.idToCol.get("Payoff" + payoffId);
      Integer discountedColumn = summarySheet.idToCol.get("PayoffDisc" + payoffId);
      Integer cumulativePayoffColumn = summarySheet.idToCol.get("PayoffCum" + payoffId);
      for (int i = 0; (i != lastStage + 1); ++i) {
        if (discountedColumn != null) {
          // A discounted column implies a discounting sheet; the assert stops the export if a
          // layout has one without the other.
          Assert.isNotNull(discSheet);
          Cell newCell = getOrCreateCell(summarySheet.sheet, summarySheet.startRow + i, discountedColumn);
          // Example: with startRow 6 and cycle 2, the formula multiplies Excel row 9 of the payoff
          // column by the discounting sheet's factor cell for that payoff and cycle 2.
          String formula = String.format("%s%s*%s", getColumn(payoffColumn), getRow(summarySheet.startRow + i + 1), discSheet.getDiscRef(payoffId, i));
          newCell.setCellFormula(verifyExcelFormula(formula));
        }
        String formula = "";
        Cell newCell = getOrCreateCell(summarySheet.sheet, summarySheet.startRow + i, cumulativePayoffColumn);
        if (i == 0) {
          // cumulativePayoffColumn − 1 is the discounted column when one exists and the raw payoff
          // column otherwise, because addStrategySummary places the cumulative column right after
          // them. With startRow 6, cycle 0 copies Excel row 7 of that column, and cycle 2 becomes
          // the cumulative cell of row 8 plus the left cell of row 9.
          formula = String.format("%s%s", getColumn(cumulativePayoffColumn - 1), getRow(summarySheet.startRow + i + 1));
        } else {
          formula = String.format("%s%s + %s%s", getColumn(cumulativePayoffColumn), getRow(summarySheet.startRow + i), getColumn(cumulativePayoffColumn - 1), getRow(summarySheet.startRow + i + 1));
        }
        newCell.setCellFormula(verifyExcelFormula(formula));
      }
      if (discountedColumn != null) {
        String discountedStart = String.format("%s%s", getColumn(discountedColumn), getRow(summarySheet.startRow + 1));
        String discountedEnd = String.format("%s%s", getColumn(discountedColumn), getRow(summarySheet.startRow + lastStage + 1));
        String formula = String.format("SUM(%s:%s)", discountedStart, discountedEnd);
        // The totals go two rows below the last cycle, which is the row SummarySheet.getTotalRow
        // reports and fillTotalSummarySheet links to.
        Cell newCell = getOrCreateCell(summarySheet.sheet, summarySheet.startRow + lastStage + 2, discountedColumn);
        newCell.setCellFormula(verifyExcelFormula(formula));
      }
      // The cumulative total is the last cycle's running sum rather than a further SUM.
      String formula = String.format("%s%s", getColumn(cumulativePayoffColumn), getRow(summarySheet.startRow + lastStage + 1));
      Cell newCell = getOrCreateCell(summarySheet.sheet, summarySheet.startRow + lastStage + 2, cumulativePayoffColumn);
      newCell.setCellFormula(verifyExcelFormula(formula));
      StyleRange payoffRange2 = new StyleRange(summarySheet.sheet, summarySheet.startRow + lastStage + 2, summarySheet.startRow + lastStage + 2, payoffColumn, cumulativePayoffColumn);
      payoffRange2.setBorder(BorderStyle.MEDIUM);
      // Uses the same odd-payoff shading as the body rows.
      if (payoffId%2 != 0) {
        payoffRange2.setShading(PEACHPUFF_SHADING);
      }
    }
  }

	/**
	 * Writes the inputs table at column offset 1, starting at startRow. In order it writes: legend
	 * rows (inputs sheet only), an "INPUTS" title, the header, parameter rows, redefined-parameter
	 * rows, and one or more rows per distribution. Borders, fills and the name
	 * InputVariablesValues (or OriginalInputVariablesValues) over the value column follow. Value
	 * cells get workbook-wide names when markAsName is set.
	 */
	private void fillInputs(Sheet sheet, boolean markAsName, SheetType sheetType, int startRow) {
		final List<VariableDefinition> parameterVariableDefinitions = excelHelper.getParameters();
		final List<Pair<List<String>, List<Double>>> redefParameters = excelHelper.getRedefinedParameters();
		final List<ExcelHelper.DistributionInfo> distributionInfos = excelHelper.getDistributionInfos();

		if (parameterVariableDefinitions.isEmpty() && redefParameters.isEmpty() && distributionInfos.isEmpty()) {
			return;
		}

		int ncol = 0;
		// An offset of 1 puts the table in columns 1–3 and leaves column 0 empty.
		int offset = 1;
		// rows above the header row of the inputs table
		int nc = 1;

		// parameter variables
		int row = startRow;
		// nc ends as the distance from startRow to the header row. It is 1 without legends
		// ("INPUTS" then the header) and 3 on the inputs sheet, where two legend rows come first.
		if (!parameterVariableDefinitions.isEmpty() || !redefParameters.isEmpty()) {
			if (sheetType == SheetType.INPUTS) {
				addLegend(sheet, LegendType.EDITABLE, row++, offset);
				addLegend(sheet, LegendType.DISPLAY_ONLY, row++, offset);
				nc = 3;
			}

			addRowValues(sheet, row++, offset, true, "INPUTS");
			addRowValues(sheet, row++, offset, true, variableHeadersInputs);
			ncol = variableHeadersInputs.length;

			for (int i = 0; i < parameterVariableDefinitions.size(); i++) {
				if (i == 0) {
					// The "Parameter Variables" subtitle is written only before the first
					// parameter, so it does not appear when only redefinitions exist.
					addRowValues(sheet, row++, offset, true, "Parameter Variables");
				}
				final Pair<List<String>, List<Double>> parameter = excelHelper.prepareVariableRow(parameterVariableDefinitions.get(i));
				// row++ here and below keeps row one past the last written row, and the formatting
				// below relies on that (row − 1 is the last data row).
				addVariableRow(parameter.left(), parameter.right(), Group.PARAMETERS, sheetType, row++, offset, markAsName);
			}
			for (Pair<List<String>, List<Double>> redefParameter : redefParameters) {
				addVariableRow(redefParameter.left(), redefParameter.right(), Group.REDEFINED_PARAMETERS, sheetType, row++, offset, markAsName);
			}
		}

		// distributions
		if (!distributionInfos.isEmpty()) {
			final int startRowDist = row;
			addRowValues(sheet, row++, offset, true, "Parameter distributions");
			for (int i = 0; i < distributionInfos.size(); i++) {
				final DistributionSampler distr = distributionInfos.get(i).distribution;
				Object data[] = new Object[3];
				// A distribution whose arity is not 1 takes one row per component mean. For
				// example, arity 3 gives three rows referenced "<id> (Mean1)" to "<id> (Mean3)",
				// whose value cells are named <id>_Mean1 to <id>_Mean3, with "_original" appended
				// on the original-data sheet.
				if (distributionInfos.get(i).arity != 1) {
					for (int j = 1; j <= distributionInfos.get(i).arity; j++) {
						data[0] = distr.getLabelTrimmed();
						data[1] = excelHelper.getDistMean(distr, j);
						data[2] = distr.getNameID() + " (Mean" + j + ")";

						addRowValues(sheet, row, offset, false, data);
						Cell cellValue = getOrCreateCell(sheet, row++, offset + 1);
						if (markAsName) {
							setGlobalCellName(cellValue, distr.getNameID() + "_Mean" + j + (sheetType == SheetType.ORIGINAL_DATA ? "_original" : ""));
						}
					}
				} else {
					data[0] = distr.getLabelTrimmed();
					data[1] = excelHelper.getDistMean(distr);
					data[2] = distr.getNameID();

					addRowValues(sheet, row, offset, false, data);
					if (markAsName) {
						setGlobalCellName(getOrCreateCell(sheet, row, offset + 1),
							data[2] + (sheetType == SheetType.ORIGINAL_DATA ? "_original" : ""));
					}
					row++;
				}
			}
			// Borders the distributions block, from its subtitle row to its last row, across the
			// three columns.
			new StyleRange(sheet, startRowDist, row-1, offset, offset + 2)
				.setBorder(BorderStyle.MEDIUM);
		}

		// format
		new StyleRange(sheet, startRow + nc, startRow + nc, offset, offset)
			.setBorder(BorderStyle.MEDIUM);
		// Each header cell of the three columns gets its own medium border.
		new StyleRange(sheet, startRow + nc, startRow + nc, offset + 1, offset + 1)
			.setBorder(BorderStyle.MEDIUM);
		new StyleRange(sheet, startRow + nc, startRow + nc, offset + 2, offset + 2)
			.setBorder(BorderStyle.MEDIUM);

		// Body rows, from just below the header to the last written row, are bordered column by
		// column in medium and double styles.
		new StyleRange(sheet, startRow + nc + 1, row - 1, offset, offset)
			.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
		new StyleRange(sheet, startRow + nc + 1, row - 1, offset + 1, offset + 1)
			.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
		new StyleRange(sheet, startRow + nc + 1, row - 1, offset + 2, offset + 2)
			.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);

		// Column 1, which holds the descriptions, is shaded gray from the header down.
		new StyleRange(sheet, startRow + nc, row, offset, offset)
			.setShading(GRAY_SHADING);

		// Create a workbook scope range reference "InputVariablesValues" or "OriginalInputVariablesValues"
		setGlobalAreaName(
			getOrCreateCell(sheet, startRow + nc + 1, offset + 1),
			getOrCreateCell(sheet, row-1, offset + 1),
			sheetType == SheetType.INPUTS ? "InputVariablesValues" : "OriginalInputVariablesValues");

		// The value column is green (editable) on the inputs sheet and gray on the original-data
		// copy, matching the legend.
		new StyleRange(sheet, startRow + nc + 1, row - 1, offset+1, offset + 1)
			.setShading(sheetType == SheetType.INPUTS ? GREEN_SHADING : GRAY_SHADING);

		// ncol becomes 3 once the header is written.
		autoSizeColumns(sheet, ncol);
	}

	/**
	 * Writes the top of the first sheet. It starts with a title at row 1, then the model
	 * description, then the strategy list with descriptions. Four rows below that comes the
	 * results table, starting at column 5, with one row per strategy that links to that strategy's
	 * summary total row. The table layout is returned for use on the original-data sheet.
	 */
	private TotalSummarySheet fillTotalSummarySheet(final List<SummarySheet> summarySheets) {
		final Sheet s = workbook.getSheetAt(0);
		{
			final int rowIdx = 1;
			final int colIdx = 1;
			final Row g = getOrCreateRow(s, rowIdx);

			getOrCreateCell(s, g.getRowNum(), colIdx).setCellValue("Model Information");
			new StyleRange(s, g.getRowNum(), g.getRowNum(), colIdx, colIdx).setBold(true, 14);

			// Model description
			{
				addRowValues(s, g.getRowNum() + 1, colIdx, true, "DESCRIPTION");
				excelHelper.getModelDescriptions().ifPresent(descriptions -> {
					addRowValues(s, g.getRowNum() + 2, colIdx, false, descriptions);
				});
				// The description row is bordered across 13 columns.
				new StyleRange(s, true, g.getRowNum() + 2, g.getRowNum() + 2, colIdx, colIdx + 12).setBorder(BorderStyle.MEDIUM);
			}

			// Strategies description
			addRowValues(s, g.getRowNum() + 4, colIdx, true, "STRATEGIES");
			// Each strategy takes two rows, its label and then its description, so two strategies
			// use rows 6–9.
			int strategyRow = g.getRowNum() + 4;
			for (int i = 0; i < summarySheets.size(); i++) {
				strategyRow++;
				addRowValues(s, strategyRow, colIdx, true, excelHelper.getNodeLabelById(excelHelper.getStrategyNodeIds().get(summarySheets.get(i).strategy)));
				new StyleRange(s, strategyRow, strategyRow, colIdx, colIdx + 12).merge();

				strategyRow++;
				final int gg = strategyRow;
				final int sum_i = i;
				// Descriptions are written only when the helper provides them, and the index picks
				// the entry for this summary sheet's position.
				excelHelper.getStrategiesDescriptions().ifPresent(strategyDescriptions -> {
					addRowValues(s, gg, colIdx, false, strategyDescriptions.get(sum_i));
				});
				new StyleRange(s, strategyRow, strategyRow, colIdx, colIdx + 12).merge();
			}

			new StyleRange(s, false, g.getRowNum() + 5, strategyRow, colIdx, colIdx + 12).setBorder(BorderStyle.MEDIUM);

			// WTP and Total Summary Table
			int resultsRow = strategyRow + 4;
			// Results start four rows below the last strategy row; with two strategies the title
			// lands on row 13.
			addRowValues(s, resultsRow++, colIdx + 4, true, "MODEL RESULTS");

			// In CE mode a WTP cell follows the title, so the table header moves down one row.
			if (excelHelper.isCE()) {
				addRowValues(s, resultsRow, colIdx + 4, true, "WTP:");
				final Cell wtp = getOrCreateCell(s, getOrCreateRow(s, resultsRow++).getRowNum(), colIdx + 5);

				// Naming the cell WTP lets formulas elsewhere in the workbook refer to it by name.
				setCellName(wtp, "WTP", true);
				final Either<Double, String> wtpVal = excelHelper.getWTP();
				// getWTP yields either a number on the left or formula text on the right. Since
				// the left case is handled first, getOrElse here returns the right-hand formula.
				if (wtpVal.isLeft()) {
					wtp.setCellValue(wtpVal.left().get());
				} else {
					wtp.setCellFormula(wtpVal.getOrElse(""));
				}

				setCellStyle(wtp, "green");
			}

			Map<String,Integer> idToCol = new LinkedHashMap<>();
			int nc = colIdx + 4;
			// Column keys, in order: Strategy (only with several strategies), Cost and Eff (CE
			// only), then every remaining payoff. Insertion order becomes the header order.
			if (excelHelper.getStrategyNodeIds().size() > 1) {
				idToCol.put("Strategy", nc++);
			}
			if (excelHelper.isCE()) {
				idToCol.put("Cost", nc++);
				idToCol.put("Eff", nc++);
			}
			{
				final int[] cePayoffs = getCEPayoffs();
				// In CE mode the cost and effectiveness payoffs already have the Cost and Eff
				// columns, so they get no PayoffN column; getColumnId maps them back when the
				// cells are filled.
				for (final int payoffId : excelHelper.getPayoffsInd()) {
					// for CE skip CE payoffs
					if (excelHelper.isCE() && (payoffId == cePayoffs[0] || payoffId == cePayoffs[1])) {
						continue;
					}
					idToCol.put("Payoff"+payoffId, nc++);
				}
			}

			final TotalSummarySheet totalSummarySheet = new TotalSummarySheet(s, resultsRow, idToCol);

			List<String> nonCEIds = totalSummarySheet.getHeaders();

			// Headers start at the leftmost column of the map, which is column 5.
			int headerCol = Collections.min(totalSummarySheet.idToCol.values());

			for (String name : nonCEIds) {
				Cell pc = getOrCreateCell(s, resultsRow, headerCol++);
				pc.setCellValue(name);
				setCellStyle(pc, "style1");
			}
			resultsRow++;

			// Ordering.explicit puts the rows in the helper's sorted strategy order and throws for
			// any node id missing from that list.
			Ordering<SummarySheet> sheetOrdering = Ordering.explicit(excelHelper.getStrategyNodeIdsSorted()).onResultOf((SummarySheet _s) -> _s.nodeId);
			List<SummarySheet> summarySheets1 = sheetOrdering.immutableSortedCopy(summarySheets);
			// calc strategy Total and CE
			for (int ss = 0; ss < summarySheets1.size(); ss++) {

				final SummarySheet summarySheet = summarySheets1.get(ss);
				final int ss_lastStageNum = excelHelper.getLastStageNum(summarySheet.strategy);
				for (final int payoffId : excelHelper.getPayoffsInd()) {
					// getColumnId maps each payoff to one of the existing column keys; the assert
					// stops the export for a payoff that has no column.
					Integer totalCol = totalSummarySheet.idToCol.get(getColumnId(payoffId));
					Assert.isNotNull(totalCol);
					Cell cc = getOrCreateCell(s, resultsRow, totalCol);
					int myColIdx = summarySheet.idToCol.get("PayoffCum" + payoffId);
					// Example: with startRow 6 and lastStage 3 the total row is 11, so the cell
					// refers to Excel row 12 of the PayoffCum column on that strategy's sheet.
					String r1 = String.format("%s%s", getColumn(myColIdx), getRow(summarySheet.getTotalRow(ss_lastStageNum) + 1));
					cc.setCellFormula(verifyExcelFormula(String.format("'%s'!%s", summarySheet.getSheet().getSheetName(), r1)));
				}

				// strategy name
				Integer col = totalSummarySheet.idToCol.get("Strategy");
				if (col != null) {
					getOrCreateCell(s, resultsRow, col).setCellValue(excelHelper.getNodeLabelById(summarySheet.nodeId));
				}
				resultsRow++;
			}

			// Data rows run from startRow+1 to startRow+n across all table columns.
			final StyleRange totalSummaryData = new StyleRange(totalSummarySheet.sheet, totalSummarySheet.startRow + 1, totalSummarySheet.startRow + summarySheets.size(),
				Collections.min(totalSummarySheet.idToCol.values()),
				Collections.max(totalSummarySheet.idToCol.values()));
			totalSummaryData.setStyle("rowLeftThin");
			totalSummaryData.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
			totalSummaryData.setWhiteFillBg();

			// An offset of 1 skips the header: the name covers 0-based rows startRow+1 to
			// startRow+n, written as Excel rows startRow+2 to startRow+n+1.
			final int offset = 1;
			final Name range = workbook.createName();
			// Workbook-scoped, with the "_CE" suffix only in CE mode.
			range.setNameName(excelHelper.isCE() ? "TotalSummaryTable_CE" : "TotalSummaryTable");
			String r1 = String.format("$%s$%s",
				getColumn(Collections.min(totalSummarySheet.idToCol.values())),
				getRow(totalSummarySheet.startRow + offset + 1));
			String r2 = String.format("$%s$%s",
				getColumn(Collections.max(totalSummarySheet.idToCol.values())),
				getRow(totalSummarySheet.startRow + offset + summarySheets.size()));

			range.setRefersToFormula(String.format("'%s'!%s:%s", s.getSheetName(), r1, r2));

			final StyleRange tableHeader = new StyleRange(totalSummarySheet.sheet,
				totalSummarySheet.startRow,
				totalSummarySheet.startRow,
				Collections.min(totalSummarySheet.idToCol.values()),
				Collections.max(totalSummarySheet.idToCol.values()));
			tableHeader.setBorder(BorderStyle.MEDIUM);
			tableHeader.setWhiteFillBg();

			// Sizes the first 20 columns, then widens any that are narrower than 10 to that
			// minimum.
			autoSizeColumns(s, 20);
			minimumColumnWidth(s, 20, 10);

			return totalSummarySheet;
		}
	}

	/**
	 * Largest last stage over all strategies, or 0 when there are none; shared sheets use it so
	 * their cycle column covers every strategy.
	 */
	private int getMaxStageNum() {
		return IntStream.range(0, excelHelper.getStrategyNodeIds().size()).map(excelHelper::getLastStageNum).max().orElse(0);
	}

	/**
	 * Fetched from the helper once and then cached.
	 */
	private int[] getCEPayoffs() {
		if (cePayoffs == null) {
			cePayoffs = excelHelper.getCostEffPayoffs();
		}
		return cePayoffs;
	}

	/**
	 * In CE mode the two CE payoffs map to "Cost" and "Eff" and other payoffs to "Payoff<n>". For
	 * example, with CE payoffs {2, 1}, payoff 2 gives "Cost", payoff 1 gives "Eff" and payoff 3
	 * gives "Payoff3".
	 */
	private String getColumnId(int payoffId) {
		final int[] cePayoffs = getCEPayoffs();
		return excelHelper.isCE() ?
			payoffId == cePayoffs[0] ? "Cost" :
				payoffId == cePayoffs[1] ? "Eff" :
					"Payoff" + payoffId :
			"Payoff"+payoffId;
	}

	/**
	 * Builds a label with a line break before the name, such as "Payoff 3 - " followed by a
	 * newline and the name, or just "Payoff 3" when the name is empty; the discounting headers use
	 * it.
	 */
	private String getPayoffName(int payoffId) {
		final String name = excelHelper.getPayoffName(payoffId);
		return String.format("Payoff %s", payoffId + (!name.isEmpty() ? " - \n" + name : ""));
	}

	/**
	 * Computes only the column layout of the discounting sheet. Example with payoffs 1 and 3
	 * discounted in WCC mode: cycle 0, a gap at 1, Payoff1 at 2, PayoffHalfStage1 at 3, Payoff3 at
	 * 4 and PayoffHalfStage3 at 5. Rows start at 4 and run to the largest last stage of any
	 * strategy.
	 */
	private DiscountSheet addDiscounting() {
		// no discounting
		if (!excelHelper.isDiscountingEnabled() || excelHelper.getDiscountedPayoffs().isEmpty()) {
			return null;
		}

		final int startRow = 4;
		final int maxStageNum = getMaxStageNum();

		final Map<String, Integer> idToCol = new LinkedHashMap<>();
		int nc = 0;
		idToCol.put("cycle", nc);
		nc += 2;
		for (int i : excelHelper.getDiscountedPayoffs()) {
			idToCol.put("Payoff" + i, nc++);
			if (excelHelper.isWCC()) {
				idToCol.put("PayoffHalfStage"+i, nc++);
			}
		}
		return new DiscountSheet(startRow, 0, maxStageNum, idToCol);
	}

	/**
	 * Creates one state's detail area. In multi-sheet mode this is a new sheet with strategy and
	 * state info rows, its own cycle column and its own "cycle" name. In single-sheet mode it is a
	 * block on the summary sheet, placed right of the checksum or of the previous block. Returns
	 * null for a state with no cohort formulas, and otherwise a DetailSheet whose reward columns
	 * are already laid out.
	 */
	private DetailSheet addDetails(final int strategy, final int state, final DetailSheet detailSheet, final SummarySheet summarySheet, final Map<String,String> details) {
		if (details.isEmpty()) {
			return null;
		}
		// Sheet names carry 1-based numbers, with the strategy prefix only when there are several
		// strategies; for example, strategy index 1 and state index 2 give a name beginning
		// "2.3.".
		final Sheet sheet = excelHelper.isSingleSheetPerStrategy()
			? summarySheet.getSheet()
			: workbook.createSheet(String.format("%s State Details", (excelHelper.getStrategyNodeIds().size() > 1 ? (strategy + 1) + "." : "") + (state + 1) + ". "));
		Row r;
		if (!excelHelper.isSingleSheetPerStrategy()) {
			// The new sheet is empty: POI gives -1 as its last row number, the first row is 0.
			r = getOrCreateRow(sheet, Math.max(0, sheet.getLastRowNum()));
			if (excelHelper.getStrategyNodeIds().size() > 1) {
				getOrCreateCell(sheet, r.getRowNum(), 0).setCellValue("Strategy");
				getOrCreateCell(sheet, r.getRowNum(), 1).setCellValue(strategy + 1);
				getOrCreateCell(sheet, r.getRowNum(), 2).setCellValue(excelHelper.getNodeLabelById(excelHelper.getStrategyNodeIds().get(strategy)));
				r = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
			}
			getOrCreateCell(sheet, r.getRowNum(), 0).setCellValue("State");
			getOrCreateCell(sheet, r.getRowNum(), 1).setCellValue(state + 1);
			getOrCreateCell(sheet, r.getRowNum(), 2).setCellValue(excelHelper.getStateNodeLabel(strategy, state));

			// A "Tunnel Max" row is added only for states with tunnels.
			if (excelHelper.getMaxTunnels(strategy, state) > 0) {
				r = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
				getOrCreateCell(sheet, r.getRowNum(), 0).setCellValue("Tunnel Max");
				getOrCreateCell(sheet, r.getRowNum(), 1).setCellValue(excelHelper.getMaxTunnels(strategy, state));
			}

			new StyleRange(sheet, sheet.getFirstRowNum(), r.getRowNum() + 1, 0, 2)
				.setStyle("header");
		}

		// The start column is two right of the checksum for the first block in single-sheet mode,
		// right after the previous block for later ones, and 0 on a sheet of its own, where the
		// cycle column then takes 0 and the block starts at 1.
		int startColIndex = excelHelper.isSingleSheetPerStrategy()
			? detailSheet == null ? summarySheet.getChecksumColumn() + 2 : detailSheet.getLastColumnIndex() + 1
			: 0;

		// On a sheet of its own, data starts at row 7, or at row 9 with tunnels. This leaves room
		// for the info rows and for the header rows, up to five above startRow, that
		// formatDetailSheets writes; the fifth row holds tunnel titles.
		int nRow = excelHelper.isSingleSheetPerStrategy()
			? excelHelper.getSingleSheetStartRow(strategy)
			: excelHelper.getMaxTunnels(strategy, state) > 0 ? 9 : 7;

		if (!excelHelper.isSingleSheetPerStrategy()) {
			// "Cycle (_stage)" sits at nRow−2, and the cycle values start two rows lower, at nRow.
			Row r2 = getOrCreateRow(sheet, nRow - 2);

			Cell cc = getOrCreateCell(r2, startColIndex++);
			cc.setCellValue("Cycle (_stage)");
			cc.setCellStyle(styles.get("style1"));

			// cycle values
			String r1 = "";
			String r2s = "";
			final int ll = excelHelper.getLastStageNum(strategy);

			final Name range = workbook.createName();
			for (int i = 0; i != ll + 1; i++) {
				r = getOrCreateRow(sheet, r2.getRowNum() + i + 2);
				Cell c1 = getOrCreateCell(r, 0);
				c1.setCellValue(i);
				if (i == 0) {
					r1 = String.format("$%s$%s", getColumn(c1.getColumnIndex()), getRow(c1.getRowIndex() + 1));
				} else if (i == ll) {
					r2s = String.format("$%s$%s", getColumn(c1.getColumnIndex()), getRow(c1.getRowIndex() + 1));
				}
			}
			// A sheet-scoped "cycle" name, like the one on the summary sheet.
			range.setNameName("cycle");
			range.setSheetIndex(workbook.getSheetIndex(sheet.getSheetName()));
			range.setRefersToFormula(String.format("'%s'!%s:%s", sheet.getSheetName(), r1, r2s));
			// Borders the cycle column from just above the first cycle (nRow−1) down to the last
			// cycle.
			final StyleRange sr = new StyleRange(sheet, r2.getRowNum() + 1, r2.getRowNum() + 2 + ll, 0, 0);
			sr.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
			sr.setWhiteFillBg();
		}
		final DetailSheet currentDetails = new DetailSheet(sheet, strategy, state, nRow, startColIndex, details, summarySheet);
		// fillRewardFormulas must run before any payoff column lookup, because it builds the
		// reward-column offsets in idToCol.
		currentDetails.fillRewardFormulas(strategy, excelHelper);
		return currentDetails;
	}

	/**
	 * Fills the cohort percent cell of the current node of the given sheet
	 * @param sheet detail sheet
	 * @param sheets all detail sheets
	 * @param lastStage last stage number
	 */
	private void fillCohortPercCells(DetailSheet sheet, List<DetailSheet> sheets, int lastStage) {
		// The adapter's cursor (cycle, node and tunnel), set by fillDetailSheets, selects which
		// cell is filled.
		Cell cohortPercNodeCell = sheet.getAdapter().getCohortPercNodeCell();
		String formula = "";
		boolean isStateNode = excelHelper.getStateIds(sheet.strategy).get(sheet.state)
				.equals(sheet.getAdapter().getNodeId());
		// A state node after cycle 0 gets the inflow summed from the previous cycle. Every other
		// node, and the state node at cycle 0, gets its cohort formula, except that non-state
		// nodes at the last stage are left empty.
		if (sheet.getAdapter().getCycle() != 0 && isStateNode) {
			formula = sheet.getAdapter().stageStateProb(sheet.getAdapter().getCycle(), sheets);
		} else if (sheet.getAdapter().getCycle() != lastStage) {
			formula = sheet.getAdapter().getCohortFormula(sheet.getAdapter().getNodeId());
		}
		// Links the summary and detail sheets for state nodes, on the tunnel-1 pass when there are
		// tunnels. At cycle 0 the formula moves onto the summary state cell and the detail cell
		// refers back to it. At later cycles the summary cell refers to the detail sheet's
		// tunnel-0 cell.
		if (isStateNode && sheet.getAdapter().isUseSummarySheet()) {
			if (sheet.getAdapter().getCycle() == 0) {
				sheet.summarySheet.setStateFormula(sheet.state, sheet.getAdapter().getCycle(), formula);
				formula = sheet.summarySheet.getStateRef(sheet.state, sheet.getAdapter().getCycle());
			} else {
				String reference = String.format("'%s'!%s%s", sheet.getSheet().getSheetName(),
						getColumn(sheet.getCohortPercNodeCol(sheet.getAdapter().getNodeId()).intValue()),
						getRow(cohortPercNodeCell.getRowIndex() + 1));
				sheet.summarySheet.setStateFormula(sheet.state, sheet.getAdapter().getCycle(), reference);
			}
		}
		if (!Strings.isNullOrEmpty(formula)) {
			// Node placeholders resolve to cells on the same row. An empty result means the first
			// referenced cohort cell is still blank, and the cell is then left without a formula.
			String processed = sheet.getAdapter().processNodeIdFormula(cohortPercNodeCell.getRowIndex(), formula);
			if (!Strings.isNullOrEmpty(processed)) {
				cohortPercNodeCell.setCellFormula(verifyExcelFormula(processed));
			} else {
				System.err.println("Could't create formula for " + sheet.getAdapter().getNodeId());
			}
		}
		// With tunnels, the tunnel-0 cell is rewritten as the sum of the tunnel cells.
		sheet.getAdapter().generateTunnelStateSummary();
	}

	/**
	 * @param formula formula to check
	 * @return the formula, if it fits into the Excel formula length limit
	 */
	private static String verifyExcelFormula(String formula) {
		// 8192 characters is Excel's maximum formula length, so longer text is stopped here
		// instead of being written into a file Excel would reject.
		if (formula.length() > 8192) {
			throw new RuntimeException("The resulting formula exceeds the maximum length of 8192 charachers. Please simplify your formulas or use shorter variable/table names");
		}
		return formula;
	}

	/**
	 * Fills reward, summary and tunnel reward cells of the given payoff
	 * @param sheet detail sheet
	 * @param sheets all detail sheets
	 * @param payoff payoff index
	 * @param lastStage last stage number
	 */
	private void fillRewardCells(DetailSheet sheet, List<DetailSheet> sheets, int payoff, int lastStage) {
		for (String node : sheet.getCohortNodes()) {
			for (int stage = 0; stage != lastStage + 1; stage++) {
				sheet.getAdapter().setData(payoff, stage, node);
				if (!excelHelper.isWCC()) {
					// Without WCC the reward type follows the stage: the last stage takes the
					// final reward, stage 0 the initial one, and the others the incremental one.
					// When lastStage is 0, the single row takes the final reward.
					String rewardFormula = sheet.getAdapter()
							.getRewardFormula(stage == lastStage ? ExcelHelper.MarkovStateRewardType.FINAL_REWARD
							: stage == 0 ? ExcelHelper.MarkovStateRewardType.INITIAL_REWARD
							: ExcelHelper.MarkovStateRewardType.INCREMENTAL_REWARD);
					if (Strings.isNullOrEmpty(rewardFormula)) {
						continue;
					}
					// Placeholders resolve against this stage's row, startRow + stage.
					String processed = sheet.getAdapter().processNodeIdFormula(sheet.startRow + stage, rewardFormula);
					if (!processed.isEmpty()) {
						sheet.getAdapter().getRewardNodeCell().setCellFormula(verifyExcelFormula(processed));
					}
				} else {
					// The WCC columns of the node are filled together, and lastStage lets them
					// leave the half-cycle and start-up columns empty on the last row.
					sheet.getAdapter().getRewardNodeColWCC().setCellFormulas(lastStage);
				}
				sheet.getAdapter().generateTunnelRewardSummary();
			}
		}
		// Absolute tunnel-0 column of the payoff's total, or of its only reward column when there
		// is no total.
		Integer totalOrPayoffColumn = sheet.getTotalOrPayoffColumn(payoff);
		// A total column exists when the payoff has several nodes or WCC is on; each of its rows
		// then sums the payoff's reward columns.
		if (sheet.getTotalColumnOffset(payoff) != null) {
			for (int stage = 0; stage != lastStage + 1; stage++) {
				sheet.getAdapter().setData(payoff, stage);
				Cell summaryNodeCell = sheet.getAdapter().getSummaryNodeCell();
				String summaryFormula = sheet.getAdapter().getSummaryFormula();
				if (!Strings.isNullOrEmpty(summaryFormula)) {
					summaryNodeCell.setCellFormula(verifyExcelFormula(summaryFormula));
				}
				sheet.getAdapter().generateTunnelTotalSummary();
			}
		}
		// Appends this payoff's per-cycle value to the matching summary payoff cell, so that cell
		// builds up a sum over all states.
		if (totalOrPayoffColumn != null) {
			for (int stage = 0; stage != lastStage + 1; stage++) {
				sheet.getAdapter().setData(payoff, stage);
				sheet.getAdapter().setTunnelRewards(sheet.summarySheet, totalOrPayoffColumn);
			}
		}
	}

	/**
	 * Fills and formats all detail sheets of the given strategy
	 * @param strategy strategy index
	 * @param sheets all detail sheets
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fillDetailSheets(int strategy, List<DetailSheet> sheets) {
		int lastStageNum = excelHelper.getLastStageNum(strategy);
		for (DetailSheet sheet : sheets) {
			if (sheet.strategy != strategy) {
				continue;
			}
			DetailSheetWrapper adapter = sheet.getAdapter();
			// All cohort-percent cells are written before any reward cell, because
			// processNodeIdFormula blanks a formula whose first referenced cohort cell is still
			// empty.
			for (int stage = 0; stage != lastStageNum + 1; stage++) {
				for (String node : sheet.getCohortNodes()) {
					adapter.setData(stage, node);
					// forEachTunnelState repeats the fill for tunnels 1..max, or runs it once
					// without tunnels, setting the adapter's tunnel before each run.
					adapter.forEachTunnelState(() -> fillCohortPercCells(sheet, sheets, lastStageNum));
				}
			}
			for (Integer payoff : (List<Integer>) (List) excelHelper.getPayoffsInd()) {
				adapter.forEachTunnelState(() -> fillRewardCells(sheet, sheets, payoff, lastStageNum));
			}
		}
		formatDetailSheets(strategy, sheets);
	}

	/**
	 * Writes headers, borders and shading of the detail sheets of the given strategy
	 * @param strategy strategy index
	 * @param sheets all detail sheets
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void formatDetailSheets(int strategy, List<DetailSheet> sheets) {
		int lastStageNum = this.excelHelper.getLastStageNum(strategy);
		for (DetailSheet sheet : sheets) {
			if (sheet.strategy != strategy) {
				continue;
			}
			// Writes one header per cohort-percent block, covering each tunnel block plus the
			// tunnel-0 block. Rows startRow−4, −3 and −2 get "Cohort %", the node path with State
			// or Transition, and the node label.
			for (Integer column : sheet.getAdapter().getCohortPercColumns()) {
				getOrCreateRow(sheet.getSheet(), sheet.startRow - 4);
				getOrCreateCell(sheet.getSheet(), sheet.startRow - 4, column.intValue()).setCellValue("Cohort %");
				new ExcelWriter.StyleRange(sheet.getSheet(), true, sheet.startRow - 4, sheet.startRow - 4,
						column.intValue(), column.intValue() + sheet.getCohortNodes().size() - 1).setStyle("style2");
				Row pathRow = getOrCreateRow(sheet.getSheet(), sheet.startRow - 3);
				setRowValues(pathRow, column,
						Collections2.transform(sheet.getCohortNodes(), node -> String.format("%s\n%s", this.excelHelper.getNodePath(node),
								this.excelHelper.getStateIds(strategy).contains(node) ? "State" : "Transition")));
				fillStyleRow(pathRow, styles.get("style1"), column.intValue(), sheet.getCohortNodes().size() - 1);
				CellUtil.setCellStyleProperty(pathRow.getCell(column), CellUtil.BORDER_LEFT, BorderStyle.THIN);
				CellUtil.setCellStyleProperty(pathRow.getCell(column.intValue() + sheet.getCohortNodes().size() - 1),
						CellUtil.BORDER_RIGHT, BorderStyle.THIN);
				Row labelRow = getOrCreateRow(sheet.getSheet(), sheet.startRow - 2);
				fillStyleRow(labelRow, styles.get("style1"), column.intValue(), sheet.getCohortNodes().size() - 1);
				setRowValues(labelRow, column.intValue(),
						Collections2.transform(sheet.getCohortNodes(), this.excelHelper::getNodeLabelById));
			}
			// Runs once per tunnel including tunnel 0, so each block gets its own payoff headers,
			// borders, title and shading.
			sheet.getAdapter().forEachTunnelAndTotalState(() -> {
				List<ExcelWriter.StyleRange> shadedRanges = Lists.newArrayList();
				for (Integer payoff : (List<Integer>) (List) this.excelHelper.getPayoffsInd()) {
					Integer totalOrPayoffColumn = sheet.getTotalOrPayoffColumn(payoff);
					int hasTotal = sheet.getTotalColumnOffset(payoff.intValue()) != null ? 1 : 0;
					Integer payoffColumn = sheet.getAdapter().getPayoffColumn(payoff);
					int rewardColumns = this.excelHelper.isWCC() ? sheet.getWCCRewardColsNumber(payoff.intValue())
							: sheet.getPayoffNodesNumber(payoff.intValue());
					for (String node : sheet.getCohortNodes()) {
						// Only the payoff and the node matter for the header lookup; −1 stands for
						// no particular cycle.
						sheet.getAdapter().setData(payoff.intValue(), -1, node);
						if (!this.excelHelper.isWCC()) {
							Integer rewardNodeCol = sheet.getAdapter().getRewardNodeCol(payoff, node);
							if (rewardNodeCol != null) {
								Cell labelCell = getOrCreateCell(sheet.getSheet(), sheet.startRow - 2,
										rewardNodeCol.intValue());
								labelCell.setCellValue(this.excelHelper.getNodeLabelById(node));
								setCellStyle(labelCell, "style1");
								Cell pathCell = getOrCreateCell(sheet.getSheet(), sheet.startRow - 3,
										rewardNodeCol.intValue());
								pathCell.setCellValue(String.format("%s\n%s", this.excelHelper.getNodePath(node),
										this.excelHelper.getStateIds(strategy).contains(node) ? "State" : "Transition"));
								setCellStyle(pathCell, "style1");
							}
							continue;
						}
						sheet.getAdapter().getRewardNodeColWCC().fillHeaderCells(node, "style1");
					}
					// The total column sits right after the payoff's reward columns, headed
					// "State/Trans" above "State Total".
					if (sheet.getTotalColumnOffset(payoff) != null) {
						getOrCreateCell(sheet.getSheet(), sheet.startRow - 3, payoffColumn.intValue() + rewardColumns)
								.setCellValue("State/Trans");
						getOrCreateCell(sheet.getSheet(), sheet.startRow - 2, payoffColumn.intValue() + rewardColumns)
								.setCellValue("State Total");
						new ExcelWriter.StyleRange(sheet.getSheet(), sheet.startRow - 3, sheet.startRow - 2,
								payoffColumn.intValue() + rewardColumns, payoffColumn.intValue() + rewardColumns)
								.setStyle("style1");
					}
					// The payoff title row is merged across the reward columns and the total.
					if (hasTotal != 0) {
						sheet.getSheet()
								.addMergedRegion(new CellRangeAddress(sheet.startRow - 4, sheet.startRow - 4,
								payoffColumn, payoffColumn.intValue() + rewardColumns));
						new ExcelWriter.StyleRange(sheet.getSheet(), sheet.startRow - 4, sheet.startRow - 4,
								payoffColumn.intValue(), payoffColumn.intValue() + rewardColumns).setStyle("align_c_b");
					}
					String payoffName = this.excelHelper.getPayoffName(payoff);
					if (totalOrPayoffColumn != null) {
						Cell titleCell = getOrCreateCell(sheet.getSheet(), sheet.startRow - 4,
								payoffColumn.intValue());
						titleCell.setCellValue(String.format("Payoff %s", payoff)
								+ (!payoffName.isEmpty() ? " - " + payoffName : ""));
						titleCell.setCellStyle(styles.get("align_c_b"));
						// The header and body span the reward columns plus the total column when
						// there is one.
						ExcelWriter.StyleRange headerRange = new ExcelWriter.StyleRange(sheet.getSheet(),
								sheet.startRow - 4, sheet.startRow - 2, payoffColumn.intValue(),
								payoffColumn.intValue() + rewardColumns - 1 + hasTotal);
						headerRange.setBorder(BorderStyle.MEDIUM);
						ExcelWriter.StyleRange bodyRange = new ExcelWriter.StyleRange(sheet.getSheet(),
								sheet.startRow - 1, sheet.startRow + lastStageNum, payoffColumn.intValue(),
								payoffColumn.intValue() + rewardColumns - 1 + hasTotal);
						bodyRange.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
						bodyRange.setWhiteFillBg();
						// Odd payoffs are collected and shaded at the end, after the tunnel fill,
						// so their peach replaces light blue.
						if (payoff.intValue() % 2 != 0) {
							shadedRanges.add(bodyRange);
							shadedRanges.add(headerRange);
						}
					}
				}
				// Column range of the current tunnel block.
				int firstStateColumn = sheet.getAdapter().getStateRange().left();
				int lastStateColumn = sheet.getAdapter().getStateRange().right();
				int startRow = sheet.startRow;
				int endRow = sheet.startRow + lastStageNum;
				// The title row five above startRow is written for states with tunnels or in
				// single-sheet mode. Single-sheet titles carry the state's label and path, and,
				// when tunnels exist, "Summary" or the tunnel number.
				if (sheet.getMaxTunnels() > 0 || this.excelHelper.isSingleSheetPerStrategy()) {
					Cell titleCell = getOrCreateCell(sheet.getSheet(), startRow - 5, firstStateColumn);
					String title;
					if (this.excelHelper.isSingleSheetPerStrategy()) {
						if (sheet.getMaxTunnels() > 0) {
							title = String.format("%s - State %s %s",
									this.excelHelper.getNodeLabelById(this.excelHelper.getStateIds(strategy)
									.get(sheet.state)),
									this.excelHelper.getNodePath(this.excelHelper.getStateIds(strategy)
									.get(sheet.state)),
									sheet.getAdapter().getTunnel() == 0 ? "Summary"
									: String.format("Tunnel State %d", Integer.valueOf(sheet.getAdapter().getTunnel())));
						} else {
							title = String.format("%s - State %s",
									this.excelHelper.getNodeLabelById(this.excelHelper.getStateIds(strategy)
									.get(sheet.state)),
									this.excelHelper.getNodePath(this.excelHelper.getStateIds(strategy)
									.get(sheet.state)));
						}
					} else {
						title = sheet.getAdapter().getTunnel() == 0 ? "State Summary"
								: String.format("Tunnel State %d", Integer.valueOf(sheet.getAdapter().getTunnel()));
					}
					titleCell.setCellValue(title);
					ExcelWriter.StyleRange titleRange = new ExcelWriter.StyleRange(sheet.getSheet(), true,
							startRow - 5, startRow - 5, firstStateColumn, lastStateColumn);
					titleRange.setStyle("style2");
					titleRange.setBorder(BorderStyle.MEDIUM);
				}
				new ExcelWriter.StyleRange(sheet.getSheet(), startRow - 1, endRow, firstStateColumn, lastStateColumn)
						.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
				ExcelWriter.StyleRange headerRange = new ExcelWriter.StyleRange(sheet.getSheet(), startRow - 4,
						startRow - 2, firstStateColumn, lastStateColumn);
				headerRange.setBorder(BorderStyle.MEDIUM);
				headerRange.setWhiteFillBg();
				// Odd tunnels are shaded light blue from the title row down.
				if (sheet.getAdapter().getTunnel() % 2 != 0) {
					ExcelWriter.StyleRange tunnelRange = new ExcelWriter.StyleRange(sheet.getSheet(), startRow - 5,
							endRow, firstStateColumn, lastStateColumn);
					tunnelRange.setShading(LIGHTBLUE_SHADING);
					tunnelRange.setWhiteFillBg();
				}
				for (ExcelWriter.StyleRange range : shadedRanges) {
					range.setShading(PEACHPUFF_SHADING);
				}
			});
			if (!this.excelHelper.isSingleSheetPerStrategy()) {
				// Freezes the cycle column and all rows above the first data row.
				sheet.getSheet().createFreezePane(1, sheet.startRow - 1, 1, sheet.startRow - 1);
				autoSizeColumns(sheet.getSheet(), sheet.getLastColumnIndex().intValue() + 1);
			}
		}
	}

	/**
	 * @param sum current sum, {@code null} gives an empty result
	 * @param term term to add
	 * @return sum with the term appended
	 */
	private static String appendSum(String sum, String term) {
		// Examples: ("", "A1") gives "A1", ("A1", "B1") gives "A1 + B1", and a null term leaves
		// the sum unchanged.
		if (sum == null) {
			return "";
		}
		if (term == null) {
			return sum;
		}
		if (!sum.isEmpty()) {
			sum = sum + " + ";
		}
		return sum + term;
	}

	/**
	 * Builds the sum of the cohort percent cells of the previous stage that jump into the state of the given sheet
	 * @param sheet detail sheet of the target state
	 * @param stage stage number
	 * @param sheets all detail sheets
	 * @param skipSameState {@code true} to leave out nodes of the same state
	 * @return probability formula
	 */
	private String stageStateProb(DetailSheet sheet, int stage, List<DetailSheet> sheets, boolean skipSameState) {
		// The formula starts at "0", so a result reads, for example, "0 + 'Sheet'!C8 + D8". Each
		// source sheet contributes its tunnel-0 cohort cells, from the previous cycle's row, for
		// nodes that jump into the target state. Cells of another state carry the sheet name;
		// cells of the same state do not, and they are dropped entirely when skipSameState is set.
		String formula = "0";
		for (DetailSheet source : sheets) {
			// The previous cycle's row is startRow + stage − 1, which is printed 1-based by adding
			// 1 again.
			int row = source.startRow + stage - 1;
			List<?> jumpToStateNodes = excelHelper.getJumpToStateNodes(sheet.strategy, source.state, sheet.state);
			for (String node : source.getCohortNodes()) {
				if (jumpToStateNodes.contains(node)) {
					int column = source.getCohortPercNodeCol(node);
					String reference = String.format("%s%s", getColumn(column), getRow(row + 1));
					if (source.state != sheet.state) {
						reference = String.format("'%s'!%s", source.getSheet().getSheetName(), reference);
					} else if (skipSameState) {
						continue;
					}
					formula = formula.isEmpty() ? reference : formula + " + " + reference;
				}
			}
		}
		return formula;
	}

	/**
	 * Builds the probability formula of the current tunnel state of the given sheet
	 * @param stage stage number
	 * @param sheet detail sheet
	 * @param sheets all detail sheets
	 * @return probability formula
	 */
	private String stageStateTunnelProb(int stage, DetailSheet sheet, List<DetailSheet> sheets) {
		// Tunnel 1 receives the inflow from other states, and each later tunnel takes the
		// self-jumping cohort of the previous tunnel at the prior cycle. Example with three
		// tunnels: tunnel 1 takes from other states, tunnel 2 from tunnel 1, and tunnel 3 from
		// tunnels 2 and 3. With one tunnel, tunnel 1 is also the last, so its own self-jumps are
		// added to the inflow.
		int row = sheet.startRow + stage - 1;
		String formula = "0";
		if (sheet.getAdapter().tunnel == 1) {
			formula = stageStateProb(sheet, stage, sheets, true);
			if (sheet.getAdapter().tunnel != sheet.getMaxTunnels()) {
				return formula;
			}
		}
		List<?> jumpToStateNodes = excelHelper.getJumpToStateNodes(sheet.strategy, sheet.state, sheet.state);
		for (String node : sheet.getCohortNodes()) {
			if (jumpToStateNodes.contains(node)) {
				// getPrevTunnel returns tunnel − 1, or 1 when there is only one tunnel.
				int prevTunnel = sheet.getPrevTunnel(sheet.getAdapter().tunnel);
				String reference = String.format("%s%s",
						getColumn(sheet.getCohortPercNodeCol(prevTunnel, node).intValue()), getRow(row + 1));
				// the last tunnel also keeps the cohort that stays in it
				if (sheet.getAdapter().tunnel == sheet.getMaxTunnels() && sheet.getMaxTunnels() != prevTunnel) {
					reference = reference + String.format(" + %s%s",
							getColumn(sheet.getCohortPercNodeCol(sheet.getMaxTunnels(), node).intValue()),
							getRow(row + 1));
				}
				formula = formula.isEmpty() ? reference : formula + " + " + reference;
			}
		}
		return formula;
	}

	/**
	 * Replaces the tunnel placeholder of the formula with the tunnel number
	 * @param sheet detail sheet
	 * @param tunnel tunnel number
	 * @param formula formula to process
	 * @return processed formula
	 */
	private String processTunnelFormula(DetailSheet sheet, int tunnel, String formula) {
		// Example: "X~_tunnel~" with tunnel 2 becomes "X2"; text without the placeholder is
		// returned unchanged.
		Matcher matcher = tunnelPattern.matcher(formula);
		String result = formula;
		if (matcher.find() && matcher.groupCount() > 0) {
			result = matcher.replaceAll(Matcher.quoteReplacement(String.valueOf(tunnel)));
		}
		return result;
	}

	/**
	 * @return half-cycle correction formula: average of the cell and the cell below it
	 */
	private String wcc(int column, int row) {
		// Averages this cycle's cell with the next one in the same column; row index 6 gives the
		// column's Excel rows 7 and 8 added together and divided by 2.
		return String.format("(%s)/2",
				String.format("%s%s + %s%s", getColumn(column), getRow(row + 1), getColumn(column), getRow(row + 2)));
	}

	/**
	 * @return formula multiplied by the discount factor, or the formula unchanged if either is empty
	 */
	private static String discount(String formula, String factor) {
		// Example: formula "A1+B1" with a factor reference gives "(A1+B1)*" followed by that
		// reference.
		if (!Strings.isNullOrEmpty(formula) && !Strings.isNullOrEmpty(factor)) {
			return String.format("(%s)*%s", formula, factor);
		}
		return formula;
	}

	/**
	 * @return sum of both formulas, or whichever of them is not empty
	 */
	private static String wccStartup(String formula, String startup) {
		// When both are present the result is "formula + startup"; when one is empty the result is
		// the other, which may itself be empty or null.
		return !Strings.isNullOrEmpty(formula) && !Strings.isNullOrEmpty(startup)
				? String.format("%s + %s", formula, startup)
				: Strings.isNullOrEmpty(formula) ? startup : formula;
	}
    
    /**
     * Resolves node placeholders to the cohort-percent cell of the given tunnel block on
     * rowNumber. The first match decides the cell, and every @…@ match is then replaced by that
     * one address. If the cell is still blank the result is "", which callers treat as no formula.
     * A formula without placeholders is returned unchanged.
     */
    private String processNodeIdFormula(DetailSheet sheet, int cohortNum, int rowNumber, String formula) {
        String result = formula;
        Matcher matcher = nodeIdPattern.matcher(formula);
        if (matcher.find()) {
            if (matcher.groupCount() > 0) {
                final String nodeId = matcher.group(1);

                final Integer cellNumber = sheet.getCohortPercNodeCol(cohortNum, nodeId);
                // The node must be a cohort key of this sheet, which getCohortPercNodeCol also
                // asserts.
                Assert.isNotNull(cellNumber, "State: " + sheet.state + ", node: " + nodeId);
                final Cell probCell = getOrCreateCell(sheet.getSheet(), rowNumber, cellNumber);

                if (probCell.getCellType() == CellType.BLANK) {
                    result = "";
                } else {
                    final Matcher matcher2 = nodeIdPattern.matcher(formula);

                    result = matcher2.replaceAll(Matcher.quoteReplacement(
                            String.format("%s%s", getColumn(cellNumber), getRow(rowNumber + 1))));
                }
            }
        }

        return result;
    }

    private void addDistributionRow(ExcelHelper.DistributionInfo distInfo, SheetType sheetType, int offset,
            int rowNumber, boolean addBottomBorder) {
        addDistributionRow(distInfo, sheetType, offset, rowNumber, 0, addBottomBorder);
    }

    /**
     * Inputs case: the name, then the mean (or one mean per component, named together as an area)
     * with green shading, and the label further right. Extras case: name, index, type, up to three
     * parameters other than one named "subtype", the sampling-rate label, an empty option cell and
     * a text listing the parameter names. Each extras cell gets bottom and side styles from
     * setTableCellStyle.
     */
    private void addDistributionRow(ExcelHelper.DistributionInfo distInfo, SheetType sheetType, int offset,
                                    int rowNumber, int startCellOffset, boolean addBottomBorder) {
        Sheet sheet = sheetType == SheetType.INPUTS ?
                workbook.getSheet("Inputs & Results") : workbook.getSheet("TP Internal Formulas");

        int cellOffset = startCellOffset;
        Cell cell = getOrCreateCell(sheet, rowNumber, cellOffset++);

        DistributionSampler distribution = distInfo.distribution;
        cell.setCellValue(distribution.getNameID());

        if (sheetType == SheetType.INPUTS) {
            if(distInfo.arity != 1) {
                Cell firstParamCell = null;
                Cell lastParamCell = null;
                for(int arg = 1; arg <= distInfo.arity; ++arg) {
                    cell = getOrCreateCell(sheet, rowNumber, cellOffset + arg - 1);
                    cell.setCellValue(excelHelper.getDistMean(distribution, arg));

                    if (arg == 1) {
                        firstParamCell = cell;
                    } else if (arg == distInfo.arity) {
                        lastParamCell = cell;
                    }
                }

                setGlobalAreaName(firstParamCell, lastParamCell, distribution.getNameID());
            } else {
                cell = getOrCreateCell(sheet, rowNumber, cellOffset);
                cell.setCellValue(excelHelper.getDistMean(distribution));
                setGlobalCellName(cell, distribution.getNameID());
            }

            StyleRange parametersArea =
                    new StyleRange(sheet, rowNumber, rowNumber, cellOffset, cellOffset + distInfo.arity);
            parametersArea.setShading(GREEN_SHADING);
            
            // offset is the caller's column count, so the label lands offset − 2 columns after the
            // first value column.
            cell = getOrCreateCell(sheet, rowNumber, cellOffset + offset - 2);
            cell.setCellValue(distribution.getLabelTrimmed());
        } else if (sheetType == SheetType.EXTRAS) {
            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(distribution.getIndex());
            setTableCellStyle(cell, addBottomBorder, false, false);

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(distribution.getType().getName());
            setTableCellStyle(cell, addBottomBorder, false, false);

            List<DistSampParameter> distParams = Lists.newArrayList();

            for(final DistSampParameter param : distribution.getParams()) {
              // A parameter named "subtype", in any letter case, is skipped, so the three
              // parameter columns hold the remaining parameters in order.
              if (!"subtype".equalsIgnoreCase(param.getName())) {
                  distParams.add(param);
              }
            }

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            setTableCellStyle(cell, addBottomBorder, false, false);
            StringBuilder paramsDescription = new StringBuilder();
            if (distParams.size() >= 1) {
                cell.setCellValue(distParams.get(0).getValue());
                paramsDescription.append(String.format("Param 1 = %s", distParams.get(0).getName()));
            }

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            setTableCellStyle(cell, addBottomBorder, false, false);
            if (distParams.size() >= 2) {
                cell.setCellValue(distParams.get(1).getValue());
                paramsDescription.append(String.format("; Param 2 = %s", distParams.get(1).getName()));
            }

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            setTableCellStyle(cell, addBottomBorder, false, false);
            if (distParams.size() >= 3) {
                cell.setCellValue(distParams.get(2).getValue());
                paramsDescription.append(String.format("; Param 3 = %s", distParams.get(2).getName()));
            }

            
            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(DIST_SAMPLING_RATE_TYPES[distribution.getSamplingRate().getValue()]);
            setTableCellStyle(cell, addBottomBorder, false, false);

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue("");
            setTableCellStyle(cell, addBottomBorder, false, false);

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(paramsDescription.toString());
            setTableCellStyle(cell, addBottomBorder, false, true);
        }
    }

    private void addVariableRow(List<String> variableData, List<Double> summary,
            Group group, SheetType sheetType, int rowNumber) {
        addVariableRow(variableData, summary, group, sheetType, rowNumber, 0, true);
    }

    /**
     * On the inputs and original sheets, column 0 gets item 2, column 1 gets item 1 evaluated to a
     * number (or kept as text for FORMULAS), and column 2 gets item 0. Parameter value cells are
     * named after item 0 and redefined ones after item 4, each with the sheet's suffix. On extras,
     * item 0 comes first, then either item 1 as text or low and high from the summary.
     */
    private void addVariableRow(List<String> variableData, List<Double> summary,
                                Group group, SheetType sheetType, int rowNumber, int startCellOffset, boolean setGlobalName) {
        Sheet sheet;
        String postfix = "";
        switch(sheetType) {
            case INPUTS:
                sheet = workbook.getSheet("Inputs & Results");
                break;
            case EXTRAS:
                sheet = workbook.getSheet("TP Internal Formulas");
                break;
            default:
                sheet = workbook.getSheet("Original Data & Results");
                postfix = "_original";
                break;
        }

        int cellOffset = startCellOffset;
        Cell cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
        if(sheetType == SheetType.INPUTS || sheetType == SheetType.ORIGINAL_DATA) {
            cell.setCellValue(variableData.get(2));

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            if (group == Group.PARAMETERS) {
                cell.setCellValue(excelHelper.evaluate(variableData.get(1)).doubleValue());

                if(setGlobalName) {
                    setGlobalCellName(cell, variableData.get(0) + postfix);
                }
            } else if (group == Group.REDEFINED_PARAMETERS) {
                cell.setCellValue(excelHelper.evaluate(variableData.get(1)).doubleValue());

                if (setGlobalName) {
                    setGlobalCellName(cell, variableData.get(4) + postfix);
                }
            } else {
                cell.setCellValue(variableData.get(1));
            }

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(variableData.get(0));
        } else if(sheetType == SheetType.EXTRAS) {
            cell.setCellValue(variableData.get(0));

            if (group == Group.FORMULAS) {
                cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
                cell.setCellValue(variableData.get(1));
            } else {
                cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
                Cell minCell = cell;

                cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
                Cell maxCell = cell;

                // Low and high are written only when a summary exists, and otherwise the cells
                // stay empty; the summary must then hold at least two values.
                if (summary != null && !summary.isEmpty()) {
                    minCell.setCellValue(summary.get(0));
                    maxCell.setCellValue(summary.get(1));
                }
            }
        }
    }

    /**
     * Each style is a fresh CellStyle, which keeps the values distinct as HashBiMap requires,
     * since its put throws on a duplicate value. The keys are the names used everywhere else
     * through styles.get and setStyle.
     */
    private static Map<String, CellStyle> createStyles(final XSSFWorkbook wb) {
        final Map<String, CellStyle> styles = HashBiMap.create();
        Font font;

        // A single bold font shared by style2, the header2 family and "header".
        font = wb.createFont();
        font.setBold(true);

        final CellStyle style1 = wb.createCellStyle();
        style1.setAlignment(HorizontalAlignment.CENTER);
        style1.setVerticalAlignment(VerticalAlignment.CENTER);
        style1.setBorderTop(BorderStyle.THIN);
        style1.setBorderBottom(BorderStyle.THIN);
        style1.setWrapText(true);

        final Font font1 = wb.createFont();
        font1.setBold(true);
        style1.setFont(font1);
        style1.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
        styles.put("style1", style1);

        final CellStyle style1r = wb.createCellStyle();
        style1r.setAlignment(HorizontalAlignment.CENTER);
        style1r.setVerticalAlignment(VerticalAlignment.CENTER);
        style1r.setBorderRight(BorderStyle.THIN);
        style1r.setWrapText(true);

        styles.put("style1r", style1r);

        final CellStyle style2 = wb.createCellStyle();
        style2.setAlignment(HorizontalAlignment.CENTER);
        style2.setVerticalAlignment(VerticalAlignment.CENTER);
        style2.setBorderTop(BorderStyle.THIN);
        style2.setBorderRight(BorderStyle.THIN);
        style2.setBorderBottom(BorderStyle.THIN);
        style2.setBorderLeft(BorderStyle.THIN);
        
        style2.setFont(font);
        style2.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
        style2.setWrapText(true);

        styles.put("style2", style2);

        final CellStyle alignCB = wb.createCellStyle();
        alignCB.setAlignment(HorizontalAlignment.CENTER);
        alignCB.setVerticalAlignment(VerticalAlignment.CENTER);

        final Font font2 = wb.createFont();
        font2.setBold(true);
        alignCB.setFont(font2);
        alignCB.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
        alignCB.setWrapText(true);

        styles.put("align_c_b", alignCB);

        final CellStyle style3 = wb.createCellStyle();
        style3.setBorderTop(BorderStyle.MEDIUM);
        style3.setBorderBottom(BorderStyle.MEDIUM);
        style3.setBorderLeft(BorderStyle.MEDIUM);
        style3.setBorderRight(BorderStyle.MEDIUM);

        styles.put("style3", style3);

        final CellStyle style4h = wb.createCellStyle();
        style4h.setAlignment(HorizontalAlignment.CENTER);
        style4h.setVerticalAlignment(VerticalAlignment.CENTER);
        style4h.setBorderTop(BorderStyle.MEDIUM);
        style4h.setBorderBottom(BorderStyle.MEDIUM);
        style4h.setBorderLeft(BorderStyle.MEDIUM);
        style4h.setBorderRight(BorderStyle.MEDIUM);

        styles.put("style4h", style4h);

        final CellStyle header2 = wb.createCellStyle();
        header2.setAlignment(HorizontalAlignment.CENTER);
        header2.setVerticalAlignment(VerticalAlignment.CENTER);
        header2.setBorderTop(BorderStyle.MEDIUM);
        header2.setBorderBottom(BorderStyle.DOUBLE);

        header2.setFont(font);

        styles.put("header2", header2);

        final CellStyle header2Left = wb.createCellStyle();
        header2Left.setAlignment(HorizontalAlignment.CENTER);
        header2Left.setVerticalAlignment(VerticalAlignment.CENTER);
        header2Left.setBorderTop(BorderStyle.MEDIUM);
        header2Left.setBorderBottom(BorderStyle.DOUBLE);
        header2Left.setBorderLeft(BorderStyle.MEDIUM);

        header2Left.setFont(font);

        styles.put("header2Left", header2Left);

        final CellStyle header2Right = wb.createCellStyle();
        header2Right.setAlignment(HorizontalAlignment.CENTER);
        header2Right.setVerticalAlignment(VerticalAlignment.CENTER);
        header2Right.setBorderTop(BorderStyle.MEDIUM);
        header2Right.setBorderBottom(BorderStyle.DOUBLE);
        header2Right.setBorderRight(BorderStyle.MEDIUM);

        header2Right.setFont(font);

        styles.put("header2Right", header2Right);

        final CellStyle rowLeft = wb.createCellStyle();
        rowLeft.setBorderLeft(BorderStyle.MEDIUM);
        styles.put("rowLeft", rowLeft);
        
        final CellStyle rowLeftThin = wb.createCellStyle();
        rowLeftThin.setBorderLeft(BorderStyle.THIN);
        styles.put("rowLeftThin", rowLeftThin);

        final CellStyle rowRight = wb.createCellStyle();
        rowRight.setBorderRight(BorderStyle.MEDIUM);
        styles.put("rowRight", rowRight);

        final CellStyle rowBottom = wb.createCellStyle();
        rowBottom.setBorderBottom(BorderStyle.MEDIUM);
        styles.put("rowBottom", rowBottom);

        final CellStyle rowBottomLeft = wb.createCellStyle();
        rowBottomLeft.setBorderLeft(BorderStyle.MEDIUM);
        rowBottomLeft.setBorderBottom(BorderStyle.MEDIUM);
        styles.put("rowBottomLeft", rowBottomLeft);

        final CellStyle rowBottomRight = wb.createCellStyle();
        rowBottomRight.setBorderRight(BorderStyle.MEDIUM);
        rowBottomRight.setBorderBottom(BorderStyle.MEDIUM);
        styles.put("rowBottomRight", rowBottomRight);

        final CellStyle headerTextStyle = wb.createCellStyle();
        headerTextStyle.setFont(font);
        styles.put("header", headerTextStyle);

        final CellStyle headerTextStyleRightAlign = wb.createCellStyle();
        headerTextStyleRightAlign.setFont(font);
        headerTextStyleRightAlign.setAlignment(HorizontalAlignment.RIGHT);
        styles.put("header_ha", headerTextStyleRightAlign);

        final CellStyle headerTextCenterStyle = wb.createCellStyle();

        // This local font shadows the field; the underlined bold font is shared by header_u and
        // header_u2.
        final Font headerFont = wb.createFont();
        headerTextCenterStyle.setAlignment(HorizontalAlignment.CENTER);
        headerTextCenterStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerFont.setBold(true);
        headerFont.setUnderline(Font.U_SINGLE);
        headerTextCenterStyle.setFont(headerFont);
        headerTextCenterStyle.setWrapText(true);
        
        styles.put("header_u", headerTextCenterStyle);

        final CellStyle headerUnderlineStyle = wb.createCellStyle();
        headerUnderlineStyle.setFont(headerFont);
        styles.put("header_u2", headerUnderlineStyle);

        // A fill color shows only together with the SOLID_FOREGROUND pattern set on the next line.
        final XSSFCellStyle greenStyle = wb.createCellStyle();
        greenStyle.setFillForegroundColor(GREEN_SHADING);
        greenStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        styles.put("green", greenStyle);

        final XSSFCellStyle grayStyle = wb.createCellStyle();
        grayStyle.setFillForegroundColor(GRAY_SHADING);
        grayStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        styles.put("gray", grayStyle);

        final XSSFCellStyle redStyle = wb.createCellStyle();
        redStyle.setFillForegroundColor(RED_SHADING);
        redStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        styles.put("red", redStyle);

        return styles;
    }

    /**
     * When no flag is set, no style name comes back and the cell keeps its current style.
     */
    private void setTableCellStyle(Cell cell, boolean last, boolean start, boolean end) {
        String styleName = getTableCellStyle(last, start, end);

        if(styleName != null) {
            cell.setCellStyle(styles.get(styleName));
        }
    }

    /**
     * Example: last with end gives rowBottomRight, and no flags give null. When both start and end
     * are set, start wins.
     */
    private static String getTableCellStyle(boolean last, boolean start, boolean end) {
        String styleName = null;

        if(last) {
            if(start) {
                styleName = "rowBottomLeft";
            } else if(end) {
                styleName = "rowBottomRight";
            } else {
                styleName = "rowBottom";
            }
        } else if(start) {
            styleName = "rowLeft";
        } else if(end) {
            styleName = "rowRight";
        }

        return styleName;
    }

    /**
     * Outer cells get side borders. For a one-item row both assignments hit index 0, so
     * header2Right is the style used.
     */
    private void fillHeader2Row(Row row, String[] values) {
        String[] styleNames = new String[values.length];
        Arrays.fill(styleNames, "header2");
        styleNames[0] = "header2Left";
        styleNames[styleNames.length-1] = "header2Right";

        fillStyleRow(row, values, styleNames);
    }

    /**
     * Writes one diagram per strategy, indexed by strategy position. Images with identical bytes
     * are drawn once; later strategies with the same image get "Same As" and the first strategy's
     * label. The row counter advances by the image height over 20 plus three rows. If a tree image
     * is given, it is placed at row 1 to the right of the widest diagram.
     */
    private void fillModelSTDSheet(Sheet sheet) {
        int row = 0;
        final List<String> strNodeIdList = excelHelper.getStrategyNodeIds();
        double maxDiagramWidth = 0.0;

        final TObjectIntMap<List<Byte>> STDsMap = new TObjectIntHashMap<>();

        for (int stateNum = 0; stateNum < modelSTDsImages.size(); stateNum++) {
            final byte[] stateDiagramImage = modelSTDsImages.get(stateNum);

            // Bytes.asList gives content-based equals and hashCode, and putIfAbsent keeps the
            // first index seen for each distinct image.
            STDsMap.putIfAbsent(Bytes.asList(stateDiagramImage), stateNum);
        }

        for (int stateNum = 0; stateNum < modelSTDsImages.size(); stateNum++) {
            // Strategy ids are indexed by image position, so the image list must not be longer
            // than the strategy list.
            final String strategyId = strNodeIdList.get(stateNum);

            final String strategy = excelHelper.getNodeLabelById(strategyId);
            final byte[] stateDiagramImage = modelSTDsImages.get(stateNum);

            if (!Strings.isNullOrEmpty(strategy)) {
                addRowValues(sheet, row, 0, true, "State Transition Diagram of Strategy:", strategy);
            }

            final int stateNumWithSameDiagram = STDsMap.get(Bytes.asList(stateDiagramImage));

            if (stateNumWithSameDiagram == stateNum) {
                final Pair<Double, Double> imageSize = addImageToSheet(workbook, sheet, modelSTDsImages.get(stateNum), row + 2, 1);
                maxDiagramWidth = Math.max(maxDiagramWidth, imageSize.left());
                // The picture's pixel height divided by 20, rounded up, is added to the row
                // counter.
                row += Math.ceil(imageSize.right() / 20.0);
            } else {
                final Cell cell = getOrCreateCell(sheet, row + 2, 1);
                final Cell cell1 = getOrCreateCell(sheet, row + 2, 2);
                cell.setCellValue("Same As");
                cell1.setCellValue(excelHelper.getNodeLabelById(strNodeIdList.get(stateNumWithSameDiagram)));
            }

            row += 3;
        }

        sheet.autoSizeColumn(0);
        sheet.autoSizeColumn(1);

        final double firstColumnWidth = sheet.getColumnWidthInPixels(0) + maxDiagramWidth;
        double currentColumnWidth = 0;
        int modelTreeDiagramOffset = 0;
        
        // Scans at most 100 columns for the first one where the running width passes column 0 plus
        // the widest diagram. The tree goes two columns further on, or at column 0 if no such
        // column is found.
        for (int i = 0; i < 100; i++) {
            currentColumnWidth += sheet.getColumnWidthInPixels(i);
            
            if (currentColumnWidth > firstColumnWidth) {
                modelTreeDiagramOffset = i + 2;
                break;
            }
        }

        if (modelTreeImage != null) {
            addRowValues(sheet, 0, modelTreeDiagramOffset, true, "Tree Diagram");
            addImageToSheet(workbook, sheet, modelTreeImage, 1, modelTreeDiagramOffset);
        }
    }

    /**
     * Common state of the sheet helpers: the POI sheet, the first data row and a map from string
     * keys to columns. The sheet is not final because the time-calc and discounting helpers are
     * built before their sheet exists. The key constants form keys such as "State0", "Payoff3" or
     * "checksum".
     */
    private static class BaseSheet {

        public static final String CYCLE = "cycle";
        //column headers
        public static final String STATE = "State";
        public static final String PAYOFF = "Payoff";
        public static final String CHECKSUM = "checksum";

        protected Sheet sheet;
        protected final int startRow;
        protected final Map<String, Integer> idToCol;

        public BaseSheet(Sheet sheet, int startRow, Map<String, Integer> idToCol) {
            this.sheet = sheet;
            this.startRow = startRow;
            this.idToCol = idToCol;
        }

        public Sheet getSheet() {
            return sheet;
        }
    }

    /**
     * Crops the image, stores it as a PNG, anchors its top-left corner at (row1, col1) and resizes
     * it to its natural size. It returns the width and height reported by getImageDimension.
     */
    public static Pair<Double, Double> addImageToSheet(Workbook wb, Sheet sheet, byte[] bytes, int row1, int col1) {
        int pictureIdx = wb.addPicture(ImageUtil.cropImage(bytes), Workbook.PICTURE_TYPE_PNG);
        Drawing drawing = sheet.createDrawingPatriarch();
        ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
        anchor.setCol1(col1);
        anchor.setRow1(row1);
        Picture pict = drawing.createPicture(anchor, pictureIdx);
        pict.resize();
        return new Pair<>(pict.getImageDimension().getWidth(), pict.getImageDimension().getHeight());
    }

    /**
     * Absolute columns of one node's WCC reward cells in one tunnel block: index 0 before WCC, 1
     * after, 2 start-up/event and 3 transition. fillRewardFormulas creates 0 and 1 for state
     * nodes, plus 2 unless start-up and event are both "0", and only 3 for other nodes. Absent
     * columns are null.
     */
    private final class WCCRewardCol {
        private final DetailSheetWrapper adapter;
        private final Integer beforeWCC;
        private final Integer afterWCC;
        private final Integer startupEventWCC;
        private final Integer transition;

        public WCCRewardCol(DetailSheetWrapper adapter, Integer beforeWCC, Integer afterWCC, Integer startupEventWCC, Integer transition) {
            this.adapter = adapter;
            this.beforeWCC = beforeWCC;
            this.afterWCC = afterWCC;
            this.startupEventWCC = startupEventWCC;
            this.transition = transition;
        }

        public Integer getColumn(int colIdx) {
            Integer col;
            switch (colIdx) {
                case 0:
                    col = this.beforeWCC;
                    break;
                case 1:
                    col = this.afterWCC;
                    break;
                case 2:
                    col = this.startupEventWCC;
                    break;
                case 3:
                    col = this.transition;
                    break;
                default:
                    col = null;
            }
            return col;
        }

        private String getWCCColumnName(int colIdx) {
            String name;
            switch (colIdx) {
                case 0:
                    name = "State before WCC";
                    break;
                case 1:
                    name = "State after WCC";
                    break;
                case 2:
                    name = "State StartUp and Event";
                    break;
                case 3:
                    name = "Transition";
                    break;
                default:
                    name = "";
            }
            return name;
        }

        /**
         * A node counts as a transition when it has column index 3.
         */
        public boolean isTransition(){
            return this.getColumn(3) != null;
        }

        public Cell getRewardNodeCellWCC(int colIdx) {
            return this.getRewardNodeCellWCC(colIdx, this.adapter.getCycle());
        }

        /**
         * cyc is relative to startRow, so −2 and −3 reach the header rows.
         */
        private Cell getRewardNodeCellWCC(int colIdx, int cyc) {
            Integer col = this.getColumn(colIdx);
            return col == null ? null :
                            TreeModelExcelWriter.this.getOrCreateCell(this.adapter.detailSheet.getSheet(), this.adapter.detailSheet.startRow + cyc, col);
        }

        public void fillHeaderCells(String nodeId, String style) {
            // header rows lie above the first cycle row: label at -2, path at -3
            for (int wccIdx = 0; wccIdx < 4; wccIdx++) {
                // Only existing columns get headers, and the path row adds the WCC column's
                // caption.
                Cell cellNodeLabel = getRewardNodeCellWCC(wccIdx,-2);
                if (cellNodeLabel != null) {
                    cellNodeLabel.setCellValue(excelHelper.getNodeLabelById(nodeId));
                    setCellStyle(cellNodeLabel, style);
                    Cell cellNodePath = getRewardNodeCellWCC(wccIdx,-3);
                    cellNodePath.setCellValue(
                            String.format(
                                    "%s\n%s",
                                    excelHelper.getNodePath(nodeId),
                                    this.getWCCColumnName(wccIdx)));
                    setCellStyle(cellNodePath, style);
                }
            }
        }

        /**
         * State nodes fill indexes 0–2 and transition nodes index 3. cycle is the last stage
         * number, passed on as currentCycle.
         */
        public void setCellFormulas(int cycle) {
            if (!this.isTransition()){
                for (int rewardIdx = 0; rewardIdx < 3; rewardIdx++) {
                    String formula = getRewardNodeFormulaWCC(rewardIdx, cycle);
                    Cell cell = getRewardNodeCellWCC(rewardIdx);
                    if (!Strings.isNullOrEmpty(formula) && cell != null) {
                        cell.setCellFormula(verifyExcelFormula(formula));
                    }
                }
            } else {
                String formula = getRewardNodeFormulaWCC(3, cycle);
                Cell cell = getRewardNodeCellWCC(3);
                if (!Strings.isNullOrEmpty(formula) && cell != null) {
                    cell.setCellFormula(verifyExcelFormula(formula));
                }
            }
        }

        /**
         * Column 0 holds the cycle reward, discounted for this cycle. Column 1 holds the
         * half-cycle average of column 0 with the next row. Column 2 holds start-up plus event at
         * cycle 0 and event afterwards. Column 3 holds the event reward discounted with the
         * transition factor. Columns 1 and 2 stay empty on the last stage, where cycle equals
         * currentCycle. Placeholders are then resolved on this cycle's row.
         */
        public String getRewardNodeFormulaWCC(int wccColIdx, int currentCycle) {
            String res = null;
            int cycle = this.adapter.getCycle();
            DiscountSheet discSheet = this.adapter.detailSheet.summarySheet.discSheet;
            switch (wccColIdx) {
                case 0:
                    res = this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.CYCLE_WCC_REWARD);
                    if (discSheet != null) {
                        res = discount(res, discSheet.getDiscRef(this.adapter.payoff, cycle));
                    }
                    break;
                case 1:
                    Integer col = this.getColumn(0);
                    res = col == null || cycle == currentCycle ? null : wcc(col, this.adapter.detailSheet.startRow + cycle);
                    break;
                case 2:
                    if (cycle != currentCycle) {
                        res = cycle == 0 ?
                                wccStartup(this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.STARTUP_WCC_REWARD),
                                        this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.EVENT_WCC_REWARD)) :
                                this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.EVENT_WCC_REWARD);
                        if (discSheet != null) {
                            res = discount(res, discSheet.getDiscRef(this.adapter.payoff, cycle));
                        }
                    }
                    break;
                case 3:
                    res = this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.EVENT_WCC_REWARD);
                    if (discSheet != null){
                        res = discount(res, discSheet.getDiscTransRef(this.adapter.payoff, cycle));
                    }
                    break;
                default: return null;
            }
            return res == null ? null : this.adapter.processNodeIdFormula(this.adapter.detailSheet.startRow + cycle, res);
        }
    }

    /**
     * Layout of the results table on the first sheet: startRow is its header row, and idToCol maps
     * the Strategy, Cost, Eff and PayoffN keys to absolute columns.
     */
    private final class TotalSummarySheet extends BaseSheet {

        public static final String STRATEGY = "Strategy";
        public static final String COST = "Cost";
        public static final String INCR_COST = "Incr Cost";
        public static final String EFF = "Eff";
        public static final String INCR_EFF = "Incr Eff";
        public static final String ICER = "ICER";
        public static final String NMB = "NMB";

        public TotalSummarySheet(Sheet sheet, int row, Map<String, Integer> idToCol) {
            super(sheet, row, idToCol);
        }

        /**
         * Turns keys into header labels in column order. PayoffN becomes "Payoff N - ", a line
         * break and the name (or just "Payoff N"); other keys are kept as written.
         */
        private List<String> getHeaders() {
            ArrayList<String> headers = Lists.newArrayList(this.idToCol.keySet());
            headers = Lists.newArrayList(Collections2.transform(headers, new Function<String, String>() {
                @Override
                public String apply(String header) {
                    for (int idx : excelHelper.getPayoffsInd()) {
                        if (header.equals("Payoff" + idx)) {
                            String name = excelHelper.getPayoffName(idx);
                            return String.format("Payoff %s", idx + (!name.isEmpty() ? " - \n" + name : ""));
                        }
                    }
                    return header;
                }
            }));
            return headers;
        }
    }

    /**
     * For each strategy, a block of adjacent columns, one per time formula, each filled with the
     * same formula on every cycle row and named "<formula>_<strategy+1>". Blocks are separated by
     * one empty column. The sheet is attached later through create.
     */
    private final class TimeCalcsSheet extends BaseSheet {
        private final int startCol;
        private final int cycleColumn = 0;
        private final int headerRow;
        private final Map<Integer, Map<String, String>> strategyToFormulas = new LinkedHashMap<>();
        private final Map<Integer, Pair<Integer, Integer>> strategyToColumn = new HashMap<>();

        public TimeCalcsSheet(int startRow, int startCol) {
            super(null, startRow, new HashMap<>());
            this.startCol = startCol;
            this.headerRow = startRow - 2;
        }

        public void addStrategyFormulas(int strategy, Map<String, String> formulas) {
            if (formulas.isEmpty()) {
                return;
            }
            this.strategyToFormulas.put(strategy, formulas);
            // Example with startCol 2: strategy 0 with three formulas takes columns 2–4, and
            // strategy 1 with two formulas takes 6–7 (the largest right edge, 4, plus 2).
            int currStartColumn = strategyToColumn.isEmpty() ? startCol : Collections.max(Collections2.transform(strategyToColumn.values(), new Function<Pair<Integer, Integer>, Integer>() {
                @Override
                public Integer apply(Pair<Integer, Integer> input) {
                    return input.right();
                }
            })) + 2;
            strategyToColumn.put(strategy, new Pair<>(currStartColumn, currStartColumn + formulas.size() - 1));
        }

        public Collection<Integer> getStrategies() {
            return strategyToFormulas.keySet();
        }

        /**
         * Writes cycles 0..cycleCount in column 0 and defines a sheet-scoped "cycle" name over
         * them, as the other sheets do.
         */
        public void createCycleColumn(int cycleCount) {
            String startCell = "";
            String endCell = "";
            for (int i = 0; i != cycleCount + 1; i++) {
                Cell cycleCell = getOrCreateCell(sheet, startRow + i, cycleColumn);
                cycleCell.setCellValue(i);
                if (i == 0) {
                    startCell = String.format("$%s$%s", getColumn(cycleCell.getColumnIndex()), getRow(cycleCell.getRowIndex() + 1));
                } else if (i == cycleCount) {
                    endCell = String.format("$%s$%s", getColumn(cycleCell.getColumnIndex()), getRow(cycleCell.getRowIndex() + 1));
                }
            }

            Name range = workbook.createName();
            range.setNameName(CYCLE);
            range.setSheetIndex(workbook.getSheetIndex(sheet.getSheetName()));
            range.setRefersToFormula(String.format("'%s'!%s:%s", sheet.getSheetName(), startCell, endCell));
        }

        /**
         * Defines a workbook-wide name per formula and strategy; for example, formula "rate" of
         * strategy index 0 becomes "rate_1", covering rows startRow..startRow+cycleCount of its
         * column.
         */
        private void createFormulaRange(final int formulaRow, int cycleCount, int strategy) {
            String startCell = String.format("$%s$%s", getColumn(strategyToColumn.get(strategy).left() + formulaRow), getRow(startRow + 1));
            String endCell = String.format("$%s$%s", getColumn(strategyToColumn.get(strategy).left() + formulaRow), getRow(startRow + cycleCount + 1));

            Name range = workbook.createName();
            String formulaName = getFormulaByIndex(formulaRow, strategy);
            Assert.isNotNull(formulaName);
            range.setNameName(formulaName + "_" + (strategy + 1));
            range.setRefersToFormula(String.format("'%s'!%s:%s", sheet.getSheetName(), startCell, endCell));
        }

        /**
         * Writes identical formula text into every cycle row of the column.
         */
        private void fillFormulaColumn(int formulaRow, int cycleCount, int strategy) {
            String formulaName = getFormulaByIndex(formulaRow, strategy);
            Assert.isNotNull(formulaName);
            int col = strategyToColumn.get(strategy).left() + formulaRow;
            String formula = strategyToFormulas.get(strategy).get(formulaName);
            for (int i = 0; i != cycleCount + 1; i++) {
                Cell cycleCell = getOrCreateCell(sheet, startRow + i, col);
                cycleCell.setCellFormula(verifyExcelFormula(formula));
            }
        }

        public void createFormulaRanges(final int cycleCount, int strategy) {
            for (int i = 0; i < strategyToFormulas.get(strategy).size(); i++) {
                createFormulaRange(i, cycleCount, strategy);
            }
        }

        public void fillFormulas(final int cycleCount, int strategy) {
            for (int i = 0; i < strategyToFormulas.get(strategy).size(); i++) {
                fillFormulaColumn(i, cycleCount, strategy);
            }
        }

        /**
         * Column index k maps to the k-th key in insertion order, and an index past the end gives
         * null.
         */
        private String getFormulaByIndex(int row, final int strategy) {
            int idx = 0;

            for(String header : strategyToFormulas.get(strategy).keySet()){
                if (idx++ == row){
                  return header;
                }
            }

            return null;
        }

        public void create(Sheet rsltSheet) {
            this.sheet = rsltSheet;
        }

        public void formatCycleColumn(int cycleCount) {
            new StyleRange(sheet, startRow, startRow + cycleCount, cycleColumn, cycleColumn)
                    .setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
            addRowValues(sheet, headerRow, false, "Cycle");
            StyleRange style = new StyleRange(sheet, headerRow, headerRow, cycleColumn, cycleColumn);
            style.setBorder(BorderStyle.MEDIUM);
            style.setBold(true, true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
        }

        /**
         * The third argument receives isSingleSheetPerStrategy. When it is set, the headers go one
         * row higher and each becomes bold across two rows.
         */
        public void formatStrategy(int cycleCount, final int strategy, final boolean isCeaOrNmb) {
            addRowValues(
                    sheet,
                    headerRow - (isCeaOrNmb? 1 : 0),
                    strategyToColumn.get(strategy).left(),
                    false,
                    strategyToFormulas.get(strategy).keySet().toArray());

            if (isCeaOrNmb){
                IntStream.range(strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).left() + strategyToFormulas.get(strategy).size())
                        .forEach((c) -> new StyleRange(sheet, true, headerRow - 1, headerRow, c, c).setBold(true, true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER));
            }

            StyleRange style = new StyleRange(sheet, headerRow - (isCeaOrNmb? 1 : 0), headerRow, strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).right());
            style.setBorder(BorderStyle.MEDIUM);
            style.setBold(true, true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);

            new StyleRange(sheet, startRow - 1, startRow + cycleCount, strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).right())
                    .setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
        }

        /**
         * Writes "DESCRIPTION" and the strategy label at rows 0 and 2, above the block.
         */
        public void addStrategyHeader(int strategy) {
            addRowValues(sheet, 0, strategyToColumn.get(strategy).left(), true, "DESCRIPTION");
            addRowValues(sheet, 2, strategyToColumn.get(strategy).left(), true, "Strategy: " + excelHelper.getNodeLabelById(excelHelper.getStrategyNodeIds().get(strategy)));
            new StyleRange(sheet, true, 0, 0, strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).right());
            new StyleRange(sheet, true, 2, 2, strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).right());
        }
    }

    /**
     * Lays tables out left to right from lastCol; each uses its index column, its value columns
     * and one gap column.
     */
    private final class TablesSheet extends BaseSheet {
        private int lastCol = 0;

        public TablesSheet(Sheet sheet, int startRow) {
            super(sheet, startRow, Collections.<String, Integer>emptyMap());
        }

        public void fillTables(List<Table> tables) {
            for (Table table : tables) {
                addTable(table);
            }
            addEmptyRow(sheet, 2);
            addLegend(sheet, LegendType.EDITABLE, sheet.getLastRowNum() + 1);
            addLegend(sheet, LegendType.REQUIRE_MANUAL_CHANGES, sheet.getLastRowNum() + 1);
            autoSizeColumns(sheet, lastCol + 1);
        }

        /**
         * Example: a table at column 0 with two value columns and four rows gets info rows 0–2,
         * header row 4 and data rows 5–8. Its name covers columns 0–2 over Excel rows 6–9, and
         * lastCol then becomes 4.
         */
        private void addTable(Table table) {
            int col = lastCol;
            int row = startRow;
            addRowValues(sheet, row++, col, true, "Table: ", table.getNameID());
            addRowValues(sheet, row++, col, true, "Lookup method: ", table.getLookupMethod().getName());
            addRowValues(sheet, row++, col, true, "Out of range: ",
                    table.isCheckIndexEdges() ? "Error" : (table.isUseZeroIfOutOfRange() ? "Zero" : "Edge value"));

            //headers
            Row headerRowObj = getOrCreateRow(sheet, ++row);
            Cell indexCell = getOrCreateCell(sheet, headerRowObj.getRowNum(), col);
            String indexName = table.getIndexColumnLabel();
            // A missing index label falls back to the localized default.
            indexCell.setCellValue(Strings.isNullOrEmpty(indexName) ? Messages.dlg_TablesToExcelAction_Index : indexName);
            indexCell.setCellStyle(styles.get("header2Left"));
            for (int ind = 0; ind < table.getColumnsCount(); ind++) {
                Cell cell = getOrCreateCell(sheet, headerRowObj.getRowNum(), col + ind + 1);
                cell.setCellValue((table.getColumnLabels().size() > ind) ? table.getColumnLabels().get(ind) : "Column " + (ind + 1));
                cell.setCellStyle(styles.get((ind == table.getColumnsCount() - 1) ? "header2Right" : "header2"));
            }

            //rows
            String a1 = "";
            String a2 = "";
            final int dataRow = ++row;
            a1 = String.format("$%s$%s", getColumn(col), getRow(dataRow + 1));
            // Rows are sorted by index in ascending order.
            final List<TableRow> sortedTableRows = Ordering.natural().onResultOf(new Function<TableRow, Double>() {
                @Override
                public Double apply(TableRow input) {
                    return input.getIndex();
                }
            }).immutableSortedCopy(table.getRows());
            for (int i = 0; i < sortedTableRows.size(); i++) {
                Cell indexValueCell = getOrCreateCell(sheet, row + i, col);
                indexValueCell.setCellValue(sortedTableRows.get(i).getIndex());
                setTableCellStyle(indexValueCell, i == sortedTableRows.size() - 1, true, false);
                for (int ind = 0; ind < sortedTableRows.get(i).getValues().size(); ind++) {
                    Cell valueCell = getOrCreateCell(sheet, row + i, col + ind + 1);
                    valueCell.setCellValue(sortedTableRows.get(i).getValues().get(ind));
                    setTableCellStyle(valueCell, i == sortedTableRows.size() - 1, false, ind == sortedTableRows.get(i).getValues().size() - 1);
                }
            }
            a2 = String.format("$%s$%s", getColumn(col + table.getColumnsCount()), getRow(dataRow + sortedTableRows.size()));

            //range
            Name name = workbook.createName();
            String formula = String.format("'%s'!%s:%s", sheet.getSheetName(), a1, a2);
            name.setNameName(table.getNameID());
            name.setRefersToFormula(formula);

            new StyleRange(sheet, 1 + headerRowObj.getRowNum(), 1 + headerRowObj.getRowNum() + sortedTableRows.size(), col, col).setShading(RED_SHADING);
            new StyleRange(sheet, 1 + headerRowObj.getRowNum(), 1 + headerRowObj.getRowNum() + sortedTableRows.size(), col + 1, col + 1 + table.getColumnsCount()).setShading(GREEN_SHADING);

            lastCol += table.getColumnsCount() + 2;
        }
    }

    /**
     * Holds a strategy's column map, and the detail fills write state and payoff cells through it.
     * getTotalRow gives the totals row, for example 11 for startRow 6 and 3 levels.
     */
    private final class SummarySheet extends BaseSheet {
        public static final String PAYOFF_DISC = "PayoffDisc";
        public static final String PAYOFF_CUM = "PayoffCum";
        private DiscountSheet discSheet;

        private final int strategy;
        private final String nodeId;

        public SummarySheet(Sheet sheet, int strategy, String nodeId, int startRow, Map<String, Integer> idToCol) {
            super(sheet, startRow, idToCol);
            this.strategy = strategy;
            this.nodeId = nodeId;
        }

        public int getTotalRow(int levelsCount) {
            return startRow + levelsCount + 2;
        }

        /**
         * Overwrites the state cell of that level and ignores unknown state indexes.
         */
        public void setStateFormula(int i, int level, String formula) {
            int rowIndex = startRow + level;
            Row row = getOrCreateRow(sheet, rowIndex);
            Integer col = idToCol.get(STATE + i);
            if (col == null) return;
            Cell cell = getOrCreateCell(sheet, row.getRowNum(), col);
            cell.setCellFormula(verifyExcelFormula(formula));
        }

        public void setChecksumFormula(int level, String formula) {
            int rowIndex = startRow + level;
            Row row = getOrCreateRow(sheet, rowIndex);
            Integer col = idToCol.get(CHECKSUM);
            if (col == null) return;
            Cell cell = getOrCreateCell(sheet, row.getRowNum(), col);
            cell.setCellFormula(verifyExcelFormula(formula));
        }

        /**
         * The first write sets the formula and later writes append " + ", so the cell ends up
         * summing one reference per contributing state, such as "'S1'!H8 + 'S2'!H8".
         */
        public void appendPayoffFormula(int ind, int level, String formula) {
            int rowIndex = startRow + level;
            Row row = getOrCreateRow(sheet, rowIndex);
            Integer col = idToCol.get(PAYOFF + ind);
            if (col == null) return;
            Cell cell = getOrCreateCell(sheet, row.getRowNum(), col);
            if (cell.getCellType() == CellType.BLANK) {
                cell.setCellFormula(verifyExcelFormula(formula));
            } else {
                cell.setCellFormula(verifyExcelFormula(cell.getCellFormula() + " + " + formula));
            }
        }

        /**
         * Returns an empty string for an unknown state and otherwise a sheet-qualified reference.
         */
        public String getStateRef(int stateInd, int level) {
            Integer col = idToCol.get(STATE + stateInd);
            if (col == null) return "";
            String formula = String.format("%s%s", getColumn(col), getRow(startRow + level + 1));
            return String.format("'%s'!%s", sheet.getSheetName(), formula);
        }

        public Integer getChecksumColumn() {
            return idToCol.get(CHECKSUM);
        }

        public DiscountSheet getDiscSheet() {
            return discSheet;
        }

        public void setDiscSheet(DiscountSheet discSheet) {
            this.discSheet = discSheet;
        }
    }

    /**
     * Fills the original-data sheet. It has a title at row 1 and a copy of the inputs from row 3
     * with "_original" names. At column 6 come three result tables: live references to the results
     * table, an empty gray table named OriginalModelResults, and the stored expected values per
     * strategy.
     */
    private final class OriginalDataSheet extends BaseSheet {
        private final int startCol = 1;

        public OriginalDataSheet(Sheet sheet, int startRow) {
            super(sheet, startRow, Collections.<String, Integer>emptyMap());
        }

        public void fill(TotalSummarySheet totalSheet) {
            int rowIndex = startRow;
            getOrCreateCell(sheet, rowIndex, startCol).setCellValue("Original Data from DradaLia Pro Model");
            new StyleRange(sheet, rowIndex, rowIndex, startCol, startCol).setBold(true, 14);
            rowIndex += 2;
            fillInputs(sheet, true, SheetType.ORIGINAL_DATA, rowIndex);

            //current model results
            rowIndex = startRow + 2;
            int col = 6;
            addRowValues(sheet, rowIndex, col, true, "CURRENT MODEL RESULTS");
            new StyleRange(sheet, true, rowIndex, rowIndex, col, col + 3);
            rowIndex++;
            int min = Collections.min(totalSheet.idToCol.values());
            int max = Collections.max(totalSheet.idToCol.values());
            // i runs up to the strategy count inclusive: row 0 copies the header and rows 1..n the
            // strategy rows.
            for (int i = 0; i <= excelHelper.getStrategyNodeIds().size(); i++) {
                for (int ind = min; ind <= max; ind++) {
                    Cell origValueCell = getOrCreateCell(this.sheet, rowIndex, col++);
                    String formula = String.format("%s%s", getColumn(ind), getRow(totalSheet.startRow + 1 + i));
                    origValueCell.setCellFormula(verifyExcelFormula(String.format("'%s'!%s", totalSheet.getSheet().getSheetName(), formula)));
                }
                col = 6;
                rowIndex++;
            }
            // Makes the header bold, with distinct borders, across the copied columns.
            StyleRange styleRange = new StyleRange(sheet, this.startRow + 3, this.startRow + 3, 6, 5 + totalSheet.idToCol.size());
            styleRange.setBorder(BorderStyle.DOUBLE, BorderStyle.MEDIUM);
            styleRange.setBold(true);
            new StyleRange(sheet, this.startRow + 3, rowIndex - 1, col, 5 + totalSheet.idToCol.size()).setBorder(BorderStyle.MEDIUM);

            //excel model results
            rowIndex++;
            addRowValues(sheet, rowIndex, col, true, "ORIGINAL MODEL RESULTS FROM EXCEL");
            new StyleRange(sheet, true, rowIndex, rowIndex, col, col + 3);
            rowIndex++;
            styleRange = new StyleRange(sheet, rowIndex, rowIndex, 6, 5 + totalSheet.idToCol.size());
            styleRange.setBorder(BorderStyle.DOUBLE, BorderStyle.MEDIUM);
            styleRange.setBold(true);
            new StyleRange(sheet, rowIndex, rowIndex + excelHelper.getStrategyNodeIds().size(), col, 5 + totalSheet.idToCol.size())
                    .setBorder(BorderStyle.MEDIUM);
            new StyleRange(sheet, rowIndex + 1, rowIndex + excelHelper.getStrategyNodeIds().size(), col, 5 + totalSheet.idToCol.size())
                    .setBorder(BorderStyle.MEDIUM).setShading(GRAY_SHADING);
            addRowValues(sheet, rowIndex, col, true, totalSheet.getHeaders().toArray());
            // The named area covers the gray rows below this header, one per strategy.
            Name name = workbook.createName();
            name.setNameName("OriginalModelResults");
            String a1 = String.format("$%s$%s", getColumn(col), getRow(rowIndex + 2));
            String a2 = String.format("$%s$%s", getColumn(5 + totalSheet.idToCol.size()), getRow(rowIndex + 1 + excelHelper.getStrategyNodeIds().size()));
            String formula = String.format("'%s'!%s:%s", this.sheet.getSheetName(), a1, a2);
            name.setRefersToFormula(formula);

            //Original Results from DradaLia Pro
            rowIndex += 1 + excelHelper.getStrategyNodeIds().size();
            rowIndex++;
            addRowValues(sheet, rowIndex, col, true, "ORIGINAL MODEL RESULTS FROM DRADALIA PRO");
            new StyleRange(sheet, true, rowIndex, rowIndex, col, col + 3);
            rowIndex++;
            addRowValues(sheet, rowIndex, col, true, totalSheet.getHeaders().toArray());
            List<String> strategiesSorted = excelHelper.getStrategyNodeIdsSorted();
            int origResultStartRow = rowIndex++;
            for (int i = 0; i < strategiesSorted.size(); i++) {
                col = 6;
                if (excelHelper.getStrategyNodeIds().size() > 1) {
                    addRowValues(sheet, rowIndex, col++, false, excelHelper.getNodeLabelById(strategiesSorted.get(i)));
                }
                for (int pInd : excelHelper.getPayoffsInd()) {
                    Cell payoffCell = getOrCreateCell(sheet, rowIndex, col++);
                    // A single map entry serves every row; otherwise the values are looked up by
                    // strategy node id.
                    Map<Integer, Double> payoffs = (excelHelper.getEvMap().size() == 1) ? //only 1 strategy in tree
                            excelHelper.getEvMap().values().iterator().next() :
                            excelHelper.getEvMap().get(strategiesSorted.get(i));
                    payoffCell.setCellValue(payoffs.get(pInd));
                }
                rowIndex++;
            }
            StyleRange num2 = new StyleRange(sheet, origResultStartRow, origResultStartRow, 6, 5 + totalSheet.idToCol.size());
            num2.setBorder(BorderStyle.DOUBLE, BorderStyle.MEDIUM);
            num2.setBold(true);
            new StyleRange(sheet, origResultStartRow, origResultStartRow + excelHelper.getStrategyNodeIds().size(), 6, 5 + totalSheet.idToCol.size()).setBorder(BorderStyle.MEDIUM);

            //calculated results
            new StyleRange(sheet, origResultStartRow + 1, origResultStartRow + excelHelper.getStrategyNodeIds().size(), 6, 5 + totalSheet.idToCol.size())
                    .setShading(GRAY_SHADING);

        }
    }

    /**
     * Global discounting sheet: cycle column 0, one factor column per discounted payoff, plus one
     * transition column per payoff in WCC mode. Every cycle row holds the helper's formula text as
     * given. getDiscRef hands out references to a payoff's factor for a given cycle.
     */
    private final class DiscountSheet extends BaseSheet{

        private static final String PAYOFFHALFSTAGE = "PayoffHalfStage";

        private final int lastStageNum;
        private final int startCol;


        public DiscountSheet(int startRow, int startCol, int lastStageNum, Map<String, Integer> idToCol) {
            super(null, startRow, idToCol);

            this.lastStageNum = lastStageNum;
            this.startCol = startCol;
        }

        public void fill(Sheet sheet){
            this.sheet = sheet;

            // Header texts keyed by column, in column order.
            Map<Integer, String> startDiscRef = new LinkedHashMap<>();

            startDiscRef.put(this.idToCol.get(CYCLE), "Cycle");

            for (Integer payoffId: excelHelper.getDiscountedPayoffs()) {
                startDiscRef.put(this.idToCol.get(PAYOFF + payoffId), getPayoffName(payoffId));

                Integer chId = this.idToCol.get(PAYOFFHALFSTAGE + payoffId);
                if(chId != null){
                    startDiscRef.put(chId, getPayoffName(payoffId) + "\n(Transition)");
                }
            }

            getOrCreateCell(sheet, this.startRow - 4, 0).setCellValue("Global Discounting");
            new StyleRange(sheet, this.startRow - 4, this.startRow - 3, 0, 2).setStyle("header");

            for (int ch : startDiscRef.keySet() ) {
                Cell cellT = getOrCreateCell(sheet, this.startRow - 2, ch);
                cellT.setCellValue( startDiscRef.get(ch));
                setCellStyle(cellT, "style1");
            }

            String formulaStartRef = "";
            String formulaEndRef = "";
            for (int i = 0; i != this.lastStageNum + 1; i++) {
                Row row = getOrCreateRow(sheet, this.startRow + i);
                Cell cell = getOrCreateCell(row, this.startCol);

                cell.setCellValue(i);

                if(i == 0){
                    formulaStartRef = String.format("$%s$%s", getColumn(cell.getColumnIndex()), getRow(cell.getRowIndex() + 1));
                }else if(i == this.lastStageNum){
                    formulaEndRef = String.format("$%s$%s", getColumn(cell.getColumnIndex()), getRow(cell.getRowIndex() + 1));
                }
            }

            Name name = workbook.createName();
            name.setNameName("cycle");
            name.setSheetIndex(workbook.getSheetIndex(sheet.getSheetName()));
            name.setRefersToFormula(String.format("'%s'!%s:%s", sheet.getSheetName(), formulaStartRef, formulaEndRef));

            for (Integer payoffId: excelHelper.getDiscountedPayoffs()) {
                Integer payoffCh = this.idToCol.get(PAYOFF + payoffId);

                for (int i = 0; i != this.lastStageNum + 1; i++) {
                    // These rows exist because the cycle loop above created them.
                    Row row = this.sheet.getRow(this.startRow + i);
                    Cell discount = getOrCreateCell(row, payoffCh);

                    discount.setCellFormula(verifyExcelFormula(excelHelper.getPayoffDiscountFormula(payoffId)));
                }

                Integer halfStageCh = this.idToCol.get(PAYOFFHALFSTAGE + payoffId);
                if(halfStageCh != null){
                    for (int i = 0; i != this.lastStageNum + 1; i++) {
                        Row row = this.sheet.getRow(this.startRow + i);
                        Cell discount = getOrCreateCell(row, halfStageCh);

                        discount.setCellFormula(verifyExcelFormula(excelHelper.getPayoffTransitionDiscountFormula(payoffId)));
                    }
                }
            }

            for (String id : this.idToCol.keySet()) {
                int ch = this.idToCol.get(id);

                StyleRange rangeStyleTh = new StyleRange(sheet, this.startRow - 2, this.startRow - 2, ch, ch);
                rangeStyleTh.setBorder(BorderStyle.MEDIUM);
                rangeStyleTh.setWhiteFillBg();

                StyleRange rangeStyleTb = new StyleRange(sheet, this.startRow - 1, this.startRow + this.lastStageNum, ch, ch);
                rangeStyleTb.setBorder(BorderStyle.MEDIUM, BorderStyle.THIN);
                rangeStyleTb.setWhiteFillBg();
            }

            // Freezes the cycle column, the gap column and the header rows.
            getSheet().createFreezePane(this.startCol + 2, this.startRow - 1, this.startCol + 2, this.startRow - 1);
        }

        public String getDiscRef(int payoffId, int cycle){
            return getDiscRef(PAYOFF + payoffId, cycle);
        }

        /**
         * Returns an empty string when the payoff has no column here. Otherwise it returns a
         * sheet-qualified reference, for example Excel row 7 of the factor column for cycle 2 with
         * startRow 4. It reads the sheet name, so fill must already have run.
         */
        private String getDiscRef(String attr, int cycle){
            Integer payoffKeyCh = this.idToCol.get(attr);

            if(payoffKeyCh == null){
                return "";
            }

            String refersToFormula = String.format("%s%s", getColumn(payoffKeyCh), getRow(this.startRow + cycle + 1));
            return String.format("'%s'!%s", this.sheet.getSheetName(), refersToFormula);
        }

        public String getDiscTransRef(int payoffId, int cycle){
            return getDiscRef(PAYOFFHALFSTAGE + payoffId, cycle);
        }
    }

    /**
     * A cursor over a DetailSheet: setData and the forEach loops set the payoff, node, cycle and
     * tunnel, and every getter resolves cells and formulas at that position. tunnel is not reset
     * after a loop, and for sheets without tunnels it stays 0, which selects the tunnel-0 columns.
     */
    private class DetailSheetWrapper {

        public final DetailSheet detailSheet;

        private int payoff;
        private String nodeId;
        private int cycle;
        private int tunnel;

        public DetailSheetWrapper(DetailSheet detailSheet) {
            this.detailSheet = detailSheet;
        }

        public void setData( int cycle, final String nodeId){
            this.cycle = cycle;
            this.nodeId = nodeId;
        }

        public void setData( final int payoff, int cycle){

            this.cycle = cycle;
            this.payoff = payoff;
        }

        public void setData( final int payoff, int cycle, final String nodeId){
            this.payoff = payoff;
            this.cycle = cycle;
            this.nodeId = nodeId;
        }

        /**
         * Covers tunnels 1..max; the tunnel-0 block is left to the summary generators.
         */
        public void forEachTunnelState(Runnable runnable){
            if(this.detailSheet.getMaxTunnels() > 0){
                for (int i = 1; i != this.detailSheet.getMaxTunnels() + 1; i++) {
                    this.tunnel = i;
                    runnable.run();
                }
            }else {
                runnable.run();
            }
        }

        /**
         * Also includes tunnel 0, which the formatting needs.
         */
        public void forEachTunnelAndTotalState(Runnable runnable){
            if(this.detailSheet.getMaxTunnels() > 0){
                for (int i = 0; i != this.detailSheet.getMaxTunnels() + 1; i++) {
                    this.tunnel = i;
                    runnable.run();
                }
            }else {
                runnable.run();
            }
        }

        public Cell getCohortPercNodeCell(){

            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getCohortPercNodeCell(this.tunnel, this.cycle, this.nodeId);
            }

            return this.detailSheet.getCohortPercNodeCell(this.cycle, this.nodeId);
        }

        public String getCohortFormula(final String cohortKey){
            // With tunnels, a tunnel above cycle+1 gets 0; for example, tunnel 3 gets 0 at cycles
            // 0 and 1.
            if(detailSheet.getMaxTunnels() > 0 &&  (getCycle() + 1) < getTunnel() ){
                return "0";
            }

            return this.detailSheet.cohortFormulas.get(cohortKey);
        }

        public String stageStateProb(final int lastStageState, List<DetailSheet> stageSheets){

            if(this.detailSheet.getMaxTunnels() > 0){
                return stageStateTunnelProb(lastStageState, this.detailSheet, stageSheets);
            }

            return TreeModelExcelWriter.this.stageStateProb(this.detailSheet, lastStageState, stageSheets, false);
        }

        /**
         * Resolves node placeholders first, then the tunnel placeholder (1 without tunnels).
         * structId is the row index and nodeId is the formula text.
         */
        public String processNodeIdFormula(final int structId, final String nodeId){
            return TreeModelExcelWriter.this.processTunnelFormula(this.detailSheet,
                    this.detailSheet.getMaxTunnels() > 0 ? this.tunnel : 1,
                    TreeModelExcelWriter.this.processNodeIdFormula(this.detailSheet, this.tunnel, structId, nodeId));
        }

        /**
         * Makes the tunnel-0 cohort cell the sum of the same cell in tunnels 1..max. It is
         * rewritten on every tunnel pass with the same result.
         */
        public void generateTunnelStateSummary(){
            if(this.detailSheet.getMaxTunnels() > 0 ){
                String summaryFormula = "";

                for (int q = 1; q != this.detailSheet.getMaxTunnels() + 1; q++) {
                    summaryFormula = appendSum(summaryFormula, this.detailSheet.getCohortPercNodeCell(q, this.cycle, this.nodeId).getAddress().formatAsString());
                }

                this.detailSheet.getCohortPercNodeCell(this.cycle, this.nodeId).setCellFormula(verifyExcelFormula(summaryFormula));
            }
        }

        public void generateTunnelRewardSummary(){
            if(excelHelper.isWCC()){
                generateTunnelRewardSummaryWCC();
                return;
            }

            // Written only on the tunnel-1 pass, once per cycle.
            if(this.detailSheet.getMaxTunnels() > 0 && this.tunnel == 1){
                String summaryFormula = "";

                for (int q = 1; q != this.detailSheet.getMaxTunnels() + 1; q++) {
                    if(!summaryFormula.isEmpty()){
                        summaryFormula += " + ";
                    }

                    summaryFormula += this.detailSheet.getRewardNodeCell(q, this.cycle, this.payoff, this.nodeId).getAddress().formatAsString();
                }

                this.detailSheet.getRewardNodeCell(this.cycle, this.payoff, this.nodeId).setCellFormula(verifyExcelFormula(summaryFormula));
            }
        }

        public void generateTunnelRewardSummaryWCC(){
            if(this.detailSheet.getMaxTunnels() > 0 && this.tunnel == 1){
                List<WCCRewardCol> nodes = new ArrayList<>();

                for (int q = 1; q != this.detailSheet.getMaxTunnels() + 1; q++) {
                    nodes.add(this.detailSheet.getRewardNodeColWCC(q, this.payoff, this.nodeId));
                }

                setTunnelSummary(this.detailSheet.getRewardNodeColWCC(0, this.payoff, this.nodeId), nodes);
            }
        }

        /**
         * For each WCC column index, sums the cells of every tunnel that has one and writes the
         * sum into the tunnel-0 cell of that index, when both exist.
         */
        public void setTunnelSummary(WCCRewardCol rewardCell, List<WCCRewardCol> rewardCols){
            List<String> summaryFormula = Arrays.asList("", "", "", "");
            for (WCCRewardCol rewardCol : rewardCols) {
                for (int i = 0 ; i < 4; i++) {
                    Cell rc = rewardCol.getRewardNodeCellWCC(i, this.cycle);

                    if(rc != null){
                        summaryFormula.set(i, appendSum(summaryFormula.get(i), rc.getAddress().formatAsString()));
                    }
                }
            }

            for (int i = 0 ; i < 4; i++) {
                Cell rewardCellWCC = rewardCell.getRewardNodeCellWCC(i, this.cycle);
                if(rewardCellWCC != null && !Strings.isNullOrEmpty(summaryFormula.get(i)))
                    rewardCellWCC.setCellFormula(verifyExcelFormula(summaryFormula.get(i)));
            }
        }

        public void generateTunnelTotalSummary(){
            if(this.detailSheet.getMaxTunnels() > 0 && this.tunnel == 1){
                String summaryFormula = "";

                for (int q = 1; q != this.detailSheet.getMaxTunnels() + 1; q++) {
                    summaryFormula = appendSum(summaryFormula, this.detailSheet.getSummaryNodeCell(q, this.cycle, this.payoff).getAddress().formatAsString());
                }

                this.detailSheet.getSummaryNodeCell(this.cycle, this.payoff).setCellFormula(verifyExcelFormula(summaryFormula));
            }
        }

        public void setTunnelRewards(SummarySheet summarySheet, Integer cycleCol){
            // Only one pass appends to the summary (no tunnels, or tunnel 1), so each state is
            // counted once. cycleCol carries no tunnel offset, so the tunnel-0 total is the value
            // used.
            if(this.detailSheet.getMaxTunnels() == 0 || (this.detailSheet.getMaxTunnels() > 0 && this.tunnel == 1)) {
                String refersToFormula = String.format("%s%s", getColumn(cycleCol), getRow(this.detailSheet.startRow + this.cycle + 1));

                summarySheet.appendPayoffFormula(this.payoff, this.cycle,
                        String.format("'%s'!%s", this.detailSheet.getSheet().getSheetName(),
                                refersToFormula));
            }
        }

        public Cell getSummaryNodeCell(){

            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getSummaryNodeCell(this.tunnel, this.cycle, this.payoff);
            }

            return this.detailSheet.getSummaryNodeCell(this.cycle, this.payoff);
        }

        public String getSummaryFormula(){

            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getSummaryFormula(this.tunnel, this.cycle, this.payoff);
            }

            return this.detailSheet.getSummaryFormula(this.cycle, this.payoff);
        }

        public Cell getRewardNodeCell(){
            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getRewardNodeCell(this.tunnel, this.cycle, this.payoff, this.nodeId);
            }

            return this.detailSheet.getRewardNodeCell(this.cycle, this.payoff, this.nodeId);
        }

        public WCCRewardCol getRewardNodeColWCC(){
            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getRewardNodeColWCC(this.tunnel, this.payoff, this.nodeId);
            }

            return this.detailSheet.getRewardNodeColWCC(this.payoff, this.nodeId);
        }

        public String getRewardFormula(final ExcelHelper.MarkovStateRewardType rewardType){
            return this.detailSheet.getRewardFormula(payoff, nodeId, rewardType);
        }

        /**
         * Example: two cohort keys and a largest reward offset of 3 give a block width of 6, so
         * with startCol 1, tunnel 0 spans columns 1–6 and tunnel 1 spans 7–12.
         */
        public Pair<Integer, Integer> getStateRange(){
            final int stateLen = this.detailSheet.getStateLastColumnOffset() + 1;

            final int startCol = stateLen * this.tunnel;
            final int endCol = stateLen * (this.tunnel + 1) - 1;

            return new Pair(startCol + this.detailSheet.startCol, endCol + this.detailSheet.startCol);
        }

        /**
         * Absolute first reward column of the payoff in the current tunnel block, or null when the
         * payoff has no columns.
         */
        public Integer getPayoffColumn(int payoff){

            final Integer stateLastColumnOffset = this.detailSheet.getStateLastColumnOffset(this.tunnel);
            final Integer payoffColumnOffset = this.detailSheet.getPayoffColumnOffset(payoff);

            if(stateLastColumnOffset != null && payoffColumnOffset != null){
                return this.detailSheet.startCol + stateLastColumnOffset + this.detailSheet.cohortKeys.size() + payoffColumnOffset;
            }

            return null;
        }

        /**
         * Returns the start column of each cohort-percent block: tunnels 1..max, then tunnel 0
         * last. It needs at least one cohort key, which holds because addDetails skips empty
         * formula maps.
         */
        public List<Integer> getCohortPercColumns(){
            final String cohortKey = this.detailSheet.cohortKeys.get(0);

            List<Integer> cohortPercColumns = getCohortPercColumns(cohortKey);

            if(this.detailSheet.getMaxTunnels() > 0){
                final Integer cohortPercNodeCol = this.detailSheet.getCohortPercNodeCol(cohortKey);

                if(cohortPercNodeCol != null){
                    cohortPercColumns.add(cohortPercNodeCol);
                }
            }

            return cohortPercColumns;
        }

        public Integer getRewardNodeCol(int payoff, String nodeId){
            Integer col;

            if(this.detailSheet.getMaxTunnels() > 0){
                col = this.detailSheet.getRewardNodeCol(this.tunnel, payoff, nodeId);
            }else{
                col = this.detailSheet.getRewardNodeCol(payoff, nodeId);
            }

            return col;
        }

        private List<Integer> getCohortPercColumns(final String cohortKey){
            final List<Integer> cohorts = Lists.newArrayList();

            if(this.detailSheet.getMaxTunnels() > 0){
                for (int i = 1; i != this.detailSheet.getMaxTunnels() + 1; i++) {
                    final Integer cohortPercNodeCol = this.detailSheet.getCohortPercNodeCol(i, cohortKey);
                    if(cohortPercNodeCol != null){
                        cohorts.add(cohortPercNodeCol);
                    }
                }

                return cohorts;
            }

            final Integer cohortPercNodeCol = this.detailSheet.getCohortPercNodeCol(cohortKey);

            if(cohortPercNodeCol != null){
                cohorts.add(cohortPercNodeCol);
            }

            return cohorts;
        }

        public int getPayoff() {
            return payoff;
        }

        public String getNodeId() {
            return nodeId;
        }

        public int getCycle() {
            return cycle;
        }

        public int getTunnel() {
            return tunnel;
        }

        public boolean isUseSummarySheet(){
            if(this.detailSheet.getMaxTunnels() > 0){
                // Sum tunnels on first expanded tunnel of each node for multi-tunnels
                return getTunnel() == 1;
            }

            return true;
        }
    }

	/**
	 * A state's detail area, laid out as repeating column blocks: tunnel 0 first, then tunnels
	 * 1..max, each stateLastColumnOffset+1 wide. A block starts with one cohort-percent column per
	 * cohort key, followed by reward columns. Reward offsets, counted from the first reward
	 * column, are kept in idToCol under patterned keys: PayoffN marks a payoff's first reward
	 * column and PSN its total. The header offsets name the rows above startRow that
	 * formatDetailSheets fills.
	 */
	private final class DetailSheet extends BaseSheet {

		private DetailSheetWrapper adapter;

		private final SummarySheet summarySheet;

		public static final int HEADER_OFFSET_NODE_LABEL = 2;

		public static final int HEADER_OFFSET_STATE_TRANSITION = 3;

		public static final int HEADER_OFFSET_COHORT_PERC_PAYOFF = 4;

		public static final int HEADER_OFFSET_TUNNEL_SUMMARY = 5;

		public static final String PAYOFFCOLS = "PayoffCols";

		public static final String TOTAL_COLUMN_PATTERN = "PS%s";

		public static final String REWARD_COLUMN_PAYOFF_NODEID_PATTERN = "P%s_%s";

		public static final String REWARD_COLUMN_PAYOFF_BEFOREWCC_NODEID_PATTERN = "BWCC_P%s_%s";

		public static final String REWARD_COLUMN_PAYOFF_AFTERWCC_NODEID_PATTERN = "AWCC_P%s_%s";

		public static final String REWARD_COLUMN_PAYOFF_STARTUPEVENTWCC_NODEID_PATTERN = "SEWCC_P%s_%s";

		public static final String REWARD_COLUMN_PAYOFF_NODEID_WCC_TRANSITION_PATTERN = "WCCT_P%s_%s";

		/**
		 * the node id must be an ordered list corresponding to the order of the nodes in the node label row
		 */
		public final List<String> cohortKeys;

		/**
		 * Per payoff, the initial, recurring and final formulas (start-up, cycle and event with
		 * WCC) of each node that has rewards.
		 */
		private final Map<Integer, Map<String, Triple<String, String, String>>> rewardFormulas = new LinkedHashMap<>();

		public final Map<String, String> cohortFormulas;

		private final int state;

		private final int maxTunnels;

		private final int startCol;

		private final int strategy;

		public DetailSheet(Sheet sheet, int strategy, int state, int startRow, int startCol, Map<String, String> cohortFormulas, SummarySheet summarySheet) {
			super(sheet, startRow, new HashMap<>());
			this.state = state;

			this.startCol = startCol;

			this.cohortFormulas = cohortFormulas;

			this.strategy = strategy;

			cohortKeys = List.copyOf(cohortFormulas.keySet());

			maxTunnels = excelHelper.getMaxTunnels(strategy, state);

			this.summarySheet = summarySheet;
		}

		public int getMaxTunnels() {
			return maxTunnels;
		}

		public DetailSheetWrapper getAdapter() {
			if (adapter == null) {
				adapter = new DetailSheetWrapper(this);
			}

			return adapter;
		}

		/**
		 * Example without WCC, with payoff 1 on nodes A and B and payoff 2 on node A: P1_A=0,
		 * P1_B=1, Payoff1=0, PS1=2, P2_A=3 and Payoff2=3. Payoff 2 gets no total because it has
		 * one node. Nodes whose three formulas are all "0" or all empty get no column.
		 */
		public void fillRewardFormulas(int state, ExcelHelper helper) {
			final int[] i = { 0 };
			
			for (int payoff : (List<Integer>) (List) helper.getPayoffsInd()) {
				int[] payoffCols = { 0 };
				Map<String, Triple<String, String, String>> nodeId_formulas = new LinkedHashMap<>();
				for (final String nodeId : getCohortNodes()) {
					String initFormula = helper.getRewardFormula(state, nodeId, payoff, helper.isWCC() ? ExcelHelper.MarkovStateRewardType.STARTUP_WCC_REWARD : ExcelHelper.MarkovStateRewardType.INITIAL_REWARD);
					String recurrFormula = helper.getRewardFormula(state, nodeId, payoff, helper.isWCC() ? ExcelHelper.MarkovStateRewardType.CYCLE_WCC_REWARD : ExcelHelper.MarkovStateRewardType.INCREMENTAL_REWARD);
					String finalFormula = helper.getRewardFormula(state, nodeId, payoff, helper.isWCC() ? ExcelHelper.MarkovStateRewardType.EVENT_WCC_REWARD : ExcelHelper.MarkovStateRewardType.FINAL_REWARD);

					if ((initFormula.equals("0") && recurrFormula.equals("0") && finalFormula.equals("0"))
							|| (initFormula.isEmpty() && recurrFormula.isEmpty() && finalFormula.isEmpty())) {
						continue;
					}
					nodeId_formulas.put(nodeId, Triple.triple(initFormula, recurrFormula, finalFormula));
					if (!helper.isWCC()) {
						idToCol.put(String.format(REWARD_COLUMN_PAYOFF_NODEID_PATTERN, payoff, nodeId), i[0]++);
						payoffCols[0]++;
					} else {
						if (helper.getStateIds(state).contains(nodeId)) {
							idToCol.put(String.format(REWARD_COLUMN_PAYOFF_BEFOREWCC_NODEID_PATTERN, payoff, nodeId), i[0]++);
							payoffCols[0]++;
							idToCol.put(String.format(REWARD_COLUMN_PAYOFF_AFTERWCC_NODEID_PATTERN, payoff, nodeId), i[0]++);
							payoffCols[0]++;
							// In WCC mode a state node gets the start-up/event column only when
							// its start-up or event formula is not "0".
							if ((nodeId_formulas.get(nodeId).get1().equals("0") && nodeId_formulas.get(nodeId).get3().equals("0")))
								continue;
							idToCol.put(String.format(REWARD_COLUMN_PAYOFF_STARTUPEVENTWCC_NODEID_PATTERN, payoff, nodeId), i[0]++);
							payoffCols[0]++;
						} else {
							idToCol.put(String.format(REWARD_COLUMN_PAYOFF_NODEID_WCC_TRANSITION_PATTERN, payoff, nodeId), i[0]++);
							payoffCols[0]++;
						}
					}
				}
				if (!nodeId_formulas.isEmpty()) {
					// i − payoffCols is the payoff's first reward offset, and PayoffColsN stores
					// the WCC column count.
					idToCol.put(PAYOFF + payoff, i[0] - payoffCols[0]);
					if (helper.isWCC()) {
						idToCol.put(PAYOFFCOLS + payoff, payoffCols[0]);
					}
					if (nodeId_formulas.size() > 1 || helper.isWCC()) {
						idToCol.put(String.format(TOTAL_COLUMN_PATTERN, payoff), i[0]++);
					}
				}
				rewardFormulas.put(payoff, nodeId_formulas);
			}
		}

		/**
		 * Returns null for an unknown payoff or node. WCC and non-WCC reward types share the same
		 * triple slots.
		 */
		public String getRewardFormula(int payoff, String nodeId, ExcelHelper.MarkovStateRewardType formulaType) {
			Map<String, Triple<String, String, String>> nodeFormulas = rewardFormulas.get(payoff);

			if (nodeFormulas == null) {
				return null;
			}

			Triple<String, String, String> nodeTriple = nodeFormulas.get(nodeId);

			if (nodeTriple == null) {
				return null;
			}
			return switch (formulaType) {
				case INITIAL_REWARD, STARTUP_WCC_REWARD -> nodeTriple.get1();
				case INCREMENTAL_REWARD, CYCLE_WCC_REWARD -> nodeTriple.get2();
				case FINAL_REWARD, EVENT_WCC_REWARD -> nodeTriple.get3();
			};
		}

		public Integer getCohortPercNodeCol(String nodeId) {

			// Returns the tunnel-0 column and asserts that the node is a cohort key.
			int c = cohortKeys.indexOf(nodeId);
			Assert.isTrue(c >= 0);

			return startCol + c;
		}

		public Cell getCohortPercNodeCell(int rowOffset, String nodeId) {
			int cellCol = getCohortPercNodeCol(nodeId);
			return getOrCreateCell(sheet, startRow + rowOffset, cellCol);
		}

		/**
		 * Example: with three tunnels, tunnel 3 gives 2; with one tunnel the result is 1.
		 */
		public int getPrevTunnel(int tunnel) {
			return getMaxTunnels() > 1 ? tunnel - 1 : 1;
		}

		public Integer getCohortPercNodeCol(int tunnel, String nodeId) {
			int stateLastCol = getStateLastColumnOffset();
			int c = cohortKeys.indexOf(nodeId);
			Assert.isTrue(c >= 0, "nodeId: " + nodeId);

			// Example: block width 6, startCol 1, key index 1 and tunnel 2 give 6·2 + 1 + 1 = 14.
			return (stateLastCol + 1) * tunnel + c + startCol;
		}

		public Cell getCohortPercNodeCell(int tunnel, int rowOffset, String nodeId) {
			if (tunnel == 0) {
				return getCohortPercNodeCell(rowOffset, nodeId);
			}
			int cellCol = getCohortPercNodeCol(tunnel, nodeId);
			Assert.isTrue(cellCol >= 0);
			return getOrCreateCell(sheet, startRow + rowOffset, cellCol);
		}

		public Cell getRewardNodeCell(int tunnel, int rowOffset, int payoff, String nodeId) {
			if (tunnel == 0) {
				return getRewardNodeCell(rowOffset, payoff, nodeId);
			}
			Integer cellCol = getRewardNodeCol(tunnel, payoff, nodeId);
			Assert.isNotNull(cellCol);
			return getOrCreateCell(sheet, startRow + rowOffset, cellCol);
		}

		public Cell getRewardNodeCell(int rowOffset, int payoff, String nodeId) {
			Integer cellCol = getRewardNodeCol(payoff, nodeId);
			Assert.isNotNull(cellCol);

			return getOrCreateCell(sheet, startRow + rowOffset, cellCol);
		}

		public Integer getRewardNodeCol(int tunnel, int payoff, String nodeId) {
			int stateLastCol = getStateLastColumnOffset();
			Integer c = getRewardColumnOffset(payoff, nodeId);
			// Returns null for a node with no column for this payoff.
			if (c == null || c < 0)
				return null;

			return (stateLastCol + 1) * tunnel + c + cohortKeys.size() + startCol;
		}

		public Integer getRewardNodeCol(int payoff, String nodeId) {
			Integer c = getRewardColumnOffset(payoff, nodeId);
			if (c == null)
				return null;
			return c + cohortKeys.size() + startCol;
		}

		public WCCRewardCol getRewardNodeColWCC(int tunnel, int payoff, String nodeId) {
			// For tunnel 0 the block width does not matter, since it is multiplied by zero.
			int stateLastCol = tunnel == 0 ? 0 : getStateLastColumnOffset();
			Integer[] cols = new Integer[4];
			for (int i = 0; i < 4; i++) {
				Integer c = getRewardColumnOffsetWCC(payoff, nodeId, i);
				c = c == null ? null : (stateLastCol + 1) * tunnel + c + cohortKeys.size() + startCol;
				cols[i] = c;
			}
			return new WCCRewardCol(getAdapter(), cols[0], cols[1], cols[2], cols[3]);
		}

		public WCCRewardCol getRewardNodeColWCC(int payoff, String nodeId) {
			return getRewardNodeColWCC(0, payoff, nodeId);
		}

		/**
		 * Returns the relative (to the start of the 1st payoff column) number of the reward column for the given payoff and node id. If the node id is not found, return null.
		 */
		private Integer getRewardColumnOffset(int payoff, String nodeId) {

			return idToCol.get(String.format(REWARD_COLUMN_PAYOFF_NODEID_PATTERN, payoff, nodeId));

		}

		private Integer getRewardColumnOffsetWCC(int payoff, String nodeId, int index) {
			Integer c = switch (index) {
				case 0 -> idToCol.get(String.format(REWARD_COLUMN_PAYOFF_BEFOREWCC_NODEID_PATTERN, payoff, nodeId));
				case 1 -> idToCol.get(String.format(REWARD_COLUMN_PAYOFF_AFTERWCC_NODEID_PATTERN, payoff, nodeId));
				case 2 -> idToCol.get(String.format(REWARD_COLUMN_PAYOFF_STARTUPEVENTWCC_NODEID_PATTERN, payoff, nodeId));
				case 3 -> idToCol.get(String.format(REWARD_COLUMN_PAYOFF_NODEID_WCC_TRANSITION_PATTERN, payoff, nodeId));
				default -> null;
			};
			return c;
		}

		public String getSummaryFormula(int rowOffset, int payoff) {
			return getSummaryFormula(0, rowOffset, payoff);
		}

		/**
		 * Sums one row of the given tunnel from the payoff's first reward column to the column
		 * before the total. With WCC the start is the first node's after-WCC column, or its
		 * transition column. Example without WCC: two cohort keys, Payoff1 at 0 and PS1 at 2 give
		 * relative columns 2–3, plus startCol and the tunnel offset.
		 */
		public String getSummaryFormula(int tunnel, int rowOffset, int payoff) {
			Map<String, Triple<String, String, String>> nodeFormulas = rewardFormulas.get(payoff);

			if (nodeFormulas == null) {
				return null;
			}

			Integer totalCol = getTotalColumnOffset(payoff);
			Assert.isTrue(totalCol != null && !nodeFormulas.isEmpty());
			Integer start;
			if (excelHelper.isWCC()) {
				start = getRewardColumnOffsetWCC(payoff, nodeFormulas.keySet().iterator().next(), 1);
				if (start == null) {
					start = getRewardColumnOffsetWCC(payoff, nodeFormulas.keySet().iterator().next(), 3);
				}
			}

			else
				start = getPayoffColumnOffset(payoff);
			Assert.isNotNull(start, "Unknown error");
			int startCol = cohortKeys.size() + start;
			Integer endCol = totalCol + (cohortKeys.size() - 1);
			int tunnelOffset = (getStateLastColumnOffset() + 1) * tunnel;
			return String.format("SUM(%s)",
					getRange(this.startCol + startCol + tunnelOffset, startRow + rowOffset + 1, this.startCol + endCol + tunnelOffset, startRow + rowOffset + 1)
			);
		}

		public Cell getSummaryNodeCell(int rowOffset, int payoff) {
			return getSummaryNodeCell(0, rowOffset, payoff);
		}

		public int getStateLastColumnOffset(int tunnel) {
			return (getStateLastColumnOffset() + 1) * tunnel;
		}

		/**
		 * Returns null when the payoff has no total column.
		 */
		public Cell getSummaryNodeCell(int tunnel, int rowOffset, int payoff) {
			int stateLastCol = getStateLastColumnOffset(tunnel);
			Integer nodeCol = getTotalColumnOffset(payoff);
			if (nodeCol == null) {
				return null;
			}
			nodeCol = nodeCol + cohortKeys.size();
			int col = stateLastCol + nodeCol;

			return getOrCreateCell(sheet, startRow + rowOffset, startCol + col);
		}

		public List<String> getCohortNodes() {
			return cohortKeys;
		}

		public Integer getPayoffColumnOffset(int payoff) {
			return idToCol.get(PAYOFF + payoff);
		}

		public int getPayoffRewardColsNum(int payoff) {
			Integer result = idToCol.get(PAYOFFCOLS + payoff);
			return result == null ? 0 : result;
		}

		/**
		 * Absolute tunnel-0 column of the payoff's total, or of its only reward column.
		 */
		public Integer getTotalOrPayoffColumn(int payoff) {
			Integer result = getTotalColumnOffset(payoff);
			if (result == null)
				result = getPayoffColumnOffset(payoff);
			if (result == null)
				return null;
			return startCol + cohortKeys.size() + result;
		}

		public Integer getTotalColumnOffset(int payoff) {
			return idToCol.get(String.format(TOTAL_COLUMN_PATTERN, payoff));
		}

		public int getPayoffNodesNumber(int payoff) {
			Map<String, Triple<String, String, String>> nodeFormulas = rewardFormulas.get(payoff);

			return nodeFormulas == null ? 0 : nodeFormulas.size();
		}

		public int getWCCRewardColsNumber(int payoff) {
			return excelHelper.isWCC() ? getPayoffRewardColsNum(payoff) : 0;
		}

		// Offset of the last column of one tunnel block: cohort columns plus the highest reward column offset.
		private int getStateLastColumnOffset() {
			// Example: two keys and a largest offset of 3 give 5; with no reward columns the
			// result is the key count − 1.
			return cohortKeys.size() + (idToCol.isEmpty() ? -1 : Collections.max(idToCol.values()));
		}

		/**
		 * Last column of the last tunnel block; for example, startCol 1, block width 6 and two
		 * tunnels give 1 + 12 + 5 = 18, and without tunnels the result is startCol + 5.
		 */
		public Integer getLastColumnIndex() {
			return startCol + (getStateLastColumnOffset() + 1) * getMaxTunnels() + getStateLastColumnOffset();
		}

	}
}
