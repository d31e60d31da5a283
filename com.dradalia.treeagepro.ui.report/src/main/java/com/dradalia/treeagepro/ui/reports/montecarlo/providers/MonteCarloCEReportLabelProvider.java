/*
 * Formats rows of the cost-effectiveness Monte Carlo tree: a parent row shows only its iteration
 * number in column 0, and a child row shows the strategy name and its cost, effectiveness and NMB
 * values in columns 1 to 4.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Map;

public class MonteCarloCEReportLabelProvider extends MCReportLabelProvider
{

	private final MathUtils.DecimalDigitFormat[] formats;

	public MonteCarloCEReportLabelProvider(Map<Integer, NodeInfo> strategiesMap, MathUtils.DecimalDigitFormat[] formats)
	{
		super(strategiesMap);
		this.formats = formats;
	}

	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		String text = "";
		if (element instanceof MonteCarloReportItem)
		{
			MonteCarloReportItem narative = (MonteCarloReportItem) element;

			// The cast truncates, so a sample number of 3.0 prints as 3.
			if (columnIndex == 0) text = String.valueOf((int) narative.getSampleNum());
		}
		if (element instanceof MonteCarloCEReportItem.MonteCarloCEReportItemChild)
		{
			MonteCarloCEReportItem.MonteCarloCEReportItemChild nChild = (MonteCarloCEReportItem.MonteCarloCEReportItemChild) element;

			switch (columnIndex)
			{
			case 1:
				text = getStrategiesMap().get(nChild.getStrategy()).getName();
				break;
			case 2:
				// All three numeric columns use the first format in the array.
				text = formats[0].format(nChild.getCost());
				break;
			case 3:
				text = formats[0].format(nChild.getEffectiveness());
				break;
			case 4:
				text = formats[0].format(nChild.getValue());
				break;
			}
		}

		return text;
	}

}
