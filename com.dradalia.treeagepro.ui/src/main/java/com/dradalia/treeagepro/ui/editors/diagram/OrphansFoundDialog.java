/*
 * Shows a warning dialog that lists orphan tree nodes and turns the user's button choice into a
 * SaveOrphansChoice. show is the entry point: it builds the dialog on the current display's active
 * shell, blocks in open and maps the returned button index. The button labels, the tooltips and
 * the switch in show all rely on one order: 0 fixes and saves, 1 saves without fixing, 2 cancels.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.util.IconUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * MessageDialog to confirm whether/how to save a model with orphaned nodes in it.
 */
final class OrphansFoundDialog extends MessageDialog {

    /**
     * The nodes listed in the table, one row each in list order. Only createCustomArea reads them.
     */
    private final List<TreeNode> orphans;

    private OrphansFoundDialog(Shell parentShell, List<TreeNode> orphans) {

        // The last argument makes button 0, "Fix and Save", the default button.
        super(parentShell, "Orphan Nodes Found", null,
            "DradaLia Pro has found orphan nodes in your model that are not included in your model structure. Orphan nodes are not used in calculations, so they should be removed from the model.",
            MessageDialog.WARNING,
            new String[] {
                "Fix and Save", "Don't Fix and Save", "Cancel"
            },
            0);

        this.orphans = orphans;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        super.createButtonsForButtonBar(parent);

        // MessageDialog uses each button's label index as its ID. These lookups hold only while
        // the enum constants are declared in the same order as the labels.
        getButton(SaveOrphansChoice.SAVE_AND_FIX.ordinal())
            .setToolTipText("Delete all orphan nodes and save the model (recommended)");
        getButton(SaveOrphansChoice.DONT_SAVE_AND_FIX.ordinal())
            .setToolTipText("Do not delete any orphan nodes and save the model");
        getButton(SaveOrphansChoice.CANCEL.ordinal()).setToolTipText("Do not save the model");
    }

    @Override
    protected boolean isResizable() {

        // Lets the user enlarge the window, and with it the table, which grabs the extra space.
        return true;
    }

    @Override
    protected Control createCustomArea(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label nodesLabel = new Label(container, SWT.NONE);
        nodesLabel.setText(
            orphans.size() + " orphan " + StringUtil.getNounForm(orphans.size(), "node") + " detected:");

        Composite tableComposite = new Composite(container, SWT.NONE);
        // The 200-pixel height hint sets the table's preferred height. The grab flags let the
        // table grow when the dialog is enlarged.
        GridData tableGridData = GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200)
                                                .create();
        tableComposite.setLayoutData(tableGridData);
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableComposite.setLayout(tableColumnLayout);

        Table orphansTable = new Table(tableComposite, SWT.BORDER);
        orphansTable.setHeaderVisible(false);
        orphansTable.setLinesVisible(false);

        TableColumn orphansTableColumn = new TableColumn(orphansTable, SWT.NONE);
        // A weight of 1 on the only column makes it fill the whole table width.
        tableColumnLayout.setColumnData(orphansTableColumn, new ColumnWeightData(1));
        orphansTableColumn.setText("Tree Node");

        // suppress selection and hover highlighting
        orphansTable.addListener(SWT.EraseItem, event -> {
            // Clearing these bits before each row is drawn keeps every row plain, so the list
            // reads as a static report.
            event.detail &= ~SWT.SELECTED;
            event.detail &= ~SWT.HOT;
        });

        for (TreeNode orphan : orphans) {
            TableItem item = new TableItem(orphansTable, SWT.NONE);
            item.setImage(getNodeImage(orphan));
            item.setText(SemanticUtil.getNodeLabelWithID(orphan));
        }

        return parent;
    }

    private static Image getNodeImage(TreeNode treeNode) {

        // The node subtype picks the icon when present, otherwise the node type does. If both are
        // null, requireNonNullElse throws NullPointerException.
        return IconUtil.getNodeIcon(Objects.requireNonNullElse(treeNode.getNodeSubtype(),
            treeNode.getNodeType()));
    }

    static SaveOrphansChoice show(List<TreeNode> orphans) {

        // Display.getCurrent() is null off the UI thread, so show must run on that thread. open
        // blocks until the dialog closes and returns the pressed button's index.
        int buttonId = new OrphansFoundDialog(Display.getCurrent().getActiveShell(), orphans).open();

        return switch (buttonId) {
            case 0 -> SaveOrphansChoice.SAVE_AND_FIX;
            case 1 -> SaveOrphansChoice.DONT_SAVE_AND_FIX;
            // Any other code, such as closing the window without pressing a button, counts as
            // cancel.
            default -> SaveOrphansChoice.CANCEL;
        };

    }
}
