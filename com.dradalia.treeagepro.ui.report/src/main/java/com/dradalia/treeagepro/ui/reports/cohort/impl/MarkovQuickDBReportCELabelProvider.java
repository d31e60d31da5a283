/*
 * Supplies cell text for the cost-effectiveness Markov report tree. Stage items and state children
 * use separate column mappings that match the CE content provider's header order, and unknown
 * elements or unmapped columns give an empty string.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.osgi.util.NLS;

public class MarkovQuickDBReportCELabelProvider 
    extends MarkovBaseReportLabelProvider {
	
	/**
	 * Formats every numeric cell in this class.
	 */
	protected final MathUtils.DecimalDigitFormat digitTrim = MathUtils.createDigitTrimmer(false);
	
	public MarkovQuickDBReportCELabelProvider(MathUtils.DecimalDigitFormat digitTrim) {
		super(digitTrim);
	}


	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof MarkovDBReportCEItem) {
			MarkovDBReportCEItem item = 
				(MarkovDBReportCEItem) element;
			return getItemText(item,columnIndex);
		}
		else if (element instanceof MarkovDBReportCEItemChild) {
			MarkovDBReportCEItemChild item = 
				(MarkovDBReportCEItemChild) element;
			return getItemChildText(item,columnIndex);
		}
		return "";

	}
	
	protected String getItemText(MarkovDBReportCEItem item,int columnIndex) {
		switch(columnIndex) {
		case 0:
			return NLS.bind(
					Messages.MarkovReport_stageName, Integer.valueOf(item.getStage()));
		case 5:
			return digitTrim.format(item.getCost());
		case 6:
			return digitTrim.format(item.getTotalCost());
		case 7:
			return digitTrim.format(item.getEffectiveness());
		case 8:
			return digitTrim.format(item.getTotalEffectiveness());
			
		default:
			int extraCount = item.getExtraStageRewards().length;
			// Pair columns follow the 9 base columns and extraCount state columns. With 2 extras,
			// column 11 gives trueIndex 1 (odd), so stage reward 0. Column 12 gives 2, so total
			// reward 0, and column 14 gives 4, so total reward 1.
			int trueIndex = columnIndex - 8 - extraCount;
			if (extraCount > 0 && (trueIndex > 0 && trueIndex <= extraCount*2)) {
				// Always pattern: [column][cumulative column] pairs. We can offset by 1 to make things even.
				boolean odd = trueIndex % 2 == 1;
				if (odd)
					return digitTrim.format(item.getExtraStageRewards()[(trueIndex-1)/2]);
				return digitTrim.format(item.getExtraTotalRewards()[(trueIndex-1)/2]);
			}
			break;

		}
		return "";
		
	}
	
	protected String getItemChildText(MarkovDBReportCEItemChild item,int columnIndex) {
		switch(columnIndex) {
		case 1:
			return item.getState();
		case 2:
			return digitTrim.format(item.getProbability());
		case 3:
			return digitTrim.format(item.getRewardCost());
		case 4:
			return digitTrim.format(item.getRewardEff());
			
		default:
			int extraCount = item.getExtraRewards().length;
			// Extra state columns start at 9, so column 9 maps to extra reward 0 and column
			// 8+extraCount to the last.
			int trueIndex = columnIndex - 8;
			if (extraCount > 0 && (trueIndex > 0 && trueIndex <= extraCount)) {
				return digitTrim.format(item.getExtraRewards()[trueIndex-1]);
			}
			break;

		}
		return "";
	}
}
