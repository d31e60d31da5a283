/*
 * Shows a tree document's elements in an SWT tree wrapped by a JFace TreeViewer, with one column
 * per descriptor. The constructor must build the tree widget before the viewer, because
 * createTreeViewer wraps the tree field. A toolbar item group switches the viewer between a flat
 * provider and a category provider, and it shares one filter whose text setFilterText updates.
 * Before each viewer refresh or new input, refresh and documentChanged recompute calculation
 * requirements for distribution trees. Selection is read back from the data of the SWT items.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.filters.TreeElementsCategoriesFilter;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsSection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeElementsViewSorter;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.categories.CategoriesContentProvider;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.stream.Stream;

import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * JFace version of TreeElementsEditors
 *
 */
public class JFaceTreeElementsEditor extends TreeElementsEditor
{

    /**
     * Shared by the viewer and setFilterText, so changing its text needs a refresh before it takes
     * effect.
     */
    private final TreeElementsCategoriesFilter filter;
    /**
     * The two content providers the toolbar toggle swaps between; the viewer starts with
     * tableContentProvider.
     */
    private final CategoriesContentProvider treeContentProvider;
    private final TreeElementsContentProvider tableContentProvider;

    protected TreeViewer treeViewer;
    private Tree tree;
    private final ColumnDescriptor[] columns;


    /**
     * Columns are assigned before createTree runs, since createTree builds a tree column from each
     * descriptor.
     */
    public JFaceTreeElementsEditor(Composite parent, TreeSheetsConst.TreeType treeType, ColumnDescriptor[] columns, AbstractTreeElementsSection elemSection)
    {
        super(parent, treeType, elemSection);
        this.filter = new TreeElementsCategoriesFilter(treeType);
        this.treeContentProvider = new CategoriesContentProvider(treeType);
        this.tableContentProvider = new TreeElementsContentProvider(treeType);
        this.columns = columns;
        createTree();
        createTreeViewer();
    }

    protected void createTree()
    {
        tree = DialogUtilities.createTree(this);
        // Columns are created in array order, and updateColumnLabels relies on that index order
        // when it renames them.
        for (ColumnDescriptor col : columns)
        {
            TreeColumn tc = new TreeColumn(tree, SWT.NONE);
            tc.setText(col.name);
            tc.setWidth(col.width);
        }
    }

    public TreeViewer getTreeViewer()
    {
        return this.treeViewer;
    }

    protected void createTreeViewer()
    {
        this.treeViewer = new TreeViewer(tree);

        super.initFocusCellManager(this.treeViewer);

        treeViewer.addFilter(this.filter);
        treeViewer.setContentProvider(this.tableContentProvider);
        treeViewer.setLabelProvider(new TreeElementsLabelProvider(this));
        // Hash lookup maps elements to items through a hash table, so elements need consistent
        // equals and hashCode.
        treeViewer.setUseHashlookup(true);
        treeViewer.setCellModifier(new TreeElementsCellModifier(this));

        treeViewer.addSelectionChangedListener(event -> onTreeViewerSelectionChange());
        treeViewer.setComparator(new TreeElementsViewSorter());
        treeViewer.addDoubleClickListener(event -> {
            Object[] sel = getSelection();
            // The dialog is opened only for a TreeElement, and only while the owning section is
            // enabled.
            if (sel[0] instanceof TreeElement && section.isEnabled())
            {
                section.openAddEditDialog(getSelection()[0]);
            }
        });
    }

    @Override
    public void selectTreeElement(Object elem)
    {
        // Only top-level items are scanned, so elements nested under category items are not
        // visited; when several items match, the last match becomes the selection.
        for (TreeItem item : this.tree.getItems())
        {
            if (item.getData().equals(elem)) this.tree.setSelection(item);
        }
    }

    @Override
    public void updateColumnLabels()
    {
        // Each label is taken by index from the section's current descriptors, so there must be no
        // more descriptors than tree columns.
        ColumnDescriptor[] cols = this.section.getColumns();
        for (int i = 0; i < cols.length; i++)
        {
            tree.getColumn(i).setText(cols[i].name);
        }
    }

    @Override
    public Object[] getSelection()
    {
        // Returns the data objects of the selected SWT items in widget order, or an empty array
        // when nothing is selected.
        return Stream.of(tree.getSelection())
                .map(Widget::getData)
                .toArray();
    }

    @Override
    public void clearSelection()
    {
        // An open cell editor is cancelled first, so it closes without applying its value before
        // the selection is cleared.
        treeViewer.cancelEditing();
        treeViewer.setSelection(TreeSelection.EMPTY);
    }

    @Override
    protected void createToolBarActions()
    {
        super.createToolBarActions();

        itemGroup.addSelectionListener((SimpleSelectionListener) () -> {
            // The check compares against the category provider: if it is active the flat one is
            // restored, otherwise categories are shown, and expandAll then opens every category
            // node.
            if (treeViewer.getContentProvider().equals(treeContentProvider))
            {
                treeViewer.setContentProvider(tableContentProvider);
            }
            else
            {
                treeViewer.setContentProvider(treeContentProvider);
            }

            refresh();
            treeViewer.expandAll();
        });
    }

    @Override
    public Control getDragSource()
    {
        return tree;
    }

    @Override
    protected void documentChanged(TreeDocument treeDocument)
    {
        // The label provider gets fresh calculation requirements first, and setInput runs only for
        // a different document instance, because it rebuilds the viewer's items.
        setCalcRequirements();
        if (treeViewer.getInput() != treeDocument)
        {
            treeViewer.setInput(treeDocument);
        }
    }

    @Override
    public void setFilterText(String text)
    {
        // The refresh makes the viewer apply the new filter text.
        filter.setFilterText(text);
        refresh();
    }

    @Override
    public void refresh()
    {
        setCalcRequirements();
        // Each formula cell editor is rebound to the current document, so content assist and
        // parsing use its variables.
        for (var cellEditor : treeViewer.getCellEditors())
        {
            if (cellEditor instanceof FormulaCellEditor)
            {
                ((FormulaCellEditor) cellEditor).setProcessor(new ParseableContentAssistProcessor(getTreeDocument()));
                ((FormulaCellEditor) cellEditor).setDocument(getTreeDocument());
            }
        }

        if (getTreeDocument() != null)
        {
            // The preferences cache is cleared and read again through its getter, which happens
            // only when a document is present.
            treePreferencesCache = null;
            getTreePreferencesCache();
        }
        treeViewer.refresh();
        super.refresh();
    }

    private void setCalcRequirements()
    {
        // Only distribution trees with an active root node get requirements; these come from a
        // dummy analysis over the document's proxy adapter. The cast relies on the label provider
        // that createTreeViewer installs.
        if (getTreeType() == TreeSheetsConst.TreeType.DISTRIBUTIONS_TREE)
        {
            if (getTreeDocument() != null && getTreeDocument().getActiveRootNode() != null)
            {
                ((TreeElementsLabelProvider) treeViewer.getLabelProvider()).setCalcRequirements(
                        AnalysisBase.createDummyAnalysis().createCalcRequirements(TreeDocumentProxy.getAdapter(getTreeDocument()))
                );
            }
        }
    }
}
