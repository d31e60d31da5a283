/*
 * Builds a check-box strategy picker in one of three modes and reports the choice as either an
 * error message or zero-based row indexes. SINGLE shows one table in which a click leaves only the
 * clicked row checked. PAIR shows one table with rows 0 and 1 pre-checked and free toggling.
 * ORDERED_PAIR shows comparator and baseline tables side by side, pre-checked at rows 0 and 1,
 * whose listeners keep one checked row per table on different rows. getSelectedStrategies reads
 * and validates the check state only when called.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import io.atlassian.fugue.Either;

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

  public enum StrategySelectionMode {
    SINGLE,
    PAIR,
    ORDERED_PAIR;
  }

  private final StrategySelectionMode mode;
  private Table comparatorTable;
  private Table baselineTable;
  private Table strategiesTable;

  public StrategiesSelectionComposite(Composite parent, ImmutableList<String> strategyNames, StrategySelectionMode mode) {
    super(parent, SWT.NONE);

    this.mode = mode;

    // Two columns let the grid place both labels on the first row and both tables beneath them on
    // the second; this depends on the labels being created before the tables.
    final int numColumns = mode == StrategySelectionMode.ORDERED_PAIR ? 2 : 1;
    this.setLayout(GridLayoutFactory.swtDefaults()
        .margins(0, 0)
        .numColumns(numColumns)
        .equalWidth(true)
        .create());
    this.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, true)
        .create());

    if (mode == StrategySelectionMode.ORDERED_PAIR) {
      new Label(this, SWT.NONE).setText("Comparator");
      new Label(this, SWT.NONE).setText("Baseline");
      comparatorTable = createTable(this, strategyNames, 0);
      baselineTable = createTable(this, strategyNames, 1);
      // Each table's listener also edits the other table, so both tables need one.
      addTableCheckListener(comparatorTable, baselineTable);
      addTableCheckListener(baselineTable, comparatorTable);
    } else if (mode == StrategySelectionMode.PAIR) {
      strategiesTable = createTable(this, strategyNames, 0, 1);
    } else if (mode == StrategySelectionMode.SINGLE) {
      strategiesTable = createTable(this, strategyNames, 0);
      // Toggling a check box also raises a selection event, so checking or selecting any row
      // unchecks every other row.
      strategiesTable.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
        for (TableItem i : strategiesTable.getItems()) {
          i.setChecked(i == e.item);
        }
      }));
    }
  }

  /**
   * Left holds a message for the user and Right holds indexes. For ORDERED_PAIR the result is
   * comparator then baseline, so comparator row 2 with baseline row 0 gives {2, 0}. SINGLE has no
   * count check, so it can return an empty array.
   */
  public Either<String, int[]> getSelectedStrategies() {
    if (mode == StrategySelectionMode.ORDERED_PAIR) {
      final int[] selectedComparator = getCheckedIndexes(comparatorTable);
      final int[] selectedBaseline = getCheckedIndexes(baselineTable);
      if (selectedComparator.length != 1 || selectedBaseline.length != 1) {
        return Either.left("You must select two strategies");
      } else if (selectedComparator[0] == selectedBaseline[0]) {
        return Either.left("You must select two different strategies");
      } else {
        return Either.right(Ints.concat(selectedComparator, selectedBaseline));
      }
    } else {
      final int[] selectedStrategies = getCheckedIndexes(strategiesTable);
      if (mode == StrategySelectionMode.PAIR && selectedStrategies.length != 2) {
        return Either.left("You must select two strategies");
      } else {
        return Either.right(selectedStrategies);
      }
    }
  }

  /**
   * Only the tables built for the current mode are non-null, and each of them is switched along
   * with the composite.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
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

  /**
   * Rows whose index appears in selected start checked.
   */
  private static Table createTable(Composite parent, ImmutableList<String> strategyNames, int...selected) {
    // check-box table with scroll bars, border and full-row selection
    Table table = new Table(parent, SWT.CHECK | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.NO_SCROLL); 
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    for (int i = 0 ; i < strategyNames.size() ; i++) {
      // A null or empty name becomes a one-based default, so an unnamed third entry shows as
      // "Strategy 3".
      String name = Objects.requireNonNullElse(Strings.emptyToNull(strategyNames.get(i)), "Strategy " + (i + 1));
      // A 40-character name is cut to its first 30 characters plus "...", 33 in all.
      if (name.length() > 35) {
        name = name.substring(0, 30) + "...";
      }
      TableItem item = new TableItem(table, SWT.NONE);
      item.setText(name);
      item.setChecked(Ints.contains(selected, i));
    }
    return table;
  }

  private static void addTableCheckListener(Table thisTable, Table otherTable) {
    thisTable.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      // Plain row selection without a check-box toggle is ignored.
      if (e.detail == SWT.CHECK) {
        // The item count of this table also indexes the other table, because both tables are built
        // from the same names.
        final int count = thisTable.getItemCount();
        final TableItem clickedItem = (TableItem)e.item;
        final OptionalInt oldChecked = IntStream.range(0, count)
            .filter(i -> thisTable.getItem(i).getChecked() && thisTable.getItem(i) != clickedItem)
            .findFirst();
        final OptionalInt otherChecked = IntStream.range(0, count)
            .filter(i -> otherTable.getItem(i).getChecked())
            .findFirst();
        final int clickedItemIndex = IntStream.range(0, count)
            .filter(i -> thisTable.getItem(i) == clickedItem)
            .findFirst()
            .getAsInt();

        // A new row was checked while another was already checked, so the old row is cleared. If
        // the new row is the one checked in the other table, the tables swap. For example, with
        // this table at 1 and the other at 3, clicking 3 here moves this table to 3 and the other
        // to 1.
        if (oldChecked.isPresent() && oldChecked.getAsInt() != clickedItemIndex) {
          thisTable.getItem(oldChecked.getAsInt()).setChecked(false);
          if (clickedItemIndex == otherChecked.getAsInt()) {
            otherTable.getItem(otherChecked.getAsInt()).setChecked(false);
            otherTable.getItem(oldChecked.getAsInt()).setChecked(true);
          }
        }

        // No other row is checked here, so the click unchecked this table's only row. The tables
        // then swap rows, which needs a checked row in the other table. For example, with this
        // table at 2 and the other at 0, this table moves to 0 and the other to 2.
        if (oldChecked.isEmpty()) {
          thisTable.getItem(otherChecked.getAsInt()).setChecked(true);
          otherTable.getItem(otherChecked.getAsInt()).setChecked(false);
          otherTable.getItem(clickedItemIndex).setChecked(true);
        }
      }
    }));
  }

  /**
   * Indexes come back in ascending row order.
   */
  private static int[] getCheckedIndexes(Table table) {
    final TableItem[] items = table.getItems();
    return IntStream.range(0, items.length)
        .filter(i -> items[i].getChecked())
        .toArray();
  }
}
