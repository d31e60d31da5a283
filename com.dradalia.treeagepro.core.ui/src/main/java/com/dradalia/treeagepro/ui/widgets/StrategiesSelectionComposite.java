/*
 * Lets the user pick strategies by index from check tables in one of three modes: a single
 * strategy, an unordered pair, or an ordered comparator/baseline pair. The mode fixed at
 * construction decides which tables exist: ORDERED_PAIR builds two side-by-side tables with
 * headings, and the other modes build one. Constructor listeners keep each mode's checks
 * consistent as the user clicks. setSelectedStrategies and getSelectedStrategies write and read
 * the checks as item indexes, and getSelectedStrategies returns an error message when the
 * selection does not fit the mode.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import io.atlassian.fugue.Either;

import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public final class StrategiesSelectionComposite extends Composite {

    private final StrategySelectionMode mode;
    /**
     * Comparator and baseline tables exist only in ORDERED_PAIR and strategiesTable only in the
     * other modes, so the fields for the unused mode stay null.
     */
    private Table comparatorTable;
    private Table baselineTable;
    private Table strategiesTable;

    public enum StrategySelectionMode {
        SINGLE, PAIR, ORDERED_PAIR
    }

    public StrategiesSelectionComposite(final Composite parent, final List<String> strategyNames, final StrategySelectionMode mode) {
        super(parent, SWT.NONE);
        this.mode = mode;

        // Two columns put both headings on the first grid row and the two tables beneath them side
        // by side.
        final int columns = mode == StrategySelectionMode.ORDERED_PAIR ? 2 : 1;
        setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(columns).equalWidth(true).create());
        setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        if (mode == StrategySelectionMode.ORDERED_PAIR) {
            new Label(this, SWT.NONE).setText("Comparator");
            new Label(this, SWT.NONE).setText("Baseline");
            // Comparator starts on index 0 and baseline on index 1, so a valid ordered pair is
            // selected from the outset.
            comparatorTable = createTable(this, strategyNames, 0);
            baselineTable = createTable(this, strategyNames, 1);
            addTableCheckListener(comparatorTable, baselineTable);
            addTableCheckListener(baselineTable, comparatorTable);
        } else if (mode == StrategySelectionMode.PAIR) {
            strategiesTable = createTable(this, strategyNames, 0, 1);
        } else if (mode == StrategySelectionMode.SINGLE) {
            strategiesTable = createTable(this, strategyNames, 0);

            strategiesTable.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
                // keep only the selected item checked
                for (TableItem item : strategiesTable.getItems()) {
                    // Any selection event, including a check click, leaves only the event's item
                    // checked, which gives radio-like behaviour.
                    item.setChecked(item == event.item);
                }
            }));
        }
    }

    private void clearTableSelection(final Table table) {
        for (TableItem item : table.getItems()) {
            item.setChecked(false);
        }
    }

    /**
     * Expects one valid item index in SINGLE mode and two otherwise; in ORDERED_PAIR the first
     * goes to the comparator table and the second to the baseline. Existing checks are cleared
     * first.
     */
    public void setSelectedStrategies(final int[] strategies) {
        if (mode == StrategySelectionMode.SINGLE) {
            clearTableSelection(strategiesTable);
            strategiesTable.getItem(strategies[0]).setChecked(true);
        } else if (mode == StrategySelectionMode.PAIR) {
            clearTableSelection(strategiesTable);
            strategiesTable.getItem(strategies[0]).setChecked(true);
            strategiesTable.getItem(strategies[1]).setChecked(true);
        } else {
            clearTableSelection(comparatorTable);
            clearTableSelection(baselineTable);
            comparatorTable.getItem(strategies[0]).setChecked(true);
            baselineTable.getItem(strategies[1]).setChecked(true);
        }
    }

    public Either<String, int[]> getSelectedStrategies() {
        if (mode == StrategySelectionMode.ORDERED_PAIR) {
            int[] comparatorIndexes = getCheckedIndexes(comparatorTable);
            int[] baselineIndexes = getCheckedIndexes(baselineTable);

            // Each table must hold exactly one check and the two must differ; the result is then
            // comparator then baseline, e.g. comparator 2 and baseline 0 give [2, 0].
            if (comparatorIndexes.length != 1 || baselineIndexes.length != 1) {
                return Either.left("You must select two strategies");
            } else if (comparatorIndexes[0] == baselineIndexes[0]) {
                return Either.left("You must select two different strategies");
            } else {
                return Either.right(Ints.concat(comparatorIndexes, baselineIndexes));
            }
        } else {
            final int[] selectedStrategies = getCheckedIndexes(strategiesTable);
            // SINGLE mode does no count check, so its array may be empty or longer than one; PAIR
            // needs exactly two, e.g. checks on items 0 and 3 return [0, 3].
            if (mode == StrategySelectionMode.PAIR && selectedStrategies.length != 2) {
                return Either.left("You must select two strategies");
            }

            return Either.right(selectedStrategies);
        }
    }

    public void addListener(final SimpleSelectionListener listener) {
        // The callback receives no event; it is registered after the constructor's listeners, so
        // it runs once they have adjusted the checks.
        SelectionListener sl = SelectionListener.widgetSelectedAdapter(e -> listener.widgetSelected());
        if (mode != StrategySelectionMode.ORDERED_PAIR) {
            strategiesTable.addSelectionListener(sl);
        } else {
            comparatorTable.addSelectionListener(sl);
            baselineTable.addSelectionListener(sl);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Null checks are needed because only the current mode's tables are created.
        if (comparatorTable != null) {
            comparatorTable.setEnabled(enabled);
        }
        if (baselineTable != null) {
            baselineTable.setEnabled(enabled);
        }
        if (strategiesTable != null) {
            strategiesTable.setEnabled(enabled);
        }
    }

    private static Table createTable(final Composite parent, final List<String> strategyNames, final int... selection) {
        final Table table = new Table(parent, (SWT.CHECK | SWT.RADIO | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL));
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (int i = 0; i < strategyNames.size(); i++) {
            // Empty or null names become a 1-based placeholder, e.g. an empty third name shows as
            // "Strategy 3"; the text is then passed to truncateString with a limit of 35.
            final String name = StringUtil.truncateString(Objects.requireNonNullElse(Strings.emptyToNull(strategyNames.get(i)), "Strategy " + (i + 1)), 35);
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(name);
            // Items whose index appears in the selection varargs start checked.
            item.setChecked(Ints.contains(selection, i));
        }
        return table;
    }

    private static void addTableCheckListener(final Table table, final Table oppositeTable) {
        table.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
            if (event.detail == SWT.CHECK) {
                final int itemCount = table.getItemCount();
                final TableItem item = (TableItem) event.item;
                // uncheckItem is the first other checked item in this table, oppositeTableName is
                // the first checked index in the other table, and index is the clicked item's
                // position; both tables are read with this table's item count.
                final OptionalInt uncheckItem = IntStream.range(0, itemCount)
                        .filter(i -> table.getItem(i).getChecked() && table.getItem(i) != item)
                        .findFirst();
                final OptionalInt oppositeTableName = IntStream.range(0, itemCount)
                        .filter(i -> oppositeTable.getItem(i).getChecked())
                        .findFirst();
                final int index = IntStream.range(0, itemCount).filter(i -> table.getItem(i) == item).findFirst().getAsInt();

                // Checking another item moves this table's single check to it. If that clashes
                // with the other table's pick, the tables swap, e.g. comparator 0 and baseline 1,
                // then checking comparator 1, gives comparator 1 and baseline 0.
                if (uncheckItem.isPresent() && uncheckItem.getAsInt() != index) {
                    table.getItem(uncheckItem.getAsInt()).setChecked(false);
                    if (index == oppositeTableName.getAsInt()) {
                        oppositeTable.getItem(oppositeTableName.getAsInt()).setChecked(false);
                        oppositeTable.getItem(uncheckItem.getAsInt()).setChecked(true);
                    }
                }

                // No other item is checked, as when the user unchecks this table's only check; the
                // picks then swap, e.g. unchecking comparator 0 with baseline 1 gives comparator 1
                // and baseline 0. The other table must have a checked item, since getAsInt throws
                // otherwise.
                if (uncheckItem.isEmpty()) {
                    table.getItem(oppositeTableName.getAsInt()).setChecked(true);
                    oppositeTable.getItem(oppositeTableName.getAsInt()).setChecked(false);
                    oppositeTable.getItem(index).setChecked(true);
                }
            }
        }));
    }

    private static int[] getCheckedIndexes(final Table table) {
        final TableItem[] items = table.getItems();
        // Indexes come out in ascending table order.
        return IntStream.range(0, items.length).filter(i -> items[i].getChecked()).toArray();
    }

}
