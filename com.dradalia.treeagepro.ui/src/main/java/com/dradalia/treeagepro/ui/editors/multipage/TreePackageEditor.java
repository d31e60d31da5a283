/*
 * Hosts several inner editors as tabs of one TabFolder placed at the bottom, each tab titled with
 * its editor's title. Saving and disposal pass through to a TreePackageContentProvider set from
 * outside, which must be in place before doSave or dispose run. Dirty-state changes of any inner
 * editor are re-fired as this editor's own. Page-next and page-previous keys on the folder are
 * handed to surrounding controls instead of the folder's own page switching.
 */
package com.dradalia.treeagepro.ui.editors.multipage;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditorSaveHelper;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.AbstractMultiEditor;

public class TreePackageEditor extends AbstractMultiEditor {
    public static final String ID = "com.dradalia.treeagepro.ui.editors.multipage.TreePackageEditor";

    private TreePackageContentProvider contentProvider;
    private TabFolder tabFolder;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Checked only when Java assertions are enabled; otherwise any input is passed on.
        assert input instanceof TreePackageInput;
        super.init(site, input);
    }

    public TreePackageContentProvider getContentProvider() {
        return this.contentProvider;
    }

    public void setContentProvider(TreePackageContentProvider treePackageContentProvider) {
        this.contentProvider = treePackageContentProvider;
    }

    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout());
        tabFolder = new TabFolder(parent, SWT.FLAT | SWT.BOTTOM);
        // Selecting a tab pulls focus to the folder so that later keys reach it.
        tabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                if (!tabFolder.isFocusControl()) {
                    tabFolder.setFocus();
                }
            }
        });
        tabFolder.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                switch (e.detail) {
                case SWT.TRAVERSE_PAGE_NEXT:
                case SWT.TRAVERSE_PAGE_PREVIOUS:
                    // skip the traversal event so that the tab folder is
                    // allowed to focus for traversal

                    int keyDetail = e.detail;
                    // doit stays true, but detail NONE cancels the folder's own page traversal.
                    // The saved keyDetail is then re-issued on ancestors.
                    e.doit = true;
                    e.detail = SWT.TRAVERSE_NONE;

                    Control contentControl = tabFolder.getParent();

                    // Starting at the folder's parent, each ancestor is asked to traverse. The
                    // walk stops on success, at the first ancestor that has its own traverse
                    // listeners or is a Shell, or when no parent is left. For example, if the
                    // parent has no traverse listeners and its traverse fails, the grandparent is
                    // tried next.
                    while (!contentControl.traverse(keyDetail)) {
                        // If the content control has no such listener, then don't
                        // traverse from it; otherwise, keep traversing up the
                        // hierarchy until a receiving widget is found or until
                        // reaching the (shell) control for which a null parent is
                        // returned
                        if (contentControl.getListeners(SWT.Traverse).length != 0 || (contentControl instanceof Shell)) {
                            break;
                        }
                        contentControl = contentControl.getParent();

                        if (contentControl == null) {
                            break;
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Set the active tab
     * @param i the index
     */
    public void setActiveTab(int i) {
        // Does nothing before createPartControl has built the folder.
        if (tabFolder == null) {
            return;
        }
        tabFolder.setSelection(i, true);
    }

    /**
     * Set the active editor
     * @param editor the editor
     */
    public void setActiveTab(IEditorPart editor) {
        if (tabFolder == null) {
            return;
        }

        // getIndex gives -1 when the editor is not an inner editor; reselecting the already active
        // editor is skipped.
        int i = getIndex(editor);
        if (i == -1 || getInnerEditors()[i] == getActiveEditor()) {
            return;
        }
        tabFolder.setSelection(i, true);
    }

    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Returns without saving when the license mode disallows saving or the limited-saving
        // check returns true. Otherwise the inner editors are saved first, then the content
        // provider, whose failures are rethrown through ErrorHandler.wrap.
        if (!LicenseModeUtil.isSaveAllowed(true) || TreeDiagramEditorSaveHelper.isSavingLimitedMessage(false)) {
            return;
        }
        super.doSave(monitor);
        try {
            contentProvider.doSave(monitor);
        } catch (Exception e) {
            throw ErrorHandler.wrap(e);
        }
    }

    @Override
    public Composite getInnerEditorContainer(IEditorReference editorRef) {
        // Called for each inner editor. The returned composite fills a new tab and becomes that
        // editor's parent, and tabs are added in call order.
        Composite parent = new Composite(tabFolder, SWT.NONE);
        parent.setLayout(new FillLayout());
        CTabItem tab = new CTabItem(tabFolder, SWT.NONE);
        tab.setControl(parent);
        tab.setText(editorRef.getTitle());
        return parent;
    }

    @Override
    protected void innerEditorsCreated() {
        for (IEditorPart ep : getInnerEditors()) {
            // The editor argument is compared with ep so only that editor's own dirty changes are
            // forwarded.
            ep.addPropertyListener(new IPropertyListener() {
                @Override
                public void propertyChanged(Object editor, int prop) {
                    if (editor == ep && prop == PROP_DIRTY) {
                        firePropertyChange(PROP_DIRTY);
                    }
                }
            });
        }
        // Shows the first tab once all inner editors exist.
        setActiveTab(0);
    }

    @Override
    public void dispose() {
        try {
            // The content provider is saved on close with a null monitor. An IOException is only
            // logged so disposal continues, and the provider is disposed after the inner editors.
            contentProvider.doSave(null);
        } catch (IOException e) {
            LoggingUtil.getLog().error("", e);
        }
        super.dispose();
        contentProvider.dispose();
    }


}
