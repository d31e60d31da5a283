/*
 * Refreshes model tables from their table providers one table at a time, reporting progress and
 * cancellation through an Eclipse progress monitor. A table is refreshed only when its update
 * option equals the mode given at construction, and its rows are fully replaced by what the
 * provider returns. For a table inside a document, the replacement runs in a transactional
 * command. Any failure ends the run as an ERROR status, and tryToExecute turns any non-OK status
 * into a TableException.
 */
package com.dradalia.treeagepro.tables;

import static com.dradalia.treeagepro.tables.AbstractTableProvider.CFG_UPDATE;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.tables.AbstractTableProvider.CfgUpdateMode;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

/**
 * A strategy class for updating the tables of a document.
 */
public final class TableUpdate
{
    /**
     * Check if the model requires elaboration on table updates.
     * 
     * @param doc
     *            model
     */
    public static TableUpdate checkForUpdate(TreeDocument doc, String pluginId)
    {
        // Returns an updater over all of the document's tables as soon as one table asks for
        // once_per_analysis, and null otherwise. The updater still filters each table in execute,
        // so tables set to other modes are left alone.
        for (Table table : doc.getTables())
        {
            if (table.getDataProviderOptions().containsKey(CFG_UPDATE)
                && CfgUpdateMode.once_per_analysis.name().equals(table.getDataProviderOptions().get(CFG_UPDATE)))
            {
                return new TableUpdate(doc.getTables(), CfgUpdateMode.once_per_analysis, pluginId);
            }
        }
        return null;
    }

    public static final String DEFAULT_JOB_NAME = "Updating database tables.";

    private final String jobName;
    private final List<Table> tables;
    private final CfgUpdateMode updateMode;
    private final String pluginId;

    /**
     * Set by canceling and read only after each table in execute, so a table that is already being
     * refreshed finishes first.
     */
    private boolean cancel = false;

    public TableUpdate(List<Table> tables, CfgUpdateMode updateMode, String pluginId)
    {
        this.jobName = DEFAULT_JOB_NAME;
        this.tables = tables;
        this.updateMode = updateMode;
        this.pluginId = pluginId;
    }

    /**
     * Signal that the operation has been cancelled.
     */
    public void canceling()
    {
        cancel = true;
    }

    public String getName()
    {
        return jobName;
    }

    /**
     * Starts the updating.
     * 
     * @param monitor
     *            IProgressMonitor to display the operation's progress
     * @return IStatus that describes the final result of the operation
     */
    public IStatus execute(IProgressMonitor monitor)
    {
        try
        {
            // Every table counts as one work unit, including skipped ones, so a full run reports
            // exactly tables.size() units.
            monitor.beginTask(getName(), tables.size());
            for (Iterator<Table> t = tables.iterator(); t.hasNext();)
            {
                final Table table = t.next();
                // Only a table whose update option is exactly the mode name is refreshed. For
                // example, with mode once_per_session, a table set to once_per_analysis or one
                // with no update option is skipped but still counts one unit.
                if (table.getDataProviderOptions().containsKey(CFG_UPDATE)
                    && updateMode.name().equals(table.getDataProviderOptions().get(CFG_UPDATE)))
                {
                    final AbstractTableProvider tableProvider = TableProviderFactory.createTableProvider(table);
                    if (tableProvider == null)
                    {
                        // A missing provider aborts the whole run and leaves the later tables
                        // untouched.
                        return new Status(IStatus.ERROR, pluginId, "No table provider could be created for a table.");
                    }
                    // A table outside any document has no editing domain, so its rows are replaced
                    // directly.
                    if (table.getDocument() == null)
                    {
                        table.getRows().clear();
                        table.getRows().addAll(tableProvider.getTableRows());
                    }
                    else
                    {
                        // replace the rows inside a transactional command on the document's editing domain
                        AbstractTransactionalCommand command = new AbstractTransactionalCommand(
                            TransactionUtil.getEditingDomain(table.getDocument()), getName(), Collections.emptyList())
                        {
                            @Override
                            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
                            {
                                try
                                {
                                    table.getRows().clear();
                                    table.getRows().addAll(tableProvider.getTableRows());
                                }
                                catch (Exception ex)
                                {
                                    return CommandResult.newErrorCommandResult(ex);
                                }
                                return CommandResult.newOKCommandResult();
                            }
                        };

                        // Running the command through the operation history makes the row
                        // replacement happen inside the editing domain's write transaction. A
                        // provider exception comes back as a non-OK status and is rethrown to the
                        // outer catch.
                        IStatus status = OperationHistoryFactory.getOperationHistory().execute(command, null, null);
                        if (!status.isOK())
                        {
                            throw status.getException();
                        }
                    }
                }
                monitor.worked(1);
                // Cancellation is checked after the unit is counted, so CANCEL is returned before
                // the next table starts.
                if (cancel)
                {
                    monitor.setCanceled(true);
                    return new Status(IStatus.CANCEL, pluginId, "Table update cancelled.");
                }
            }
            monitor.done();
        }
        catch (Throwable t)
        {
            // Catching Throwable turns any failure, errors included, into an ERROR status instead
            // of letting it propagate to the caller or job.
            return new Status(IStatus.ERROR, pluginId, t.getLocalizedMessage());
        }
        return new Status(IStatus.OK, pluginId, "Table update finished.");
    }

    /**
     * Executes the operation and returns the final result.
     * 
     * @param monitor
     *            IProgressMonitor
     * @throws TableException
     *             if the update operation fails for any reason
     */
    public void tryToExecute(IProgressMonitor monitor)
        throws TableException
    {
        IStatus status = execute(monitor);
        // A CANCEL status is not OK, so a cancelled run also surfaces as a TableException carrying
        // the status message.
        if (!status.isOK())
        {
            throw new TableException(status.getMessage());
        }
    }

}
