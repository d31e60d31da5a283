/*
 * Holds the working copy of one kind of link for a table on the dynamic links page. It builds a
 * multi-select table with equally weighted columns and a row of Add, Remove and Remove All
 * buttons. Only Remove gets a handler here, and redrawing is left to the subclass's refresh.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.dynamiclinks;

import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract class DynamicLinksTableEditor<T extends DynamicLinkPrefs.Link> extends Composite 
{
    protected final DynamicLinksPage dlPage;
    /**
     * This class owns the list. getLinks returns it directly, so callers see later edits, while
     * setLinks copies elements into it.
     */
    protected final List<T> links = new ArrayList<>();
    protected Table table;
    protected TableViewer tableViewer;
    protected Button buttonAdd;
    protected Button buttonRemoveInputs;
    protected Button buttonRemoveAllInputs;
    
    public DynamicLinksTableEditor(final Composite parent, final DynamicLinksPage dlPage) 
    {
        super(parent, SWT.NONE);
        this.dlPage = dlPage;
        setLayout(GridLayoutFactory.fillDefaults().create());
        setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    }
    
    /**
     * Every column gets weight 1, so the columns share the width equally; three columns each take
     * a third. The table keeps a minimum height of 100 pixels.
     */
    protected void createTable(final String[] columnTitles) 
    {
        /* The table */
        final Composite tableComposite = new Composite(this, SWT.NONE);
        tableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).minSize(0, 100).create());
        final TableColumnLayout tableViewerLayout = new TableColumnLayout();
        tableComposite.setLayout(tableViewerLayout);
        
        // createTable sets only the table, so the subclass must set tableViewer before Remove can
        // be used.
        table = new Table(tableComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setHeaderBackground(getBackground());

        for(int i = 0; i < columnTitles.length; ++i) {
            final TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(columnTitles[i]);
            tableViewerLayout.setColumnData(column, new ColumnWeightData(1));
        }
    }
    
    protected void createButtons()
    {
        /* The buttons */
        final Composite buttonsComposite = new Composite(this, SWT.NONE);
        // Three columns place the three buttons in a single row.
        buttonsComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).margins(0, 0).create());
        buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        buttonAdd = DialogUtilities.createButtonWH(buttonsComposite, Messages.dlg_DynamicLinksEditor_Add);
        buttonRemoveInputs = DialogUtilities.createButtonWH(buttonsComposite, Messages.dlg_DynamicLinksEditor_Remove);
        buttonRemoveAllInputs = DialogUtilities.createButtonWH(buttonsComposite, Messages.dlg_DynamicLinksEditor_RemoveAll);

        buttonRemoveInputs.addSelectionListener((SimpleSelectionListener) () -> 
        {
            // Removes the selected elements by equality, then calls refresh to redraw the table.
            links.removeAll(((IStructuredSelection) tableViewer.getSelection()).toList());
            refresh();
        });
    }

    public List<T> getLinks() 
    {
        return links;
    }
    
    /**
     * Clears before copying, so the argument must be a different list than getLinks() returns, or
     * it ends up empty.
     */
    public void setLinks(final List<T> links)
    {
        this.links.clear();
        this.links.addAll(links);
        refresh();
    }

    /**
     * Called after every change to links, and must bring the table in line with it.
     */
    abstract protected void refresh();
}
