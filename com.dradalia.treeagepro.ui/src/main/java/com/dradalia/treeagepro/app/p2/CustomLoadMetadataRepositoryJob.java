/*
 * Makes a p2 metadata repository load report success when the load fails but the job's private
 * repoCache list, read through reflection, still holds at least one repository. Both field readers
 * turn any reflection failure into null.
 */
package com.dradalia.treeagepro.app.p2;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;

@SuppressWarnings("restriction")
public class CustomLoadMetadataRepositoryJob extends LoadMetadataRepositoryJob {

    /**
     * Reflectively reads a field declared on UpdateOperation from this object; any exception
     * yields null.
     */
    protected Object getField(final String name) {
        try {
            final Field f = UpdateOperation.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(this);
        } catch (final Exception e) {
            // field not accessible; fall through to null
        }
        return null;
    }


    /**
     * Reads the private repoCache of LoadMetadataRepositoryJob; returns null if the field is
     * missing or cannot be read.
     */
    @SuppressWarnings("unchecked")
    protected List<IMetadataRepository> getRepoCache() {
        try {
            final Field f = LoadMetadataRepositoryJob.class.getDeclaredField("repoCache"); //$NON-NLS-1$
            f.setAccessible(true);
            return (List<IMetadataRepository>) f.get(this);
        } catch (final Exception e) {
            // field not accessible; fall through to null
        }
        return null;
    }

    public CustomLoadMetadataRepositoryJob(ProvisioningUI ui) {
        super(ui);
    }

    @Override
    public IStatus runModal(IProgressMonitor monitor) {
        // A non-OK status becomes OK when the cache holds one or more entries; with an empty or
        // unreadable cache the original status is returned.
        IStatus status = super.runModal(monitor);
        if (!status.isOK() && getRepoCache() != null && getRepoCache().size() > 0) {
            return Status.OK_STATUS;
        }
        return status;
    }

}
