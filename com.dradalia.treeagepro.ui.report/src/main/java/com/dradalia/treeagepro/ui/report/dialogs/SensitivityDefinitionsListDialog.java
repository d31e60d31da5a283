/*
 * A resizable dialog lists, with a checkbox per row, the tree nodes that
 * SemanticUtil.getDefinitionsInContext collects for a variable and a starting node. The caller's
 * selectedDefinitions list checks the matching rows when the dialog area is built. On OK that same
 * list is cleared and refilled with the checked rows' nodes, so the caller reads the result from
 * its own list. Each row shows the node's trimmed label with its ID, and the variable's definition
 * value at that node.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SensitivityDefinitionsListDialog extends Dialog {
    private static final int NODE_COLUMN_INDEX = 0;
    private static final int DEFINITION_COLUMN_INDEX = 1;
    private static final String[] columnNames = new String[] {
        Messages.dlg_SensitivityDefinitionsListDialog_Node, Messages.dlg_SensitivityDefinitionsListDialog_Definition};
    /**
     * Its length sets the column count, and columnNames is indexed in parallel with it, so the two
     * arrays must stay the same length.
     */
    private static final String[] columnProperties = new String[] {"node", "definition"};

    private Table table;
    private TableViewer tableViewer;
    private final Variable variable;
    private final List<TreeNode> selectedDefinitions;
    private final List<TreeNode> definedAt;

    public SensitivityDefinitionsListDialog(Shell parentShell, Variable variable,
            List<TreeNode> selectedDefinitions, TreeNode firstRelevantNode) {
        super(parentShell);
        this.variable = variable;
        // Kept by reference, not copied: okPressed overwrites it in place, and Cancel leaves it as
        // it was.
        this.selectedDefinitions = selectedDefinitions;
        definedAt = new ArrayList<TreeNode>();
        // Collects the candidate rows once, at construction; later changes to the tree do not
        // reach the table.
        SemanticUtil.getDefinitionsInContext(variable, firstRelevantNode, definedAt);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.dlg_SensitivityDefinitionsListDialog_VariablesDefinitions);
        shell.setSize(500, 350);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        createTable(dialogArea);
        createTableViewer();
        // Must follow createTableViewer, since the table has no items to check until the viewer's
        // input is set.
        selectDefinitions();

        return dialogArea;
    }

    @Override
    protected void okPressed() {
    	// Read before super.okPressed, which closes the dialog and disposes the table.
    	selectedDefinitions.clear();
        for (TableItem item : table.getItems()) {
        	if (item.getChecked()) {
        		selectedDefinitions.add((TreeNode) item.getData());
        	}
        }
        super.okPressed();
    }

    private void createTable(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        container.setLayoutData(gridData);

        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        container.setLayout(tableColumnLayout);

        table = new Table(container, SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        ColumnLayoutData[] columnLayoutData = new ColumnLayoutData[columnProperties.length];
        TableColumn[] columns = new TableColumn[columnProperties.length];
        for (int i = 0; i < columnProperties.length; i++) {
            columnLayoutData[i] = new ColumnWeightData(1);
            columns[i] = new TableColumn(table, SWT.NONE);
            tableColumnLayout.setColumnData(columns[i], columnLayoutData[i]);
            columns[i].setText(columnNames[i]);
        }
    }

    private void createTableViewer() {
        tableViewer = new TableViewer(table);

        IContentProvider contentProvider = new ArrayContentProvider();

        tableViewer.setContentProvider(contentProvider);

        ILabelProvider labelProvider = new TableLabelProvider();
        tableViewer.setLabelProvider(labelProvider);

        // Passes an array copy of definedAt as the viewer's input.
        tableViewer.setInput(definedAt.toArray());
    }

    private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

        public String getColumnText(Object element, int columnIndex) {
            TreeNode node = (TreeNode) element;
            switch (columnIndex) {
                case NODE_COLUMN_INDEX:
                    return node.getLabelTrimmed() + " (" + node.getNameID() + ")"; //$NON-NLS-1$//$NON-NLS-2$
                case DEFINITION_COLUMN_INDEX:
                    // Looks up this dialog's variable on each node to show the definition value
                    // there.
                    return node.findVariableDefinition(variable).getValue();
            }
            return ""; //$NON-NLS-1$
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }

    public List<TreeNode> getSelectedDefinitions() {
        return selectedDefinitions;
    }

    private void selectDefinitions() {
    	for (TableItem item : table.getItems()) {
			// contains uses equals, so a row is checked when any entry of the caller's list equals
			// its node.
			item.setChecked(selectedDefinitions.contains(item.getData()));
		}
    }
}
