/*
 * Base for Monte Carlo scatter charts that streams points to a script renderer in batches.
 * createData records how many points the first series holds, and setUpGraphViewer uses that count
 * to choose canvas rendering or not. Both render and the series-format apply listener send the
 * data through renderData in slices of about 5% of the points.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSViewer;
import com.dradalia.treeagepro.ui.reports.viewers.ScatterSeriesFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

public abstract class MCScatterChartReport extends XYChartReportViewer {
	private int dataSize = 0;
	private ScatterSeriesFormatController<MCCEChartConfig> seriesFormatController;

    @Override
    protected String createData(List<XYChartSeries> data) {
    	var script = super.createData(data);
    	// Requires at least one series. The first series' point count is taken as the count for
    	// every series.
    	this.dataSize = data.get(0).points().size();
    	return script;
    }
    
	@Override
	protected ChartControlsPanel.TPSection createPlotArea(Composite optionsControlsGroup, ReportHelper reportHelper) {
        var plotAreaOptionsSection = chartControlsPanel.getCreateSection("Chart Options");
        	var plotAreaOptionsComposite = plotAreaOptionsSection.getClient();
        		ChartControlsPanel.addSeparator(plotAreaOptionsComposite);

        	GridLayoutHelper.onGridLayout(plotAreaOptionsComposite)
        		.marginBottom(8);
        	
    		var builder = new ScatterSeriesFormatContributor<MCCEChartConfig>(plotAreaOptionsSection);
    		this.seriesFormatController = builder.getController();

    		// Refresh reloads the controller from the current chart config; apply writes the
    		// chosen series presentations back into that config and redraws.
    		seriesFormatController.setRefreshListener(() -> seriesFormatController.fill(getChartConfig()));
    		seriesFormatController.setApplyListener(() -> {
    			// onCloseViewer clears the controller, so an apply arriving after close does
    			// nothing.
    			if(this.seriesFormatController != null) {
    				getChartConfig().setSeriesPresentations(this.seriesFormatController.getSeriesPresentations());
    				// The redraw order is reset, then the state script, then the data batches,
    				// then the legend.
    				getJSRenderer().reset();
    				getJSRenderer().execute(getChartConfig().getSetStateScript());
    				renderData(this.getJSRenderer()::execute);     				
    				getJSRenderer().execute(getChartConfig().getRenderLegendScript());
    			}
    		});
    		
    		return plotAreaOptionsSection;
	}
    
    protected void renderData(Function<String, Object> writer) {
    	// Each batch covers 5% of the points and never fewer than one. For example, 1030 points
    	// give batches of 51 with the last running from 1020 to 1030, while 10 points give batches
    	// of 1.
    	int batchSize = Math.max((int)(this.dataSize * 0.05), 1);
    	// In canvas mode each series is sent separately, batch by batch. Otherwise one batch
    	// script per slice is sent with no series index.
    	if(getChartConfig().isRenderToCanvas()) {
    		int numSeries = (int) getChartConfig().getSeriesNames().map(List::size).orElse(0);
    		for(int seriesIndex = 0; seriesIndex < numSeries; ++seriesIndex) {
	    		for(int i = 0; i < this.dataSize; i += batchSize) {
	    			writer.apply(getChartConfig().getRenderSeriesScript(seriesIndex, new int[] { i, i + batchSize > dataSize ? dataSize : i + batchSize }));
	    		}
    		}
    	} else {
    		for(int i = 0; i < this.dataSize; i += batchSize) {
    			writer.apply(getChartConfig().getRenderDataBatchScript(new int[] { i, i + batchSize > dataSize ? dataSize : i + batchSize }));
    		}
    	}
    }
    
    @Override
    protected void setUpGraphViewer(JSViewer viewer) {
    	super.setUpGraphViewer(viewer);
		int numSeries = (int) getChartConfig().getSeriesNames().map(List::size).orElse(0);
		// Canvas rendering is turned on when points times series exceeds 10000; for example, 5000
		// points in 3 series gives 15000. The point count is the one createData recorded, and it
		// stays 0 until createData has run.
		getChartConfig().setRenderToCanvas(this.dataSize * numSeries > 10000);
    }
    
    @Override
    protected void render(Pair<Integer, Integer> size, Function<String, Object> scriptWriter, boolean refreshed) {
		// The base script goes first, then any extra drawing from subRender, then the data
		// batches.
		scriptWriter.apply(getChartConfig().getRenderBaseScript(size.left(), size.right()));
		subRender(scriptWriter);				
		this.renderData(scriptWriter);		
    }
    	
	@Override
	protected void refreshControllers() {
		super.refreshControllers();
		this.seriesFormatController.refresh();
	}
	
    @Override
    public void onCloseViewer() {
    	super.onCloseViewer();
    	this.seriesFormatController = null;
    }
	
    @Override
    protected List<String> getDependencies() {
    	return List.of("standard-xy");
    }
    
    @Override
    protected MCCEChartConfig createChartConfig(String internalId, ReportHelper reportHelper) {
    	return new MCCEChartConfig(internalId);
    }
    @Override
    protected MCCEChartConfig createChartConfig(JSChartConfig jsChartConfig) {
    	return new MCCEChartConfig((MCCEChartConfig) jsChartConfig) ;
    }
    
	@Override
	protected MCCEChartConfig getChartConfig() {
		return (MCCEChartConfig) super.getChartConfig();
	}
}
