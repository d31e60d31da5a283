/*
 * Runs a TableUpdate as an Eclipse background job under the default job name. run is forwarded to
 * the update's execute, and job cancellation to its cancel flag.
 */
package com.dradalia.treeagepro.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.tables.AbstractTableProvider.CfgUpdateMode;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job to update all tables of a document.
 */
public final class TableUpdateJob
    extends Job
{
    private static final String PLUGIN_ID = "com.dradalia.treeagepro.api";

    private final TableUpdate executor;

    public TableUpdateJob(List<Table> tables, CfgUpdateMode updateMode)
    {
        super(TableUpdate.DEFAULT_JOB_NAME);
        executor = new TableUpdate(tables, updateMode, PLUGIN_ID);
    }

    @Override
    protected void canceling()
    {
        // Only raises the flag; the update stops after the table it is currently working on.
        executor.canceling();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        return executor.execute(monitor);
    }

}
