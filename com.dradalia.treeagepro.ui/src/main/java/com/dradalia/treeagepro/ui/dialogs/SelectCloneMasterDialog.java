/*
 * Shows a popup list for choosing a clone master from the given items. The label provider casts
 * each item to TreeNodeEditPart and builds its text from the semantic node: index, name and, when
 * present, the root label, separated by tabs. The title and message come from the localized
 * Messages class.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.common.ui.dialogs.PopupDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

public class SelectCloneMasterDialog extends PopupDialog {
    public SelectCloneMasterDialog(final Shell parentShell, final List<? extends IAdaptable> input) {
        super(parentShell, input, new LabelProvider() {
            @Override
            public String getText(Object o) {
                // Every input item must be a TreeNodeEditPart, or this cast fails.
                TreeNode element = ((TreeNodeEditPart) o).getSemanticNode();
                StringBuilder sb = new StringBuilder();
                sb.append(element.getCloneMasterIndex());
                sb.append(" \t").append(element.getCloneMasterName());
                // For index 2, name "A" and root label "Start", the text is "2 \tA \t(root:
                // Start)".
                if (element.getLabelTrimmed() != null) {
                    sb.append(" \t(root: ").append(element.getLabelTrimmed()).append(")");
                }

                return sb.toString();
            }
        });
        setTitle(Messages.dlg_SelectCloneMasterDialog_title);
        setMessage(Messages.dlg_SelectCloneMasterDialog_text);
    }
}
