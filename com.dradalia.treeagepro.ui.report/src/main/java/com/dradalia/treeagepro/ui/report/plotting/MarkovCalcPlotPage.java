/*
 * Plotting page whose data is the tree document's Markov plotting data, read and written through
 * the document's Markov accessors.
 */
package com.dradalia.treeagepro.ui.report.plotting;

import com.dradalia.model.tree.PlottingData;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

final class MarkovCalcPlotPage extends PlottingPage {

	MarkovCalcPlotPage(final IWorkbenchPart sourcePart, final IViewPart viewPart) {
		super(sourcePart, viewPart, false);
	}

	@Override
	PlottingData getPlottingData() {
		return treeDocument.getMarkovPlottingData();
	}

	@Override
	void setPlottingData(final PlottingData plottingData) {
		treeDocument.setMarkovPlottingData(plottingData);
	}


}
