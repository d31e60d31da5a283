/*
 * Formats rows of the Monte Carlo extras tree: a parent row shows only its iteration number, and a
 * child row shows the strategy name in column 1 and one final value in each later column.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Map;

public class MonteCarloExtrasReportLabelProvider extends MCReportLabelProvider
{
	int extraPayoffsCt;
	private final MathUtils.DecimalDigitFormat[] formats;

	public MonteCarloExtrasReportLabelProvider(Map<Integer, NodeInfo> strategiesMap, Integer extraPayoffsCt, MathUtils.DecimalDigitFormat[] formats)
	{
		super(strategiesMap);
		this.extraPayoffsCt = extraPayoffsCt;
		this.formats = formats;
	}

	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		String text = "";
		if (element instanceof MonteCarloExtrasReportItem)
		{
			MonteCarloExtrasReportItem narative = (MonteCarloExtrasReportItem) element;

			if (columnIndex == 0) text = String.valueOf((int) narative.getSampleNum());
		}
		if (element instanceof MonteCarloExtrasReportItem.MonteCarloExtrasReportItemChild)
		{
			MonteCarloExtrasReportItem.MonteCarloExtrasReportItemChild nChild =
					(MonteCarloExtrasReportItem.MonteCarloExtrasReportItemChild) element;
			if (nChild != null)
			{
				switch (columnIndex)
				{
				case 0:
					break;
				case 1:
					// The strategy number must be a key in strategiesMap.
					text = getStrategiesMap().get(nChild.getStrategy()).getName();
					break;
				default:
					// Column indexes are offset by the two leading columns, so column 2 shows
					// attribute 0 and column 5 shows attribute 3, all with the first format.
					text = formats[0].format(nChild.getFinalValue(columnIndex - 2));
				}
			}
		}

		return text;
	}

}
