/*
 * Lets a user reorder a fixed list of named items in a two-column table and reports the resulting
 * order as zero-based original positions. Each row holds its Item as widget data. The up and down
 * buttons swap the texts and data of two adjacent rows, so no row is created or removed after
 * construction. Reset writes the constructor's list back in its original order, and getIndexes
 * reads each row's data from top to bottom.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class OrderComposite extends Composite {

    /**
     * Holds one row per Item in the constructor's list for the widget's whole life; reset and the
     * move buttons rely on that row count staying fixed.
     */
    private final Table table;
    private final Button upButton;
    private final Button downButton;
    private final Button resetButton;

    public OrderComposite(Composite parent, Optional<String> selectionName, List<Item> items) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));

        // The prompt label is added only when a selection name is given; it spans both grid
        // columns so the button column and the table sit side by side below it.
        selectionName.ifPresent(s -> {
            Label label = new Label(this, SWT.NONE);
            label.setText("Select " + s + " to move:");
            label.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
        });

        Composite buttonsContainer = new Composite(this, SWT.NONE);
        buttonsContainer.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
        buttonsContainer.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());

        upButton = new Button(buttonsContainer, SWT.PUSH);
        upButton.setImage(Activator.getDefault().getImage("icons/etool16/up.png"));
        upButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Both move buttons start disabled because no row is selected yet; onTableSelectionChanged
        // enables them.
        upButton.setEnabled(false);
        downButton = new Button(buttonsContainer, SWT.PUSH);
        downButton.setImage(Activator.getDefault().getImage("icons/etool16/down.png"));
        downButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        downButton.setEnabled(false);

        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TableColumn indexColumn = new TableColumn(table, SWT.NONE);
        indexColumn.setText("Index");
        TableColumn columnName = new TableColumn(table, SWT.NONE);
        columnName.setText("Name");
        IntStream.range(0, items.size()).forEach(index -> {
            OrderComposite.Item item = items.get(index);
            TableItem tableItem = new TableItem(table, SWT.NONE);
            // The Index column shows the item's own index, not the row position, so after moves it
            // still shows where each row started.
            tableItem.setText(0, Integer.toString(item.index));
            tableItem.setText(1, item.name);
            tableItem.setData(item);
        });
        indexColumn.pack();
        columnName.pack();

        resetButton = new Button(buttonsContainer, SWT.PUSH);
        resetButton.setText("Reset");
        resetButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

        // Restores the rows by position from items; it does not change the selection or whether
        // the move buttons are enabled.
        resetButton.addSelectionListener((SimpleSelectionListener) () -> {
            IntStream.range(0, items.size()).forEach(index -> {
                Item item = items.get(index);
                TableItem tableItem = table.getItem(index);
                tableItem.setText(0, Integer.toString(item.index));
                tableItem.setText(1, item.name);
                tableItem.setData(item);
            });
        });

        table.addSelectionListener((SimpleSelectionListener) this::onTableSelectionChanged);

        upButton.addSelectionListener((SimpleSelectionListener) () -> {
            int selectionIndex = table.getSelectionIndex();
            // The guard keeps the top row from moving up, and the selection follows the moved row
            // so repeated clicks keep moving the same item.
            if (selectionIndex > 0) {
                swapRows(table, selectionIndex, selectionIndex - 1);
                table.select(selectionIndex - 1);
            }
        });

        downButton.addSelectionListener((SimpleSelectionListener) () -> {
            int selectionIndex = table.getSelectionIndex();
            // The last row cannot move down; with three items only rows 0 and 1 pass this test.
            if (selectionIndex >= 0 && selectionIndex < items.size() - 1) {
                swapRows(table, selectionIndex, selectionIndex + 1);
                table.select(selectionIndex + 1);
            }
        });
    }

    /**
     * Enables both buttons whenever any row is selected, even the top or bottom row; the guards in
     * the button listeners make such clicks do nothing.
     */
    private void onTableSelectionChanged() {
        boolean enabled = table.getSelectionIndex() >= 0;
        this.upButton.setEnabled(enabled);
        this.downButton.setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
        if (enabled) {
            this.onTableSelectionChanged();
        } else {
            this.upButton.setEnabled(false);
            this.downButton.setEnabled(false);
        }
        this.resetButton.setEnabled(enabled);
    }

    /**
     * Swaps only the text and data, not the TableItem objects, so row positions stay stable; the
     * caller moves the selection itself.
     */
    private static void swapRows(Table table, int index1, int index2) {
        TableItem tableItem1 = table.getItem(index1);
        TableItem tableItem2 = table.getItem(index2);
        Item item1 = (Item) tableItem1.getData();
        Item item2 = (Item) tableItem2.getData();
        tableItem1.setText(0, Integer.toString(item2.index));
        tableItem1.setText(1, item2.name);
        tableItem1.setData(item2);
        tableItem2.setText(0, Integer.toString(item1.index));
        tableItem2.setText(1, item1.name);
        tableItem2.setData(item1);
    }

    /**
     * Example: names A, B, C get indexes 1, 2, 3; selecting C and pressing up gives rows A, C, B,
     * so this returns [0, 2, 1].
     */
    public int[] getIndexes() {
        return Arrays.stream(table.getItems())
                .map(tableItem -> (Item) tableItem.getData())
                .mapToInt(item -> item.index - 1) // The items are 1-indexed, but we need 0-indexed
                .toArray();
    }

    public static final class Item {
        public final int index;
        public final String name;

        Item(int index, String name) {
            this.index = index;
            this.name = name;
        }

        /**
         * Numbers the names from 1 in list order, matching the 1-based indexes that getIndexes
         * later converts.
         */
        public static List<Item> get(List<String> names) {
            return Streams.mapWithIndex(names.stream(), (name, index) -> new Item((int) index + 1, name)).toList();
        }
    }

}
