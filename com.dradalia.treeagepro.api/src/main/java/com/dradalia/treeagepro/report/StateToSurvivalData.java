/*
 * Keeps a grid of Boolean flags that assigns each model state, identified by its index in the
 * state-name list, to at most one survival column, and stores it in a tree node's attribute map.
 * loadFromNode builds the grid from two comma-separated attributes, and saveToNode writes it back
 * or removes both attributes when no flag is true. Rows are fixed at construction as indices 0 to
 * n-1, and columns come from the given list or from defaults sized to the state count.
 */
package com.dradalia.treeagepro.report;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.emf.common.util.EMap;

public class StateToSurvivalData {

    public static final String DEAD_COLUMN = "Dead";
    public static final String STATES_TO_SURVIVAL = "StatesToSurvival";
    public static final String STATES_TO_SURVIVAL_COLUMNS = "StatesToSurvivalColumns";

    protected static final String[] columnNamesDefault = new String[] {"PFS", "OS", DEAD_COLUMN};
    private final List<String> stateNames;

    /**
     * Row keys are state indices and column keys are column names; every cell starts null, which
     * getValue reports as an empty Optional.
     */
    private final ArrayTable<Integer, String, Boolean> statesTable;

    public StateToSurvivalData(List<String> columns, List<String> stateNames) {
        this.stateNames = stateNames;

        // Example: with three or more states and no columns the table gets PFS, OS and Dead; with
        // two it gets PFS and Dead; with one only PFS; with none no columns.
        if (columns == null || columns.isEmpty()) {
            switch (stateNames.size()) {
                case 0:
                    columns = List.of();
                    break;
                case 1:
                    columns = Lists.newArrayList(columnNamesDefault[0]);
                    break;
                case 2:
                    columns = Lists.newArrayList(columnNamesDefault[0], columnNamesDefault[2]);
                    break;
                default:
                    columns = Arrays.asList(columnNamesDefault);
            }
        }

        statesTable = ArrayTable.create(IntStream.range(0, stateNames.size()).boxed().toList(), columns);
    }


    public static StateToSurvivalData loadFromNode(TreeNode node, List<String> stateNames) {
        EMap<String, String> attributes = node.getAttributes();
        final StateToSurvivalData result;

        String columnsString = attributes.get(STATES_TO_SURVIVAL_COLUMNS);
        // Column names are split on commas and trimmed, so the ", " separator written by
        // saveToNode reads back as the same names.
        if (!Strings.isNullOrEmpty(columnsString)) {
            List<String> columns = Arrays.stream(columnsString.split(",")).map(String::trim).collect(Collectors.toList());
            result = new StateToSurvivalData(columns, stateNames);
        } else {
            result = new StateToSurvivalData(null, stateNames);
        }

        String entriesString = attributes.get(STATES_TO_SURVIVAL);
        if (!Strings.isNullOrEmpty(entriesString)) {
            Map<Integer, String> entries = loadEntries(entriesString);
            // setEntries drops pairs whose state index or column name the table lacks, so entries
            // naming states or columns outside this table are ignored.
            if (!entries.isEmpty()) {
                result.setEntries(entries);
            }
        }

        return result;
    }

    public void saveToNode(TreeNode node) {
        EMap<String, String> attributes = node.getAttributes();
        Map<Integer, String> positiveEntries = getPositiveEntries();
        // An empty or all-false table leaves neither attribute behind, so a later loadFromNode
        // falls back to default columns.
        if (positiveEntries.isEmpty()) {
            attributes.removeKey(STATES_TO_SURVIVAL);
            attributes.removeKey(STATES_TO_SURVIVAL_COLUMNS);
            return;
        }
        String entriesString = saveEntries(positiveEntries);
        if (!Strings.isNullOrEmpty(entriesString)) {
            attributes.put(STATES_TO_SURVIVAL, entriesString);
        }

        String columnsString = String.join(", ", getColumns());
        if (!Strings.isNullOrEmpty(entriesString)) {
            attributes.put(STATES_TO_SURVIVAL_COLUMNS, columnsString);
        }
    }

    public String[] getColumnsArray() {
        return getColumns().toArray(new String[getColumns().size()]);
    }

    public Integer[] getStatesArray() {
        return getStates().toArray(new Integer[getStates().size()]);
    }

    public List<String> getColumns() {
        return statesTable.columnKeyList();
    }

    public List<Integer> getStates() {
        return statesTable.rowKeyList();
    }

    public List<String> getStateNames() {
        return stateNames;
    }

    public Map<Integer, String> getPositiveEntries() {
        // Cells holding true are mapped from state index to column name; null and false cells are
        // skipped.
        return statesTable.cellSet().stream().filter(cell -> cell.getValue() != null).filter(Table.Cell::getValue).collect(Collectors.toMap(Table.Cell::getRowKey, Table.Cell::getColumnKey));
    }

    public void setEntries(Map<Integer, String> map) {
        map.entrySet().stream()
                .filter(entry -> getStates().contains(entry.getKey()))
                .filter(entry -> getColumns().contains(entry.getValue()))
                .forEach(entry -> setValue(entry.getKey(), entry.getValue(), true));
    }

    public Optional<Boolean> getValue(Integer state, String column) {
        return Optional.ofNullable(statesTable.get(state, column));
    }

    public void setValue(Integer state, String column, Boolean value) {
        // Only the first true cell in the row is cleared, which suffices while each row holds at
        // most one true flag; e.g. setting state 1 to Dead while it holds PFS erases PFS to null
        // and then stores true under Dead.
        if (value) {
            // clear other row values
            statesTable.row(state).entrySet().stream()
                    .filter(entry -> entry.getValue() != null)
                    .filter(Map.Entry::getValue)
                    .findFirst()
                    .ifPresent(entry -> statesTable.erase(state, entry.getKey()));
        }
        statesTable.put(state, column, value);
    }

    /**
     * Unlike the overload above, state and column here are zero-based positions in the row and
     * column key lists, not keys.
     */
    public Optional<Boolean> getValue(int state, int column) {
        return Optional.ofNullable(statesTable.at(state, column));
    }

    public static Map<Integer, String> loadEntries(String string) {
        // Reads entries like "0=PFS, 2=Dead" into {0: PFS, 2: Dead}; each entry is trimmed before
        // splitting on "=", so a space before "=" stays in the number and makes Integer.valueOf
        // throw, and a repeated state index makes toMap throw.
        return Arrays.stream(string.split(","))
                .map(el -> el.trim().split("="))
                .map(arr -> new Pair<>(Integer.valueOf(arr[0]), arr[1]))
                .collect(Collectors.toMap(Pair::left, Pair::right));
    }

    public static String saveEntries(Map<Integer, String> map) {
        // Writes the format loadEntries reads, joining with ", " whose space the reader trims
        // away.
        return map.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(", "));
    }

}
