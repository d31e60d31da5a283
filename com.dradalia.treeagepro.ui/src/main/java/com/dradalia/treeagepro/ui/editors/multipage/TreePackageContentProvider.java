/*
 * Wraps a TreePackager for one package file and turns the package's files into a multi-editor
 * input. On the first request it extracts the package, then picks an editor id for each file and
 * pairs it with a file editor input. Saving and disposal are passed straight to the packager.
 */
package com.dradalia.treeagepro.ui.editors.multipage;

import com.dradalia.treeagepro.core.util.TreePackager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Provides the content of a tree package file
 *
 */
public class TreePackageContentProvider {

	private final TreePackager packager;
	/**
	 * Set after the first extraction, so later input requests reuse the extracted files instead of
	 * extracting again.
	 */
	private boolean extracted;

	public TreePackageContentProvider(IFile packageFile)
	{
		packager = new TreePackager(packageFile);
	}

	public List<IFile> getContents()
	{
		return packager.getContents();
	}

	public TreePackageInput getTreePackageInput() throws CoreException, IOException
	{
		if (!extracted)
		{
			packager.extract(null);
			extracted = true;
		}

		List<String> ids = new ArrayList<String>();
		List<IEditorInput> inputs = new ArrayList<IEditorInput>();
		for (IFile file : getContents())
		{
			IEditorDescriptor descriptor = IDE.getEditorDescriptor(file);
			// no open handler
			if (descriptor == null)
				continue;
			// The system external editor is not embeddable;
			// use the embeddable external editor "org.eclipse.ui.systemInPlaceEditor" instead, if it is not prohibited by user preference.
			if (descriptor.getId().equals(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID))
			{
				// If the user preference disables in-place editing, the file gets no entry at all,
				// so it has no page.
				if (!PlatformUI.getPreferenceStore().getBoolean("DISABLE_OPEN_EDITOR_IN_PLACE"))
				{
					ids.add("org.eclipse.ui.systemInPlaceEditor");
					inputs.add(new FileEditorInput(file));
				}
			}
			else
			{
				ids.add(descriptor.getId());
				inputs.add(new FileEditorInput(file));
			}
		}
		// ids and inputs grow together, so index i of each array describes the same file.
		return new TreePackageInput(packager.getPackageFile(), packager.getRootFolder(), ids.toArray(new String[0]), inputs.toArray(new IEditorInput[0]));
	}

	public void doSave(IProgressMonitor monitor) throws IOException
	{
		packager.doSave(monitor);
	}

	public void dispose()
	{
		packager.dispose();
	}
}
