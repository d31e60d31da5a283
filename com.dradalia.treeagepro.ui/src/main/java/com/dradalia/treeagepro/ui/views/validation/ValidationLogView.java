/*
 * This page-book view gives each editor part its own ValidationPage and falls back to a message
 * page otherwise. It also supplies the text name of a result's source for the Context column.
 */
package com.dradalia.treeagepro.ui.views.validation;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.validation.ValidationContext;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public class ValidationLogView extends PageBookView {
	public ValidationLogView() {
		super();
	}

	@Override
	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		// The page must be initialised before createControl so that it gets its site from this
		// view.
		initPage(page);
		page.createControl(book);
		return page;
	}

	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageRec rec) {
		//nothing to do
	}	

	@Override
	protected PageRec doCreatePage(IWorkbenchPart part) {		
		Page page = new ValidationPage(part);
		// The control is built inside the shared page book, which switches pages as the active
		// editor changes.
		page.createControl(getPageBook());
		return new PageRec(part, page);
	}

	@Override
	protected IWorkbenchPart getBootstrapPart() {
		return CommonEditorsUtil.getActiveEditor();
	}

	@Override
	protected boolean isImportant(IWorkbenchPart part) {
		// Only editors get a page, so activating other parts keeps the current page.
		return part instanceof IEditorPart;
	}
	
	static String getSourceName(Object item) {
		if (item instanceof TreeNode) {
			String result = ((TreeNode)item).getLabel();
			if (result == null) {
				// If a node has no label, its name ID is used instead.
				result = ((TreeNode)item).getNameID();
			}
			return result;
		}
		else if (item instanceof ValidationContext) {
			return ((ValidationContext)item).getName();
		}
		return null;
	}

}
