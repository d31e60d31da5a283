package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerConfig;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldConfig;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDisplayType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.birt.data.engine.api.IResultIterator;

/**
 * The fields of a tree or multi-column text report and how result rows become its items. Each
 * field sits on a tree level. The rows that share the values of a level's fields form one item of
 * that level, under the item they share on the level above. On the multi-column level (the level
 * of the MultiColumn or MultiColumnIndexHeader field) each value of that field is a column, and the
 * row's MultiColumnValue field fills the cell of that column.
 */
public class TreeReportConfig extends ViewerConfig {

	protected final CustomColumnsTextReport report;

	/** the multi-column keys in the order they were first met */
	private final List<String> multiColumns = new ArrayList<>();

	public TreeReportConfig(CustomColumnsTextReport report) {
		this.report = report;
	}

	public void addField(ViewerFieldConfig field) {
		fields.add(field);
		fieldsMap.put(field.getName(), fields.size() - 1);
	}

	public List<String> getMultiColumns() {
		return multiColumns;
	}

	void clearMultiColumns() {
		multiColumns.clear();
	}

	public ViewerFieldDataType getFieldType(int index) {
		return fields.get(index).getType();
	}

	private static boolean isMultiColumnHeader(ViewerFieldConfig field) {
		return field.getDisplayType() == ViewerFieldDisplayType.MultiColumn
				|| field.getDisplayType() == ViewerFieldDisplayType.MultiColumnIndexHeader;
	}

	/**
	 * The level of the multi-column header field, or -1 when the report has none.
	 */
	int getMultiColumnLevel() {
		return fields.stream().filter(TreeReportConfig::isMultiColumnHeader).mapToInt(ViewerFieldConfig::getLevel).findFirst().orElse(-1);
	}

	/**
	 * The number of levels whose items are rows of the viewer: those above the multi-column level.
	 */
	int getRowLevels() {
		int multiColumnLevel = getMultiColumnLevel();
		return multiColumnLevel >= 0 ? multiColumnLevel : getDepth();
	}

	private int getDepth() {
		return fields.stream().mapToInt(ViewerFieldConfig::getLevel).max().orElse(-1) + 1;
	}

	/**
	 * Reads the current row: each field's value by field name.
	 */
	Map<String, Object> readRow(IResultIterator result) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (ViewerFieldConfig field : fields) {
			values.put(field.getName(), getValue(result, field));
		}
		return values;
	}

	/**
	 * Notes the row's multi-column key, if the report has multi-columns.
	 */
	void noteMultiColumn(Map<String, Object> row) {
		fields.stream().filter(TreeReportConfig::isMultiColumnHeader).findFirst().ifPresent(field -> {
			String key = String.valueOf(row.get(field.getName()));
			if (!multiColumns.contains(key)) {
				multiColumns.add(key);
			}
		});
	}

	/**
	 * Puts a row into the item tree whose top-level items are roots, and gives the top-level item
	 * it went into. The rows of the deepest level stay apart unless they are multi-column cells;
	 * rowNumber keeps them so.
	 */
	TreeReportItem addRow(Map<String, Object> row, Map<String, TreeReportItem> roots, int rowNumber) {
		noteMultiColumn(row);
		int depth = getDepth();
		int multiColumnLevel = getMultiColumnLevel();
		Map<String, TreeReportItem> siblings = roots;
		TreeReportItem parent = null;
		TreeReportItem top = null;
		for (int level = 0; level < depth; level++) {
			final int l = level;
			List<ViewerFieldConfig> levelFields = fields.stream().filter(f -> f.getLevel() == l).toList();
			if (levelFields.isEmpty()) {
				continue;
			}
			String key;
			if (level == multiColumnLevel) {
				key = levelFields.stream().filter(TreeReportConfig::isMultiColumnHeader).map(f -> String.valueOf(row.get(f.getName())))
						.findFirst().get();
			} else if (level < depth - 1) {
				key = levelFields.stream().filter(f -> f.getDisplayType() != ViewerFieldDisplayType.MultiColumnValue)
						.map(f -> String.valueOf(row.get(f.getName()))).collect(Collectors.joining("\u0001"));
			} else {
				key = "#" + rowNumber;
			}
			final TreeReportItem itemParent = parent;
			TreeReportItem item = siblings.computeIfAbsent(key, k -> new TreeReportItem(itemParent, l));
			levelFields.forEach(f -> item.setValue(f.getName(), row.get(f.getName())));
			if (top == null) {
				top = item;
			}
			parent = item;
			siblings = item.children;
		}
		return top;
	}

	/**
	 * Orders items of one level by the values of that level's hidden fields, in field order. Items
	 * without such fields keep the order of the result.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compare(TreeReportItem item1, TreeReportItem item2) {
		for (ViewerFieldConfig field : fields) {
			if (field.getLevel() != item1.getLevel() || field.getDisplayType() != ViewerFieldDisplayType.Hidden) {
				continue;
			}
			Object value1 = item1.getValue(field.getName());
			Object value2 = item2.getValue(field.getName());
			if (value1 instanceof Comparable c1 && value2 != null && value1.getClass() == value2.getClass()) {
				int result = c1.compareTo(value2);
				if (result != 0) {
					return result;
				}
			}
		}
		return 0;
	}
}
