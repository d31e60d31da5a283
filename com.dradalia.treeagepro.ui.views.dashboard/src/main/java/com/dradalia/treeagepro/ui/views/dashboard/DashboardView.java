package com.dradalia.treeagepro.ui.views.dashboard;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.views.PageBookViewWithHelp;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;

/**
 * The Dashboard view (id com.dradalia.treeagepro.ui.views.Dashboard): one DashboardPage with the
 * statistics of each open tree diagram editor; any other part gets the default message page.
 */
public final class DashboardView extends PageBookViewWithHelp {

	public static final String ID = "com.dradalia.treeagepro.ui.views.Dashboard"; //$NON-NLS-1$

	@Override
	protected String getHelpContextId() {
		return ViewsHelpContants.DASHBOARD;
	}

	@Override
	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		initPage(page);
		page.setMessage(Messages.DashboardView_IncorrectDocumentWarning);
		page.createControl(book);
		return page;
	}

	@Override
	protected PageRec doCreatePage(IWorkbenchPart part) {
		DashboardPage page = new DashboardPage((TreeDiagramEditor) part, this);
		initPage(page);
		page.createControl(getPageBook());
		return new PageRec(part, page);
	}

	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		// the page book has already disposed the page's control; free the page and its record
		pageRecord.page.dispose();
		pageRecord.dispose();
	}

	@Override
	protected IWorkbenchPart getBootstrapPart() {
		return CommonEditorsUtil.getActiveEditor();
	}

	@Override
	protected boolean isImportant(IWorkbenchPart part) {
		return part instanceof TreeDiagramEditor;
	}
}
