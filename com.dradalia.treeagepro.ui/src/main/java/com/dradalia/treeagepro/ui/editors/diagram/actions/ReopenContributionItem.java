package com.dradalia.treeagepro.ui.editors.diagram.actions;

import java.lang.reflect.Field;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.internal.EditorHistory;
import org.eclipse.ui.internal.EditorHistoryItem;

/**
 * Contribution item that shows the Reopen Editors submenu, but which strips off
 * the temporary files. The Eclipse EditorHistory restores editors opened on temp
 * files and shows the full path to the temp file instead of the original file path.
 * Thus, this non-standard menu listing.
 */
public class ReopenContributionItem extends CompoundContributionItem {

    @Override
    protected IContributionItem[] getContributionItems() {
        IContributionItem cItem = ContributionItemFactory.REOPEN_EDITORS.create(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        try {
            // The private "history" field is read by reflection. If it is missing or has another
            // type, the exception is swallowed and the unfiltered menu is returned.
            Field historyField = cItem.getClass().getDeclaredField("history");
            historyField.setAccessible(true);
            EditorHistory history = (EditorHistory) historyField.get(cItem);
            EditorHistoryItem[] items = history.getItems();
            int length = items.length;
            // The loop walks the array fetched before any removal, and its length is read only
            // once.
            for (int i = 0; i < length; i++) {
                EditorHistoryItem item = items[i];
                // Entries whose tooltip starts with the temp-file prefix are dropped from the
                // history.
                if (item.getToolTipText().startsWith("~work~/tmp/")) {
                    history.remove(item);
                }
            }
        } catch (Exception e) {
        }

        return new IContributionItem[]{cItem};
    }

}
