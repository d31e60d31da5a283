/*
 * Builds a tab-separated cost-effectiveness text report from the strategies of a CEDecisionInfo,
 * which are read in their sorted order. Table 1 compares each strategy with the last non-dominated
 * one before it. Notes then list the dominated and the extendedly dominated strategies. An
 * optional table compares every strategy with the baseline, and another lists only the strategies
 * that are not dominated. Every row is written by ceOneReportItem using the cost, effect and C/E
 * formats chosen in the constructor. Numbered table notes are placed into the report's notes
 * through addNoteSeparation.
 */
package com.dradalia.treeagepro.analysis.reports.costeffect.internal;

import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreeCalcPrefsReader;
import com.dradalia.treeagepro.report.TextReport;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CEReport {
	private final CEDecisionInfo ceDecisionInfo;
	private final CEreportStruct cers;

	/**
	 * Chooses which tables getReport emits; the dominance and extended-dominance notes are written
	 * for every value.
	 */
	enum CEReportTable {cert_all, cert_main, cert_commonBaseline, cert_noDominance};
	
	/**
	 * Holds the number formats for cost columns, effect columns, and C/E and ICER ratios.
	 */
	public static class CEreportStruct {
		NumericFormatPrefs costNF;
		NumericFormatPrefs effNF;
		NumericFormatPrefs ceNF;
		
		public CEreportStruct(
				final NumericFormatPrefs isr_costNF, 
				final NumericFormatPrefs isr_effNF,
				final NumericFormatPrefs isr_ceNF) {
			costNF = isr_costNF;
			effNF  = isr_effNF;
			ceNF   = isr_ceNF;
		}
	}
	
	public CEReport(final CEDecisionInfo cei,
					final String treeName,
					final TreeCalcPrefsReader tcp) {
		ceDecisionInfo = cei;
		// The payoff settings are offset by one before indexing nf, so a cost payoff of 1 reads
		// nf[0].
		cers = new CEreportStruct(
				tcp.nf[(tcp.ceCostPayoff.intValue() - 1)], 
				tcp.nf[(tcp.ceEffPayoff.intValue() - 1)], 
				tcp.ceNF
				);
	}
	
	public TextReport getReport() {
		// The public entry point writes all tables with no row labels.
		return getReport(false, CEReportTable.cert_all);
	}

	private TextReport getReport(final boolean excludeLabels, final CEReportTable which) {
		final TextReport retval = new TextReport();
		final List<Strategy> sg1 = ceDecisionInfo.getStrategiesSorted();
		int ii = 0;
		CEStrategyImpl prev = null, currStrat = null;
		final int snum = sg1.size();		// snum = number of strategies to report

		int tnum = 0, notesLine = 0;
		boolean anyDom = false, anyExtDom = false;
		final CEreportStruct cers = this.cers;
		boolean anyDomRegions = false;
		
		// report Table 1. Comparison of all the strategies.
		if (which == CEReportTable.cert_all || which == CEReportTable.cert_main) {
			tnum++;
			// The first row has no comparator, so it gets showMargNone. After that, prev moves
			// only past strategies that are not dominated, so each row's increments are taken
			// against the last non-dominated strategy above it.
			for (final Strategy cesi : sg1 ) {		// CEStrategyImpl is an implementation of interface Strategy
				currStrat = (CEStrategyImpl) cesi;
				final StringBuffer tmp = new StringBuffer();
				ceOneReportItem(currStrat, prev, tmp, cers, null,
						(prev != null) ? CEDecisionInfo.ceRptMarg.cerpt_showMargAll : CEDecisionInfo.ceRptMarg.cerpt_showMargNone,
 					 ceDecisionInfo.isInvertIncrEff());
				retval.strings.add(tmp.toString());
				if (currStrat.getDominanceType() != CEDecisionInfo.DominanceType.dom_dominated)
					prev = currStrat;
			}
		}
		
		notesLine = addCeNote(retval,Messages.shce_domRpt);
		
		prev = null;
		for (final Strategy cesi : sg1) {
			currStrat = (CEStrategyImpl) cesi;
			// A dominated strategy at the head of the list, with no earlier non-dominated
			// strategy, gets no note.
			if (currStrat.getDominanceType() == CEDecisionInfo.DominanceType.dom_dominated && prev != null) {
				anyDom = true;
				MessageFormat form = new MessageFormat(Messages.shce_dom1);
				String[] args = new String[]{currStrat.getName(), prev.getName()};
				String msg= form.format(args);
				notesLine = addCeNote(retval, msg);
			}
			if (currStrat.getDominanceType() != CEDecisionInfo.DominanceType.dom_dominated)
				prev = currStrat;
			++ii;
		}
		if (!anyDom) {
			notesLine = addCeNote(retval,Messages.shce_domNone);
		}
		
		notesLine = addCeNote(retval,"");		// blank line.

		// report each extDominated line.
		notesLine = addCeNote(retval,Messages.shce_extDomRpt);
		ii = 0;
		for (final Strategy cesi : sg1) {
			currStrat = (CEStrategyImpl) cesi;
			if (currStrat.getDominanceType() == CEDecisionInfo.DominanceType.dom_extDom) {
				anyExtDom = true;
				MessageFormat form = new MessageFormat(Messages.shce_extDom1);
				// getBlendLow and getBlendHi are used as indexes into sg1 to name the two
				// strategies that bracket the extendedly dominated one.
				String[] args= new String[]{currStrat.getName(), 
						sg1.get(currStrat.getBlendLow()).getName(), 
						sg1.get(currStrat.getBlendHi()).getName(), 
						cers.costNF.getString(currStrat.getKmin(), -3), 
						cers.costNF.getString(currStrat.getKmax(), -3)};
				String msg= form.format(args);
				notesLine = addCeNote(retval, msg);
			}
			++ii;
		}
		if (!anyExtDom) {
			notesLine = addCeNote(retval,Messages.shce_extDomNone);
		}
		
		// Print Table 2. Comparison of all the strategies vs. the common baseline.
		if (snum > 1 && (which == CEReportTable.cert_all || which == CEReportTable.cert_commonBaseline)) {
			CEStrategyImpl base = null;
			ii = 0;
			// tnum is post-incremented, so a separator and numbered note are added only if an
			// earlier table was written. For example, cert_commonBaseline alone sees 0, adds none,
			// and leaves tnum at 1.
			if (tnum++ > 0) {
				notesLine = addNoteSeparation(retval, Messages.shce_table3Note, tnum, notesLine);
			}
			for (final Strategy cesi : sg1 ) {
				currStrat = (CEStrategyImpl) cesi;
				// The baseline row has no comparator and shows no increments; every other row uses
				// showMargExceptICER, so its ICER column stays empty.
				if (ii == ceDecisionInfo.getBaseline())
					base = null;
				else
					base = (CEStrategyImpl) sg1.get(ceDecisionInfo.getBaseline());
				final StringBuffer tmp = new StringBuffer();
				this.ceOneReportItem(currStrat, base, tmp, cers, null,
											(base != null) ? CEDecisionInfo.ceRptMarg.cerpt_showMargExceptICER : CEDecisionInfo.ceRptMarg.cerpt_showMargNone,
					 ceDecisionInfo.isInvertIncrEff());
				retval.strings.add(tmp.toString());
				++ii;
			}
		}
		
		// This table needs some dominance and at least three strategies. It lists only dom_none
		// strategies, each compared with the previous dom_none one.
		if ((anyDom || anyExtDom) && snum > 2 && (which == CEReportTable.cert_all || which == CEReportTable.cert_noDominance)) {
			CEStrategyImpl prevNonDom = null;
			ii = 0;
			if (tnum++ > 0) {
				notesLine = addNoteSeparation(retval, Messages.shce_table2Note, tnum, notesLine);
			}
			for (final Strategy cesi : sg1 ) {
				currStrat = (CEStrategyImpl) cesi;
				if (currStrat.getDominanceType() == CEDecisionInfo.DominanceType.dom_none) {
					final StringBuffer tmp = new StringBuffer();
					ceOneReportItem(currStrat, prevNonDom, tmp, cers, null,
							(prevNonDom != null) ? CEDecisionInfo.ceRptMarg.cerpt_showMargAll : CEDecisionInfo.ceRptMarg.cerpt_showMargNone,
 							 ceDecisionInfo.isInvertIncrEff());
					retval.strings.add(tmp.toString());
					prevNonDom = currStrat;
				}
				++ii;
			}
		}
		
		if ((anyDomRegions && (which == CEReportTable.cert_all))) {
			prev = null;
			ii = 0;
			if (tnum++ > 0) {
				notesLine = addNoteSeparation(retval, Messages.shce_table4Note, tnum, notesLine);
			}
			final List<CEStrategyImpl> newsg = new ArrayList<CEStrategyImpl>();
			for (final Strategy s1 : sg1) {
				final CEStrategyImpl c = new CEStrategyImpl((CEStrategyImpl) s1, false);
				c.setSubset("effect order");
				newsg.add(c);
			}
			for (final Strategy cesi : sg1) {
				currStrat = (CEStrategyImpl) cesi;
				final StringBuffer tmp = new StringBuffer();
				// These rows use showMargNone, so prev is never read and no increment columns are
				// filled.
				ceOneReportItem(currStrat, prev, tmp, cers, null,
																			CEDecisionInfo.ceRptMarg.cerpt_showMargNone,
					 ceDecisionInfo.isInvertIncrEff());
				retval.strings.add(tmp.toString());
			}
		}
		
		// addCeNote returns 0, so the first table note goes in at the head of notes and the next
		// at index 1. This blank line is placed right after them.
		if (tnum > 1)
			retval.notes.add(notesLine, "");	// Terminate notes on a separate line.
		return retval;
	}

	/**
	 * A row has these columns: an optional label, then name, cost, incremental cost, effect,
	 * incremental effect, C/E and the ICER or dominance label. A tab is always appended after each
	 * column, so empty columns still line up.
	 */
	private void ceOneReportItem(
					final CEStrategyImpl cesi, 
					final CEStrategyImpl basei, 
					final StringBuffer tmp,
					final CEreportStruct cers,
					final String lab,
					final CEDecisionInfo.ceRptMarg mode,
					final boolean invIncrEff) {
		StringBuffer lab2 = null;
		final String tab = "\t";
		double icerVal = 0, iEff = 0;
		
		if (lab != null) {
			tmp.append(lab);
			TextReport.tab(tmp);
		}
		tmp.append(cesi.getName()).append(tab);
		tmp.append(cers.costNF.formatAxisNum(cesi.getCost(), true)).append(tab);
		// Both incremental columns read basei, so callers pass a null basei only with
		// showMargNone.
		if (mode != CEDecisionInfo.ceRptMarg.cerpt_showMargNone && mode != CEDecisionInfo.ceRptMarg.cerpt_showMargICERDomLabel) {
			icerVal = cesi.getCost() - basei.getCost();
			tmp.append(cers.costNF.formatAxisNum(icerVal, true));
		}
		tmp.append(tab);
		tmp.append(cers.effNF.formatAxisNum(cesi.getEff(), true)).append(tab);
		if (mode != CEDecisionInfo.ceRptMarg.cerpt_showMargNone && mode != CEDecisionInfo.ceRptMarg.cerpt_showMargICERDomLabel) {
			// With cost 3000 vs 1000 and effect 6 vs 4, the increments are 2000 and 2; if
			// invIncrEff is set the effect increment becomes -2.
			iEff = cesi.getEff() - basei.getEff();
			if (invIncrEff) iEff = -iEff;
			tmp.append(cers.effNF.formatAxisNum(iEff, true));
		}
		tmp.append(tab);
		// C/E is cost divided by effect, for example 1000 / 4 = 250; when the effect is very close
		// to 0, the infinity message is printed instead.
		if (!ceDecisionInfo.veryCloseCEDominance(cesi.getEff(), 0)) {
			final double val = (cesi.getCost()) /
				(cesi.getEff());
			tmp.append(cers.ceNF.getString(val));
		}
		else
			tmp.append(Messages.shce_inf);
		tmp.append(tab);
		// A dominance label takes priority over the ICER. The extended-dominance label appears
		// only when a row label was given, and a near-zero effect increment prints the infinity
		// message.
		if (mode == CEDecisionInfo.ceRptMarg.cerpt_showMargAll || mode == CEDecisionInfo.ceRptMarg.cerpt_showMargICERDomLabel) {
			if (cesi.getDominanceType() == CEDecisionInfo.DominanceType.dom_dominated)
				tmp.append(Messages.shce_domMarg);
			else if (cesi.getDominanceType() == CEDecisionInfo.DominanceType.dom_minEff)
				tmp.append("(Min Eff)");
			else if (cesi.getDominanceType() == CEDecisionInfo.DominanceType.dom_maxCost)
				tmp.append("(Max Cost)");
			else if (lab != null && cesi.getDominanceType() == CEDecisionInfo.DominanceType.dom_extDom) {
				tmp.append(Messages.shce_extDomMarg);
			}
			else if (ceDecisionInfo.veryCloseCEDominance(iEff, 0))
				tmp.append(Messages.shce_inf);
			else {
				// Using the increments above, the ICER is 2000 / 2 = 1000.
				final double val = icerVal / iEff;
				tmp.append(cers.ceNF.getString(val));
			}
		}
	}
		
	// Adds the blank separator rows and the numbered table note.
	private final int addNoteSeparation(final TextReport retval, final String note, final int tnum, int nl) {
		retval.strings.add("");
		retval.strings.add("");
		MessageFormat form = new MessageFormat(note);
		Object[] valParms = new Object[]{ Integer.valueOf(tnum) };
		String msg= form.format(valParms);
		// The formatted note is inserted into notes at position nl and also written into the table
		// rows. The returned nl + 1 is where the next note goes.
		retval.notes.add(nl, msg);
		nl++;
		retval.strings.add(msg);
		return nl;
	}
	
	// A common code fragment.
	private final int addCeNote(final TextReport retval, final String msg) {
		// Appends msg to the notes and returns 0, which callers store as the insert position for
		// later table notes.
		retval.notes.add(msg);
		return 0;
	}
}
