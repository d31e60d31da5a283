/*
 * Reads tab-delimited text from the clipboard, one variable per line with name and root
 * definition, and lets the user edit names and check which rows to paste. createDialogArea reads
 * and validates the clipboard, then builds a checkbox table, or shows only a message when the text
 * is unusable. Each name edit re-runs verifyVariableItems over all rows, and each check change
 * runs refreshDialog, which enables OK only when at least one row is checked and no checked row
 * has an error. okPressed collects the checked rows for getSelectedVariableItems. Names are
 * compared case-insensitively after lowercasing with Locale.ROOT.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public final class PasteFromExcelDialog extends Dialog
{
    
    /**
     * One clipboard row. A non-null error blocks OK while the row is checked, and a warning is
     * only shown.
     */
    public static final class PasteFromExcelDialogItem
    {
        public String name; // may be edited, so not final
        public final String rootDefinition;
        
        public String error; // null means no error
        public String warning; // null means no warning
        
        public PasteFromExcelDialogItem(String name, String rootDefinition)
        {
            this.name = name;
            this.rootDefinition = rootDefinition;
        }
    }
    
    
    /**
     * Its existing variable names drive the "already defined" warning.
     */
    private final TreeDocument document;
    
    private TableViewer tableViewer;
    private Label variablesToBePasted;
    
    /**
     * Stays null until OK is pressed, and is an empty list when no table was shown.
     */
    private List<PasteFromExcelDialogItem> selectedVariableItems;
    
    
    public PasteFromExcelDialog(Shell shell, TreeDocument document)
    {
        super(shell);
        this.document = document;
        
    }
    
    
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Paste Variables From Excel");
    }
    
    @Override
    protected boolean isResizable()
    {
        return true;
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The grid has three columns: labels, the table and the notes span all three, while the
        // two buttons and the count label share one row.
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayoutHelper.onGridLayout(composite)
            .numColumns(3);
        
        var treeVariables = getTreeVariables();
        
        var items = getVariablesFromClipboard(composite, treeVariables);
        // Null means the clipboard was unusable and a message label was already added; then there
        // is no table, tableViewer stays null, and OK yields an empty list.
        if (items == null)
        {
            createNotes(composite);
            
            return composite;
        }
        
        createLabel(composite, "%s %s found in the clipboard:".formatted(items.size(), StringUtil.getNounForm(items.size(), "variable")));
        createTableViewer(composite, items, treeVariables);
        createNotes(composite);
        
        return composite;
    }
    
    @Override
    protected void okPressed()
    {
        // force editor value to be applied
        if (tableViewer != null)
        {
            // Commits an active cell edit, so the renamed value and its re-verification are in
            // place before the checked rows are collected.
            tableViewer.applyEditorValue();
            
            // Checked rows are collected in table order.
            selectedVariableItems = Stream.of(tableViewer.getTable().getItems())
                .filter(TableItem::getChecked)
                .map(item -> (PasteFromExcelDialogItem) item.getData())
                .toList();
        }
        else
        {
            selectedVariableItems = List.of();
        }
        
        super.okPressed();
    }
    
    private Set<String> getTreeVariables()
    {
        // Locale.ROOT keeps lowercasing independent of the default locale, so for example the
        // Turkish dotless i does not affect comparisons.
        return document.getVariables()
            .stream()
            .map(variable -> variable.getNameID().toLowerCase(Locale.ROOT))
            .collect(Collectors.toSet());
    }
    
    private static void createLabel(Composite composite, String text)
    {
        WidgetFactory.label(SWT.NONE)
            .layoutData(GridDataFactory.swtDefaults().span(3, 1).create())
            .text(text)
            .create(composite);
    }
    
    private void createTableViewer(Composite composite, List<PasteFromExcelDialogItem> items, Set<String> treeVariables)
    {
        Composite tableComposite = new Composite(composite, SWT.NONE);
        var tableColumnLayout = new TableColumnLayout();
        tableComposite.setLayout(tableColumnLayout);
        tableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(3, 1).create());
        
        // SWT.CHECK gives each row a checkbox, which marks whether that variable is pasted.
        tableViewer = new TableViewer(tableComposite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        var table = tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setHeaderBackground(ColorConstants.menuBackground);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        
        var nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        nameColumn.getColumn().setText("Name (editable)");
        nameColumn.setLabelProvider(new ColumnLabelProvider());
        nameColumn.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                var item = (PasteFromExcelDialogItem) element;
                return item.name;
            }
            
            @Override
            public Color getForeground(Object element)
            {
                var item = (PasteFromExcelDialogItem) element;
                // The name is drawn in red only for rows with an error; warnings leave it in the
                // default color.
                return item.error != null ? ColorConstants.red : null;
            }
        });
        nameColumn.setEditingSupport(new EditingSupport(tableViewer)
        {
            
            @Override
            protected void setValue(Object element, Object value)
            {
                var item = (PasteFromExcelDialogItem) element;
                // The whole list is re-verified, because one rename can create or clear a
                // duplicate in another row. For example, with rows "a" and "A" the second is a
                // duplicate; renaming the first to "b" clears that error. The refresh then
                // repaints colors and comments, and refreshDialog re-evaluates OK. Checked states
                // are not changed here.
                item.name = ((String) value).strip();
                
                var tableItems = table.getItems();
                var items = Stream.of(tableItems)
                    .map(e -> (PasteFromExcelDialogItem) e.getData())
                    .toList();
                verifyVariableItems(items, treeVariables);
                
                PasteFromExcelDialog.this.tableViewer.refresh();
                refreshDialog(tableItems);
            }
            
            @Override
            protected Object getValue(Object element)
            {
                var item = (PasteFromExcelDialogItem) element;
                return item.name;
            }
            
            @Override
            protected CellEditor getCellEditor(Object element)
            {
                // A new text editor is created on the table for each edit.
                return new TextCellEditor(table);
            }
            
            @Override
            protected boolean canEdit(Object element)
            {
                return true;
            }
        });
        
        var rootDefinitionColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        rootDefinitionColumn.getColumn().setText("Root Definition");
        rootDefinitionColumn.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                var item = (PasteFromExcelDialogItem) element;
                return item.rootDefinition;
            }
        });
        
        var commentColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        commentColumn.getColumn().setText("Comment");
        commentColumn.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                var item = (PasteFromExcelDialogItem) element;
                // The error takes precedence over the warning, and a row with neither shows no
                // comment.
                return item.error != null ? item.error : item.warning;
            }
            
            @Override
            public Color getForeground(Object element)
            {
                var item = (PasteFromExcelDialogItem) element;
                if (item.error != null) return ColorConstants.red;
                if (item.warning != null) return ColorConstants.orange;
                return null;
            }
        });
        
        // The width is split in the ratio 1:2:2 across name, root definition and comment, with
        // minimum widths of 100, 200 and 200 pixels.
        tableColumnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1, 100));
        tableColumnLayout.setColumnData(rootDefinitionColumn.getColumn(), new ColumnWeightData(2, 200));
        tableColumnLayout.setColumnData(commentColumn.getColumn(), new ColumnWeightData(2, 200));
        
        tableViewer.setInput(items);
        
        // Rows are never added or removed after setInput, so this one array is shared by the check
        // listener, both buttons and the count label.
        var tableItems = table.getItems();
        for (var item : tableItems)
        {
            var variableItem = (PasteFromExcelDialogItem) item.getData();
            // Rows start checked only when error-free, so invalid or duplicate names start
            // unchecked.
            item.setChecked(variableItem.error == null);
        }
        
        table.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // The detail field separates checkbox toggles from ordinary row selection, which
            // leaves the count and OK unchanged.
            if (e.detail == SWT.CHECK) refreshDialog(tableItems);
        }));
        
        createCheckAllButton(composite, tableItems, true);
        createCheckAllButton(composite, tableItems, false);
        
        // Created after the two buttons, so it fills the third cell of their row.
        variablesToBePasted = WidgetFactory.label(SWT.NONE).create(composite);
        updateVariablesToBePasted(tableItems);
    }
    
    private void createCheckAllButton(Composite composite, TableItem[] tableItems, boolean check)
    {
        WidgetFactory.button(SWT.PUSH)
            .text(check ? "Check All" : "Uncheck All")
            .onSelect(e -> {
                for (var item : tableItems)
                {
                    // Check All also checks error rows, which then disables OK.
                    item.setChecked(check);
                }
                
                refreshDialog(tableItems);
            })
            .create(composite);
    }
    
    private void refreshDialog(TableItem[] tableItems)
    {
        updateVariablesToBePasted(tableItems);
        
        boolean checkedItem = Stream.of(tableItems).anyMatch(TableItem::getChecked);
        // Warnings never block OK; only a checked row with an error does.
        boolean noErrors = Stream.of(tableItems).noneMatch(e -> e.getChecked() && ((PasteFromExcelDialogItem) e.getData()).error != null);
        getButton(IDialogConstants.OK_ID).setEnabled(checkedItem && noErrors);
    }
    
    private void updateVariablesToBePasted(TableItem[] tableItems)
    {
        variablesToBePasted.setText("Variables to be pasted: " + Stream.of(tableItems).filter(TableItem::getChecked).count());
        // The layout is requested again so the label can grow to fit a longer count.
        variablesToBePasted.requestLayout();
    }
    
    private static void createNotes(Composite composite)
    {
        new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL)
            .setLayoutData(GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).span(3, 1).indent(0, 15).create());
        
        var label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataFactory.swtDefaults().span(3, 1).create());
        label.setText("""
            Notes:
            \u2022 To copy variables from Excel, select them in Excel and copy the range to the clipboard.
            \u2022 The Excel range must have two columns: name and value.""");
    }
    
    private static List<PasteFromExcelDialogItem> getVariablesFromClipboard(Composite composite, Set<String> treeVariables)
    {
        var clipBoard = new Clipboard(Display.getCurrent());
        // A clipboard without text gives null, which is treated as an empty string; the clipboard
        // is disposed straight after reading.
        var contents = (String) clipBoard.getContents(TextTransfer.getInstance());
        if (contents == null) contents = "";
        clipBoard.dispose();
        
        // lines() splits on \n, \r or \r\n, and each line is split on tabs. For example,
        // "cost\t100\r\nrate\t0.05" yields the items (cost, 100) and (rate, 0.05); any columns
        // after the second are ignored.
        var items = contents.lines()
            .toList()
            .stream()
            .map(s -> s.split("\t"))
            .filter(v -> v.length >= 1)
            .map(PasteFromExcelDialog::createVariableItem)
            .toList();
        
        verifyVariableItems(items, treeVariables);
        
        // The text is rejected when there are no items or when every item has an error; the
        // message label is added before null is returned.
        if (items.isEmpty() || items.stream().allMatch(item -> item.error != null))
        {
            createLabel(composite, """
                The clipboard contains no suitable tab-delimited text.
                
                Copy variables from Excel and try again.""");
            return null;
        }
        
        // The limit counts all rows, including rows with errors.
        if (items.size() > 1000)
        {
            createLabel(composite, """
                Can't import more than 1000 variables.
                
                Please try again.""");
            return null;
        }
        
        return items;
    }
    
    private static PasteFromExcelDialogItem createVariableItem(String[] values)
    {
        // The name is stripped but the root definition is kept as is, and a line without a second
        // column gets an empty definition.
        String name = values[0].strip();
        String rootDefinition = values.length >= 2 ? values[1] : "";
        return new PasteFromExcelDialogItem(name, rootDefinition);
    }
    
    private static void verifyVariableItems(List<PasteFromExcelDialogItem> items, Set<String> treeVariables)
    {
        // Order matters: the first valid occurrence of a name claims it and later ones are marked
        // duplicates. Invalid names are never added to the set, so they cannot make another row a
        // duplicate. For example, with rows "Cost" and "cost" and a tree that already has "cost",
        // the first row gets no error but the warning "Variable is already defined", and the
        // second gets "Duplicate variable name" with no warning.
        var uniqueVariables = new HashSet<String>();
        
        for (var item : items)
        {
            String lowercaseName = item.name.toLowerCase(Locale.ROOT);
            
            if (!SemanticUtil.isValidNameVariableTrackerTableDist(item.name))
            {
                item.error = "Invalid variable name";
            }
            else if (uniqueVariables.contains(lowercaseName))
            {
                item.error = "Duplicate variable name";
            }
            else
            {
                item.error = null;
                uniqueVariables.add(lowercaseName);
            }
            
            // A warning is set only on error-free rows, and each run resets both fields, so stale
            // messages are cleared.
            item.warning = item.error == null && treeVariables.contains(lowercaseName) ? "Variable is already defined" : null;
        }
    }
    
    /**
     * Returns null if OK was never pressed.
     */
    public List<PasteFromExcelDialogItem> getSelectedVariableItems()
    {
        return selectedVariableItems;
    }
    
}
