/*
 * Eclipse page-book view that gives each tree diagram editor its own CalibrationPage. Any other
 * part gets a shared message page saying calibration needs a tree model.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public class CalibrationView extends PageBookView {

    @Override
    protected IPage createDefaultPage(PageBook book) {
        MessagePage page = new MessagePage();
        initPage(page);
        page.setMessage("Calibration available only for tree models.");
        page.createControl(book);
        return page;
    }

    @Override
    protected PageRec doCreatePage(IWorkbenchPart part) {
        CalibrationPage page = new CalibrationPage(part);
        page.createControl(getPageBook());

        // Any selection change in the workbench page refreshes this editor's page with
        // update(false). The listener is removed when the page control is disposed.
        ISelectionListener listener = (IWorkbenchPart p, ISelection s) -> page.update(false);
        part.getSite().getPage().addSelectionListener(listener);
        page.getControl().addDisposeListener(
                e -> part.getSite().getPage().removeSelectionListener(listener)
        );
        return new PageRec(part, page);
    }

    @Override
    protected void doDestroyPage(IWorkbenchPart part, PageRec pageRec) {
    }

    @Override
    protected IWorkbenchPart getBootstrapPart() {
        // The view starts from whichever editor is active when it opens.
        return CommonEditorsUtil.getActiveEditor();
    }

    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        // Only TreeDiagramEditor parts get a calibration page; all others fall back to the default
        // page.
        return part instanceof TreeDiagramEditor;
    }
}
