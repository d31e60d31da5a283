/*
 * Edit-probability action variant whose initData selects the SetToComplement type and its
 * localized tooltip, inheriting all other behaviour from EditProbabilityAction.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class ComplementProbabilityAction extends EditProbabilityAction {
    public ComplementProbabilityAction(IWorkbenchPage page) {
        super(page);
    }

    @Override
    protected void initData() {
        type = ActionType.SetToComplement;
        setToolTipText(Messages.ComplementProbabilityAction_tooltip);
    }

}
