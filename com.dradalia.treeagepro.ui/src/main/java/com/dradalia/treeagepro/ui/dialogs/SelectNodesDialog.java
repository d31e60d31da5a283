/*
 * Shows a preference-style dialog whose left tree lists the node-selection pages supplied by
 * SelectNodesManager. Each root page receives the active tree document and this dialog as its
 * container. A page-changed listener keeps only the page on screen marked valid. Below the page
 * tree, two check boxes write their state into a dialog-local PreferenceStore under ADD_SELECTION
 * and SEARCH_BRANCHES, which start as "false" and can be read by the pages through
 * getPreferenceStore.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SelectNodesDialog extends PreferenceDialog {

    /**
     * Captured once, at construction, from the active diagram editor; every root page is handed
     * this same document.
     */
    private final TreeDocument treeDocument;

    /**
     * Created lazily by getPreferenceStore and held only in memory for the life of this dialog;
     * nothing here loads or saves it.
     */
    private PreferenceStore prefStore;

    /**
     * The page currently marked valid; the listener invalidates it before switching to the newly
     * shown page.
     */
    private SelectNodesBasePage selectedPage;

    /**
     * Keys into prefStore whose values are the strings "true" or "false".
     */
    public static final String ADD_SELECTION = "ADD_SELECTION";
    public static final String SEARCH_BRANCHES = "SEARCH_BRANCHES";

    public SelectNodesDialog(Shell shell) {
        super(shell, new SelectNodesManager());
        treeDocument = EditorsUtil.getActiveTreeDiagramDocument();

        // Runs before any page is shown, so every page already has its document and container when
        // its controls are created.
        setElementsToPages();
        setSelectedNode("TreeTrackers_General");

        // Seeds the tracked page so the first page change can invalidate it; stays null if nothing
        // is selected, which the null check below handles.
        selectedPage = (SelectNodesBasePage) getSelectedPage();
        addPageChangedListener(new IPageChangedListener()
        {
            @Override
            public void pageChanged(PageChangedEvent event)
            {
                if (selectedPage != null)
                {
                    selectedPage.setValid(false);
                }
                selectedPage = (SelectNodesBasePage) event.getSelectedPage();
                selectedPage.setValid(true);
            }
        });
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.dlg_SelectNodesDialog_SelectNodesIf);
    }

    @Override
    protected void okPressed() {
        super.okPressed();
        // Forces the OK return code after the superclass handling before the dialog closes.
        setReturnCode(OK);
        close();
    }

    private void setElementsToPages() {
        // Only root-level nodes are visited, so a page nested under another node would get neither
        // the document nor the container; each page must be a SelectNodesBasePage or the cast
        // fails.
        for (IPreferenceNode node : getPreferenceManager().getRootSubNodes()) {
            ((SelectNodesBasePage)node.getPage()).setTreeDocument(treeDocument);
            node.getPage().setContainer(this);
        }
    }

    @Override
    protected Control createTreeAreaContents(Composite parent) {

        // Replaces the default tree area with one column: the page tree on top and the option
        // check boxes beneath it.
        Composite container = new Composite(parent, SWT.NONE);
        container.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        container.setFont(parent.getFont());
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.marginTop = 10;
        container.setLayout(gl);

        TreeViewer viewer = createTreeViewer(container);
        viewer.setInput(getPreferenceManager());
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setTreeViewer(viewer);

        createDialogControls(container);

        updateTreeFont(JFaceResources.getDialogFont());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Runs last, so its fixed-width layout data replaces the fill data set on the container
        // just above.
        layoutTreeAreaControl(container);

        return container;
    }

    @Override
    protected void layoutTreeAreaControl(Control c) {
        // Grabs vertical space only and hints a 250-pixel width, leaving the extra horizontal
        // space to the page area.
        GridData treeData = new GridData(GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL);
        treeData.widthHint = 250;
        treeData.verticalSpan = 1;
        c.setLayoutData(treeData);
    }

    @Override
    public IPreferenceStore getPreferenceStore() {
        // The defaults are written only on first access, so later calls return the same store with
        // whatever the check boxes have written since.
        if (prefStore == null) {
            prefStore = new PreferenceStore();
            prefStore.putValue(ADD_SELECTION, Boolean.toString(false));
            prefStore.putValue(SEARCH_BRANCHES, Boolean.toString(false));
        }
        return prefStore;
    }

    private Composite createDialogControls(Composite container) {
        Composite group = new Composite(container, SWT.BORDER);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        GridLayout groupLayout = new GridLayout(1, false);
        groupLayout.marginWidth = 10;
        groupLayout.marginHeight = 10;
        group.setLayout(groupLayout);

        // Both boxes start unchecked, matching the "false" defaults seeded in getPreferenceStore.
        final Button addSelectionCheckBox = createCheckBox(group, Messages.dlg_SelectNodesDialog_AddToSelection, false);
        addSelectionCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each toggle stores the box's current state, e.g. checking it stores "true".
                getPreferenceStore().putValue(ADD_SELECTION,  Boolean.toString(addSelectionCheckBox.getSelection()));
            }
        });

        final Button searchBranchesCheckBox = createCheckBox(group, Messages.dlg_SelectNodesDialog_SerachBranchesOfSelectenNodes, false);
        searchBranchesCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getPreferenceStore().putValue(SEARCH_BRANCHES,  Boolean.toString(searchBranchesCheckBox.getSelection()));
            }
        });

        return group;
    }

    /**
     * Package-private helper; SWT.WRAP lets long localized labels wrap instead of widening the
     * column.
     */
    Button createCheckBox(Composite group, String label, boolean state) {
        GridData buttonData = new GridData(SWT.LEFT, SWT.FILL, false, false);

        Button button = new Button(group, SWT.CHECK | SWT.WRAP);
        button.setText(label);
        button.setSelection(state);
        button.setLayoutData(buttonData);

        return button;
    }
}
