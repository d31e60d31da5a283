package com.dradalia.treeagepro.ui.report.markovplotter;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.views.PageBookViewWithHelp;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * View showing a Markov plotting page for each tree diagram editor.
 */
public final class MarkovPlotView extends PageBookViewWithHelp {

    @Override
    protected String getHelpContextId() {
        return ViewsHelpContants.MARKOV_PLOT;
    }

    @Override
    protected IPage createDefaultPage(PageBook book) {
        // Shown for parts that are not tree diagram editors.
        MessagePage page = new MessagePage();
        initPage(page);
        page.setMessage("Plotting available only for tree models.");
        page.createControl(book);
        return page;
    }

    @Override
    protected PageBookView.PageRec doCreatePage(IWorkbenchPart part) {
        // Each tree diagram editor gets its own plotting page.
        MarkovPlottingPage page = new MarkovPlottingPage(part, this);
        page.createControl(getPageBook());
        return new PageBookView.PageRec(part, page);
    }

    @Override
    protected void doDestroyPage(IWorkbenchPart part, PageBookView.PageRec pageRecord) {
        // The page is disposed before its record.
        pageRecord.page.dispose();
        pageRecord.dispose();
    }

    @Override
    protected IWorkbenchPart getBootstrapPart() {
        // Starts from the active editor, so a page shows as soon as the view opens.
        return CommonEditorsUtil.getActiveEditor();
    }

    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        // Only tree diagram editors get a plotting page; any other part shows the default message
        // page.
        return part instanceof TreeDiagramEditor;
    }
}
