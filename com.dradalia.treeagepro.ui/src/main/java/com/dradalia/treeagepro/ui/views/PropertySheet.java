package com.dradalia.treeagepro.ui.views;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISecondarySaveableSource;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertyShowInContext;

/**
 * DradaLia Pro property sheet view.  It keeps the contributing part stable when switching
 * between folder sheets.
 */
public class PropertySheet extends PageBookView implements
        ISelectionListener, IShowInTarget, IShowInSource, ISecondarySaveableSource {
    
    /**
     * Help context id (value <code>"org.eclipse.ui.property_sheet_view_context"</code>).
     */
    public static final String HELP_CONTEXT_PROPERTY_SHEET_VIEW = "org.eclipse.ui.property_sheet_view_context"; //$NON-NLS-1$
    
    /**
     * Bootstrap selection to be displayed in the property sheet initially; <code>null</code>
     * if none.
     */
    private ISelection bootstrapSelection;
    
    /**
     * Current selection shown in this property sheet.
     */
    private ISelection currentSelection;
    
    /**
     * Current part we care about, determined by folder sheet switches
     */
    private IWorkbenchPart currentPart;
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.PageBookView#createDefaultPage(org.eclipse.ui.part.PageBook)
     */
    protected IPage createDefaultPage(PageBook book) {
        // This page is shown when no part has supplied a property sheet page.
        MessagePage page = new MessagePage();
        page.setMessage(Messages.dlg_PropertySheet_noProperties);
        initPage(page);
        page.createControl(book);
        return page;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.PageBookView#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        getSite().getPage().getWorkbenchWindow().getWorkbench().getHelpSystem()
        .setHelp(getPageBook(), HELP_CONTEXT_PROPERTY_SHEET_VIEW);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.PageBookView#dispose()
     */
    public void dispose() {
        super.dispose();
        // This removes the listener added in init. Clearing the fields stops the view holding a
        // reference to a closed part.
        getSite().getPage().removeSelectionListener(this);
        currentPart = null;
        currentSelection = null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.PageBookView#doCreatePage(org.eclipse.ui.IWorkbenchPart)
     */
    protected PageRec doCreatePage(IWorkbenchPart part) {
        // A property sheet never gets a page for itself.
        if (part instanceof PropertySheet) {
            return null;
        }
        
        // Try to get a custom property sheet page.
        IPropertySheetPage page = Adapters.adapt(part, IPropertySheetPage.class);
        if (page != null) {
            // Only IPageBookViewPage pages go through initPage. Other IPropertySheetPage pages
            // only get their control created.
            if (page instanceof IPageBookViewPage) {
                initPage((IPageBookViewPage) page);
            }
            page.createControl(getPageBook());
            return new PageRec(part, page);
        }
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.PageBookView#doDestroyPage(org.eclipse.ui.IWorkbenchPart,
     *      org.eclipse.ui.part.PageBookView.PageRec)
     */
    protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
        IPropertySheetPage page = (IPropertySheetPage) pageRecord.page;
        page.dispose();
        pageRecord.dispose();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.PageBookView#getBootstrapPart()
     */
    protected IWorkbenchPart getBootstrapPart() {
        // Only the active tree diagram editor can bootstrap the sheet. Its graphical viewer
        // selection is stored and pushed to the page in the next partActivated.
        IWorkbenchPart editor = EditorsUtil.getActiveTreeDiagramEditor();
        if (editor != null)
        	bootstrapSelection = ((TreeDiagramEditor)editor).getDiagramGraphicalViewer().getSelection();
        
        return editor;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.PageBookView#init(org.eclipse.ui.IViewSite)
     */
    public void init(IViewSite site) throws PartInitException {
        // The listener is registered before super.init, and dispose removes it.
        site.getPage().addSelectionListener(this);
        super.init(site);
    }
    
    public void saveState(IMemento memento) {
        /*
         * Only the primary property sheet view persists its state; a
         * secondary view is closed instead.
         */
        if (getViewSite().getSecondaryId() == null) {
            super.saveState(memento);
        }
        else {
            getViewSite().getPage().hideView(this);
        }
    }
    
    /**
     * This let's the PropertySheet know if the part is interesting to it as a
     * target for its property sheets. Right now, these are the parts:<ul>
     *   <li/>Tree diagram editor (com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor)
     *   <li/>External subtree editor (com.dradalia.treeagepro.ui.editors.subtree.ExternalSubtreeEditor)
     *   <li/>Explorer (com.dradalia.treeagepro.ui.views.Explorer)
     * </ul>
     * The property sheet itself is never interesting.
     * 
     * @param part the part in question
     * @return true if it's interesting
     */
    protected boolean isImportant(IWorkbenchPart part) {
        // Parts are matched by site id. The sheet's own id is rejected first, and after that only
        // the three listed ids qualify.
        boolean sameSite = getSite().getId().equals(part.getSite().getId());        
        boolean treeEditor = "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor".equals(part.getSite().getId());
        boolean subtreeEditor = "com.dradalia.treeagepro.ui.editors.subtree.ExternalSubtreeEditor".equals(part.getSite().getId());
        boolean explorer = "com.dradalia.treeagepro.ui.views.Explorer".equals(part.getSite().getId());
        if (sameSite || !(treeEditor || explorer || subtreeEditor))
        		return false;
        
        return true;
    }
        
    /**
     * Fired when any workbench part is activated
     * 
     * Tries to find a contributing part for the newly activated part and activates that one,
     * otherwise the newly activated part itself.
     * 
     * If the newly activated part was interesting (determined by isImportant()), then it is 
     * captured as the currentPart, so the contributing part remains the same across switches
     * between folders in the property sheet.
     * @param part - the newly activated part
     */
    public void partActivated(IWorkbenchPart part) {
        // A view that shows content for another part has its page taken from that contributing
        // part.
        IContributedContentsView view = Adapters.adapt(part, IContributedContentsView.class);
        IWorkbenchPart contributor = null;
        
        if (view != null) {
            contributor = view.getContributingPart();
        }
        
        if (contributor != null) {
            super.partActivated(contributor);
        } else {
            super.partActivated(part);
        }

        // currentPart follows only important parts, so activating any other part keeps the last
        // diagram, subtree editor or explorer as the source. currentSelection is reset so the next
        // selection from that part is not dropped as a repeat.
        if (isImportant(part)) {
        	currentPart = part;
        	currentSelection = null;
        }
        
        // The bootstrap selection is delivered once, to whichever page is current after the first
        // activation, and is then cleared.
        if (bootstrapSelection != null) {
            IPropertySheetPage page = (IPropertySheetPage) getCurrentPage();
            if (page != null)
                page.selectionChanged(part, bootstrapSelection);
            bootstrapSelection = null;
        }
    }
    
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    	// The change is taken if there isn't a current part yet, if the part is important,
    	// or if no editor is active while the current part is an editor.  Otherwise the old
    	// selection is kept.
        if (currentPart == null || isImportant(part) || (part.getSite().getPage().getActiveEditor() == null && currentPart instanceof EditorPart)) {
        	// Null and repeated selections are ignored. This equality check is why partActivated
        	// resets currentSelection.
        	if (selection == null || selection.equals(currentSelection))
        		return;
        	// Even when the outer condition lets the change through, only selections from
        	// currentPart reach the page. While currentPart is null, nothing is forwarded.
        	if (part != null && part.equals(currentPart)) {
        		currentPart = part;
        		currentSelection = selection;
        		if (getCurrentPage() instanceof IPropertySheetPage) {
        			IPropertySheetPage page = (IPropertySheetPage)getCurrentPage();
        			if (page != null)
        				page.selectionChanged(currentPart, currentSelection);
        		}
        	}
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.PageBookView#getViewAdapter(java.lang.Class)
     */
    protected <T> T getViewAdapter(Class<T> key) {
        if (ISaveablePart.class.equals(key)) {
            // Saving from this view saves the contributing part when that part is saveable.
            return (T) getSaveablePart();
        }
        return super.getViewAdapter(key);
    }
    
    /**
     * Returns the saveable part.
     * 
     * @return the saveable part, or <code>null</code> if none
     */
    protected ISaveablePart getSaveablePart() {
        IWorkbenchPart part = getCurrentContributingPart();
        if (part instanceof ISaveablePart) {
            return (ISaveablePart) part;
        }
        return null;
    }
    
    /**
     * @see org.eclipse.ui.part.IShowInSource#getShowInContext()
     */
    public ShowInContext getShowInContext() {
        // Show In passes on the part and selection the sheet is following, which may not be the
        // active part.
        return new PropertyShowInContext(currentPart, currentSelection);
    }
    
    /**
     * @see org.eclipse.ui.part.IShowInTarget#show(org.eclipse.ui.part.ShowInContext)
     */
    public boolean show(ShowInContext context) {
        if (context instanceof PropertyShowInContext) {
            PropertyShowInContext propertyShowInContext = (PropertyShowInContext) context;
            IWorkbenchPart contributor = propertyShowInContext.getPart();
            
            // An incoming context goes through the same activation and selection path as workbench
            // events, so isImportant and the currentPart check apply to it as well.
            partActivated(contributor);
            selectionChanged(contributor, propertyShowInContext.getSelection());
            return true;
        }
        return false;
    }
    
}
