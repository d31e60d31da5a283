package com.dradalia.treeagepro.ui.report.excel.montecarlo;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public class MonteStrategyExcelChartConfig extends AbstractExcelChartConfig {
    
    
    private int lastRow = 0;     
    private final List<Integer> seriesFirstRange = new ArrayList<>();
    
    
    
    @Override
    public void calculate(final String row,final int rowNum,final int columnNum,final Object value) {
        // Column 0 cells from row 3 on mark series start rows. Only the first recorded row is used
        // later.
        if (columnNum == 0 && rowNum > 2) {
            this.seriesFirstRange.add(rowNum);
        }
        if (rowNum == 1 && columnNum == 1) {
            chartTitle = (String)value;
        }
        // Holds the row of the most recent call. It is the last data row only if cells arrive in
        // row order.
        this.lastRow = rowNum;
        
    }
    
    /**
     * The value axis is fixed to 0..1 whatever the data holds.
     */
    @Override
    public Double getMaximum() {
        return new Double(1.0);
    }

    @Override
    public Double getMinimum() {
        return new Double(0.0);
    }
        
    
    /**
     * Fails if calculate never saw column 0 past row 2. Example with a first start row of 4:
     * (1,3)-(1,3), then (1,4)-(1,lastRow), then (0,4)-(0,lastRow).
     */
    @Override
    public String getSeriesRange() {
        StringBuilder range = new StringBuilder();
      
        //Hard way to find the chart data segments
        //Grab the first table and we will assume the rest are the same
        //THE ASSUMPTION is there is a space between the first chart and second data
        int split1 = seriesFirstRange.get(0);
        
        //Get the xLabels for row before second chart and write them out at ends
        range.append(getRange(1,split1-1,1,split1-1)).append(',');
        
        //Get the data for the first Row
        range.append(getRange(1,split1,1,lastRow)).append(',');
        
        //Get the xLabels for first series
        range.append(getRange(0,split1,0,lastRow));
        
        return range.toString();
    }
    
    @Override
    public String getXAxisLabel() {
        return "";
    }

    @Override
    public String getYAxisLabel()
    {
        return Messages.MonteStrategyExcelChartConfig_YAxisLabel;
    }
    
    
    
    @Override
    public String getChartTitle() {
        return Messages.MonteStrategyExcelChartConfig_ChartTitle;
    }
}
