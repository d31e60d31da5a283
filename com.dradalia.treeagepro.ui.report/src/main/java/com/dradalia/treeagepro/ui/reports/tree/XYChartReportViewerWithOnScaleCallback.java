/*
 * Fills the plot format area with a scale spinner instead of the superclass controls. Each change
 * goes to an optional callback as the spinner value divided by 100, so 150 becomes 1.5.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;

import java.util.function.DoubleConsumer;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Spinner;

/**
 * Version of XYChartReport viewer that reports when scale is changed.
 */
public abstract class XYChartReportViewerWithOnScaleCallback extends XYChartReportViewer {

	private DoubleConsumer onScaleChanged;

	@Override
	protected void createPlotFormatArea(ChartControlsPanel.TPSection parent) {
		Spinner scale = createScaleControls(parent.getClient(), 6, 1, 16384, true, getChartConfig().getScale());
		scale.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			if (onScaleChanged != null) {
				onScaleChanged.accept(scale.getSelection() / 100d);
			}
		}));
	}

	/**
	 * Passing null turns the callback off.
	 */
	public void setOnScaleChanged(DoubleConsumer onScaleChanged) {
		this.onScaleChanged = onScaleChanged;
	}
}
