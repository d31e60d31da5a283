/*
 * Shows the tables of the document loaded by TreeModelBasedEditor in a TreeTablesComposite and
 * keeps the view in sync with model changes. In createPartControl, a listener is registered on the
 * document's transactional editing domain; on each change it marks the editor dirty, fires
 * PROP_DIRTY and refreshes the composite. dispose removes the listener from the same domain. Save
 * As is disabled. The editing domain is exposed through getAdapter.
 */
package com.dradalia.treeagepro.ui.editors.tables;

import com.dradalia.treeagepro.ui.editors.TreeModelBasedEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.TreeTablesComposite;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.DemultiplexingListener;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Tables Editor.
 *
 */
public class TablesEditor extends TreeModelBasedEditor {

    /**
     * OldTablesEditorLauncher uses this ID to open converted tables files.
     */
    public static final String ID = "com.dradalia.treeagepro.ui.editors.table.TablesEditor"; //$NON-NLS-1$
    /**
     * Tables editor.
     */
    private TreeTablesComposite tablesEditor;

    /**
     * Editing domain the document listener is registered with.
     */
    private TransactionalEditingDomain editingDomain;

    /**
     * Listener refreshing the tables on document changes.
     */
    private DemultiplexingListener documentListener;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
    }

    @Override
    public boolean isSaveAsAllowed() {
        // Because this returns false, doSaveAs below is not expected to be reached.
        return false;
    }

    @Override
    public void doSaveAs() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createPartControl(Composite parent) {
        tablesEditor = new TreeTablesComposite(parent, 128, true);
        tablesEditor.setInput(getSite().getPart(), getTreeDocument());

        // A DemultiplexingListener receives each notification of a committed change one at a time,
        // so the dirty flag and refresh run once per notification.
        documentListener = new DemultiplexingListener() {

            @Override
            protected void handleNotification(TransactionalEditingDomain domain, Notification notification) {
                setDirty(true);
                firePropertyChange(PROP_DIRTY);
                tablesEditor.refresh();
            }
        };
        // The domain is kept in a field so dispose can unregister from the same domain it
        // registered with.
        editingDomain = TransactionUtil.getEditingDomain(getTreeDocument());
        editingDomain.addResourceSetListener(documentListener);
    }

    @Override
    public void dispose() {
        // Both fields are null if dispose runs without createPartControl having run.
        if (editingDomain != null && documentListener != null) {
            editingDomain.removeResourceSetListener(documentListener);
        }
        super.dispose();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class type) {
        // equals matches only EditingDomain itself. Subtypes fall through to the superclass.
        if (type.equals(EditingDomain.class)) {
            return TransactionUtil.getEditingDomain(getTreeDocument());
        }
        return super.getAdapter(type);
    }
}
