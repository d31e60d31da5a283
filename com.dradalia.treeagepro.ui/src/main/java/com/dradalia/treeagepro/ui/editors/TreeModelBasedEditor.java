/*
 * Base editor part that loads a TreeDocument from the workspace or file-store input given to init
 * and keeps a dirty flag for the workbench. init must run before getTreeDocument or doSave, since
 * both rely on the resource and document it sets. Subclasses change the model, call
 * setDirty(true), and doSave writes the resource back and clears the flag.
 */
package com.dradalia.treeagepro.ui.editors;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public abstract class TreeModelBasedEditor extends EditorPart
{
    /**
     * Set by init from the editor input; doSave writes this same resource back.
     */
    private Resource resource = null;
    /**
     * First root object of the resource, cast to TreeDocument when init runs.
     */
    private TreeDocument treeDocument = null;
    /**
     * Read by isDirty and changed only through setDirty, so every change is announced to
     * listeners.
     */
    private boolean dirty = false;

    @Override
    public void doSave(IProgressMonitor progressMonitor)
    {
        try
        {
            // Passing null save options uses the resource's defaults; the progress monitor is not
            // used.
            resource.save(null);
            // EMF writes the file directly, so the workspace is refreshed to pick up the new
            // contents on disk.
            ResourcesPlugin.getWorkspace().getRoot()
                .refreshLocal(IWorkspaceRoot.DEPTH_INFINITE, null);
            // Runs only when the save and refresh succeed; on failure the error goes to
            // ErrorHandler and the editor stays dirty.
            setDirty(false);
        }
        catch (Exception e)
        {
            ErrorHandler.wrap(e);
        }
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
        throws PartInitException
    {
        setSite(site);
        setInput(input);

        setPartName(input.getName());

        // Each editor instance creates its own editing domain, so its resource set is not shared
        // with other editors.
        TransactionalEditingDomain editingDomain =
            TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
        ResourceSet resourceSet = editingDomain.getResourceSet();
        if (input instanceof FileEditorInput)
        {
            FileEditorInput fileEditorInput = (FileEditorInput)input;
            // Passing true to getResource makes EMF load the file now, using a URI built from the
            // input's file location.
            resource = resourceSet
                .getResource(URI.createURI(fileEditorInput.getURI().toString()),
                    true);
        }
        else if (input instanceof FileStoreEditorInput)
        {
            FileStoreEditorInput fileStoreEditorInput =
                (FileStoreEditorInput)input;
            resource = resourceSet.getResource(
                URI.createURI(fileStoreEditorInput.getURI().toString()), true);
        }
        // The loaded file's first root must be a TreeDocument, or this cast throws
        // ClassCastException.
        treeDocument = (TreeDocument)resource.getContents().get(0);
    }

    @Override
    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Firing PROP_DIRTY lets the workbench refresh the dirty marker and the save action.
     */
    protected void setDirty(boolean dirty)
    {
        this.dirty = dirty;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    @Override
    public void setFocus()
    {
    }

    @Override
    public void dispose()
    {
        try
        {
            setInput(null);
        }
        catch (IllegalArgumentException ex)
        {
            // ignored, the editor is being disposed anyway
        }
        // Reached whether or not clearing the input threw.
        super.dispose();
    }

    public TreeDocument getTreeDocument()
    {
        return treeDocument;
    }

}
