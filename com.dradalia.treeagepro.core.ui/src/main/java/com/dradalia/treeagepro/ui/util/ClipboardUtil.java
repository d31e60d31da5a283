package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public final class ClipboardUtil {

    /**
     * Rows are joined by newlines and the chosen columns by tabs, in the order given. An empty
     * table copies an empty string.
     */
    public static void copyTableData(final Table table, final int... columns) {
        final String result = Arrays.stream(table.getItems())
                .map(tableItem -> Arrays.stream(columns).mapToObj(tableItem::getText).collect(Collectors.joining("\t")))
                .collect(Collectors.joining("\n"));
        copyTextData(result);
    }

    public static void copyCheckedTableData(final CheckboxTableViewer table, final int... columns) {
        final String result = Arrays.stream(table.getTable().getItems())
                .map(tableItem -> table.getChecked(tableItem.getData()) + "\t" + Arrays.stream(columns).mapToObj(tableItem::getText)
                        .collect(Collectors.joining("\t")))
                .collect(Collectors.joining("\n"));
        copyTextData(result);
    }

    /**
     * Must run on the UI thread, since it uses the current display. Any failure is only logged,
     * not shown to the user.
     */
    public static void copyTextData(final String data) {
        Clipboard clipboard = null;
        try {
            clipboard = new Clipboard(Display.getCurrent());
            final TextTransfer textTransfer = TextTransfer.getInstance();
            clipboard.setContents(new Object[] { data }, new Transfer[] { textTransfer });
        } catch (final Exception ex) {
            LoggingUtil.getLog().error("", ex);
        } finally {
            if (clipboard != null) {
                clipboard.dispose();
            }
        }
    }

    /**
     * Returns a list of lists containing the clipboard's tab-delimited text data.
     *
     * @param numColumns the number of columns the data must have
     * @return a list of lists containing the clipboard's tab-delimited text data, or null if there is none or the
     *         number of columns is wrong
     */
    public static List<List<String>> getTableData(final int numColumns) {
        String text;
        final Clipboard cb = new Clipboard(Display.getCurrent());
        text = (String) cb.getContents(TextTransfer.getInstance());
        cb.dispose();
        if (text == null) {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                    "No tab-delimited text to paste found on the clipboard.");
            return null;
        }

        // String.split with a negative limit keeps trailing empty cells, so "a\tb\t" becomes [a, b, ]
        // and counts as three columns. The returned lists are unmodifiable.
        final List<List<String>> result = text.lines().map(line -> List.of(line.split("\t", -1))).toList();
        return checkColumns(result, numColumns) ? result : null;
    }

    /**
     * Checks if the shortest row has exactly numColumns columns.  Issues an error message if not
     * and returns false.
     *
     * @param rows
     * @param numColumns
     * @return true if the shortest row has numColumns columns
     */
    public static boolean checkColumns(final List<List<String>> rows, final int numColumns) {
        // The rows must not be empty, since getAsInt throws on an empty stream. Only the shortest
        // row is checked, so longer rows pass with their extra cells.
        final int minColumns = rows.stream().mapToInt(List::size).min().getAsInt();
        if (minColumns != numColumns) {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                    String.format("The number of columns in the clipboard data is wrong (need %d, inserting %d)", numColumns, minColumns));
            return false;
        }
        return true;
    }
}
