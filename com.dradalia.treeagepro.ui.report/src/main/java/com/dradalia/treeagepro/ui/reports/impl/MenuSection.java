/*
 * Named container of contribution items that ActionsContributionManager turns into one collapsible
 * section, with nested MenuSections becoming nested sections. Items keep the order in which they
 * were added.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MenuSection extends ControlContribution {
    
    /**
     * Returned directly by getContributionItems, so callers see and can change the live list.
     */
    private final List<IContributionItem> contributionItems = new ArrayList<>();

    public MenuSection(String id) {
        super(id);
    }

    /**
     * Returns no control; the section's widgets are built by ActionsContributionManager from the
     * item list instead.
     */
    @Override
    protected Control createControl(Composite parent) {
        return null;
    }

    /**
     * Wraps the action in an ActionContributionItem, which the manager renders as a link.
     */
    public void add(IAction action) {
        Assert.isNotNull(action, "Action must not be null");//$NON-NLS-1$
        add(new ActionContributionItem(action));
    }
    
    public void add(IContributionItem ici) {
        Assert.isNotNull(ici, "Item must not be null");//$NON-NLS-1$
        contributionItems.add(ici);
    }
    
    public List<IContributionItem> getContributionItems()
    {
        return contributionItems;
    }
}
