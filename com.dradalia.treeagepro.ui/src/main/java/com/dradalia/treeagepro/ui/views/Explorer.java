/*
 * An outline-style view that builds pages only for tree diagram editors. For such an editor it
 * takes the page from the editor's adapter for Explorer.class and routes the editor's global
 * action handlers to this view. getAdapter exposes the diagram editor currently shown, and a
 * provider for its editing domain, to code that adapts this view.
 */
package com.dradalia.treeagepro.ui.views;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;

import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalActionManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public final class Explorer extends ContentOutline {

	public static final String ID = "com.dradalia.treeagepro.ui.views.Explorer";

	/**
	 * Set to the last part passed to doCreatePage if that part is a diagram editor, and cleared
	 * otherwise. getAdapter uses the current contributing part instead.
	 */
	private TreeDiagramEditor diagramEditor;

	@Override
	public void createPartControl(Composite parent) {
	    super.createPartControl(parent);
	    
        getViewSite().getActionBars().getToolBarManager().add(new ViewHelpAction(ViewsHelpContants.EXPLORER));
    }

	@Override
	protected PageBookView.PageRec doCreatePage(IWorkbenchPart part) {
		// Other parts get no page, so the adapters below report no diagram editor for them.
		if (!(part instanceof TreeDiagramEditor)) {
			this.diagramEditor = null;
			return null;
		}

		this.diagramEditor = (TreeDiagramEditor) part;
		GlobalActionManager.getInstance().setGlobalActionHandlers(diagramEditor.getEditorSite().getActionBars(), this);

		// The page is whatever the editor returns for Explorer.class; a value that is not an
		// IContentOutlinePage gives no page.
		Object diagramOutlinePageObj = part.getAdapter(Explorer.class);
		if (diagramOutlinePageObj instanceof IContentOutlinePage) {
			IContentOutlinePage diagramOutlinePage = (IContentOutlinePage) diagramOutlinePageObj;
			if (diagramOutlinePage instanceof IPageBookViewPage) {
				// initPage runs before createControl, and only for pages that are
				// IPageBookViewPage.
				initPage((IPageBookViewPage) diagramOutlinePage);
			}
			diagramOutlinePage.createControl(getPageBook());
			
			PlatformUI.getWorkbench().getHelpSystem().setHelp(diagramOutlinePage.getControl(), ViewsHelpContants.EXPLORER);
			
            PageBookView.PageRec result = new PageBookView.PageRec(part, diagramOutlinePage);
            // The page shares this view's action bars.
            diagramOutlinePage.setActionBars(getViewSite().getActionBars());
			return result;
		}

		return null;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class type) {
		IWorkbenchPart currentPart = getCurrentContributingPart();
		// Based on the part whose page is shown now, not on the diagramEditor field.
		TreeDiagramEditor shownEditor = currentPart instanceof TreeDiagramEditor ? (TreeDiagramEditor) currentPart : null;
		if (type == TreeDiagramEditor.class) {
			return shownEditor;
		} else if (type == IEditingDomainProvider.class && shownEditor != null) {
			// Builds a new provider on each call, wrapping the shown editor's domain. With no
			// editor shown, the request falls through to the superclass.
			return new AdapterFactoryEditingDomain.EditingDomainProvider(shownEditor.getEditingDomain());
		} else {
			return super.getAdapter(type);
		}
	}
}
