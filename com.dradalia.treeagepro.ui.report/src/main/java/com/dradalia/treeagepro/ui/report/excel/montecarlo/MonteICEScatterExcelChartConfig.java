/*
 * Configures an incremental cost-effectiveness scatterplot whose data location is fixed rather
 * than gathered from cells, since calculate does nothing. The title may carry a subtitle taken
 * from the parameters. The series range names only the first data cell of the incremental cost
 * column.
 */
package com.dradalia.treeagepro.ui.report.excel.montecarlo;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.util.CellReference;

public class MonteICEScatterExcelChartConfig extends AbstractExcelChartConfig {

	public MonteICEScatterExcelChartConfig() {
		chartTitle = Messages.MonteICEScatterExcelChartConfig_ice;
	}

	private final int lastRow = 0;
	private final List<Integer> seriesFirstRange = new ArrayList<Integer>();
	private String lastSeriesName;

	@Override
	public void calculate(final String sheetName, final int row, final int col, final Object result) {
	}

	@Override
	public void setParameters(final Map<String, Object> params) {
		super.setParameters(params);
		// Without a ChartSubTitle entry, the title stays as the constructor set it.
		final String subTitle = (String) getParameters().get("ChartSubTitle"); //$NON-NLS-1$
		if(subTitle != null) {
			chartTitle += ", " + subTitle; //$NON-NLS-1$
		}
	}

	@Override
	public int getChartType() {
		return -4169;
	}

	@Override
	public Double getMaximum() {
		return null;
	}

	@Override
	public Double getMinimum() {
		return null;
	}

	public int getIncrCostColumn() {
		return 7;
	}

	public int getIncrEffColumn() {
		return 8;
	}

	@Override
	public String getSeriesRange() {
		// Zero-based column index 7 becomes the letter H, so the range is "H4".
		return CellReference.convertNumToColString(getIncrCostColumn()) + "4"; //$NON-NLS-1$
	}

	@Override
	public String getXAxisLabel() {
		return "Incr. Effectiveness"; //$NON-NLS-1$
	}

	@Override
	public String getYAxisLabel() {
		return "Incr. Cost"; //$NON-NLS-1$
	}

}
