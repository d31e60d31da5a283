/*
 * Radio-style actions that choose which numbered clipboard EditDiagramGlobalActionHandler treats
 * as active. Each instance built with an action id parses its clipboard number from that id and
 * registers a listener on one static notifier. Running an instance sets the active clipboard and
 * makes the notifier fire "PropertyActiveClipboard". Every listening instance then refreshes on
 * the UI thread, so only the instance whose number matches stays checked. Listeners are removed in
 * dispose.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.providers.EditDiagramGlobalActionHandler;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class TreeClipboardAction extends AbstractActionHandler
{
    public static final String PREFIX = "treeClipboard"; //$NON-NLS-1$

    /**
     * Number parsed from the id, e.g. "treeClipboard3" gives 3. The constructors without an id
     * leave it at 0.
     */
    private int clipboard;

    /**
     * Static, so one notifier serves all instances. It is created by the first id constructor and
     * keeps that instance's page.
     */
    private static AbstractActionHandler notifier;

    private IPropertyChangeListener clipboardListener;

    public TreeClipboardAction(IWorkbenchPage page)
    {
        super(page);
    }

    public TreeClipboardAction(IWorkbenchPart part)
    {
        super(part);
    }

    public TreeClipboardAction(IWorkbenchPage page, String actionId)
    {
        super(page);
        if (notifier == null)
        {
            notifier = new AbstractActionHandler(page)
            {
                @Override
                public void refresh()
                {
                    // The listeners check only the property name, so they never use the old and
                    // new values passed here.
                    firePropertyChange("PropertyActiveClipboard",
                                       EditDiagramGlobalActionHandler.getActiveClipboard(), clipboard);

                }

                @Override
                protected void doRun(IProgressMonitor progressMonitor)
                {
                }
            };
        }
        setId(actionId);
        // Must run after setId, since the number is read from the id.
        clipboard = updateInsertType(this);

        // Every instance built with an action id adds a listener to the shared notifier. It is
        // removed when the instance is disposed.
        clipboardListener = new IPropertyChangeListener()
        {
            @Override
            public int hashCode()
            {
                return super.hashCode();
            }

            public void propertyChange(PropertyChangeEvent event)
            {
                if (event.getProperty().equals("PropertyActiveClipboard"))
                {
                    // refresh is deferred to the UI thread through asyncExec rather than run
                    // inside the notification.
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refresh();
                        }
                    });
                }
            }
        };
        notifier.addPropertyChangeListener(clipboardListener);
        refresh();
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    public static int updateInsertType(IAction action)
    {
        // Everything after the first 13 characters (the length of PREFIX) must parse as an int, or
        // a NumberFormatException is thrown; the prefix itself is not compared. For example,
        // "treeClipboard2" gives 2 and the text Messages.cmd_TreeClipboard followed by "2".
        int insertType = Integer.parseInt(action.getId().substring(PREFIX.length()));
        action.setText(Messages.cmd_TreeClipboard + insertType);
        return insertType;
    }

    @Override
    protected boolean isSelectionListener()
    {
        return true;
    }

    @Override
    protected boolean isPropertyListener()
    {
        return true;
    }

    protected void doRun(IProgressMonitor progressMonitor)
    {
        // The active clipboard is set before notifying because each listener's refresh reads it
        // back.
        EditDiagramGlobalActionHandler.setActiveClipboard(clipboard);
        notifier.refresh();
    }

    public void refresh()
    {
        setChecked(EditDiagramGlobalActionHandler.getActiveClipboard() == clipboard);
    }

    @Override
    public void dispose()
    {
        // Instances built without an id have no listener. Clearing the field stops a second
        // dispose from removing it again.
        if (notifier != null && clipboardListener != null)
        {
            notifier.removePropertyChangeListener(clipboardListener);
            clipboardListener = null;
        }
        super.dispose();
    }

}
