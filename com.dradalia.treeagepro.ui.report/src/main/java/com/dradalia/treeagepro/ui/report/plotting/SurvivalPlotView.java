/*
 * Workbench view that keeps one survival plotting page for each tree diagram editor, while parts
 * of any other kind get the shared message page. The page book calls isImportant to filter parts,
 * doCreatePage to build a page for a newly seen editor and doDestroyPage when that editor goes
 * away.
 */
package com.dradalia.treeagepro.ui.report.plotting;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.views.PageBookViewWithHelp;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.usage.UsageHelper;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * Page book based plotting view.
 * Each containing tree editor part will have it's own {@link SurvivalPlottingPage}.
 */
public final class SurvivalPlotView extends PageBookViewWithHelp {
    @Override
    protected String getHelpContextId() {
        return ViewsHelpContants.SURVIVAL_PLOT;
    }

    @Override
    protected IPage createDefaultPage(PageBook book) {
        MessagePage page = new MessagePage();
        initPage(page);
        // Shown whenever the active part is not a tree diagram editor.
        page.setMessage("Plotting available only for tree models.");
        page.createControl(book);
        return page;
    }

    @Override
    protected PageBookView.PageRec doCreatePage(IWorkbenchPart part) {
        UsageHelper.setUsed(21);
        // Each editor gets its own page, with this view passed along as its owning view.
        SurvivalPlottingPage page = new SurvivalPlottingPage(part, this);
        page.createControl(getPageBook());
        return new PageBookView.PageRec(part, page);
    }

    @Override
    protected void doDestroyPage(IWorkbenchPart part, PageBookView.PageRec rec) {
        IPage page = rec.page;
        // The page is disposed first, then its record.
        page.dispose();
        rec.dispose();
    }

    @Override
    protected IWorkbenchPart getBootstrapPart() {
        // The active editor seeds the view so a page can be shown as soon as the view opens.
        return CommonEditorsUtil.getActiveEditor();
    }

    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        return part instanceof TreeDiagramEditor;
    }
}
