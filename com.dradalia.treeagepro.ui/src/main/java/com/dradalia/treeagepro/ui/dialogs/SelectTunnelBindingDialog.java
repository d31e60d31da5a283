/*
 * Pops up a list of the given variable names to choose from; Arrays.asList wraps the array without
 * copying it. The label provider casts each element back to String, so the array must hold only
 * strings, and the title and message share one localized text.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Arrays;

import org.eclipse.gmf.runtime.common.ui.dialogs.PopupDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

public class SelectTunnelBindingDialog extends PopupDialog {

    public SelectTunnelBindingDialog(Shell parent, String[] variables) {
        super(parent, Arrays.asList(variables), new LabelProvider() {
            @Override
            public String getText(Object element) {
                return (String) element;
            }
        });
        setTitle(Messages.dlg_SelectTunnelBindingDialog_title);
        setMessage(Messages.dlg_SelectTunnelBindingDialog_title);
    }

}
