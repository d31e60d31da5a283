/*
 * Workbench view that holds one MarkovCalcPlotPage for each TreeDiagramEditor. Other parts get the
 * default message page, which says plotting works only for tree models. The first page comes from
 * the active editor. When a part's page is destroyed, both the page and its record are disposed.
 */
package com.dradalia.treeagepro.ui.report.plotting;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.views.PageBookViewWithHelp;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;

public final class MarkovCalcPlotView extends PageBookViewWithHelp {

	@Override
	protected String getHelpContextId() {
		return ViewsHelpContants.MARKOV_CALC_PLOT;
	}

	@Override
	protected IPage createDefaultPage(final PageBook book) {
		final MessagePage page = new MessagePage();
		initPage(page);
		page.setMessage("Plotting available only for tree models.");
		page.createControl(book);
		return page;
	}

	@Override
	protected PageRec doCreatePage(final IWorkbenchPart part) {
		final MarkovCalcPlotPage page = new MarkovCalcPlotPage(part, this);
		page.createControl(getPageBook());
		return new PageRec(part, page);
	}

	@Override
	protected void doDestroyPage(final IWorkbenchPart part, final PageRec pageRec) {
		pageRec.page.dispose();
		pageRec.dispose();
	}

	@Override
	protected IWorkbenchPart getBootstrapPart() {
		return CommonEditorsUtil.getActiveEditor();
	}

	@Override
	protected boolean isImportant(final IWorkbenchPart part) {
		// Only TreeDiagramEditor parts count as important, so the view builds pages only for them.
		return part instanceof TreeDiagramEditor;
	}

}
