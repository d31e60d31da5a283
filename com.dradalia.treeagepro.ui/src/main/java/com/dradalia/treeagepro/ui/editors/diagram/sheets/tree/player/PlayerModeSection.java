/*
 * Shows, in a property sheet, the variables a player may assign and the stored analyses a player
 * may run, but only while the tree document has player settings whose mode is not OFF.
 * createControls builds a splitter holding a variables table and an analyses table. setInput
 * records the editor and calls refresh, which rebuilds both viewer inputs by looking up each name
 * held in the player settings through the base class helpers. Editing a value cell redefines that
 * variable at the active root node inside an EMF operation and then refreshes. Selecting one
 * analysis shows its comment and enables Run, which executes a workbench command with the analysis
 * name.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.player;

import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeElementsViewSorter;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.compare.Splitter;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class PlayerModeSection extends PlayerSection {

    private Text analysisComment;
    private Table variablesTable;
    private Table analysisTable;
    private TableViewer variablesTableViewer;
    private TableViewer analysisTableViewer;
    private Button buttonRun;
    /**
     * Editor for the value column; it is created without a content assist processor, and each
     * refresh gives it a new one.
     */
    private FormulaCellEditor formulaCellEditor;
    /**
     * Set by the analysis table's selection listener and cleared when the selection is not exactly
     * one row; Run reads it and is enabled only when it was just set.
     */
    private StoredAnalysis selectedAnalysis = null;

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection)
    {
        super.setInput(part, selection);

        // When player mode is off or there are no settings, editor is not assigned, so the
        // following refresh calls return before touching either table.
        PlayerSettings ps = getTreeDocument().getPlayerSettings();
        if (ps == null || ps.getMode() == PlayerMode.OFF) {
            return;
        }
        // The part must be a TreeDiagramEditor; any other part makes this cast throw
        // ClassCastException.
        editor = ((TreeDiagramEditor) part);
        refresh();
    }

    @Override
    public void refresh() {

        // The same guard as in setInput, because refresh is also called by the cell modifier and
        // can be called from other places.
        PlayerSettings ps = getTreeDocument().getPlayerSettings();
        if (ps == null || ps.getMode() == PlayerMode.OFF) {
            return;
        }

        // A null editor means setInput has not yet passed the player-mode check, so the viewers
        // get no input until it does.
        if (editor == null) {
            return;
        }

        // Refresh the variables viewer.
        if (! variablesTable.isDisposed()) {
            // getPlayerSettings caches the settings on first use, so the names below come from
            // that cached object.
            if (getPlayerSettings() != null) {
                List<Variable> list = new ArrayList<Variable>();
                for (Iterator<String> iterator = getPlayerSettings().getAssignableVariables().iterator(); iterator.hasNext();) {
                    String nameID = iterator.next();

                    // Names that match no document variable are dropped, so the list holds only
                    // Variable objects.
                    Variable variable = getVariableByName(nameID);
                    if (variable != null)
                        list.add(variable);
                }

                variablesTableViewer.setInput(list);


                TreeNode active = getTreeDocument().getActiveRootNode();
                // The processor is bound to the current active root node, so formula completion
                // follows that node when it changes between refreshes.
                formulaCellEditor.setProcessor(new ParseableContentAssistProcessor(active));

                variablesTableViewer.refresh();

                // Any row whose element is a plain String is drawn in the system red colour.
                for (TableItem item : variablesTable.getItems())
                    if (item.getData() instanceof String) {
                        item.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                    }
            }
        }

        // Refresh the Analysis viewer.
        if (! analysisTable.isDisposed()) {
            if (getPlayerSettings() != null) {

                List<StoredAnalysis> list = new ArrayList<StoredAnalysis>();

                TreePreferencesSet tp = getTreeDocument().getActivePreferencesSet();
                // This must come before the lookup loop because getAnalysisByName iterates
                // storedAnalysisPrefs; rebuilding it here also picks up the currently active
                // preference set.
                storedAnalysisPrefs = new StoredAnalysisPrefs(tp);

                for (Iterator<String> iterator = getPlayerSettings().getStoredAnalysis().iterator(); iterator.hasNext();) {
                    String name = iterator.next();
                    StoredAnalysis storedAnalysis = getAnalysisByName(name);

                    // Unknown names and sequences are left out. For example, stored names A and B,
                    // with A a sequence, give a table showing only B.
                    if (storedAnalysis != null && !storedAnalysis.isSequence())
                        list.add(storedAnalysis);
                }

                analysisTableViewer.setInput(list);

                analysisTableViewer.refresh();
            }
        }

        // The base refresh runs last, after both viewers have new input.
        super.refresh();
    }

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);

        // Add a sash.
        final Splitter split = new Splitter(parent, SWT.HORIZONTAL);
        final GridData splitData = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL);
        split.setLayoutData(splitData);

        // Add  panes for variables and analyses.
        final Composite panelV = DialogUtilities.createComposite(split, 1);
        final Composite panelA = DialogUtilities.createComposite(split, 1);

        // Split the space 60/40 between the variables and analysis panes
        split.setWeights(new int[] { 60, 40 });

        // Setup the views.
        createVariablesComposite(panelV);
        createAnalysisComposite(panelA);
    }

    /**
     * Builds the header, the four-column variables table and its viewer, and two mouse listeners:
     * double-click edits a comment, and a click in the last column shows a comment tooltip.
     */
    private void createVariablesComposite(Composite panelV) {
        // Create headers.
        Label header = new Label(panelV, SWT.NONE);
        header.setText(Messages.dlg_PlayerVariablesSection_AvailableVariables);
        // Create the Variables table.
        final Composite colPanel1 = DialogUtilities.createComposite(panelV, 1);
        variablesTable = DialogUtilities.createTable(colPanel1);
        variablesTable.setHeaderVisible(true);
        variablesTable.setLinesVisible(true);
        variablesTable.setEnabled(true);
        // Define new table.
        final Object[] colData = new Object[] {
                150, Messages.dlg_GeneralPage_VariableName,
                150, Messages.dlg_GeneralPage_VariableValue,
                200, Messages.dlg_GeneralPage_Description,
                20, ""
        };
        for (int i = 0; i < colData.length / 2; i ++) {
            TableColumn column = new TableColumn(variablesTable, SWT.LEFT);
            column.setWidth((Integer) colData[(i * 2)]);
            column.setText((String) colData[(i * 2) + 1]);
        }
        // Create Viewer.
        createVariablesViewer(variablesTable);

        // Add an mouse click listener to show the comment
        variablesTable.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent evt) {
                if (variablesTable.getSelectionCount() == 0)
                    return;
                // Opens the comment dialog on the first selected row's Variable, then refreshes so
                // the row shows any changed labels.
                new VariableCommentDialog(getPart().getSite().getShell(),
                        (Variable) variablesTable.getSelection()[0].getData()).open();
                variablesTableViewer.refresh();
            }
        });

        // Add a mouse down listener to display the full comment
        variablesTable.addMouseListener(new MouseAdapter() {
            // Kept in the listener so the anonymous tooltip can read it later, when it builds its
            // content area.
            String comment;
            public void mouseDown(MouseEvent event) {
                // After the loop i is 3. w1 is the left edge of the fourth column and w2 its right
                // edge. With widths 150, 150, 200 and 20, w1 = 500 and w2 = 520, so only a click
                // at x from 500 to 520 on a row opens the tip.
                int w1 = 0;
                int i = 0;
                for (; i < 3; i++)
                    w1 += variablesTable.getColumn(i).getWidth();
                int w2 = w1 + variablesTable.getColumn(i).getWidth();
                TableItem tableItem = variablesTable.getItem(new Point(event.x, event.y));
                if (event.x < w1 || event.x > w2 || tableItem == null)
                    return;
                comment = ((Variable) tableItem.getData()).getComment();
                // SWT Text.setText rejects null, so a missing comment becomes an empty string.
                if (comment == null)
                    comment = ""; //$NON-NLS-1$
                // A new tooltip is built for each qualifying click; RECREATE rebuilds its content
                // area each time it is shown.
                ToolTip tip = new ToolTip(variablesTable, ToolTip.RECREATE, true) {
                    protected Composite createToolTipContentArea(Event event, Composite parent) {
                        Color backColor = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
                        Composite panel = new Composite(parent, SWT.NONE);
                        panel.setBackground(backColor);
                        panel.setLayout(new FormLayout());
                            Label label = new Label(panel, SWT.NONE);
                            label.setBackground(backColor);
                            label.setText(Messages.dlg_GeneralPage_Comment + ": "); //$NON-NLS-1$
                            FormData formData0 = new FormData();
                            formData0.left = new FormAttachment(0, 5);
                            formData0.top = new FormAttachment(0, 5);
                            label.setLayoutData(formData0);
                            Text text = new Text(panel, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP);
                            text.setText(comment);
                            text.setEditable(false);
                            // A fixed 400 by 80 pixel read-only box below the label; it wraps and
                            // scrolls long comments.
                            FormData formData1 = new FormData(400, 80);
                            formData1.top = new FormAttachment(label, 5);
                            text.setLayoutData(formData1);
                        return panel;
                    }
                };
                // Clicking inside the tip does not close it, and a hide delay of 0 turns off the
                // timed auto-hide of the JFace ToolTip.
                tip.setHideOnMouseDown(false);
                tip.setHideDelay(0);
                // The tip opens 10 pixels up and to the left of the click, so the pointer lands
                // inside it.
                tip.show(new Point(event.x - 10, event.y - 10));
            }
        });
    }

    /**
     * Lays out two columns: the analyses table with a read-only comment box beneath it, and a
     * narrow column holding the Run button.
     */
    private void createAnalysisComposite(Composite panelA) {
        // Create headers.
        Label header = new Label(panelA, SWT.NONE);
        header.setText(Messages.PlayerModelSection_StoredAnalyses);
        // Create the Analysis table.
        final Composite panel = DialogUtilities.createComposite(panelA, 2);
            final Composite colPanel2 = DialogUtilities.createComposite(panel, 1);
            analysisTable = DialogUtilities.createTable(colPanel2);
            analysisTable.setHeaderVisible(false);
            analysisTable.setLinesVisible(false);
            analysisTable.setEnabled(true);
            // Layout for the button column.
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        final Composite colPanel3 = DialogUtilities.createComposite(panel, 1);
        colPanel3.setLayoutData(gridData);
            // Create the Run button.
            buttonRun = createButton(colPanel3, Messages.PlayerModelSection_Run);
            // Disabled until exactly one analysis is selected.
            buttonRun.setEnabled(false);
            // Add selection listeners.
            buttonRun.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent event) {
                    // Get the selected stored analysis and invoke it.
                    final ICommandService commandService = getPart().getSite().getService(ICommandService.class);
                    final Command command = commandService.getCommand("com.dradalia.treeagepro.ui.report.runStoredAnalysis");
                    final Map<String,String> map = new HashMap<String,String>();
                    map.put("storedAnalysisName", selectedAnalysis.getName());   //$NON-NLS-1$
                    final ParameterizedCommand c = ParameterizedCommand.generateCommand(command, map);
                    try {
                        final IHandlerService handlerService = getPart().getSite().getService(IHandlerService.class);
                        handlerService.executeCommand(c, null);
                    } catch (Exception e) {
                        LoggingUtil.getLog().error("", e); //$NON-NLS-1$
                    }
                }
            });

        createAnalysisViewer(analysisTable);

            // Create the Comments label and edit box.
            Label commentLabel = new Label(colPanel2, SWT.NONE);
            commentLabel.setText(Messages.PlayerModelSection_Comment);
            analysisComment = new Text(colPanel2, SWT.MULTI |
                                                SWT.V_SCROLL |
                                                SWT.BORDER |
                                                SWT.WRAP);
            analysisComment.setEditable(false);
            analysisComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            ((GridData) analysisComment.getLayoutData()).heightHint = 80;

            // Add selection listeners.
            analysisTable.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent event) {
                    // Selecting none or several rows clears selectedAnalysis and disables Run,
                    // while the comment box keeps its last text.
                    final boolean selected = analysisTable.getSelectionCount() == 1;
                    if (selected) {
                        selectedAnalysis = ((StoredAnalysis) event.item.getData());
                        analysisComment.setText(selectedAnalysis.getComment());
                    } else {
                        selectedAnalysis = null;
                    }
                    buttonRun.setEnabled(selected);
                }
            });
    }


    /**
     * The button width is the larger of 61 dialog units and the button's own preferred width.
     * Dialog units are computed from the dialog font's average character width; at 6 pixels, 61
     * DLUs is (6 * 61 + 2) / 4 = 92 pixels. The GC is disposed as soon as the metrics are read
     * because it holds a native resource.
     */
    private Button createButton(Composite parent, String label) {
        Button button = new Button(parent, SWT.PUSH);
        GC gc = new GC(button);
        gc.setFont(JFaceResources.getDialogFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
        final int BUTTON_WIDTH_HINT = 61;
        int minButtonWidth= Dialog.convertHorizontalDLUsToPixels(fontMetrics, BUTTON_WIDTH_HINT);
        button.setText(label);
        Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        gridData.widthHint = Math.max(minButtonWidth, minSize.x);
        button.setLayoutData(gridData);
        return button;
    }

    /**
     * Hash lookup is turned on, and rows are sorted by TreeElementsViewSorter. Only the second
     * column gets a cell editor, so only variable values can be edited in place. The property
     * names v1 to v4 tell the cell modifier which column is being edited.
     */
    private void createVariablesViewer(final Table table) {
        variablesTableViewer = new TableViewer(table);
        variablesTableViewer.setUseHashlookup(true);
        variablesTableViewer.setColumnProperties(vPropNames);
        variablesTableViewer.setComparator(new TreeElementsViewSorter());
        variablesTableViewer.setContentProvider(new ArrayContentProvider());
        variablesTableViewer.setLabelProvider(new PlayerLabelProvider(ViewerType.PlayerVariables));

        // Create a viewer with custom cell editors
        formulaCellEditor = FormulaCellEditor.create(variablesTable, null, FormulaEditor.FormulaEditorContext.VARIABLE_DEFINITION);
        variablesTableViewer.setCellModifier(new PlayerModeCellModifier());
        variablesTableViewer.setCellEditors(new CellEditor[] {
                null,
                formulaCellEditor,
                null,
                null,
        });
    }

    private void createAnalysisViewer(final Table table) {
        analysisTableViewer = new TableViewer(table);
        analysisTableViewer.setContentProvider(new ArrayContentProvider());
        analysisTableViewer.setLabelProvider(new PlayerLabelProvider(ViewerType.PlayerAnalysis));
    }

    // Helper class to handle variable value assignments
    class PlayerModeCellModifier implements ICellModifier {
        public boolean canModify(Object element, String property) {
            // Any Variable element is reported as editable, but only the value column has an
            // editor, so edits happen only there.
            return element instanceof Variable;
        }

        public Object getValue(Object element, String property) {
            // The editor starts from the variable's root definition; the other columns have no
            // editable value.
            if (vPropNames[1].equals(property))
                return SemanticUtil.getVariableRootDefinition((Variable) element);
            return null;
        }

        /**
         * JFace passes the table item here, not the element, which is why the Variable is taken
         * from the TableItem's data.
         */
        public void modify(final Object element, final String property, final Object value) {
            if (element == null)
                return;

            try {
                // Running the change as an AbstractEMFOperation executes it inside the editing
                // domain's write transaction and records it in the workbench operation history.
                final AbstractEMFOperation operation = new AbstractEMFOperation(
                        getEditingDomain(), "modify variable value") {
                    @Override
                    protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info)
                            throws ExecutionException {
                        SemanticUtil.defineVariable(getTreeDocument().getActiveRootNode(),
                                ((Variable) ((TableItem) element).getData()),
                                value.toString(),
                                null);
                        return Status.OK_STATUS;
                    }
                };
                OperationHistoryFactory.getOperationHistory().execute(operation, null, null);
            } catch (ExecutionException e) {
                LoggingUtil.getLog().error("", e); //$NON-NLS-1$
            }
            // The refresh runs whether or not the operation succeeded, so the table shows the
            // model's current values.
            refresh();
        }
    }

    @Override
    public NotificationFilter getFilter() {
        return NotificationFilter.createFeatureFilter(
            TreePackage.Literals.PLAYER_SETTINGS__ASSIGNABLE_VARIABLES).or
                (NotificationFilter.createFeatureFilter(
                        TreePackage.Literals.PLAYER_SETTINGS__STORED_ANALYSIS)).or
                        (NotificationFilter.createNotifierTypeFilter(Variable.class).or
                                (NotificationFilter.createFeatureFilter(
                                        TreePackage.Literals.TREE_ELEMENT__COMMENT)));
    }

}
