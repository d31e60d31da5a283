/*
 * Property sections built on this class take their tree document, selected node and tree
 * preferences from the active tree diagram editor, not from the selection passed to setInput.
 * setInput reloads that state when it is called, and also when the editor reports a new input
 * while the section is shown. refresh then recomputes the enabled flag from the document's
 * rollback state. Notifications other than highlight ones reach update, which posts a deferred
 * refresh. createControls decides once, from getErrorMessage, whether a stack of error and data
 * panes is built, and creates the focus listener that the setFocusListener methods attach to
 * editing controls.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.List;
import java.util.Objects;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.ui.properties.sections.AbstractModelerPropertySection;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Base class for tree property sections. It tracks the current tree document and selected node, refreshes on model
 * notifications, and marks the section as disabled while a rollback is on. It can also show an error pane instead of
 * the data pane.
 *
 */
@SuppressWarnings("restriction")
public abstract class AbstractModelListeningPropertySection extends AbstractModelerPropertySection {

    /**
     * Cleared while the document's rollback is on. The flag is only recorded here, and subclasses
     * read it through isEnabled.
     */
    private boolean enabled = true;

    /**
     * Matches highlight notifications.
     */
    private static final NotificationFilter HIGHLIGHT =
            // EMF transaction 1.1 lets no filter be written outside its package: highlight notifications are the featureless ones on model elements.
            NotificationFilter.createFeatureFilter(EObject.class, Notification.NO_FEATURE_ID);

    /**
     * Matches rollback notifications.
     */
    protected static final NotificationFilter ROLLBACK =
            // Rollback notifications are the ones the tree diagram editor sends about itself.
            NotificationFilter.createNotifierTypeFilter(TreeDiagramEditor.class);

    /**
     * Registered in aboutToBeShown and removed in aboutToBeHidden, so input changes are followed
     * only while the section is visible. Passing a null selection is enough, because setInput
     * reads the selection from the editor itself.
     */
    private final IPropertyListener inputChangeListener = (source, propId) -> {
        if (propId == IEditorPart.PROP_INPUT) {
            setInput((TreeDiagramEditor) source, null);
        }
    };

    /**
     * All four are set by setInput. treeDocument falls back to the diagram's own document when no
     * node that belongs to a document is selected.
     */
    private TreeDocument treeDocument;
    protected TreeNode treeNode;
    private TreeNodeEditPart treeNodeEP;
    private TreePreferences treePreferences;

    private Composite parentPane;
    private Composite errPane;
    private Composite dataPane;
    private StackLayout stackLayout;
    private Text errorText;
    /**
     * True when more than one edit part is selected; the other fields still describe only the
     * first one.
     */
    protected boolean multipleNodes = false;

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        // The given selection is ignored and super gets an empty one; the state below comes from
        // the active editor's viewer instead.
        super.setInput(part, StructuredSelection.EMPTY);

        TreeDiagramEditor treeDiagramEditor = EditorsUtil.getActiveTreeDiagramEditor();
        // With no active tree diagram editor, every field keeps the value from the previous call.
        if (treeDiagramEditor == null) {
            return;
        }

        List<?> selectedEditParts = treeDiagramEditor.getDiagramGraphicalViewer().getSelectedEditParts();

        treePreferences = TreePreferencesRegistry.getTreePreferences(treeDiagramEditor);

        // Only the first selected edit part is used.
        Object sel = selectedEditParts.isEmpty() ? null : selectedEditParts.get(0);
        multipleNodes = selectedEditParts.size() > 1;

        treeDocument = ((TreeDocumentEditPart) treeDiagramEditor.getDiagramEditPart()).getTreeDocument();
        // treeNode is reset on each call, but treeNodeEP is only reassigned when the first
        // selection is a TreeNodeEditPart, so otherwise it keeps the earlier edit part.
        treeNode = null;

        if (sel instanceof TreeNodeEditPart) {
            treeNodeEP = (TreeNodeEditPart) sel;
            TreeNode node = treeNodeEP.getSemanticNode();
            // A node outside any document is not taken: treeNode stays null and treeDocument stays
            // the diagram's document, while treeNodeEP already points at the node's edit part.
            if (node != null && node.getDocument() != null) {
                treeNode = node;
                treeDocument = treeNode.getDocument();
            }
        }
    }

/**
     * Subclasses that show an error pane return its message from getErrorMessage() and call super.createControls(...).
     */
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        // Asked before any control exists, so an override must not depend on controls. A non-null
        // result here is the only way the error and data panes get built.
        String error = getErrorMessage();
        super.createControls(parent, tabbedPropertySheetPage);
        if (error == null) {
            parent.setLayout(DialogUtilities.createNoSpaceLayout());
            parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        } else {
            // The error pane starts on top. To show data, a subclass registers its pane with
            // setDataComposite and calls switchTopLayout(true).
            stackLayout = new StackLayout();
            parent.setLayout(stackLayout);
            parent.setLayoutData(new GridData(GridData.FILL_BOTH));

            parentPane = parent;
            // build error info pane
            errPane = new Composite(parent, SWT.NONE);
            errPane.setLayout(new GridLayout());
            errPane.setLayoutData(new GridData(GridData.FILL_BOTH));

            errorText = new Text(errPane, SWT.WRAP);
            // The background matches the pane and the text is read-only, so the wrapped message
            // reads like a label.
            errorText.setBackground(errPane.getBackground());
            errorText.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
            errorText.setLayoutData(GridDataFactory.fillDefaults().indent(10, 10).create());
            errorText.setEditable(false);
            errorText.setText(error);
            parentPane.layout();

            stackLayout.topControl = errPane;
        }

        // The listener is created last, so setFocusListener and setFocusListeners only have an
        // effect after createControls has run.
        editTextFocus = new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                setEditingText(true);
            }

            @Override
            public void focusLost(FocusEvent e) {
                setEditingText(false);
            }
        };
    }

    /**
     * Hook called with true when a registered editing control gains focus and with false when it
     * loses it. It does nothing unless overridden.
     */
    protected void setEditingText(boolean editing) {

    }

    private FocusAdapter editTextFocus;

    private void setFocusListener(Control c) {
        // Removing first keeps the listener from being registered twice when the same control is
        // passed again.
        c.removeFocusListener(editTextFocus);
        c.addFocusListener(editTextFocus);
    }

    /**
     * Accepts a NatTable cell editor or a Text; any other object, or an editor without a control,
     * is ignored. A TextButtonControl is unwrapped so the listener sits on its inner text field.
     */
    public void setFocusListener(Object o) {
        Control c = null;
        if (o instanceof AbstractCellEditor) {
            c = ((AbstractCellEditor) o).getEditorControl();
        } else if (o instanceof Text) {
            c = (Text) o;
        }

        if (c == null) {
            return;
        }
        if (c instanceof TextButtonControl) {
            c = ((TextButtonControl) c).getTextControl();
        }
        if (c != null) {
            setFocusListener(c);
        }
    }

    /**
     * Null entries are skipped. A FormulaCellEditor gets the listener on its text control, and
     * other editors get it on their control when one exists. Unlike setFocusListener, this adds
     * without removing first.
     */
    protected void setFocusListeners(CellEditor[] cellEditors) {
        for (CellEditor c : cellEditors) {
            if (c != null) {
                if (c instanceof FormulaCellEditor) {
                    ((FormulaCellEditor) c).getTextControl().addFocusListener(editTextFocus);
                } else {
                    if (c.getControl() != null) {
                        c.getControl().addFocusListener(editTextFocus);
                    }
                }
            }
        }
    }

    /**
     * This is a convenience override for ignoring highlight notifications.
     */
    @Override
    public NotificationFilter getFilter() {
        // Every notification passes except featureless ones on model elements; ROLLBACK is not
        // applied here.
        return HIGHLIGHT.negated();
    }

    protected TreeDocument getTreeDocument() {
        return treeDocument;
    }

    protected TreeNode getTreeNode() {
        return treeNode;
    }

    public TreeNodeEditPart getTreeNodeEditPart() {
        return treeNodeEP;
    }

    public TreePreferences getTreePreferences() {
        return treePreferences;
    }

    /**
     * Sets the property section to a 'disabled' state.
     *
     * @param flag
     *            - whether to disable controls.
     */
    protected void disableControls(boolean flag) {
        // Only the flag changes; nothing is greyed out here, so subclasses must check isEnabled
        // themselves.
        enabled = !flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void refresh() {
        // The flag is recomputed before super.refresh, so subclass refresh code sees the current
        // rollback state of the document chosen by setInput.
        disableControls(TreeDocumentProxy.getAdapter(treeDocument).isRollbackOn());
        super.refresh();
    }

    /**
     * Schedules a refresh when a model notification changes a value.
     *
     * @param domain
     *            - editing domain.
     * @param notification
     *            - EMF notification.
     */
    protected void update(TransactionalEditingDomain domain, Notification notification) {
        // Objects.equals also treats null to null as equal, so a notification that leaves the
        // value unchanged causes no refresh.
        if (!Objects.equals(notification.getOldValue(), notification.getNewValue())) {
            if (!isDisposed() && !isNotifierDeleted(notification)) {
                postUpdateRequest(() -> {
                    // Checked again because the posted request runs later, and by then the section
                    // may be disposed or the notifier deleted.
                    if (!isDisposed() && !isNotifierDeleted(notification)) {
                        refresh();
                    }
                });
            }
        }
    }

    @Override
    public void aboutToBeShown() {
        super.aboutToBeShown();
        getPart().addPropertyListener(inputChangeListener);
    }

    @Override
    public void aboutToBeHidden() {
        getPart().removePropertyListener(inputChangeListener);
        super.aboutToBeHidden();
    }

    protected void setDataComposite(Composite dataPane) {
        this.dataPane = dataPane;
    }

    /**
     * true shows the data pane, and false shows the error pane with a freshly read message. This
     * relies on the stack built in createControls, so it only works when getErrorMessage was
     * non-null then; the true case also needs setDataComposite first.
     */
    protected void switchTopLayout(boolean b) {
        if (b) {
            stackLayout.topControl = dataPane;
        } else {
            String err = getErrorMessage();
            if (err != null) {
                errorText.setText(err);
                // pack resizes the text to the new message before the parent is laid out below.
                errorText.pack();
            }
            stackLayout.topControl = errPane;
        }
        parentPane.layout();
    }

    /**
     * The default null means no error pane is built; see createControls.
     */
    protected String getErrorMessage() {
        return null;
    }

    /**
     * The dialog is opened for the document that is current at click time, not at creation.
     * create() builds the dialog before pageId selects the page it opens on.
     */
    protected ToolItem createTreePreferencesLinkItem(ToolBar toolBar, String pageId, String tooltip) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(Activator.getDefault().getImage("icons/etool16/tree_preferences.png"));
        item.setToolTipText(tooltip);
        item.addSelectionListener((SimpleSelectionListener) () -> {
            TreePreferencesDialog dialog = new TreePreferencesDialog(toolBar.getShell(), getTreeDocument());
            dialog.create();
            dialog.setCurrentPageId(pageId);
            dialog.open();
        });
        return item;
    }
}
