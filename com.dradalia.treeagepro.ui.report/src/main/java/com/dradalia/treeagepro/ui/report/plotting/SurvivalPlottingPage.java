/*
 * Plotting page whose plotting data is read from and written back to the tree document held by
 * PlottingPage, so the plot settings are kept with the tree model.
 */
package com.dradalia.treeagepro.ui.report.plotting;

import com.dradalia.model.tree.PlottingData;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/* bind {@link PlottingPage} to {@link TreeDocument} */
final class SurvivalPlottingPage extends PlottingPage {

    public SurvivalPlottingPage(IWorkbenchPart containingPart, IViewPart view) {
        super(containingPart, view, true);
    }

    @Override
    PlottingData getPlottingData() {
        return treeDocument.getPlottingData();
    }

    @Override
    void setPlottingData(PlottingData plottingData) {
        treeDocument.setPlottingData(plottingData);
    }
}
