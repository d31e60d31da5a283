/*
 * Supplies cell text for the quick Markov report tree, with one column mapping for stage items and
 * another for state children. Unknown elements and unmapped columns give an empty string.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.osgi.util.NLS;

public class MarkovQuickDBReportLabelProvider extends MarkovBaseReportLabelProvider {
	
	public MarkovQuickDBReportLabelProvider(MathUtils.DecimalDigitFormat digitTrim) {
		super(digitTrim);
	}


	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof MarkovDBReportItem) {
			MarkovDBReportItem item = 
				(MarkovDBReportItem) element;
			return getItemText(item,columnIndex);
		}
		else if (element instanceof MarkovDBReportItemChild) {
			MarkovDBReportItemChild item = 
				(MarkovDBReportItemChild) element;
			return getItemChildText(item,columnIndex);
		}
		return "";

	}
	
	protected String getItemText(MarkovDBReportItem item,int columnIndex) {
		switch(columnIndex) {
		case 0:
			return NLS.bind(
					Messages.MarkovReport_stageName, Integer.valueOf(item.getStage()));
		case 4:
			return digitTrim.format(item.getReward());
		case 5:
			return digitTrim.format(item.getTotalReward());
			
		default:
			int extraCount = item.getExtraStageRewards().length;
			// Pair columns follow 6 base columns and extraCount state columns. With 2 extras,
			// column 8 gives trueIndex 1 (odd), so stage reward 0. Column 9 gives 2, so total
			// reward 0, and column 11 gives 4, so total reward 1.
			int trueIndex = columnIndex - 5 - extraCount;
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
	
	protected String getItemChildText(MarkovDBReportItemChild item,int columnIndex) {
		switch(columnIndex) {
		case 1:
			return item.getState();
		case 2:
			return digitTrim.format(item.getProbability());
		case 3:
			return digitTrim.format(item.getReward());
			
		default:
			int extraCount = item.getExtraRewards().length;
			// Extra state columns start at 6: column 6 maps to extra reward 0 and column
			// 5+extraCount to the last.
			int trueIndex = columnIndex - 5;
			if (extraCount > 0 && (trueIndex > 0 && trueIndex <= extraCount)) {
				return digitTrim.format(item.getExtraRewards()[trueIndex-1]);
			}
			break;

		}
		return "";
	}
}
