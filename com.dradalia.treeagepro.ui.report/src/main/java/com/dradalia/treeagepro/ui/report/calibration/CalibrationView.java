/*
 * Eclipse page-book view that gives each tree diagram editor its own CalibrationPage and otherwise
 * shows a fixed message page. The workbench calls isImportant to choose which parts get a page,
 * doCreatePage to build one, and doDestroyPage to stop the page's action before disposing of the
 * page and its record. The active editor is the first part the view tracks.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.views.PageBookViewWithHelp;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public final class CalibrationView extends PageBookViewWithHelp {

    protected String getHelpContextId() {
        return ViewsHelpContants.CALIBRATION;
    }

    protected IPage createDefaultPage(PageBook book) {
        MessagePage page = new MessagePage();
        initPage(page);
        page.setMessage("Calibration available only for tree models.");
        page.createControl(book);
        return page;
    }

    @Override
    protected PageBookView.PageRec doCreatePage(IWorkbenchPart part) {
        CalibrationPage page = new CalibrationPage(part, this);
        page.createControl(getPageBook());
        return new PageBookView.PageRec(part, page);
    }

    @Override
    protected void doDestroyPage(IWorkbenchPart part, PageBookView.PageRec pageRecord) {
        ((CalibrationPage) pageRecord.page).stopAction();
        pageRecord.page.dispose();
        pageRecord.dispose();
    }

    @Override
    protected IWorkbenchPart getBootstrapPart() {
        return CommonEditorsUtil.getActiveEditor();
    }

    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        // Parts that fail this check get no CalibrationPage and leave the default message page
        // showing.
        return part instanceof TreeDiagramEditor;
    }
}
