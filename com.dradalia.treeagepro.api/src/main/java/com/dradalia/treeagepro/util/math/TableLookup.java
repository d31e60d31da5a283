package com.dradalia.treeagepro.util.math;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;

import gnu.trove.map.TDoubleObjectMap;
import gnu.trove.map.hash.TDoubleObjectHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

/**
 * Speeds up non-cached linear search.
 */
public final class TableLookup {
	private double indexRangeLow;
	private double indexRangeHigh;
	private final List<TableRow> sortedList;
	private final TDoubleObjectMap<TableRow> map;
    private final Table treeTable;
    private final int defaultColumn;
	private final int columnsCount;
    private final boolean checkIndexEdges;
    private final boolean useZeroIfOutOfRange;
	private int rowsCount;

	public double getIndexRangeLow() {
		return indexRangeLow;
	}

	public double getIndexRangeHigh() {
		return indexRangeHigh;
	}

	public TDoubleObjectMap<TableRow> getMap() {
		return map;
	}

    public int getDefaultColumn() {
		return defaultColumn;
	}

	public boolean isCheckIndexEdges() {
		return checkIndexEdges;
	}

	public boolean useZeroIfOutOfRange() {
		return useZeroIfOutOfRange;
	}

    public TableLookup(Table treeTable) {
        this.treeTable = treeTable;

		defaultColumn = treeTable.getDefaultColumn();
		columnsCount = treeTable.getColumnsCount();
		checkIndexEdges = treeTable.isCheckIndexEdges();
		useZeroIfOutOfRange = treeTable.isUseZeroIfOutOfRange();

		sortedList = new ArrayList<>();
		map = new TDoubleObjectHashMap<>();

		// Sorts the rows and sets the count and the range from the first and last sorted rows; a
		// table with no rows gets a NaN range.
		getSortedRowsForExact();

        // Notify me on table edits so I can recreate my cache
		addAdapter(new WeakReference<>(this), treeTable);
    }

	/**
	 * Static and holding only a weak reference, so the table's adapter list does not keep this
	 * lookup alive. Once the lookup is collected, the adapter removes itself on the next change.
	 */
	private static void addAdapter(final WeakReference<TableLookup> ref, Table treeTable) {
		treeTable.eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification msg) {
				TableLookup thisCache = ref.get();
				// If our cache has been gced, just remove the listener, we won't need it anymore
				if (thisCache == null)
					treeTable.eAdapters().remove(this);
				// Otherwise, update the values in it's cache
				else
					thisCache.getSortedRowsForExact();
			}
		});
	}

	public Table getTreeTable() {
		return treeTable;
	}

	public int getRowsCount() {
		return rowsCount;
	}

	public int getColumnsCount() {
		return columnsCount;
	}

	private void getSortedRowsForExact() {
        // Rows with equal index stay adjacent in sortedList, and the map keeps the last of them.
        map.clear();
        sortedList.clear();
        treeTable.getRows().stream().sorted(Comparator.comparingDouble(TableRow::getIndex)).forEach(cr -> {
            map.put(cr.getIndex(), cr);
			sortedList.add(cr);

        });
        rowsCount = sortedList.size();
        indexRangeLow = rowsCount == 0 ? Double.NaN : sortedList.get(0).getIndex();
        indexRangeHigh = rowsCount == 0 ? Double.NaN : sortedList.get(rowsCount - 1).getIndex();
	}

	/**
	 * Find the index of the table cell which is less than or equal to index.
	 * @param index the row index to look up
	 * @return -1 if index is out of lower range or the table has no rows, otherwise the position of the last sorted row whose index is no greater than index.
	 */
	public int findIndexLessThanEqualTo(double index) {
		// With no rows the range is NaN, so both comparisons are false. The loop is then skipped
		// and rowsCount - 1, which is -1, is returned.
		if (getRowsCount()  < 0 || index < indexRangeLow) {
			return -1;
		} else if (index >= indexRangeHigh) {
			return getRowsCount() - 1;
		} else {
			// Linear scan; with row indexes 1, 3, 5 and index 4 it returns 1, the row for 3.
			for (int r = 0; r < getRowsCount(); r++) {
				double i = sortedList.get(r).getIndex();
				if (i == index) return r;
				else if (i > index && r > 0) return r - 1;
			}
			// Just in case something weird happens...
			return getRowsCount() - 1;
		}
	}

	/**
	 * Get cell value, associated to index and column specified.
	 * WARNING: This method should only be used to get the value for a cell which EXACTLY matches the cell.
	 * @param index the exact row index
	 * @param column the column number
	 * @return cell value
	 */
	public double getCellExact(double index, int column) {
		// The index must equal a row's index exactly; no tolerance is applied to the double.
		return map.get(index).getValues().get(column);
	}

	public List<TableRow> getSortedList() {
		return sortedList;
	}
}
