/*
 * Edits the analysis inputs linked to named cells of a spreadsheet, in a five-column table of
 * output, statistic, strategy, linked cell and description. Each row is a
 * DynamicLinkStatisticsInput kept in links. The label provider turns a row's stored codes into
 * combo texts, and the cell modifier turns chosen combo indexes back into codes. The output combo
 * lists payoffs, then sorted trackers, then distributions, and getLinkAttrubute and modify convert
 * between a position in that list and the stored P, T or D code. Cell names come from the provider
 * through onProviderUpdate, and a name used by one row is not offered to another. Every change
 * ends in refresh, which redraws the table, reattaches the combo editors and updates the buttons.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.dynamiclinks;

import com.google.common.collect.Lists;
import com.google.common.collect.ObjectArrays;
import com.dradalia.treeagepro.core.util.AttributesHelper;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs.DynamicLinkStatisticsInput;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.math.DistStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class DynamicLinksAnalysisInputEditor extends DynamicLinksTableEditor<DynamicLinkStatisticsInput>
{
    private static final String COL_ATTRIBUTE = "attribute";
    private static final String COL_STATISTIC = "statistic";
    private static final String COL_LINK = "link"; // names from spreadsheet
    private static final String COL_STRATEGY = "strategy";
    private static final String COL_DESCRIPTION = "description";
    private static final String[] columnNames = new String[]
    {
        "Output", "Statistic", "Strategy", Messages.dlg_DynamicLinksEditor_LinkedTo,
        Messages.dlg_DynamicLinksEditor_Description
    };

    /**
     * Texts for the output combo: payoff names, then "Tracker " plus each tracker name in sorted
     * order, then distribution names. Positions in this array are what getLinkAttrubute returns.
     */
    private final String[] attributes;
    /**
     * Sorted copy of the helper's trackers, so tracker positions in attributes and in modify
     * follow the same order.
     */
    private final String[] sortedTrackers;
    private final AttributesHelper attrHelper;
    /**
     * Cell names most recently reported by the provider; empty while no provider is set.
     */
    private final List<String> fieldNames = new ArrayList<>();

    /**
     * Set after the first no-names warning so that warning is shown at most once per editor.
     */
    boolean warnedNames;
    private final List<TableEditor> editors = new ArrayList<>();

    public DynamicLinksAnalysisInputEditor(Composite parent, DynamicLinksPage dynamicLinksPage)
    {
        super(parent, dynamicLinksPage);
        createTable();
        createButtons();
        createTableEditor();
        createActions();
        attrHelper = new AttributesHelper(dlPage.getTreeDocument(), new TreePreferencesCache(dlPage.getPrefSet()));
        String[] trackers = attrHelper.trackers.clone();
        Arrays.sort(trackers);
        sortedTrackers = trackers;
        List<String> trackerList = Lists.transform(Arrays.asList(trackers), s -> "Tracker " + s);
        String[] trackerStrings = trackerList.toArray(new String[0]);
        // payoffs, then trackers, then distributions
        String[] payoffTrackers = ObjectArrays.concat(attrHelper.payoffs, trackerStrings, String.class);
        attributes = ObjectArrays.concat(payoffTrackers, attrHelper.distributions, String.class);
    }

    public void refreshControls()
    {
        // Add stays enabled while the page clipboard holds something, even when no cell name is
        // free.
        buttonAdd.setEnabled(!dlPage.isClipboardEmpty() || !getFreeCellNames(null).isEmpty());
        buttonRemoveAllInputs.setEnabled(links.size() > 0);
        buttonRemoveInputs.setEnabled(table.getSelectionCount() > 0);
    }

    public void onProviderUpdate(DynamicLinksProvider provider, List<String> fieldNames)
    {
        // ignore events during cell editing
        if (tableViewer.isCellEditorActive())
        {
            return;
        }

        this.fieldNames.clear();

        // With a null provider the names stay cleared, so no cell is free and Add depends only on
        // the clipboard.
        if (provider != null)
        {
            this.fieldNames.addAll(fieldNames);

            // The warning needs a provider, no rows and no names; warnedNames limits it to the
            // first such update.
            if (links.size() == 0 && this.fieldNames.size() == 0 && !warnedNames)
            {
                warnedNames = true;
                MessageDialog.openWarning(getShell(),
                    Messages.dlg_DynamicLinksOutputEditor_cellNames,
                    Messages.dlg_DynamicLinksOutputEditor_noNames);
            }
        }

        refresh();
    }

    private void createTable()
    {
        super.createTable(columnNames);
        tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.setLabelProvider(new TableLabelProvider());
        tableViewer.setInput(links);
    }

    private void createTableEditor()
    {
        tableViewer.setColumnProperties(new String[]
        {
            COL_ATTRIBUTE, COL_STATISTIC, COL_STRATEGY, COL_LINK, COL_DESCRIPTION
        });
        // One combo editor serves all four combo columns, so getValue must load it with the items
        // for the column being edited each time.
        ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(table, new String[0],
            SWT.READ_ONLY);
        TextCellEditor textEditor = new TextCellEditor(table);
        // Opens the drop-down list as soon as editing starts, whether the edit was started by
        // mouse or by code.
        comboEditor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION
            | ComboBoxCellEditor.DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION);
        tableViewer.setCellEditors(
            new CellEditor[]
            {
                comboEditor,
                comboEditor,
                comboEditor,
                comboEditor,
                textEditor
            });
        tableViewer.addSelectionChangedListener(e -> refreshControls());
        tableViewer.setCellModifier(new TableCellModifier());
    }

    private void createActions()
    {
        buttonAdd.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DynamicLinksProvider provider = dlPage.getOrOpenDlinkProvider();
                if (provider == null)
                {
                    // if not picked yet, ignore
                    return;
                }

                // A new row takes the first name that no row uses yet.
                List<String> freeCellNames = getFreeCellNames(null);
                if (freeCellNames.isEmpty())
                {
                    MessageDialog.openInformation(getShell(), Messages.dlg_DynamicLinksEditor_AddDynamicLink,
                        Messages.dlg_DynamicLinksEditor_NoNamedCell);
                } else
                {
                    String excelVar = freeCellNames.get(0);
                    // The new row is the last entry, at links.size() - 1, and it is selected and
                    // scrolled into view only when add reports that the list changed.
                    if (links.add(new DynamicLinkStatisticsInput(excelVar, "")))
                    {
                        refresh();
                        int newRow = links.size() - 1;
                        table.select(newRow);
                        tableViewer.reveal(links.get(newRow));
                    }
                }
                refresh();
            }
        });

        buttonRemoveAllInputs.addSelectionListener((SimpleSelectionListener) () ->
        {
            links.clear();
            refresh();
        });
    }

    /**
     * Returns the provider's cell names minus those used by rows, but keeps the name passed as
     * currentCellToInclude so a row's own cell stays selectable; null keeps none. Example: names
     * A, B, C with rows on A and C, asked for C, give B and C.
     */
    private List<String> getFreeCellNames(String currentCellToInclude)
    {
        if (fieldNames.isEmpty())
        {
            // With no names known nothing is free, whatever the rows hold.
            return Collections.emptyList();
        }

        List<String> result = new ArrayList<>();
        result.addAll(fieldNames);

        for (DynamicLinkStatisticsInput dynamicLinkStatisticsInput : links)
        {
            // -- exclude filled cells
            if (!dynamicLinkStatisticsInput.getExcelVariable().equals(currentCellToInclude))
            {
                result.remove(dynamicLinkStatisticsInput.getExcelVariable());
            }
        }
        return result;
    }

    private class TableLabelProvider extends CustomLabelProvider
    {
        @Override
        public String getColumnText(Object element, int column)
        {
            DynamicLinkStatisticsInput input = (DynamicLinkStatisticsInput) element;

            switch (column)
            {
                case 0: // outcome
                    // getLinkAttrubute gives 0 for codes it cannot place, so such rows show the
                    // first entry.
                    return attributes[getLinkAttrubute(input)];
                case 1: // statistics
                    return DistStats.getStaticsicsArray()[input.statistic];
                case 2: // strategy
                    // Strategy is stored 1-based; a value beyond the helper's list is reset to 1
                    // here, so drawing the row changes it.
                    if (input.strategy > attrHelper.strategies.length)
                    {
                        input.strategy = 1;
                    }
                    return attrHelper.strategies[input.strategy - 1];
                case 3: // link
                    return input.getExcelVariable();
                case 4: // description
                    return input.getDescription();
                default:
                    return "";
            }
        }
    }

    private class TableCellModifier implements ICellModifier
    {
        @Override
        public boolean canModify(Object element, String property)
        {
            return true;
        }

        @Override
        public Object getValue(Object element, String property)
        {
            DynamicLinkStatisticsInput input = (DynamicLinkStatisticsInput) element;
            if (COL_ATTRIBUTE.equals(property))
            {
                // Each branch loads the shared combo with this column's items before returning the
                // index to select.
                ComboBoxCellEditor cellEditor = (ComboBoxCellEditor) tableViewer.getCellEditors()[0];
                cellEditor.setItems(attributes);
                return getLinkAttrubute(input);
            } else if (COL_STATISTIC.equals(property))
            {
                ComboBoxCellEditor cellEditor = (ComboBoxCellEditor) tableViewer.getCellEditors()[1];
                cellEditor.setItems(DistStats.getStaticsicsArray());
                return input.statistic;
            } else if (COL_STRATEGY.equals(property))
            {
                List<String> list = Arrays.asList(attrHelper.strategies);
                ComboBoxCellEditor cellEditor = (ComboBoxCellEditor) tableViewer.getCellEditors()[2];
                cellEditor.setItems(list.toArray(new String[list.size()]));
                // The stored 1-based strategy becomes a 0-based combo index; modify adds the 1
                // back.
                return input.strategy - 1;
            } else if (COL_LINK.equals(property))
            {
                // Offers the free names plus this row's own cell, and the row's position in that
                // list is the index to select.
                List<String> freeCellNames = getFreeCellNames(input.getExcelVariable());
                ComboBoxCellEditor cellEditor = (ComboBoxCellEditor) tableViewer.getCellEditors()[3];
                cellEditor.setItems(freeCellNames.toArray(new String[freeCellNames.size()]));
                return freeCellNames.indexOf(input.getExcelVariable());
            } else if (COL_DESCRIPTION.equals(property))
            {
                return input.getDescription();
            } else
            {
                return null;
            }
        }

        @Override
        public void modify(Object element, String property, Object value)
        {
            // The viewer passes the TableItem here rather than the row, so the row is taken from
            // the item's data.
            DynamicLinkStatisticsInput link = (DynamicLinkStatisticsInput) ((TableItem) element).getData();

            if (COL_ATTRIBUTE.equals(property))
            {
                // Maps the combo position back to a code, the reverse of getLinkAttrubute. Example
                // with 3 payoffs and 2 trackers: 1 gives "P2", 3 gives "T" plus the first sorted
                // tracker, and 6 gives "D2".
                int attr = (Integer) value;
                if (attr < attrHelper.payoffs.length)
                {
                    link.attribute = "P" + (attr + 1);
                } else
                {
                    attr -= attrHelper.payoffs.length;
                    if (attr < attrHelper.trackers.length)
                    {
                        link.attribute = "T" + (sortedTrackers[attr]);
                    } else
                    {
                        link.attribute = "D" + (attr - attrHelper.trackers.length + 1);
                    }
                }
            } else if (COL_STATISTIC.equals(property))
            {
                link.statistic = (Integer) value;
            } else if (COL_LINK.equals(property) && (Integer) value >= 0)
            {
                // Editor index 2 is the same shared combo, whose items getValue has just set to
                // the free cell names.
                link.setExcelVariable(((ComboBoxCellEditor) tableViewer.getCellEditors()[2]).getItems()[(Integer) value]);
            } else if (COL_STRATEGY.equals(property))
            {
                link.strategy = (Integer) value + 1;
            } else if (COL_DESCRIPTION.equals(property))
            {
                link.setDescription(value.toString());
            }

            refresh();
        }
    }

    /**
     * Converts a stored code to its position in attributes. "P<n>" gives n - 1, "T<name>" gives
     * the payoff count plus the tracker's place in sortedTrackers, matched ignoring case, and
     * "D<n>" gives payoffs plus trackers plus n - 1. A number beyond its list, an unknown tracker
     * or any other prefix gives 0.
     */
    private int getLinkAttrubute(DynamicLinkStatisticsInput dynamicLinkStatisticsInput)
    {
        String attr = dynamicLinkStatisticsInput.attribute;
        if (attr.startsWith("P"))
        {
            int idx = Integer.parseInt(attr.substring(1));
            if (idx <= attrHelper.payoffs.length)
            {
                return idx - 1;
            }
        } else if (attr.startsWith("T"))
        {
            attr = attr.substring(1);
            int idx = attrHelper.payoffs.length;
            for (String tracker : sortedTrackers)
            {
                if (tracker.equalsIgnoreCase(attr))
                {
                    return idx;
                }
                idx++;
            }
        } else if (attr.startsWith("D"))
        {
            int idx = Integer.parseInt(attr.substring(1));
            if (idx <= attrHelper.distributions.length)
            {
                return attrHelper.payoffs.length + attrHelper.trackers.length + idx - 1;
            }
        }
        return 0;
    }

    @Override
    protected void refresh()
    {
        tableViewer.refresh();
        // Reattaches the combo editors for columns 0 to 3 to the current rows, looking each row up
        // in links by its index.
        DynamicLinksPage.addComboEditors(table, tableViewer, editors, links::get, 0, 1, 2, 3);
        refreshControls();
        dlPage.reflowScrollComposite();
    }
}
