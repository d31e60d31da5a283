/*
 * Edit-probability action variant whose initData sets its type to EditChildrenProbability and its
 * localized tooltip; everything else is inherited from EditProbabilityAction.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class ChildrenProbabilityAction extends EditProbabilityAction {
    public ChildrenProbabilityAction(IWorkbenchPage page) {
        super(page);
    }

    @Override
    protected void initData() {
        type = ActionType.EditChildrenProbability;
        setToolTipText(Messages.ChildrenProbabilityAction_tooltip);
    }   
}
