/*
 * Shows the state bindings (name and value pairs) of the selected tree node's Markov data as a
 * two-column table in a property tab, with a toolbar to add, remove, copy and paste them. Every
 * model change runs inside EMFUtil.doInTransaction on the tree document, and the table re-reads
 * the bindings from the current node whenever it is refreshed. setInput caches the root Markov
 * node, and its state list (taken from its clone master when there is one) supplies the choices
 * for the value column and the default value of new bindings. When no root Markov node is found,
 * values are edited as free text instead. Binding names are compared case-insensitively wherever
 * uniqueness is checked.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.google.common.collect.Iterables;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.SelectTunnelBindingDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomContentProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property tab for specifying markov bindings for markov tree.
 */
public class MarkovBindsSection extends AbstractModelListeningPropertySection {

    /**
     * Passed as the last argument when the special-binding tool item is created.
     */
    private static final String ADD_SP = "add_sp";
    /**
     * Set on every setInput and lazily by getStates; whether it is null decides if the value
     * column uses a read-only combo of state names or a plain text editor, and how getValue and
     * setValue convert values.
     */
    private TreeNode rootMarkovNode;
    /**
     * The header texts double as column keys: the label provider and editing support compare their
     * stored name against these entries to pick the binding field they show or edit.
     */
    private final String[] columnNames = new String[]{
            Messages.dlg_MarkovBindsSection_ColumnHdrName,
            Messages.dlg_MarkovBindsSection_ColumnHdrState
    };
    private ToolBar toolbar;
    private TableViewer tableViewer;
    private ToolItem itemAddBinding;
    private ToolItem itemRemoveBinding;
    private ToolItem itemAddSpecialBinding;
    private ToolItem itemCopy;
    private ToolItem itemPaste;
    /**
     * Taken from the page's action bars in createControls and used only by setErrorText; it stays
     * null until createControls has run.
     */
    private IStatusLineManager statusManager;

    @Override
    protected String getErrorMessage() {
        // multipleNodes comes from the superclass and separates a multi-node selection from having
        // no node at all.
        return multipleNodes ?
                Messages.dlg_MarkovBindsSection_ErrSelectSingleNode :
                Messages.dlg_MarkovBindsSection_ErrSelectANode;
    }

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        Composite compParent = new Composite(parent, SWT.NONE);
        compParent.setLayout(DialogUtilities.createNoSpaceLayout());
        compParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        createLocalToolbar(compParent);
        createBindingsTable(compParent);
        statusManager = tabbedPropertySheetPage.getSite()
                                               .getActionBars()
                                               .getStatusLineManager();
        setDataComposite(compParent);
    }

    @Override
    public boolean shouldUseExtraSpace() {
        return true;
    }

    /**
     * A null or empty array gets an auto-numbered name; a non-empty array is handed to
     * SelectTunnelBindingDialog and the first chosen entry becomes the name. Cancelling, choosing
     * nothing or choosing a name that already exists (ignoring case) leaves the model untouched.
     */
    private void addBindingCommand(String[] excludedNames) {
        final String newName;
        if ((excludedNames == null) || (excludedNames.length == 0)) {
            newName = findNameForNewBinding();
        } else {
            final Shell activeShell = PlatformUI.getWorkbench()
                                                .getActiveWorkbenchWindow()
                                                .getShell();
            SelectTunnelBindingDialog dialog = new SelectTunnelBindingDialog(activeShell, excludedNames);
            if (dialog.open() != Window.OK || dialog.getResult().length == 0) {
                return;
            }
            newName = (String) dialog.getResult()[0];
            if (containsKey(newName)) {
                return;
            }
        }
        EMFUtil.doInTransaction(getTreeDocument(), Messages.dlg_MarkovBindsSection_CommandAddNewBinding,
                true, () -> {
                    final List<String> stateList = getStates();
                    // A new binding starts with the first state of the root Markov node, or an
                    // empty value when no states are available.
                    final String value = stateList.isEmpty() ? "" : stateList.get(0);
                    addBinding(newName, value);
                });

        // addBinding appends, so the last list entry is the binding just created; editing starts
        // on its name column wherever the sorted table places its row.
        tableViewer.editElement(getTreeNode().getMarkovData()
                                             .getStateBindings()
                                             .get(getTreeNode().getMarkovData().getStateBindings().size() - 1), 0);
    }

    private void createLocalToolbar(Composite parent) {
        toolbar = DialogUtilities.createToolBar(parent);
        itemRemoveBinding = DialogApplicationUtilities.createRemoveToolItem(toolbar,
                Messages.dlg_MarkovBindsSection_BtnHintRemoveBinding);
        // Stays disabled until the table's selection listener sees a non-empty selection.
        itemRemoveBinding.setEnabled(false);
        itemRemoveBinding.addSelectionListener((SimpleSelectionListener) () -> {
            if (!tableViewer.getSelection().isEmpty()) {
                EMFUtil.doInTransaction(getTreeDocument(), Messages.dlg_MarkovBindsSection_CommandRemoveBinding,
                        true, () -> {
                            // Every selected row is removed inside one transaction; the table
                            // elements are the MarkovBinding objects themselves, so they can be
                            // removed from the list directly.
                            EList<MarkovBinding> stateBindings = getTreeNode().getMarkovData().getStateBindings();
                            ((StructuredSelection) tableViewer.getSelection()).forEach(o -> stateBindings.remove(o));
                        });
            }
        });

        itemAddBinding = DialogApplicationUtilities.createAddToolItem(toolbar,
                Messages.dlg_MarkovBindsSection_BtnHintAddNewBinding);
        itemAddBinding.addSelectionListener((SimpleSelectionListener) () -> addBindingCommand(null));

        itemAddSpecialBinding = DialogApplicationUtilities.createToolItem(toolbar,
                Messages.dlg_MarkovBindsSection_SelectSpecialReservedBindingName, ADD_SP);
        // Passes the reserved tunnel binding names, which sends addBindingCommand down its dialog
        // path.
        itemAddSpecialBinding.addSelectionListener((SimpleSelectionListener) () -> addBindingCommand(MarkovStructuralUtil.TunnelBindType
                .getTunnelStateBindingNames()));

        itemCopy = DialogApplicationUtilities.createCopyToolItem(toolbar, "Copy selected state bindings");
        itemCopy.addSelectionListener((SimpleSelectionListener) this::copyBindings);
        itemPaste = DialogApplicationUtilities.createPasteToolItem(toolbar, "Insert state bindings");
        itemPaste.addSelectionListener((SimpleSelectionListener) this::pasteBindings);
    }

    /**
     * Each selected row becomes "name TAB value", and rows are joined by newlines, so two rows
     * give "A\tx\nB\ty"; pasteBindings reads this two-column layout back.
     */
    private void copyBindings() {
        ClipboardUtil.copyTextData(Arrays.stream(tableViewer.getTable()
                                                            .getSelection())
                                         .map(item -> item.getText(0) + "\t" + item.getText(1))
                                         .collect(Collectors.joining("\n")));
    }

    private void pasteBindings() {
        // A null result means the clipboard held nothing usable as two-column table data, and
        // nothing is changed.
        final List<List<String>> tableData = ClipboardUtil.getTableData(2);
        if (tableData == null) {
            return;
        }
        EMFUtil.doInTransaction(getTreeDocument(), "Insert state bindings", true, () -> {
            for (List<String> list : tableData) {
                final String name = list.get(0);
                final String value = list.get(1);
                // Rows are handled in order, and names added earlier in the same paste count as
                // existing, so pasting "S1 a" then "s1 b" yields one binding S1 with value b. The
                // tryFind result is present because containsKey has just matched the same name
                // ignoring case.
                if (containsKey(name)) {
                    MarkovBinding binding =
                            Iterables.tryFind(getTreeNode().getMarkovData().getStateBindings(),
                                    b -> b.getName().equalsIgnoreCase(name)).get();
                    binding.setValue(value);
                } else if (!name.isBlank()) {
                    addBinding(name, value);
                }
            }
        });
    }

    /**
     * Callers run this inside a transaction. It creates the node's Markov data on first use, so
     * adding to a node without any works.
     */
    private void addBinding(String newName, String value) {
        if (getTreeNode().getMarkovData() == null) {
            getTreeNode().setMarkovData(TreeFactory.eINSTANCE.createMarkovAnalysisData());
        }
        MarkovBinding binding = TreeFactory.eINSTANCE.createMarkovBinding();
        binding.setName(newName);
        binding.setValue(value);
        getTreeNode().getMarkovData().getStateBindings().add(binding);
    }

    private void createBindingsTable(Composite parent) {
        // Cell editors are only activated while the viewer is enabled, so a disabled section
        // cannot be edited by clicking a cell.
        tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION) {
            @Override
            protected void triggerEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                if (isEnabled()) {
                    super.triggerEditorActivationEvent(event);
                }
            }
        };
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A zero width hint keeps the table's preferred width from growing with its contents; the
        // FILL grab lets it take whatever width the section offers.
        data.widthHint = 0;
        tableViewer.getTable().setLayoutData(data);

        tableViewer.getTable().setLinesVisible(true);
        tableViewer.getTable().setHeaderVisible(true);

        tableViewer.setContentProvider(new CustomContentProvider() {
            @Override
            public Object[] getElements(Object inputElement) {
                final MarkovBinding[] emptyArray = new MarkovBinding[0];
                // The input argument is ignored; bindings are read from the current tree node, and
                // a node without Markov data shows an empty table.
                final List<MarkovBinding> stateList = getTreeNode().getMarkovStateBindingsOrNull();
                return stateList != null ?
                        stateList.toArray(emptyArray) : emptyArray;
            }
        });

        final int[] columnsWidth = new int[]{150, 150};
        createTableColumns(tableViewer, columnNames, columnsWidth);
        // Remove and copy need a selection; paste stays enabled regardless.
        tableViewer.addSelectionChangedListener(event -> {
            boolean disable = tableViewer.getSelection().isEmpty();
            itemRemoveBinding.setEnabled(!disable);
            itemCopy.setEnabled(!disable);
        });
        tableViewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                // Rows are sorted with case-sensitive String.compareTo, so "Zeta" sorts before
                // "alpha", even though name uniqueness ignores case.
                return ((MarkovBinding) e1).getName().compareTo(((MarkovBinding) e2).getName());
            }
        });
    }

    /**
     * Each column's header text is also passed as the key that its label provider and editing
     * support compare against columnNames.
     */
    private void createTableColumns(TableViewer table, String[] columnNames, int[] columnsWidth) {
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i];
            TableViewerColumn tvc = new TableViewerColumn(table, SWT.NONE);
            tvc.getColumn().setText(columnNames[i]);
            tvc.getColumn().setWidth(columnsWidth[i]);

            // Both helpers receive the header text so they can tell which binding field belongs to
            // this column.
            tvc.setLabelProvider(new LocalCellLabelProvider(columnName));
            tvc.setEditingSupport(new LocalEditingSupport(table, columnName));
        }

    }

    @Override
    public void dispose() {
        if (toolbar != null) {
            toolbar.dispose();
        }
        super.dispose();
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        // switchTopLayout receives true only when exactly one node is selected.
        boolean nodeSelected = multipleNodes || (getTreeNode() == null);
        switchTopLayout(!nodeSelected);
        // Recomputed for every new input so the state choices belong to the current node's Markov
        // structure.
        rootMarkovNode = MarkovStructuralUtil.findRootMarkovNode(getTreeNode());
        // setInput can arrive before createControls has built the table.
        if (tableViewer != null) {
            tableViewer.setInput(getTreeNode());
            refresh();
        }
    }

    @Override
    public NotificationFilter getFilter() {
        // Passes changes to the binding list, to a node's Markov data reference, anything sent by
        // MarkovAnalysisData or MarkovBinding objects (such as a binding's name or value), and
        // rollbacks.
        return NotificationFilter.createFeatureFilter(TreePackage.Literals.MARKOV_ANALYSIS_DATA__STATE_BINDINGS)
                                 .or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_NODE__MARKOV_DATA))
                                 .or(NotificationFilter.createNotifierTypeFilter(MarkovAnalysisData.class))
                                 .or(NotificationFilter.createNotifierTypeFilter(MarkovBinding.class))
                                 .or(ROLLBACK);
    }

    /**
     * Case-insensitive, so "State" matches an existing "state"; a node without Markov data has no
     * bindings and always gives false.
     */
    protected boolean containsKey(String nameCandidate) {
        if (getTreeNode().getMarkovData() != null) {
            return Iterables.any(getTreeNode().getMarkovData().getStateBindings(),
                    element -> element.getName().equalsIgnoreCase(nameCandidate));
        }
        return false;
    }

    /**
     * One instance per column; the column name chosen at construction decides which field it edits
     * and which editor it creates.
     */
    private class LocalEditingSupport extends EditingSupport {
        private final String workColumnName;
        private final TableViewer tableViewer;
        /** The editor handed out last. It is disposed when the next one is created. */
        private CellEditor lastCellEditor;

        LocalEditingSupport(TableViewer viewer, String columName) {
            super(viewer);
            workColumnName = columName;
            tableViewer = viewer;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            Composite tableControl = (Composite) tableViewer.getControl();
            // get a simple TextCellEditor for the name
            if (workColumnName.equals(columnNames[0])) {
                final TextCellEditor editor = new TextCellEditor(tableControl);
                // Mirrors the editor's validity to the status line while typing, and clears the
                // message once the edit is applied or cancelled.
                editor.addListener(new ICellEditorListener() {

                    @Override
                    public void applyEditorValue() {
                        setErrorText(null);
                    }

                    @Override
                    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                        setErrorText(newValidState ? null : editor.getErrorMessage());
                    }

                    @Override
                    public void cancelEditor() {
                        setErrorText(null);
                    }
                });
                // A name is rejected if another binding already uses it ignoring case; comparing
                // with the element's own name first still allows a case-only rename such as "dead"
                // to "Dead". Empty names are rejected as well.
                editor.setValidator((newValue) -> {
                    final String nameCandidate = (String) newValue;
                    if (!nameCandidate.equalsIgnoreCase(((MarkovBinding) element).getName())
                            && containsKey(nameCandidate)) {
                        return Messages.dlg_MarkovBindsSection_ErrUniqueBindingName;
                    } else if (nameCandidate.isEmpty()) {
                        return Messages.dlg_MarkovBindsSection_ErrEmptyBindingName;
                    }
                    return null;
                });
                return remember(editor);
            }
            // for state binding - choose ComboBox cell editor or simple TextCell editor
            // depending from root markov availability
            else if (rootMarkovNode != null) {
                // The combo is read-only, so its value is an index into getStates, which getValue
                // and setValue translate to and from state names.
                return remember(new ComboBoxCellEditor(tableControl, getStates().toArray(new String[0]),
                        SWT.READ_ONLY));
            } else {
                return remember(new TextCellEditor(tableControl));
            }
        }

        /**
         * A new editor is built on every getCellEditor call, so the previous one is disposed here
         * to keep only one alive per column.
         */
        private CellEditor remember(final CellEditor editor) {
            if (lastCellEditor != null) {
                lastCellEditor.dispose();
            }
            lastCellEditor = editor;
            return editor;
        }

        @Override
        protected Object getValue(Object element) {
            if (workColumnName.equals(columnNames[0])) {
                return ((MarkovBinding) element).getName();
            } else {
                // Value is kept in model as a string value (name of state)
                // But in dialog we have an combo box, showing original tree nodes to select
                // So we have to convert names to position
                // On column model in case if root markov is not availale - return a simple text value
                if (rootMarkovNode != null) {
                    // A stored value that is not a state name, such as pasted text, gives -1,
                    // which is clamped to 0 so the combo shows the first state.
                    final int result = getStates().indexOf(((MarkovBinding) element).getValue());
                    return Math.max(result, 0);
                } else {
                    return ((MarkovBinding) element).getValue();
                }
            }
        }

        @Override
        protected void setValue(Object element, Object value) {
            // A null value leaves the binding unchanged.
            if (value == null) {
                return;
            }
            final MarkovBinding binding = (MarkovBinding) element;
            EMFUtil.doInTransaction(getTreeDocument(),
                    Messages.dlg_MarkovBindsSection_CommandSetmarkovBindingValue, true, () -> {
                        if (workColumnName.equals(columnNames[0])) {
                            // The name is written only when it differs, avoiding a model change
                            // when the edit ends on the same text; uniqueness was already checked
                            // by the validator.
                            if (!binding.getName().equals(value)) {
                                binding.setName((String) value);
                            }
                        } else {
                            // Value is kept in model as a string value (name of state)
                            // But in dialog we have an combo box, showing original tree nodes
                            // So we have to convert position to name
                            // On column model in case if root markov is not availale - set a simple text value
                            if (rootMarkovNode != null) {
                                // -1 means nothing is selected in the combo
                                if ((int) value != -1) {
                                    // The index is looked up in a freshly built state list, which
                                    // gives the intended name as long as the states have not
                                    // changed since the combo was filled.
                                    binding.setValue(getStates().get((int) value));
                                }
                            } else {
                                binding.setValue((String) value);
                            }
                        }
                    });
        }
    }

    /**
     * Looks up the root Markov node if setInput did not find one, and reads the states from its
     * clone master when it has one. Without a root node it returns an empty list, which leaves new
     * bindings with an empty value.
     */
    private List<String> getStates() {
        if (rootMarkovNode == null) {
            rootMarkovNode = MarkovStructuralUtil.findRootMarkovNode(getTreeNode());
        }
        if (rootMarkovNode == null) {
            return Collections.emptyList();
        }
        final TreeNode master = rootMarkovNode.getCloneMaster();
        return MarkovStructuralUtil.getMarkovStatesList(master != null ? master : rootMarkovNode, null);
    }

    private class LocalCellLabelProvider extends CellLabelProvider {
        private final String workColName;

        LocalCellLabelProvider(String name) {
            workColName = name;
        }

        @Override
        public void update(ViewerCell cell) {

            // Elements are always MarkovBinding objects supplied by the content provider.
            final MarkovBinding element = (MarkovBinding) cell.getElement();
            if (workColName.equals(columnNames[0])) {
                cell.setText(element.getName());
            } else if (workColName.equals(columnNames[1])) {
                cell.setText(element.getValue());
            }
        }
    }

    /**
     * Returns the first unused numbered name, starting from 1: with prefix+1 and prefix+2 taken it
     * returns prefix+3, and with only prefix+2 taken it returns prefix+1.
     */
    private String findNameForNewBinding() {
        final String prefix = Messages.dlg_MarkovBindsSection_NewBindingNamePrefix;
        int i = 0;
        do {
            i++;
        } while (containsKey(prefix + i));
        return prefix + i;
    }

    @Override
    protected boolean isCurrentSelection(Notification msg, EObject eobject) {
        if (getTreeNode() == null) {
            if (super.isCurrentSelection(msg, eobject)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void refresh() {
        if (tableViewer != null) {
            tableViewer.refresh();
        }
    }

    /**
     * Does nothing before createControls has obtained the status line manager; null clears the
     * message.
     */
    private void setErrorText(String message) {
        if (statusManager != null) {
            statusManager.setErrorMessage(message);
        }
    }
}
