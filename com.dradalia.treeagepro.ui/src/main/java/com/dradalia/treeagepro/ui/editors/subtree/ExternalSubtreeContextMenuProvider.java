/*
 * Popup menu that wires itself up at construction. A PopupMenuExtender is added to fill it with
 * extension contributions, and the menu is registered on the part's site under menuId. Because
 * addMenuListener is a no-op, the extender is its only listener.
 */
package com.dradalia.treeagepro.ui.editors.subtree;

import com.dradalia.treeagepro.ui.Activator;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.internal.PopupMenuExtender;
import org.eclipse.ui.part.WorkbenchPart;

/** 
 * Popup menu manager that registers itself as a context menu of the given part.
 */
@SuppressWarnings("restriction")
public class ExternalSubtreeContextMenuProvider extends MenuManager {

    public ExternalSubtreeContextMenuProvider(String menuId, WorkbenchPart part, ISelectionProvider selectionProvider) {
        super("#PopupMenu", menuId);
        // Items are cleared before each showing, so the extender rebuilds them every time.
        setRemoveAllWhenShown(true);
        // Calling super bypasses the no-op override below, letting this listener be added.
        super.addMenuListener(new PopupMenuExtender(menuId, this, selectionProvider, part,
                EclipseContextFactory.getServiceContext(Activator.getDefault().getBundle().getBundleContext())));
        part.getSite().registerContextMenu(menuId, this, selectionProvider);
    }

    /**
     * Outside listeners are dropped, so callers cannot add their own items this way.
     */
    @Override
    public void addMenuListener(IMenuListener listener) {
        // Listeners added from outside are ignored
    }
}
