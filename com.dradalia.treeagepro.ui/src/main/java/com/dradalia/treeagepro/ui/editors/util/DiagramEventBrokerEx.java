/*
 * Extends the GMF diagram event broker so that model changes refresh the tree diagram's edit parts
 * before events are dispatched normally. Until setEditor is called, or when every notification is
 * only a touch, events are dropped. On the UI thread, the tree, its child nodes, automatic node
 * numbering and the expected-values part are refreshed. Layout is then requested and the event is
 * passed to the superclass, except in rollback mode. Off the UI thread, only the superclass
 * handles the event.
 */
package com.dradalia.treeagepro.ui.editors.util;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;

import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.swt.widgets.Display;

/**
 * Supports editor processing for external model modifications. 
 *
 */
public class DiagramEventBrokerEx extends DiagramEventBroker {
    
    private TreeDiagramEditor editor;
    
    public DiagramEventBrokerEx(TransactionalEditingDomain editingDomain) {
        super();
    }
    
    public void setEditor(TreeDiagramEditor editor) {
        this.editor = editor;
    }

    @Override
    public void resourceSetChanged(ResourceSetChangeEvent event) {
        // Dropped events never reach the superclass either. An empty notification list counts as
        // not changing, because allMatch over nothing is true.
        if (editor == null || !isChanging(event)) { 
            return;
        }
        // getCurrent is non-null only on a UI thread, where refreshing the edit parts is allowed.
        if (Display.getCurrent() != null) {
            TreeDocumentEditPart treeDocEditPart = (TreeDocumentEditPart) (editor.getDiagramEditPart());
            TreeDocumentTreeEditPart treeEditPart = treeDocEditPart.getTreeDocumentEditPart();
            treeEditPart.refresh();
            treeEditPart.refreshTreeNodeChilds();
            treeEditPart.updateAutoNodeNumbering(true);
            treeDocEditPart.getTreeExpectedValuesEditPart().refresh();
            // In rollback mode, this returns before setNeedLayout and before super, so broker
            // listeners do not see the event.
            if (treeEditPart.isRollbackMode()) {
                return; // no relayout while rolling back
            }
            treeEditPart.setNeedLayout(true);
            super.resourceSetChanged(event);
        } else {
            super.resourceSetChanged(event);
        }

    }

    private boolean isChanging(ResourceSetChangeEvent event) {
        // Notifications [touch, set] give allMatch false, so the event counts as changing.
        return !event.getNotifications().stream().allMatch(notification -> ((Notification) notification).isTouch());
    }

    public Set getAllListeners(Object notifier) {
        // Returns the raw set of post-commit listeners registered for the given notifier.
        return getPostCommitListenersMap().getAllListeners(notifier);
    }
}
