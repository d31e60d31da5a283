/*
 * Writes Budget Impact Analysis results into an Excel workbook. Each strategy gets a sheet with
 * one row per period and one column per payoff, and each value cell gets an Excel name. Each
 * payoff column also gets a named range. A final Variables sheet lists the tree's variables that
 * have a non-blank root definition, sorted by name id.
 */
package com.dradalia.treeagepro.ui.views.bia;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.BudgetImpactPayoff;
import com.dradalia.model.tree.BudgetImpactPeriod;
import com.dradalia.model.tree.BudgetImpactPreferences;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.Pair;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class BIAExcelWriter extends ExcelWriter {

	BIAExcelWriter(final String fileName) throws IOException {
		super(fileName);
	}

	void exportAnalysisResults(final BudgetImpactAnalysis.AnalysisResults analysisResults, final TreeDocument tree,
			final BudgetImpactPreferences biaPrefs) {
		final List<BudgetImpactPayoff> payoffs = biaPrefs.getPayoffs();
		final List<BudgetImpactPeriod> periods = biaPrefs.getPeriods();

		for (final BudgetImpactAnalysis.StrategyData strategyData : analysisResults.strategies) {
			// One-based prefix from the strategy's position, so the third strategy's names start
			// with "S3_".
			final String nameRange = "S" + (analysisResults.strategies.indexOf(strategyData) + 1) + "_";
			// POI rejects a sheet name that is a duplicate or invalid, so the strategy name is made
			// safe and unique before use.
			final Sheet sheet = workbook.createSheet(getSheetName(strategyData.strategy));

			final Object[] h = new Object[payoffs.size() + 1];
			h[0] = "Time Period";
			for (int j = 0; j < payoffs.size(); ++j) {
				final BudgetImpactPayoff payoff = payoffs.get(j);
				h[j + 1] = payoff.getHeading();
			}
			addHeaderRow(sheet, h);
			// Cell names join prefix, payoff name and period name, as in "S1_Payoff2_Period1" when
			// neither has an Excel name set.
			final List<String> n = Lists.transform(payoffs, this::getExcelPayoffName);
			final Object[] row = new Object[1 + payoffs.size()];
			for (int i = 0; i < periods.size(); ++i) {
				row[0] = periods.get(i).getHeading();
				for (int j = 0; j < payoffs.size(); ++j) {
					// The result arrays are indexed in the same order as the preference lists of
					// periods and payoffs.
					row[j + 1] = strategyData.timePeriods[i].payoffs[j];
				}
				final Row r = addRow(sheet, row);
				for (int j = 0; j < payoffs.size(); ++j) {
					setCellName(r.getCell(j + 1),
							nameRange + n.get(j) + '_' + getPeriodCellName(periods.get(i), i));
				}
			}

			// Row 0 holds the header, so with 3 periods the data sits in rows 1 to 3 and the range
			// spans exactly those cells.
			for (int j = 0; j < payoffs.size(); ++j) {
				setGlobalAreaName(sheet.getRow(1).getCell(j + 1), sheet.getRow(periods.size()).getCell(j + 1),
						nameRange + n.get(j) + "_Range");
			}
		}

		final Sheet sheet = workbook.createSheet("Variables");
		addHeaderRow(sheet, new Object[] { "Variable", "Root Definition" });
		// Variables whose root definition is blank or only whitespace are left out.
		tree.getVariables().stream()
				.map(v -> new Pair<String, String>(v.getNameID(), SemanticUtil.getVariableRootDefinition(v)))
				.filter(p -> !p.right().trim().isEmpty())
				.sorted(Comparator.comparing((final Pair<String, String> p) -> p.left()))
				.forEach(p -> addRow(sheet, new Object[] { p.left(), p.right() }));
	}

	private String getSheetName(final String strategy) {
		// Characters that a sheet name may not hold become spaces, and the name is cut to 31
		// characters.
		final String safe = strategy.replaceAll("[\\\\/?*:\\[\\]]", " ");
		final String base = safe.substring(0, Math.min(safe.length(), 31));
		String name = base;
		// A clash gets the first free " (k)" suffix from 2 up, cutting the base so the name stays
		// within 31 characters; a second "Base" becomes "Base (2)".
		for (int k = 2; workbook.getSheet(name) != null; ++k) {
			final String suffix = " (" + k + ")";
			name = base.substring(0, Math.min(base.length(), 31 - suffix.length())) + suffix;
		}
		return name;
	}

	private String getExcelPayoffName(final BudgetImpactPayoff p) {
		final String s = p.getExcelName();
		// An empty Excel name falls back to the payoff set number, so payoff set 2 gives
		// "Payoff2".
		if (s.isEmpty()) {
			return "Payoff" + p.getPayoffSet();
		}
		return s;
	}

	private String getPeriodCellName(final BudgetImpactPeriod period, final int i) {
		final String s = period.getExcelName();
		if (s.isEmpty()) {
			// Falls back to the one-based period position, so the first period gives "Period1".
			return "Period" + (i + 1);
		}
		return s;
	}
}
