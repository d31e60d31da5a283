/*
 * Hyperlink listener that runs the IAction it was built with whenever the link is activated; the
 * action stays readable through getAction.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class DradaliaHyperlinkAdapter extends HyperlinkAdapter
{
    private final IAction action;

    public DradaliaHyperlinkAdapter(IAction action)
    {
        this.action = action;
    }

    public IAction getAction()
    {
        return action;
    }

    @Override
    public void linkActivated(HyperlinkEvent event)
    {
        action.run();
    }
}
