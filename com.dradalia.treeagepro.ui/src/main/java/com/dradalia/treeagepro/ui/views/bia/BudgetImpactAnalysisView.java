/*
 * Hosts one BudgetImpactPage per tree diagram editor in a page book, and shows a message page for
 * any other editor. Each created page refreshes whenever the workbench selection changes, and its
 * listener is removed when the page's control is disposed. The static getPage finds, and
 * optionally opens, the view and the page for a given tree document; the background analysis uses
 * it to report progress and results.
 */
package com.dradalia.treeagepro.ui.views.bia;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.views.PageBookViewWithHelp;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.Optional;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;

public final class BudgetImpactAnalysisView extends PageBookViewWithHelp {

	@Override
	protected String getHelpContextId() {
		return ViewsHelpContants.BUDGET_IMPACT;
	}

	@Override
	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		initPage(page);
		String message = "BIA export available only for tree models.";
		page.setMessage(message);
		page.createControl(book);
		return page;
	}

	@Override
	protected PageRec doCreatePage(IWorkbenchPart part) {
		BudgetImpactPage page = new BudgetImpactPage(part, this);
		page.createControl(getPageBook());
		// The listener ignores the part and selection and refreshes the page on every selection
		// change in this workbench page.
		ISelectionListener currentSL = (part2, sel) -> {
			page.refresh(false);
		};
		part.getSite().getPage().addSelectionListener(currentSL);
		page.getControl().addDisposeListener(e -> {
			part.getSite().getPage().removeSelectionListener(currentSL);
		});
		return new PageRec(part, page);
	}

	/**
	 * Runs on the UI thread through syncExec and passes the page out through a one-element array,
	 * because the lambda cannot assign a local. With open false it returns empty when the view is
	 * not showing; with open true it opens the view and brings the matching editor forward. It
	 * also returns empty if opening the view fails or no open editor shows doc.
	 */
	public static Optional<BudgetImpactPage> getPage(TreeDocument doc, boolean open) {
		BudgetImpactPage[] page = new BudgetImpactPage[1];
		Display.getDefault().syncExec(() -> {
			IWorkbenchPage activePage = CommonEditorsUtil.getActivePage();
			IViewPart viewPart = activePage
					.findView("com.dradalia.treeagepro.ui.views.BudgetImpact");
			if (viewPart == null) {
				if (!open) {
					return;
				}
				try {
					viewPart = activePage
							.showView("com.dradalia.treeagepro.ui.views.BudgetImpact");
				} catch (PartInitException e) {
					return;
				}
			}
			// enumerate editors and find one with correct document
			for (IEditorReference ref : activePage.getEditorReferences()) {
				IEditorPart part;
				// getEditor(false) does not restore editors, so editors not yet restored are
				// skipped; if several editors show doc, the last one wins.
				if ((part = ref.getEditor(false)) instanceof TreeDiagramEditor tde) {
					if (EditorsUtil.getTreeDiagramDocument(tde) == doc) {
						if (open) {
							activePage.showEditor(ref);
						}
						BudgetImpactAnalysisView view = (BudgetImpactAnalysisView) viewPart;
						PageRec pageRec = view.getPageRec(tde);
						page[0] = (BudgetImpactPage) pageRec.page;
					}
				}
			}
		});
		return Optional.ofNullable(page[0]);
	}

	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		pageRecord.page.dispose();
		pageRecord.dispose();
	}

	@Override
	protected IWorkbenchPart getBootstrapPart() {
		return CommonEditorsUtil.getActiveEditor();
	}

	@Override
	protected boolean isImportant(IWorkbenchPart part) {
		// Only tree diagram editors get a BudgetImpactPage; other parts fall back to the default
		// message page.
		return part instanceof TreeDiagramEditor;
	}

}
